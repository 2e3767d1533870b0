/*
 * Draws a triangle symbol while the pointer is dragged and hands back an undo command when the
 * drag ends. mouseDown puts a small triangle symbol into the model at once, and mouseDrag rebuilds
 * its three edges inside the box spanned by the start point and the pointer. mouseUp either takes
 * the symbol out again or wraps it in a creation command. The three handlers share the start point
 * and the symbol, so mouseDown must come before mouseDrag and mouseUp in each gesture.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.tools;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Command;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.CreateElementCommand;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Line;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Paint;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TriangleTool implements Tool {
	private Model model;
	private Symbol symbol;
	private double xStart;
	private double yStart;
	
	public TriangleTool(Model model) {
		assert model != null;
		this.model = model;
	}

	/**
	 * The symbol is added to the model here, before any drag, so it is drawn from the first press;
	 * the one-by-one box gives edges even if no drag follows.
	 */
	public final void mouseDown(double x, double y, MouseEvent e) {
		this.xStart = x;
		this.yStart = y;
		Rectangle2D.Double rect = new Rectangle2D.Double(x, y, 1, 1);
		List<Line> lines = new ArrayList<Line>();
		Line2D.Double line;
		GeneralPath path;

		// Base edge along the bottom of the box; for a press at (10, 20) it runs from (10, 21) to
		// (11, 21).
		line = new Line2D.Double(rect.getMinX(), rect.getMaxY(), rect.getMaxX(), rect.getMaxY());
		path = new GeneralPath(line);
		lines.add(new Line(path, new Paint()));

		// Left edge from the base's left end to the apex at the top centre, (10.5, 20) in the same
		// example.
		line = new Line2D.Double(rect.getMinX(), rect.getMaxY(), rect.getMinX() + rect.getWidth() / 2, rect.getMinY());
		path = new GeneralPath(line);
		lines.add(new Line(path, new Paint()));

		line = new Line2D.Double(rect.getMaxX(), rect.getMaxY(), rect.getMinX() + rect.getWidth() / 2, rect.getMinY());
		path = new GeneralPath(line);
		lines.add(new Line(path, new Paint()));

		symbol = new Symbol(lines, model, UUID.randomUUID());
		model.addSymbol(symbol);
	}

	/**
	 * The edges are rebuilt from scratch on each drag event and replace the symbol's lines, so no
	 * earlier shape is kept.
	 */
	public final void mouseDrag(double x, double y, MouseEvent e) {
		Rectangle2D.Double rect = new Rectangle2D.Double();
		// The box is normalised whichever way the pointer moved: start (0, 0) and pointer (40,
		// -30) give x 0 to 40 and y -30 to 0.
		rect.setFrameFromDiagonal(x, y, xStart, yStart);
		List<Line> lines = new ArrayList<Line>();
		Line2D.Double line;
		GeneralPath path;
		// A pointer with greater y than the start puts the apex at the minimum y and the base at
		// the maximum y; dragging from (0, 0) to (40, 30) gives base (0, 30)-(40, 30) and apex
		// (20, 0).
		if (yStart < y) {
			line = new Line2D.Double(rect.getMinX(), rect.getMaxY(), rect.getMaxX(), rect.getMaxY());
			path = new GeneralPath(line);
			lines.add(new Line(path, new Paint()));
			line = new Line2D.Double(rect.getMinX(), rect.getMaxY(), rect.getMinX() + rect.getWidth() / 2, rect.getMinY());
			path = new GeneralPath(line);
			lines.add(new Line(path, new Paint()));

			line = new Line2D.Double(rect.getMaxX(), rect.getMaxY(), rect.getMinX() + rect.getWidth() / 2, rect.getMinY());
			path = new GeneralPath(line);
			lines.add(new Line(path, new Paint()));
		} else {
			// A pointer at or below the start y flips the triangle: the base lies on the minimum y
			// and the apex at the centre of the maximum y.
			line = new Line2D.Double(rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMinY());
			path = new GeneralPath(line);
			lines.add(new Line(path, new Paint()));
			line = new Line2D.Double(rect.getMinX(), rect.getMinY(), rect.getMinX() + rect.getWidth() / 2, rect.getMaxY());
			path = new GeneralPath(line);
			lines.add(new Line(path, new Paint()));

			line = new Line2D.Double(rect.getMaxX(), rect.getMinY(), rect.getMinX() + rect.getWidth() / 2, rect.getMaxY());
			path = new GeneralPath(line);
			lines.add(new Line(path, new Paint()));
		}

		symbol.setLines(lines);
	}

	/**
	 * The symbol is already in the model, so the returned command does not add it again; null
	 * means nothing was recorded.
	 */
	public final Command mouseUp(double x, double y, MouseEvent e) {
		Command command = null;
		// A shape whose bounding area is under the minimum is treated as an accidental click and
		// taken out of the model.
		if (symbol.getBounds().getWidth() * symbol.getBounds().getHeight() < Symbol.MIN_SQUARE) {
			model.removeSymbol(symbol);
		} else {
			command = new CreateElementCommand(model, symbol);
		}
		// Clearing the symbol means a drag or release without a new press fails with a null
		// pointer.
		symbol = null;
		return command;
	}

	public final Cursor getCursor() {
		return new Cursor(Cursor.CROSSHAIR_CURSOR);
	}

	public final String getName() {
		return "Triangle";
	}
}
