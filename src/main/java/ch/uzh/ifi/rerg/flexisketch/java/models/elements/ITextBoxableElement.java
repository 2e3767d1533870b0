/*
 * An element a text box can attach to; it supplies where the connecting line starts, both
 * initially and for a given box.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

public interface ITextBoxableElement extends IElement {
    PointJ getInitialConnectionPoint();

    PointJ getStartPoint(float tbWidth, float tbHeight, PointJ tbOrigin, PointJ endPoint);
}
