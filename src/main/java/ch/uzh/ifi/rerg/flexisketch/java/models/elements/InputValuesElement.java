/*
 * Holds an x, y position and a type name. All three are set once in the constructor and are read
 * only through the getters.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

public class InputValuesElement {

    private float x;
    private float y;
    private String typeName;

    public InputValuesElement(float x, float y, String typeName){
        this.x = x;
        this.y = y;
        this.typeName = typeName;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public String getTypeName() {
        return typeName;
    }
}
