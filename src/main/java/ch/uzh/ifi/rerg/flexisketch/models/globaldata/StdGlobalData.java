package ch.uzh.ifi.rerg.flexisketch.models.globaldata;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * Implement the GlobalData interface.
 *
 */
public class StdGlobalData implements GlobalData {

    /**
     * Scale Factor.
     */
    private double scaleFactor;
    /**
     * Scroll offset in x direction.
     */
    private double scrollX;
    /**
     * Scroll offset in y direction.
     */
    private double scrollY;
    /**
     * Display width in pixels.
     */
    private int displayWidth;
    /**
     * Display height in pixels.
     */
    private int displayHeight;

    /**
     * Constructor.
     *
     */
    public StdGlobalData() {

        // Scale 1 and zero scroll make the transform the identity; display size only matters once
        // the scale differs from 1.
        this.scaleFactor = 1.0;
        this.scrollX = 0;
        this.scrollY = 0;
        this.displayWidth = 0;
        this.displayHeight = 0;

    }

    @Override
    public final double getScaleFactor() {
        return scaleFactor;
    }

    @Override
    public final double getScrollX() {
        return scrollX;
    }

    @Override
    public final double getScrollY() {
        return scrollY;
    }

    @Override
    public final int getDisplayWidth() {
        return displayWidth;
    }

    @Override
    public final int getDisplayHeight() {
        return displayHeight;
    }

    @Override
    public final void setScaleFactor(double scaleFactor) {
        // Out-of-range values are ignored, not clamped; 0.01 is allowed but 100 is not, so setting
        // exactly 100 keeps the old factor.
        if ((scaleFactor >= MAX_OUT_ZOOM) && (scaleFactor < MAX_IN_ZOOM)) {
            this.scaleFactor = scaleFactor;
        }
    }

    @Override
    public final void setScrollX(double scrollX) {
        this.scrollX = scrollX;
    }

    @Override
    public final void setScrollY(double scrollY) {
        this.scrollY = scrollY;

    }

    @Override
    public final void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    @Override
    public final void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    @Override
    public final AffineTransform getTransformMatrix(AffineTransform origin) {

        // The matrix transforms world coordinates to screen coordinates;
        // it only incorporates the scroll and scale transformations.

        AffineTransform trans;

        // Steps apply to a point in reverse order: scroll, then scale about the display center.
        // With 800x600, scale 2, scroll (10,0), world (0,0) becomes (10,0), then (-390,-300), then
        // (-780,-600), then screen (-380,-300). The half sizes use integer division, so a width of
        // 801 centers at 400.
        if (origin == null) {
            trans = new AffineTransform();
        } else {
            // Works on a copy, so the transform passed in is never modified.
            trans = new AffineTransform(origin);
        }

        // compensate for it by moving for half the screen first
        trans.translate(displayWidth / 2, displayHeight / 2);

        // first scaling (scaling of the world)
        trans.scale(scaleFactor, scaleFactor);

        // go back
        trans.translate(-displayWidth / 2, -displayHeight / 2);

        // then the scrolling (transls. of the world)
        trans.translate(scrollX, scrollY);

        // so there are two translation and one scaling involved
        // to calculate the updated transform matrix.

        return trans;

    }

    @Override
    public final Point2D.Double screenToWorldCoordinates(final Point2D.Double point) {

        // A fresh identity gives the same matrix as passing null.
        AffineTransform trans = getTransformMatrix(new AffineTransform());

        // The scale factor is always at least 0.01, so the matrix has a nonzero determinant and
        // the inversion succeeds.
        try {
            // here we invert it since we want to get the opposite.
            // and the trans is used to go from world coordinates to screen
            // coordinates
            trans.invert();
        } catch (NoninvertibleTransformException e) {
            e.printStackTrace();
        }

        // and then transform which just applies the matrix to the point.
        return (Point2D.Double) trans.transform(point, null);
    }

    @Override
    public final Point2D.Double worldToScreenCoordinates(final Point2D.Double point) {

        AffineTransform trans = getTransformMatrix(new AffineTransform());
        // Given a null destination, transform allocates a new Point2D.Double matching the source,
        // so the cast holds and the argument is left unchanged.
        return (Point2D.Double) trans.transform(point, null);

    }

}
