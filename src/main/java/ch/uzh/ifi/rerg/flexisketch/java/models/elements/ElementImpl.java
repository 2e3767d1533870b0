/*
 * Shared state and default behaviour for diagram elements: a visibility flag, stored boundaries
 * and a server UUID created randomly at construction. Hit testing and the origin both use
 * getVisibleBoundaries, which pads the stored boundaries to at least 60 units in each dimension.
 * min picks whichever of two points is nearer to a third.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

abstract class ElementImpl implements IElement {
    /**
     * XStream leaves this field out, while Simple XML writes it as the "visible" attribute.
     */
    @XStreamOmitField
    @Attribute(name = "visible")
    protected boolean visible = true;
    protected RectJ visibleBoundaries;
    @Element
    public RectJ boundaries;
    @Element
    protected UUID serverID;

    protected ElementImpl() {
        // Each new element gets a fresh random id; constructors that restore saved state may
        // assign a stored one afterwards.
        serverID = UUID.randomUUID();
    }

    @Override
    public boolean checkTouch(float coord_x, float coord_y) {
        // Testing against the padded boundaries lets small or thin elements still be hit.
        return getVisibleBoundaries().contains(coord_x, coord_y);
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public UUID getServerID() {
        return this.serverID;
    }

    @Override
    public RectJ getBoundaries() {
        return new RectJ(this.boundaries);
    }

    @Override
    public RectJ getVisibleBoundaries() {
        RectJ visibleBoundaries = new RectJ();
        float min = 60f;
        visibleBoundaries = getBoundaries();
        // Any dimension below 60 is widened by half the shortfall on each side, keeping the
        // centre. Example: left 10 and right 30 give width 20 and delta 20, so left becomes -10
        // and right 50, a width of 60.
        float width = Math.abs(visibleBoundaries.right - visibleBoundaries.left);
        float height = Math.abs(visibleBoundaries.top - visibleBoundaries.bottom);
        if (width < min) {
            float delta = (min - width) / 2;
            visibleBoundaries.right += delta;
            visibleBoundaries.left -= delta;
        }
        if (height < min) {
            float delta = (min - height) / 2;
            visibleBoundaries.bottom += delta;
            visibleBoundaries.top -= delta;
        }
        return visibleBoundaries;
    }

    @Override
    public PointJ getOrigin() {
        RectJ boundaries = getVisibleBoundaries();
        return new PointJ(boundaries.left, boundaries.top);
    }

    @Override
    public IElement getForMerge() {
        return null;
    }

    @Override
    public void moveAbsolute(float dx, float dy) {
        // Empty
    }

    @Override
    public void scaleAbsolute(float factor) {
        // Empty
    }

    /**
     * Returns whichever point is nearer to minTo by straight-line distance; on a tie the second
     * point wins.
     */
    protected PointJ min(PointJ first, PointJ second, PointJ minTo) {
        double firstLength = getHypothenusis(first, minTo);
        double secondLength = getHypothenusis(second, minTo);
        if (firstLength < secondLength) {
            return first;
        }
        return second;
    }

    private double getHypothenusis(PointJ first, PointJ minTo) {
        double firstXQuad = Math.pow(first.x - minTo.x, 2);
        double firstYQuad = Math.pow(first.y - minTo.y, 2);
        double hypo = Math.sqrt(firstXQuad + firstYQuad);
        return Math.abs(hypo);
    }
}
