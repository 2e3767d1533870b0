package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

/**
 * The returned array holds two sizes; the shown implementation gives 60 for both.
 */
public interface IScalableElement extends IElement {
    float[] getMinimalSize();
}
