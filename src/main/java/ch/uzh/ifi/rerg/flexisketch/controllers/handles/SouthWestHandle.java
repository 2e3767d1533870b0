/*
 * Bottom-left resize handle. It sits at the selection's min-x, max-y corner and scales the
 * selection about the max-x, min-y corner, so that corner stays fixed.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.handles;

import ch.uzh.ifi.rerg.flexisketch.controllers.Selection;

import java.awt.Cursor;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * South west handle.
 */
public class SouthWestHandle extends AbstractHandle {

    public SouthWestHandle(Selection selection) {
        super(selection);
    }

    public final Point2D.Double getLocation() {
        Rectangle2D.Double r = selection.getSelectionRect();
        return new Point2D.Double(r.x, r.y + r.height);
    }

    public final Cursor getCursor() {
        return new Cursor(Cursor.SW_RESIZE_CURSOR);
    }

    public final void initAction(double x, double y) {
        origin = new Point2D.Double(x, y);
        scaleCenter = new Point2D.Double(selection.getSelectionRect().getMaxX(), selection
                .getSelectionRect().getMinY());
    }

    /**
     * Example: for a selection at (0,0) sized 100x50, the center is (100,0). Dragging from (0,50)
     * to (-20,60) gives factors -120/-100 and 60/50, both 1.2.
     */
    protected final Point2D.Double getScaleCenter() {
        return new Point2D.Double(selection.getSelectionRect().getMaxX(), selection
                .getSelectionRect().getMinY());
    }

    /**
     * True for a move to larger x and smaller y, toward the fixed corner. After a step rejected as
     * too small, dragAction ignores such moves.
     */
    protected final boolean canResize(double x, double y, double lastX, double lastY) {
        if (x > lastX && y < lastY)
            return true;
        return false;
    }

}
