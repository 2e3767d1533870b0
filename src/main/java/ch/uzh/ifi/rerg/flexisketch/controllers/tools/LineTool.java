/*
 * Draws a straight-line symbol in one gesture. mouseDown adds a symbol holding a single line,
 * mouseDrag replaces that line's path with a segment from the press point to the pointer, and
 * mouseUp discards the symbol or returns a command for it. Drag and release depend on the symbol
 * set by mouseDown.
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
import java.util.ArrayList;
import java.util.UUID;

/**
 * Draw line tool.
 */
public class LineTool implements Tool {

	private Model model;
	
	private Symbol symbol;
	
	private double xStart,yStart;
	
	public LineTool(Model model) {
		assert model!=null;
		this.model = model;
	}
	
	public final void mouseDown(double x, double y, MouseEvent e) {
		xStart = x;
		yStart = y;
		
		// The initial segment runs one unit diagonally, so the first path is not zero length.
		Line2D.Double line2D = new Line2D.Double(x, y, x+1, y+1);
		GeneralPath path = new GeneralPath(line2D);
		ArrayList<Line> lines = new ArrayList<Line>();
		lines.add(new Line(path, new Paint()));
				
		symbol = new Symbol(lines, model, UUID.randomUUID());
		model.addSymbol(symbol);

	}

	public final void mouseDrag(double x, double y, MouseEvent e) {
		Line2D.Double line2D = new Line2D.Double(xStart, yStart, x, y);
		GeneralPath path = new GeneralPath(line2D);

		// The symbol was built with exactly one line, so index 0 is the line to reshape; the
		// symbol is updated in place instead of being rebuilt.
		Line line = symbol.getLines().get(0);
		line.setPath(path);
	}

	public final Command mouseUp(double x, double y, MouseEvent e) {
		Command command = null;

        // check space. 
        if (symbol.getBounds().getWidth() * symbol.getBounds().getHeight() < Symbol.MIN_SQUARE) {
            model.removeSymbol(symbol);
        } else {
			command = new CreateElementCommand(model, symbol);
		}

		symbol = null;
		
		return command;
	}

	public final Cursor getCursor() {
		return new Cursor(Cursor.CROSSHAIR_CURSOR);
	}

	public final String getName() {
		return "Line";
	}

}
