/*
 * Stores one quadratic curve step as a control point (x1, y1) and an end point (x2, y2), kept as
 * Simple XML attributes; transforms apply to both points and return a new instance.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.paths;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Simple wrapper for android.graphics.Path.quadTo(), with point creation.
 */
@Root
public class PathActionQuad implements IPathAction {

	@Attribute
	private final float x1;

	@Attribute
	private final float y1;

	@Attribute
	private final float x2;

	@Attribute
	private final float y2;

	// --------------------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------------------

	public PathActionQuad(@Attribute(name = "x1") float x1, @Attribute(name = "y1") float y1,
			@Attribute(name = "x2") float x2, @Attribute(name = "y2") float y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	// --------------------------------------------------------------------------------
	// Public methods
	// --------------------------------------------------------------------------------

	public float getX1() {
		return x1;
	}

	public float getY1() {
		return y1;
	}

	public float getX2() {
		return x2;
	}

	public float getY2() {
		return y2;
	}

	@Override
	public PathActionQuad translate(float dx, float dy) {
		// Both points get the same offset, so the curve keeps its shape: control (0, 0) and end
		// (10, 10) moved by (5, -5) become (5, -5) and (15, 5).
		return new PathActionQuad(x1 + dx, y1 + dy, x2 + dx, y2 + dy);
	}

	@Override
	public PathActionQuad scale(float sx, float sy) {
		// Each coordinate is multiplied about the origin, so control (2, 4) scaled by (3, 0.5)
		// becomes (6, 2).
		return new PathActionQuad(x1 * sx, y1 * sy, x2 * sx, y2 * sy);
	}

}
