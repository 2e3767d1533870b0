package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

/**
 * A state representing the user drawing a rectangle by touching and moving on the screen.
 * When the rectangle is drawn, these states perform different actions.
 */
public abstract class RectangleInputState implements IInputState {

    // Fields
    protected final PointJ startPoint = new PointJ();
    protected final PointJ endPoint = new PointJ();

    /**
     * These are final so subclasses react only through complete().
     */
    @Override
    public final IInputState down(float x, float y) {
        startPoint.set(x, y);
        endPoint.set(x, y);
        return this;
    }

    @Override
    public final IInputState move(float x, float y) {
        endPoint.set(x, y);
        return this;
    }

    @Override
    public final IInputState up(float x, float y) {
        // Records the lift position before completing, in case no move event carried it.
        move(x, y);
        return complete(getBoundaries(), getPoints());
    }

    /**
     * Called when the user has drawn the rectangle
     * and lifted touch from the screen.
     */
    protected abstract IInputState complete(RectJ boundaries, PointJ[] points);


    /**
     * Returns the RectJ between startPoint and endPoint
     * by putting left smaller than right and top smaller than bottom,
     * enlarged to a minimum width and height.
     */
    protected RectJ getBoundaries() {
        // Minimum side length. A smaller drag is widened equally on both sides. E.g. left 100 and
        // right 120 give dx 40, so the result is left 80 and right 140.
        float min = 60;
        float left, right, top, bottom;
        left = Math.min(startPoint.x, endPoint.x);
        right = Math.max(startPoint.x, endPoint.x);
        top = Math.min(startPoint.y, endPoint.y);
        bottom = Math.max(startPoint.y, endPoint.y);
        // Positive only when the width or height is below the minimum.
        float dx = min - right + left;
        float dy = min - bottom + top;
        if (dx > 0) {
            left -= dx / 2;
            right += dx / 2;
        }
        if (dy > 0) {
            top -= dy / 2;
            bottom += dy / 2;
        }
        return new RectJ(left, top, right, bottom);
    }

    /**
     * Returns copies of startPoint and endPoint, in this order.
     */
    protected PointJ[] getPoints() {
        // Copies, so later touches do not change the points handed out.
        PointJ from = new PointJ(startPoint.x, startPoint.y);
        PointJ to = new PointJ(endPoint.x, endPoint.y);
        return new PointJ[] {from, to};
    }
}
