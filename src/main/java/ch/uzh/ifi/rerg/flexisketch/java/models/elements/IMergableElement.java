/*
 * An element that can be merged with another mergable element into a single element.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

public interface IMergableElement extends IElement {
    IElement merge(IMergableElement second);
}
