package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

/**
 * A scalable element; getMinimalSize returns its smallest height and width, in this order.
 */
public interface IScalableElement extends IElement {
    float[] getMinimalSize();
}
