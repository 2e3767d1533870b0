/*
 * Draws a rectangle symbol by rubber-banding. mouseDown adds a 1x1 rectangle symbol to the model
 * at the press point. Each mouseDrag then replaces that symbol's lines with a rectangle spanning
 * the press point and the current point. mouseUp either removes the symbol again, when its area is
 * below Symbol.MIN_SQUARE, or returns a create command for it. The symbol field carries state
 * across the three calls, so mouseDown must run first.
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
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Rectangle tools draws rectangular symbols.
 */
public class RectTool implements Tool {
	
	private Model model;
	private double xStart;
	private double yStart;
	private Symbol symbol;
	
	public RectTool(Model m) {
		assert m != null;
		this.model = m;
	}

	public final void mouseDown(double x, double y, MouseEvent e) {
		xStart = x;
		yStart = y;
		Rectangle2D.Double rectTemp = new Rectangle2D.Double(x,y,1,1);
		GeneralPath p = new GeneralPath(rectTemp);
		ArrayList<Line> lines = new ArrayList<Line>();
		lines.add(new Line(p,new Paint()));
		symbol = new Symbol(lines, model, UUID.randomUUID());
		model.addSymbol(symbol);
	}

	public final void mouseDrag(double x, double y, MouseEvent e) {
		Rectangle2D.Double rectTemp = new Rectangle2D.Double();
		// The rectangle's corners are normalized, so dragging up or left also works: a press at
		// (10,10) dragged to (4,20) gives x 4, y 10, width 6, height 10.
		rectTemp.setFrameFromDiagonal(x,y,xStart,yStart);
		GeneralPath p = new GeneralPath(rectTemp);
		ArrayList<Line> lines = new ArrayList<Line>();
		lines.add(new Line(p,new Paint()));
		symbol.setLines(lines);
	}

	public final Command mouseUp(double x, double y, MouseEvent e) {
		Command command = null;
		// A plain click leaves the 1x1 start shape with area 1, which this test is meant to catch.
		if (symbol.getBounds().getWidth() * symbol.getBounds().getHeight() < Symbol.MIN_SQUARE) {
			// we did not really draw a symbol
			model.removeSymbol(symbol);
		} else {
			command = new CreateElementCommand(model, symbol);
		}
		// After this a fresh mouseDown is needed before the next drag or release, since both use
		// the symbol field.
		symbol = null;
		return command;
	}

	public final Cursor getCursor() {
		return new Cursor(Cursor.CROSSHAIR_CURSOR);
	}

	public final String getName() {
		return "Rectangle";
	}

}
