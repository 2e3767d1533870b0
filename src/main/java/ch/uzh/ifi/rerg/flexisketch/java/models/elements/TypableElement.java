/*
 * Base for elements that carry a type name, which is read from and written to the optional XML
 * attribute type.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import org.simpleframework.xml.Attribute;

/**
 * An element that carries a type name. Untyped elements have the empty type "", never null.
 */
public abstract class TypableElement extends ElementImpl implements ITypableElement {

    /**
     * Optional when reading: if the attribute is missing, the initial empty string stays in place.
     */
    @Attribute(name = "type", required = false)
    protected String type = "";

    protected TypableElement() {
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }
}
