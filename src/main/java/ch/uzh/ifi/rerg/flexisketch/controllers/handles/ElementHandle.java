package ch.uzh.ifi.rerg.flexisketch.controllers.handles;

import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * Interface which defines the behavior of a handle and its duties. Contains i.e. the location of
 * the handle on the canvas or the cursor style which is displayed when the mouse goes over it.
 */
public interface ElementHandle {

    /**
     * @return The current location of the handle in model coordinates.
     */
    public Point2D.Double getLocation();

    /**
     * Draws the handle at getLocation.
     */
    public void draw(Graphics2D g2, Model model);

    /**
     * @return The cursor which is displayed on the canvas of a resizing handle.
     */
    public Cursor getCursor();

    /**
     * Indicates if the given point lies on the handle.
     */
    public boolean contains(double x, double y, Model model);

    /**
     * Initializes to resize action by defining the origin point. This point will be later taken to
     * check how the handle is moved in comparison to this point.
     */
    public List<Element>  startAction(double x, double y, MouseEvent event);

    /**
     * Resizes the selection related to the movement of the handle. Calls action directly on
     * elements through the selection.
     */
    public void dragAction(double x, double y, MouseEvent event);

    /**
     * Stops the resize progress. Handle is not tracked until a new resize action starts again.
     */
    public void stopAction(double x, double y, MouseEvent event);
}
