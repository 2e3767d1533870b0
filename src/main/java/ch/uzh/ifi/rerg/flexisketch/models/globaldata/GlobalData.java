package ch.uzh.ifi.rerg.flexisketch.models.globaldata;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Models the global view settings (scale, scroll and display size).
 *
 * The world is first translated by the scroll offset, then scaled around the
 * center of the display. The resulting AffineTransform maps world coordinates
 * to screen coordinates; its inverse maps screen coordinates back to world
 * coordinates.
 *
 */
public interface GlobalData {

    /**
     * Set to a the max possible zoom out.
     */
    double MAX_OUT_ZOOM = 0.01;
    /**
     * Set to a the max possible zoom in.
     */
    double MAX_IN_ZOOM = 100;

    /**
     *
     * @return scale Factor, which is the total scale factor applied.
     */
    double getScaleFactor();

    /**
     *
     * @return the scroll offset in x direction (X to the right).
     */
    double getScrollX();

    /**
     *
     * @return the scroll offset in y direction (Y to the bottom).
     */
    double getScrollY();

    /**
     *
     * @return the width on screen in units of pixels.
     */
    int getDisplayWidth();

    /**
     *
     * @return the height on screen in units of pixels.
     */
    int getDisplayHeight();

    /**
     *
     * @param scaleFactor - the total scale factor to be set.
     */
    void setScaleFactor(double scaleFactor);

    /**
     *
     * @param scrollX - the total scroll offset in x direction to be set.
     */
    void setScrollX(double scrollX);

    /**
     *
     * @param scrollY - the total scroll offset in y direction to be set.
     */
    void setScrollY(double scrollY);

    /**
     *
     * @param displayWidth Set the width of the display
     */
    void setDisplayWidth(int displayWidth);

    /**
     *
     * @param displayHeight Set the height of the display.
     */
    void setDisplayHeight(int displayHeight);

    /**
     * This function returns the transform from WorldCoordinates to
     * ScreenCoordinates.
     *
     * @param viewOffset - if not null, the scaling and scrolling are applied
     * on top of a copy of this transform.
     *
     * @return Transform part for scrolling and scaling.
     */
    AffineTransform getTransformMatrix(AffineTransform viewOffset);

    /**
     * From SCREEN to WORLD coordinates.
     *
     * @param point
     * @return the parameter point in WorldCoordinates.
     */
    Point2D.Double screenToWorldCoordinates(Point2D.Double point);

    /**
     * From WORLD to SCREEN coordinates.
     *
     * @param point
     * @return the parameter point in ScreenCoordinates.
     */
    Point2D.Double worldToScreenCoordinates(Point2D.Double point);

}
