/*
 * Draws a stick-figure symbol in one press-drag-release gesture. mouseDown records the start
 * corner and adds a symbol with one empty path to the model. Each mouseDrag replaces all its lines
 * with a figure fitted to the box between the start and the current point. mouseUp keeps or
 * discards it. The symbol field is only set between mouseDown and mouseUp, so drag and release
 * need a preceding press.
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
import java.awt.geom.Ellipse2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Draw actor tool.
 */
public class ActorTool implements Tool {

    
	private Model model;
    
    /**
     * Current drawing shape which is added to the model.
     */
    private Symbol symbol;
    
    /**
     * Binding box attributes. Drawing of a new shape x = xStart....
     */
    private double xStart,yStart;
    
    /**
     * The head takes the top 1/BODY_PART of the box height. NECK_PART, HAND_PART and LEG_PART are
     * fractions of the height measured from the top: where the arms meet the body, the hand ends,
     * and the hip.
     */
    private static final double BODY_PART = 3.0;
    private static final double NECK_PART =  0.4;
    private static final double HAND_PART =  0.6;
    private static final double LEG_PART = 0.8;
    
    public ActorTool(Model model) {
        assert model!=null;
        this.model = model;
    }
    
    /**
     * Create a new symbol object with an initial empty line.
     */
    public final void mouseDown(double x, double y, MouseEvent e) {
        // The press point is one corner of the figure's box; it stays fixed while the other corner
        // follows the mouse.
        xStart = x;
        yStart = y;
        
        ArrayList<Line> lines = new ArrayList<Line>();
        lines.add(new Line(new GeneralPath(), new Paint()));
        
        symbol = new Symbol(lines, model, UUID.randomUUID());
        model.addSymbol(symbol);
    }

    /**
     * Track mouse movements and show current size.
     */
    public final void mouseDrag(double x, double y, MouseEvent e) {
        ArrayList<Line> lines = new ArrayList<Line>();
        
        // setFrameFromDiagonal orders the two corners, so dragging in any direction yields a box
        // with non-negative width and height.
        Rectangle2D.Double rect = new Rectangle2D.Double();
        rect.setFrameFromDiagonal(x, y, xStart, yStart);
        GeneralPath path = new GeneralPath();
        // One Paint object is shared by all six lines of the figure.
        Paint paint = new Paint();

        // Head
        Ellipse2D.Double head = new Ellipse2D.Double(rect.getMinX(), rect.getMinY(), rect.getWidth(), rect.getHeight() / BODY_PART);
        path = new GeneralPath();
        // The ellipse's curves are flattened into straight segments with SMOOTHNESS as the
        // flatness limit before being stored as a line path.
        path.append(new FlatteningPathIterator(head.getPathIterator(null), SMOOTHNESS), false);
        lines.add(new Line(path, paint));
        
        // Body
        Line2D.Double line = new Line2D.Double(rect.getCenterX(), rect.getMinY() + rect.getHeight() / 3, rect.getCenterX(), rect.getMinY() + rect.getHeight() * LEG_PART);
        path = new GeneralPath(line);
        lines.add(new Line(path, paint));
        
        // Arms
        line = new Line2D.Double(rect.getMinX(), rect.getMinY() + rect.getHeight() * HAND_PART, rect.getCenterX(), rect.getMinY()  + rect.getHeight() *  NECK_PART);
        path = new GeneralPath(line);
        lines.add(new Line(path, paint));
        line = new Line2D.Double(rect.getMaxX(), rect.getMinY() + rect.getHeight() * HAND_PART , rect.getCenterX(), rect.getMinY()  + rect.getHeight() *  NECK_PART );
        path = new GeneralPath(line);
        lines.add(new Line(path, paint));
        
        // Legs 
        line = new Line2D.Double(rect.getMinX(), rect.getMaxY(), rect.getCenterX(), rect.getMinY() + rect.getHeight() * LEG_PART );
        path = new GeneralPath(line);
        lines.add(new Line(path, paint));
        line = new Line2D.Double(rect.getMaxX(), rect.getMaxY(), rect.getCenterX(), rect.getMinY() + rect.getHeight() * LEG_PART );
        path = new GeneralPath(line);
        lines.add(new Line(path, paint));
        
        //add to symbol
        symbol.setLines(lines);
    }

    /**
     * Check if symbol space is big enough and return Command.
     */
    public final Command mouseUp(double x, double y, MouseEvent e) {
        Command command = null;
        
        // check space. 
        if (symbol.getBounds().getWidth() * symbol.getBounds().getHeight() < Symbol.MIN_SQUARE) {
            model.removeSymbol(symbol);
        } else {
            command = new CreateElementCommand(model, symbol);
        }

        // Cleared so the next gesture always starts from a fresh mouseDown.
        symbol = null;
        
        return command;
    }
    
    /**
     * This crosshair is used to draw the figures.
     */
    public final Cursor getCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    public final String getName() {
        return "Actor";
    }

}
