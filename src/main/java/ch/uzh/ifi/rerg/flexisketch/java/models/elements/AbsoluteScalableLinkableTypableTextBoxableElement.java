/*
 * Base for elements that are moved and resized as a whole and can carry links and text boxes.
 * Absolute moves reuse the element's own move, and absolute scaling reuses its own scale. Text-box
 * lines attach to the visible boundaries. getStartPoint picks one of eight anchors on those
 * boundaries (the four corners and four edge centres) from the direction toward the text box
 * centre.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

abstract public class AbsoluteScalableLinkableTypableTextBoxableElement extends TypableElement
        implements IAbsoluteElement, IScalableElement, ILinkableElement, ITextBoxableElement {

    protected AbsoluteScalableLinkableTypableTextBoxableElement() {
        super();
    }

    @Override
    public void moveAbsolute(float dx, float dy) {
        move(dx, dy);
    }

    @Override
    public void scaleAbsolute(float factor) {
        scale(factor, factor);
    }

    @Override
    public float[] getMinimalSize() {
        // Both entries are 60, the same minimum that ElementImpl.getVisibleBoundaries pads to, so
        // the height-then-width order makes no difference here.
        float min = 60f;
        return new float[] {min, min};
    }

    @Override
    public PointJ getInitialConnectionPoint(){
        //find elements bottom left corner
        RectJ boundaries = this.getVisibleBoundaries();
        return new PointJ(boundaries.left, boundaries.bottom);
    }

    @Override
    public PointJ getStartPoint(float tbWidth, float tbHeight, PointJ tbOrigin, PointJ endPoint) {

        RectJ myBoundaries = getVisibleBoundaries();
        PointJ startPoint;

        // atan2 takes the x difference first, so the angle is measured from the +y axis. A value
        // of 0 maps to the bottom edge and π/2 to the right. Example: a box centre 50 units to the
        // right at equal height gives π/2, which lies in (3π/8, 5π/8] and selects the right edge
        // centre.
        float angle = (float) Math.atan2(
                tbOrigin.x + tbWidth / 2 - myBoundaries.centerX(),
                tbOrigin.y + tbHeight / 2 - myBoundaries.centerY());

        startPoint = new PointJ();

        // Each branch covers a 45° sector around a multiple of π/4. Angles above 7π/8, or at or
        // below -7π/8, fall through to the top edge centre.
        if (Math.PI / 8 >= angle && angle > -Math.PI / 8)           // Lower bound
        {
            startPoint.x = myBoundaries.centerX();
            startPoint.y = myBoundaries.bottom;
        } else if (3 * Math.PI / 8 >= angle && angle > Math.PI / 8)   // Lower right bound
        {
            startPoint.x = myBoundaries.right;
            startPoint.y = myBoundaries.bottom;
        } else if (5 * Math.PI / 8 >= angle && angle > 3 * Math.PI / 8)   // Right bound
        {
            startPoint.x = myBoundaries.right;
            startPoint.y = myBoundaries.centerY();
        } else if (7 * Math.PI / 8 >= angle && angle > 5 * Math.PI / 8)   // Right upper bound
        {
            startPoint.x = myBoundaries.right;
            startPoint.y = myBoundaries.top;
        } else if (-7 * Math.PI / 8 < angle && angle <= -5 * Math.PI / 8)   // Left upper bound
        {
            startPoint.x = myBoundaries.left;
            startPoint.y = myBoundaries.top;
        } else if (-5 * Math.PI / 8 < angle && angle <= -3 * Math.PI / 8)   // Left bound
        {
            startPoint.x = myBoundaries.left;
            startPoint.y = myBoundaries.centerY();
        } else if (-3 * Math.PI / 8 < angle && angle <= -Math.PI / 8)   // Left lower bound
        {
            startPoint.x = myBoundaries.left;
            startPoint.y = myBoundaries.bottom;
        } else {                                                 // Upper bound
            startPoint.x = myBoundaries.centerX();
            startPoint.y = myBoundaries.top;
        }
        return startPoint;
    }
}
