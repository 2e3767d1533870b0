package ch.uzh.ifi.rerg.flexisketch.controllers.handles;

import ch.uzh.ifi.rerg.flexisketch.controllers.Selection;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class which defines the behavior of a handle of any kind.
 */
public abstract class AbstractHandle implements ElementHandle {

    private double lastMouseX;
    private double lastMouseY;
    private boolean abortScaling;
    protected Selection selection;
    protected Point2D.Double scaleCenter;
    protected Point2D.Double origin;

    public static final double HANDLE_SIZE = 10;
    protected static final double MIN_SIZE = 10;

    public AbstractHandle(Selection selection) {
        this.selection = selection;
    }

    /**
     * Draw the handle on the location {@link ElementHandle#getLocation()} with a rectangle of
     * 20x20 pixels.
     */
    public final void draw(Graphics2D g, Model model) {
        // The handle is a square of 2 * HANDLE_SIZE (20) pixels in screen space around the
        // transformed location, so it keeps the same size at any zoom.
        AffineTransform t = model.getGlobalData().getTransformMatrix(null);
        Point2D.Double screenCoordinates = (Point2D.Double) t.transform(getLocation(), null);
        g.setStroke(new BasicStroke(1));
        g.setColor(Color.white);
        g.fill(new Rectangle2D.Double(screenCoordinates.x - HANDLE_SIZE, screenCoordinates.y
                - HANDLE_SIZE, 2 * HANDLE_SIZE, 2 * HANDLE_SIZE));
        g.setColor(Color.BLACK);
        g.draw(new Rectangle2D.Double(screenCoordinates.x - HANDLE_SIZE, screenCoordinates.y
                - HANDLE_SIZE, 2 * HANDLE_SIZE, 2 * HANDLE_SIZE));
    }

    /**
     * Check whether mouse coordinates lie in the handle area.
     */
    public final boolean contains(double x, double y, Model model) {
        AffineTransform t = model.getGlobalData().getTransformMatrix(null);
        Point2D.Double screenCoordinates = (Point2D.Double) t.transform(getLocation(), null);
        // This uses the same screen-space square as draw, so x and y are compared as screen
        // coordinates.
        Rectangle2D.Double rec = new Rectangle2D.Double(screenCoordinates.x - HANDLE_SIZE,
                screenCoordinates.y - HANDLE_SIZE, 2 * HANDLE_SIZE, 2 * HANDLE_SIZE);
        return rec.contains(x, y);
    }

    /**
     * Initialize the origin point of the handle and the scale center.
     */
    public final List<Element> startAction(double x, double y, MouseEvent event) {
        initAction(x, y);
        // A step rejected in an earlier drag does not hold back this one.
        abortScaling = false;
        // The scale center comes from the selection rectangle at drag start and stays fixed for
        // the whole drag.
        scaleCenter = getScaleCenter();
        return selection.getAllElements();
    }

    /**
     * Resize the selection relative to the scale center which is coming from method
     * {@link AbstractHandle#getScaleCenter()}.
     */
    public final void dragAction(double x, double y, MouseEvent event) {
        // After a step was rejected for going under MIN_SIZE, events that move further toward the
        // scale center than the last rejected point are ignored.
        if (abortScaling && canResize(x, y, lastMouseX, lastMouseY))
            return;

        Point2D.Double scaleFactor = new Point2D.Double();
        List<Element> elements = selection.getAllElements();
        List<Rectangle2D.Double> scaleActions = new ArrayList<Rectangle2D.Double>(selection
                .getSymbols().size());

        // This factor is incremental, relative to the last applied mouse point. With center x = 0,
        // origin x = 100 and mouse x = 120, the factor is 1.2.
        scaleFactor.x = ((x - scaleCenter.x) / (origin.x - scaleCenter.x));
        scaleFactor.y = ((y - scaleCenter.y) / (origin.y - scaleCenter.y));

        // scale symbols
        for (Element e : elements) {
            Rectangle2D.Double newBounds = e.getBounds();

            // new position
            Point2D.Double scaled = scale(new Point2D.Double(newBounds.x, newBounds.y), scaleFactor);
            newBounds.x = scaled.x;
            newBounds.y = scaled.y;

            // new size
            newBounds.width = newBounds.width * scaleFactor.x;
            newBounds.height = newBounds.height * scaleFactor.y;

            e.move(0, 0);

            scaleActions.add(newBounds);

            // Every element must stay wider and taller than MIN_SIZE. The first one that fails
            // ends the loop, and no element gets new bounds.
            if (newBounds.width > MIN_SIZE && newBounds.height > MIN_SIZE) {
                abortScaling = false;
            } else {
                abortScaling = true;
                break;
            }
        }

        if (!abortScaling) {
            // finish scaling
            for (int i = 0; i < scaleActions.size(); i++) {
                // Index i matches because scaleActions was filled in the order of elements.
                Element element = elements.get(i);
                element.setBounds(scaleActions.get(i));
            }
            
            // Only an applied step moves the origin, so the next step scales from the last
            // accepted size.
            origin.x = x;
            origin.y = y;
        } else {
            lastMouseX = x;
            lastMouseY = y;
        }

    }

    /**
     * Stop resize of the selection.
     */
    public final void stopAction(double x, double y, MouseEvent event) {
    }

    /**
     * @return The scaled point related to the given scaleCenter.
     */
    protected final Point2D.Double scale(Point2D.Double origin, Point2D.Double scaleFactor) {
        Point2D.Double scaled = new Point2D.Double();
        // This keeps the offset from the scale center and multiplies it. Center 0, point 50 and
        // factor 1.2 give 60.
        scaled.x = scaleCenter.x + (scaleFactor.x * (origin.x - scaleCenter.x));
        scaled.y = scaleCenter.y + (scaleFactor.y * (origin.y - scaleCenter.y));
        return scaled;
    }

    /**
     * Method to initialize the handle. Eg. this method is used to store the position of the mouse
     * before the resize starts. If the resize action would lead to the user do not want to resize
     * the selection, this point is used.
     */
    protected abstract void initAction(double x, double y);

    /**
     * This method is used to calculate the scale center. The scale center indicates from which
     * point the selection will grow if the user press on the handle.
     * 
     * @return The scale center.
     */
    protected abstract Point2D.Double getScaleCenter();

    /**
     * This method indicates if the selection should be resized or not. Specially used to prevent
     * scaling under a certain size.
     */
    protected abstract boolean canResize(double x, double y, double lastX, double lastY);

}
