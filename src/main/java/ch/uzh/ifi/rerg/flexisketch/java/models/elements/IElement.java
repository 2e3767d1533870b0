/*
 * Common contract for diagram elements: moving and scaling, hit testing, visibility, a server
 * UUID, stored and padded boundaries, an origin point, a merge partner, and absolute move and
 * scale.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.util.UUID;

public interface IElement {
    void move(float delta_x, float delta_y);

    void scale(float sx, float sy);

    boolean checkTouch(float coord_x, float coord_y);

    boolean isVisible();

    void setVisible(boolean visible);

    UUID getServerID();

    RectJ getBoundaries();

    RectJ getVisibleBoundaries();

    PointJ getOrigin();

    IElement getForMerge();

    void moveAbsolute(float dx, float dy);

    void scaleAbsolute(float factor);
}
