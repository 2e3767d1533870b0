/*
 * Draws a diamond-shaped symbol by rubber-banding. Its four corners are the edge midpoints of the
 * rectangle spanned by the press point and the current mouse point. mouseDown adds a diamond built
 * on a 1x1 rectangle to the model. Each mouseDrag rebuilds the four edge lines and swaps them into
 * the same symbol. mouseUp either removes the symbol again, when its bounds area is below
 * Symbol.MIN_SQUARE, or returns a create command for it. mouseDown must run first, because the
 * other two calls use the symbol it stores.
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
import java.util.UUID;

/**
 * The rhombus tool draws rhombus shaped symbols.
 */
public class RhombusTool implements Tool {
	
	private Model model;
	private double xStart;
	private double yStart;
	private Symbol symbol;
	
	public RhombusTool(Model m) {
		assert m != null;
		this.model = m;
	}

	public final void mouseDown(double x, double y, MouseEvent e) {
		xStart = x;
		yStart = y;
		Rectangle2D.Double rect = new Rectangle2D.Double(x,y,1,1);
		ArrayList<Line> lines = new ArrayList<Line>();
		GeneralPath p;
		// Each edge is its own Line, in the order left-middle to top-middle, then right-middle,
		// bottom-middle, and back to left-middle.
		Line2D.Double line = new Line2D.Double(rect.getMinX(), rect.getCenterY(), 
												rect.getCenterX(), rect.getMinY());
		p = new GeneralPath(line);
		lines.add(new Line(p,new Paint()));
		line = new Line2D.Double(rect.getCenterX(), rect.getMinY(), 
									rect.getMaxX(), rect.getCenterY());
		p = new GeneralPath(line);
		lines.add(new Line(p,new Paint()));
		line = new Line2D.Double(rect.getMaxX(), rect.getCenterY(), 
									rect.getCenterX(), rect.getMaxY());
		p = new GeneralPath(line);
		lines.add(new Line(p,new Paint()));
		line = new Line2D.Double(rect.getCenterX(), rect.getMaxY(), 
									rect.getMinX(), rect.getCenterY());
		p = new GeneralPath(line);
		lines.add(new Line(p,new Paint()));
		symbol = new Symbol(lines, model, UUID.randomUUID());
		model.addSymbol(symbol);
	}

	public final void mouseDrag(double x, double y, MouseEvent e) {
		Rectangle2D.Double rect = new Rectangle2D.Double();
		// The diagonal is normalized, so any drag direction works. Dragging from (0,0) to (40,20)
		// gives corners (0,10), (20,0), (40,10) and (20,20).
		rect.setFrameFromDiagonal(x,y,xStart,yStart);
		ArrayList<Line> lines = new ArrayList<Line>();
		GeneralPath p;
		Line2D.Double line = new Line2D.Double(rect.getMinX(), rect.getCenterY(), 
												rect.getCenterX(), rect.getMinY());
		p = new GeneralPath(line);
		lines.add(new Line(p,new Paint()));
		line = new Line2D.Double(rect.getCenterX(), rect.getMinY(), 
				rect.getMaxX(), rect.getCenterY());
		p = new GeneralPath(line);
		lines.add(new Line(p,new Paint()));
		line = new Line2D.Double(rect.getMaxX(), rect.getCenterY(), 
				rect.getCenterX(), rect.getMaxY());
		p = new GeneralPath(line);
		lines.add(new Line(p,new Paint()));
		line = new Line2D.Double(rect.getCenterX(), rect.getMaxY(), 
				rect.getMinX(), rect.getCenterY());
		p = new GeneralPath(line);
		lines.add(new Line(p,new Paint()));
		// The lines are rebuilt from the press point on every drag, never adjusted step by step,
		// so the shape only depends on the latest position.
		symbol.setLines(lines);
	}

	public final Command mouseUp(double x, double y, MouseEvent e) {
		Command command = null;
		// The test uses the width times height of the symbol's bounds, not the diamond's area. The
		// 40 by 20 example above is checked as 800.
		if (symbol.getBounds().getWidth() * symbol.getBounds().getHeight() < Symbol.MIN_SQUARE) {
			// we did not really draw a symbol
			model.removeSymbol(symbol);
		} else {
			command = new CreateElementCommand(model, symbol);
		}
		// Cleared, so a new mouseDown must come before another drag or release.
		symbol = null;
		return command;
	}

	public final Cursor getCursor() {
		return new Cursor(Cursor.CROSSHAIR_CURSOR);
	}

	public final String getName() {
		return "Rhombus";
	}

}
