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
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Draw circle tool.
 */
public class CircleTool implements Tool {

    
	private Model model;
    
    /**
     * Current drawing shape which is added to the model.
     */
    private Symbol symbol;
    
    /**
     * Binding box attributes. Drawing of a new shape x = xStart....
     */
    private double xStart,yStart;
    
    private int xScreenStart,yScreenStart;
     
    public CircleTool(Model model) {
        assert model!=null;
        this.model = model;
    }
    
    /**
     * Create a new symbol object with an initial dot.
     */
    public final void mouseDown(double x, double y, MouseEvent e) {
        xStart = x;
        yStart = y;
        
        // Screen pixels are kept for the click threshold, so it does not depend on zoom.
        xScreenStart = e.getX();
        yScreenStart = e.getY();
        
        // A 1 by 1 ellipse gives a visible dot at mouseDown before any drag.
        Ellipse2D.Double rectTemp =  new Ellipse2D.Double(x,y,1,1);
        GeneralPath path = new GeneralPath();
        path.append(new FlatteningPathIterator(rectTemp.getPathIterator(null), SMOOTHNESS), false);
        
        ArrayList<Line> lines = new ArrayList<Line>();
        lines.add(new Line(path, new Paint()));
        
        symbol = new Symbol(lines, model, UUID.randomUUID());
        model.addSymbol(symbol);
    }

    /**
     * Track mouse movements and show current size.
     */
    public final void mouseDrag(double x, double y, MouseEvent e) {
        //add  threshold so the points are not created when only clicked. 
        if ( ( Math.abs(xScreenStart - e.getX() ) > 2 ) &&  ( Math.abs(yScreenStart - e.getY() ) > 2 )) {    
        	// Both axes must move more than 2 screen pixels. A purely horizontal drag leaves the
        	// dot unchanged.
        	Rectangle2D.Double rectTemp = new Rectangle2D.Double();
            rectTemp.setFrameFromDiagonal(x, y, xStart, yStart);
            // The existing ellipse is resized through its bounds rather than rebuilt.
            symbol.setBounds(rectTemp);
        }
        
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
        return "Ellipse";
    }

}
