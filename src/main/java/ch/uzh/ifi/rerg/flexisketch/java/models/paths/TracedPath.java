package ch.uzh.ifi.rerg.flexisketch.java.models.paths;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An ordered list of move, line and quad actions, plus a bounding rectangle that is updated on
 * every add, translate and scale. Simple XML stores the actions, but XStream skips them.
 */
@Root
public class TracedPath {

	@ElementList(name = "actions")
	@XStreamOmitField
	public final List<IPathAction> actions;

	@Element(name = "paint")
	private PaintJ paint;

	@Element(name = "boundaries")
	private RectJ boundaries;

	// --------------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------------

	/**
	 * Constructs an empty SVG path object. Points can be added subsequently via
	 * moveTo(..) and lineTo(..) calls.
	 * 
	 * @param paint
	 *            SVG paint (color)
	 */
	public TracedPath(PaintJ paint) {
		actions = new LinkedList<IPathAction>();
		// A new PaintJ is built from the argument rather than keeping the caller's reference.
		this.paint = new PaintJ(paint);
		boundaries = new RectJ();
	}

	/**
	 * Simpleframework constructor
	 */
	@SuppressWarnings("unused")
	private TracedPath(@ElementList(name = "actions") List<IPathAction> actions, @Element(name = "paint") PaintJ paint,
			@Element(name = "boundaries") RectJ boundaries) {
		// Used on Simple XML deserialisation. The stored boundaries are taken as they are, not
		// recomputed from the actions.
		this.actions = actions;
		this.paint = paint;
		this.boundaries = boundaries;
	}

	/**
	 * Copy constructor
	 * 
	 * @param path
	 */
	public TracedPath(TracedPath path) {
		this.paint = new PaintJ(path.paint);
		// This is a new list, but the action objects are shared. They are immutable, so
		// translating or scaling one path leaves the other unchanged.
		this.actions = new LinkedList<IPathAction>(path.actions);
		this.boundaries = new RectJ(path.boundaries);
	}

	// --------------------------------------------------------------------------------
	// Public methods
	// --------------------------------------------------------------------------------

	/**
	 * Returns the SVG path trace for better processing.
	 * 
	 * @return SVG path trace.
	 */
	public List<IPathAction> getTrace() {
		// Returns the live list. Actions added through it do not update the boundaries.
		return actions;
	}

	/**
	 * Adds the starting-point of a new trace, using absolute screen
	 * coordinates.
	 * 
	 * @param x
	 * @param y
	 */
	public void moveTo(float x, float y) {
		actions.add(new PathActionMove(x, y));
		boundariesMove(x, y);
	};

	/**
	 * Adds a line from the current point to the absolute coordinates passed in
	 * via (x, y).
	 * 
	 * @param x
	 * @param y
	 */
	public void lineTo(float x, float y) {
		actions.add(new PathActionLine(x, y));
		boundariesLine(x, y);
	}

	/**
	 * Appends a line from (fromX, fromY) to (toX, toY).
	 * 
	 * @param fromX
	 * @param fromY
	 * @param toX
	 * @param toY
	 */
	public void lineFromTo(float fromX, float fromY, float toX, float toY) {
		moveTo(fromX, fromY);
		lineTo(toX, toY);
	}

	/**
	 * Adds a quadratic Bézier curve from the current point to the point
	 * (x2, y2) using (x1, y1) as a control point.
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	public void quadTo(float x1, float y1, float x2, float y2) {
		actions.add(new PathActionQuad(x1, y1, x2, y2));
		// The bounds include the control point, which the drawn curve need not reach, so the
		// rectangle can be larger than the visible stroke.
		boundariesQuad(x1, y1, x2, y2);
	}

	/**
	 * Reset path
	 */
	public void reset() {
		actions.clear();
		boundaries.resetToZero();
	}

	/**
	 * Translates all actions
	 * 
	 * @param delta_x
	 *            delta-x to translate
	 * @param delta_y
	 *            delta-y to translate
	 */
	public void translate(float delta_x, float delta_y) {
		// Take a snapshot first, because the final list is cleared and refilled in place. Callers
		// holding getTrace() see the new actions.
		List<IPathAction> oldActions = new LinkedList<IPathAction>(actions);
		actions.clear();

		for (IPathAction action : oldActions)
			actions.add(action.translate(delta_x, delta_y));

		// Reset so that the first move seeds the bounds again. Without it the old rectangle would
		// be merged with the moved points.
		boundaries.resetToZero();
		calculatePathBounds();
	}

	/**
	 * Scale all actions
	 * 
	 * @param sx
	 *            scale-factor in x
	 * @param sy
	 *            scale-factor in y
	 */
	public void scale(float sx, float sy) {
		List<IPathAction> oldActions = new LinkedList<IPathAction>(actions);
		actions.clear();

		for (IPathAction action : oldActions)
			actions.add(action.scale(sx, sy));

		boundaries.resetToZero();
		calculatePathBounds();
	}

	/**
	 * Returns the RectJ representing the path boundaries on the canvas
	 * 
	 * @return RectJ object
	 */
	public RectJ getBoundaries() {
		return boundaries;
	}

	/**
	 * Returns if the path is empty.
	 * 
	 * @return True if there are no recorded actions, false otherwise.
	 */
	public boolean isEmpty() {
		return actions.isEmpty();
	}

	/**
	 * Returns the paint encapsulated in a SVG path.
	 * 
	 * @return Paint
	 */
	public PaintJ getPaint() {
		// Returns a new PaintJ each time. setPaint, by contrast, stores the given reference.
		return new PaintJ(paint);
	}

	/**
	 * Allows to change the style of the encapsulated paint object.
	 */
	public void setPaint(PaintJ paint) {
		this.paint = paint;
	}

	// --------------------------------------------------------------------------------
	// Private helpers for bounding rectangle
	// --------------------------------------------------------------------------------

	private void boundariesMove(float x, float y) {
		// A rectangle at zero counts as holding no points yet. The first move point therefore
		// becomes a zero-size rectangle instead of being merged with the origin.
		if (boundaries.isAtZero()) {
			boundaries.left = x;
			boundaries.right = x;
			boundaries.top = y;
			boundaries.bottom = y;
		} else {
			boundaries.union(x, y);
		}
	}

	private void boundariesLine(float x, float y) {
		boundaries.union(x, y);
	}

	private void boundariesQuad(float x1, float y1, float x2, float y2) {
		boundaries.union(x1, y1);
		boundaries.union(x2, y2);
	}

	/**
	 * Rebuilds the bounds with the same rules as moveTo, lineTo and quadTo. The boundaries must be
	 * reset to zero beforehand.
	 */
	private void calculatePathBounds() {
		for (IPathAction action : actions) {
			if (action instanceof PathActionMove) {
				if (boundaries.isAtZero()) {
					boundaries.left = ((PathActionMove) action).getX();
					boundaries.right = ((PathActionMove) action).getX();
					boundaries.top = ((PathActionMove) action).getY();
					boundaries.bottom = ((PathActionMove) action).getY();
				} else {
					boundaries.union(((PathActionMove) action).getX(), ((PathActionMove) action).getY());
				}
			}
			if (action instanceof PathActionLine) {
				boundaries.union(((PathActionLine) action).getX(), ((PathActionLine) action).getY());
			}
			if (action instanceof PathActionQuad) {
				boundaries.union(((PathActionQuad) action).getX1(), ((PathActionQuad) action).getY1());
				boundaries.union(((PathActionQuad) action).getX2(), ((PathActionQuad) action).getY2());
			}
		}
	}

}
