/*
 * Builds freehand symbols out of short straight segments. A press that comes more than
 * settings.getExpTime() milliseconds after the last mouse action starts a new symbol with its own
 * line list; a quicker press appends its stroke to the current list, so quick successive strokes
 * are grouped. Every press, drag and release refreshes lastMausActionTime. A background thread
 * started for each new symbol polls that time and, once the pause is long enough, shows the
 * symbol's bounds and repaints the draw window.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.tools;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Command;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.CreateElementCommand;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Line;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Paint;
import ch.uzh.ifi.rerg.flexisketch.settings.Settings;
import ch.uzh.ifi.rerg.flexisketch.views.StdView;
import ch.uzh.ifi.rerg.flexisketch.views.View;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Free draw tool.
 */
public class FreeDrawTool implements Tool {

    private Model model;
    private View view;
    private List<Line> lines;
    private GeneralPath path;
    private Symbol symbol;
    private Point2D.Double startPoint;
    private Point2D.Double endPoint;
    /**
     * Volatile because the timer thread reads it while mouse handlers write it.
     */
    private volatile long lastMausActionTime;
    private Settings settings;
    private Cursor cursor;
    /**
     * The cursor's hotspot in the pen image, in image pixels.
     */
    private final Point hotPoint = new Point(2, 20);
    
    private static final int CHECK_EXP_TIME = 30; //ms
    
    public FreeDrawTool(Model model, View view) {
        assert model != null;
        this.model = model;
        this.view = view;
        lines = new ArrayList<Line>();
        settings = Settings.init();
        lastMausActionTime = 0;
        
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        ClassLoader cl = FreeDrawTool.class.getClassLoader();
        try {
            // If the image read fails, the trace is printed and cursor stays null, so getCursor
            // returns null.
            Image image = ImageIO.read(cl.getResource("img/pen.png"));
            cursor = toolkit.createCustomCursor(image, hotPoint, "Pencil"); 
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        
    }

    /**
     * Create a new symbol object with an initial dot.
     */
    public final void mouseDown(double x, double y, MouseEvent e) {
        
        startPoint = new Point2D.Double(x, y);
        endPoint = new Point2D.Double(x, y);
        // A zero-length segment, so a plain click still leaves a dot.
        path = new GeneralPath(new Line2D.Double(startPoint, endPoint));
        
        // Example: with an expiry of 1000 ms, a press 400 ms after the last release joins the
        // current symbol, while one 1200 ms later starts a new symbol.
        if (System.currentTimeMillis() - lastMausActionTime > settings.getExpTime()) {
            
            lines = new ArrayList<Line>();
            lines.add(new Line(path, new Paint()));
            symbol = new Symbol(lines, model, UUID.randomUUID());
            lastMausActionTime = System.currentTimeMillis();
            startExpTimer();
            // temporarily hide bounds while drawing.
            symbol.setBoundsVisible(false);
            // Bounds are hidden from now until the timer thread ends.
            model.addSymbol(symbol);
            
        } else {
            
            lines.add(new Line(path, new Paint()));
            lastMausActionTime = System.currentTimeMillis();
            
        }
    }

    /**
     * Track mouse movements and add a line segment for each move.
     */
    public final void mouseDrag(double x, double y, MouseEvent e) {

        endPoint = new Point2D.Double(x, y);
        // Each drag adds a segment from the previous point, and startPoint then moves on, so
        // segments chain end to start.
        path = new GeneralPath(new Line2D.Double(startPoint, endPoint));
        lines.add(new Line(path, new Paint()));
        startPoint = endPoint;
        
        lastMausActionTime = System.currentTimeMillis();
    }

    /**
     * Return a Command if the symbol is part of the model.
     */
    public final Command mouseUp(double x, double y, MouseEvent e) {
        lastMausActionTime = System.currentTimeMillis();
        Command command = null;
        // A command is built only while the current symbol is in the model's symbol list.
        if (model.getSymbols().contains(symbol)) { command = new CreateElementCommand(model, symbol); }
        return command;
    }

    /**
     * This is a custom pen cursor.
     */
    public final Cursor getCursor() {
        return cursor;
    }

    public final String getName() {
        return "Pencil";
    }
    
    public final void startExpTimer() {
        // The timer shows the bounds of the symbol it was started for, even if a new stroke has
        // replaced the symbol field meanwhile.
        final Symbol drawn = symbol;
        Thread t = new Thread() {
            public void run() {
                // Polls every CHECK_EXP_TIME ms (30 ms). Since any mouse action resets the clock,
                // continued drawing postpones the end; with 1000 ms expiry and a release at time
                // 0, the loop ends between 1000 and about 1030 ms.
                while (System.currentTimeMillis() - lastMausActionTime < settings.getExpTime()) {
                    try {
                        Thread.sleep(CHECK_EXP_TIME);
                    } catch (InterruptedException e) {
                        // An interrupt is printed and polling simply continues.
                        e.printStackTrace();
                    }
                }
                drawn.setBoundsVisible(true);
                ((StdView)view).getDrawWindow().repaint();
            }
        };
        t.start();

    }

}
