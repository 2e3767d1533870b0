/*
 * An element carrying a type name that can be read and replaced.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

public interface ITypableElement extends IElement {
    String getType();

    void setType(String type);
}
