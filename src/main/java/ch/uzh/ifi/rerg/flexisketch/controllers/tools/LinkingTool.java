package ch.uzh.ifi.rerg.flexisketch.controllers.tools;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Command;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.CreateElementCommand;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Line;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Paint;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A tool used to draw associations between symbols.
 */
public class LinkingTool implements Tool {
	
	private Model model;
	private Symbol firstSymbol;
	private Symbol secSymbol;
	private Symbol miniSymbol;
	private Link link;
	private double tmpX;
	private double tmpY;
		
	public LinkingTool(Model m) {
		assert m != null;
		this.model = m;
	}

	/**
	 * Every field is reset first so nothing from the previous gesture carries over. If no symbol
	 * is hit, firstSymbol stays null and the drag and release that follow do nothing.
	 */
	public final void mouseDown(double x, double y, MouseEvent e) {
		firstSymbol = null;
		secSymbol = null;
		miniSymbol = null;
		link = null;
		tmpX = x;
		tmpY = y;
		// get the symbols we clicked on
		double maxSquare = Float.MAX_VALUE;
		for (Symbol sym : getSymbolsAt(new Point2D.Double(x, y))) {
			// get the smallest symbol we clicked on, and set it to firstSymbol
			Rectangle rect = sym.getBounds().getBounds();
			if (rect.width * rect.height < maxSquare) {
				firstSymbol = sym;
				maxSquare = sym.getBounds().width * sym.getBounds().height;
			}
		}
		// we do not create a line (association) until we released the mouse above an other symbol
		// instead we use a "mini symbol" that we connect with the new link
		if (firstSymbol != null) {
			List<Line> newLines = new ArrayList<Line>();
			// A 1x1 diagonal segment gives the mini symbol non-empty bounds at the press point,
			// e.g. a press at (10,20) yields bounds from (10,20) to (11,21).
			GeneralPath p = new GeneralPath(new Line2D.Double(x, y, x+1, y+1));
			Paint newPaint = new Paint();
			newLines.add(new Line(p,newPaint));
			miniSymbol = new Symbol(newLines, model, UUID.randomUUID());
			model.addSymbol(miniSymbol);
			link = new Link(firstSymbol, miniSymbol, model, UUID.randomUUID());
			model.addLink(link);
		}
	}

	public final void mouseDrag(double x, double y, MouseEvent e) {
		// could be null if we clicked on an "empty" place
		if (firstSymbol != null) {
			// move is relative, so the step since the last event is passed, and tmpX/tmpY must be
			// updated after it.
			miniSymbol.move(x - tmpX, y - tmpY);
			link.setCenterX(x);
			link.setCenterY(y);
			tmpX = x;
			tmpY = y;
		}
	}

	public final Command mouseUp(double x, double y, MouseEvent e) {
		Command command = null;
		// could be null if we clicked on an "empty" place
		if (firstSymbol != null) {
			// test if we released the mouse button on another symbol
			double maxSquare = Float.MAX_VALUE;
			// The mini symbol lies under the cursor and firstSymbol may too, so both are excluded;
			// otherwise the link could end on the temporary symbol or on its own start.
			for (Symbol sym : getSymbolsAt(new Point2D.Double(x,y))) {
				// Symbol should not be equal the miniSymbol also not firstSymbol
				// We search for the smallest symbol
				Rectangle rect = sym.getBounds().getBounds();
				if (sym != miniSymbol && sym != firstSymbol && rect.width * rect.height < maxSquare) {
					secSymbol = sym;
					maxSquare = sym.getBounds().width * sym.getBounds().height;
				}
			}
			// At most one link per pair of symbols. A release on empty space or on an already
			// linked symbol returns a null command.
			if (secSymbol != null && !alreadyLinked()) {
				// secSymbol is not null, we construct the final link
				Link newLink = new Link(firstSymbol, secSymbol, model, UUID.randomUUID());
				model.addLink(newLink);
				command = new CreateElementCommand(model, newLink);
			}
			//remove the dummy links
			firstSymbol.removeLink(link);
			model.removeLink(link);
			//remove the miniSymbol
			model.removeSymbol(miniSymbol);
		}
		return command;
	}

	public final Cursor getCursor() {
		return new Cursor(Cursor.CROSSHAIR_CURSOR);
	}

	public final String getName() {
		return "Assosiation";
	}
	
	private List<Symbol> getSymbolsAt(Point2D.Double point) {
		List<Symbol> list = new ArrayList<Symbol>();
		for (Symbol sym : model.getSymbols()) {
			if (sym.isVisible() && sym.getBounds().contains(point)) {
				list.add(sym);
			}
		}
		return list;
	}
	
	// test if there is already a link between the two symbols
	private boolean alreadyLinked() {
		for (Link existingLink : firstSymbol.getLinks()) {
			if (existingLink.getFirstSymbol() == firstSymbol && existingLink.getSecondSymbol() == secSymbol) {
				return true;
			}
			if (existingLink.getFirstSymbol() == secSymbol && existingLink.getSecondSymbol() == firstSymbol) {
				return true;
			}
		}
		return false;
	}
}
