/*
 * Marker for elements that a link may connect; it adds no methods.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

public interface ILinkableElement extends IElement {
}
