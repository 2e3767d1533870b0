package ch.uzh.ifi.rerg.flexisketch.models.elements;

import ch.uzh.ifi.rerg.flexisketch.events.ElementListener;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.settings.Settings;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.UUID;

/**
 * Generic interface that holds standard methods for elements
 * 
 */
public interface Element extends Cloneable {

    /**
     * Interface constants are evaluated once, when Element is first initialized. TEXT_HEIGHT
     * therefore takes twice the screen font size at that moment (a 12 point font gives 24) and
     * does not follow later font changes. LINK_DIAG is the on-screen side of a link handle. Link
     * divides it by the model scale factor, so at scale 2 the handle spans 10 model units.
     */
    double TEXT_WIDTH_ZERO = 5;
    // Height of a empty TextElement in its original size
    double TEXT_HEIGHT = Settings.init().getScreenFont().getSize() * 2;

    // Value around elements that are still selected
    double BOUNDS_PUFFER = 3;
    // Length of the connector to a link
    int LINK_DIAG = 20;

    /**
     * Element holds the position, size and the
     * graphical properties of elements to allow easy
     * manipulation
     * 
     * setBounds: When element is changed by mouse control
     * setBounds needs to be called
     * getBounds: When moving or painting element,
     * getBounds should always be used as a basis
     * 
     * 
     * @param canvas
     *            Canvas that holds the graphical representation of element
     * 
     */
    void draw(Graphics2D canvas);

    /**
     * Move the element by deltax and deltay
     * 
     * @param deltax
     * @param deltay
     * @assume deltax and deltay are valid
     */
    void move(double deltax, double deltay);

    /**
     * Return true if the element contains point and false otherwise
     * 
     * @param point
     *            Point to check
     * 
     * @assume point is not null
     * @return true if the element contains point and false otherwise
     */
    boolean contains(Point2D point);

    /**
     * Set bounds (position, width, height)
     * 
     * @param rectangle
     *            new bounds
     * @assume rectangle is not null
     */
    void setBounds(Rectangle2D.Double rectangle);

    /**
     * Return bounds (position, width, height)
     * 
     * @return Bounds
     */
    Rectangle2D.Double getBounds();

    /**
     * Add an element listener
     * 
     * @param listener
     */
    void addElementListener(ElementListener listener);

    /**
     * Remove an element listener
     * 
     * @param listener
     */
    void removeElementListener(ElementListener listener);

    /**
     * Notify listeners that element has changed
     */
    void notifyElementListeners();

    /**
     * Returns the id of the element
     */
    UUID getID();

    /**
     * Returns true if the element is visible
     * 
     * @return true if the element is visible
     */
    boolean isVisible();

    /**
     * Sets the id (for model initialization purposes!)
     * 
     * @param newID
     */
    void setID(UUID newID);

    /**
     * Set the visibility of the element
     * 
     * @param visible
     */
    void setVisibility(boolean visible);

    /**
     * Return the model it belongs to
     * 
     * @return Model
     */
    Model getModel();

    /**
     * Return a clone of itself
     * 
     * @return clone of itself
     */
    Element clone();

}
