/*
 * Marker interface with no methods of its own; it only extends IElement.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

public interface IAbsoluteElement extends IElement {
}
