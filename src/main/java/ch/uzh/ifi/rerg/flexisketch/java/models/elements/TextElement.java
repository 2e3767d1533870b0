/*
 * Base for text elements whose size is estimated from the text length and the size of the shared
 * text paint, with width and height each kept at least 60. Boundaries are built from getOrigin,
 * which subclasses supply, plus that size, so they follow every change of origin or text.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import org.simpleframework.xml.Attribute;

public abstract class TextElement extends ElementImpl {

    @Attribute(name = "text")
    protected String text;

    protected TextElement() {
    }

    @Override
    public RectJ getBoundaries() {
        return new RectJ(getOrigin().x, getOrigin().y,
                getOrigin().x + getWidth(),
                getOrigin().y + getHeight()
        );
    }

    @Override
    public RectJ getVisibleBoundaries() {
        return getBoundaries();
    }

    /** Scales the element's size to a new size, with both sides multiplied by the
     * same magnitude */
    @Override
    public void scaleAbsolute(float factor) {
        scale(factor, factor);
    }

    public float getHeight() {
        float minSize = 60.0F;
        // Example: a text size of 30 gives 50, which is raised to the minimum of 60.
        float size = getTextHeight() + 20;
        return Math.max(minSize, size);
    }


    protected float getTextHeight() {
        return PaintLibrary.getLibrary().getTextElementPaint().getTextSize();
    }

    protected float getWidth() {
        float minSize = 60.0F;
        float size = getTextWidth() + 20;
        return Math.max(minSize, size);
    }

    /**
     * Example: four characters give 4 * 30 / 2 + 10 = 70, so getWidth returns 90; a null text
     * throws NullPointerException.
     */
    public float getTextWidth() {
        return text.length() * 30 / 2 + 10; //No exact formula, approximation
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        this.boundaries = getBoundaries(); // text width changed, therefore this needs to be updated
    }
}
