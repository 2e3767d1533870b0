/*
 * Represents free-standing text placed at an absolute origin, with its own copy of a paint.
 * getOrigin hands out a copy, so callers can move the field only through move or moveAbsolute,
 * which both shift origin. scale multiplies only the origin coordinates, since the size comes from
 * the text.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class TextField extends TextElement implements IAbsoluteElement {

    @Element(name = "origin")
    protected PointJ origin;

    @Element(name = "paint")
    protected PaintJ paint;

    public TextField(
            @Attribute(name = "text") String text,
            @Element(name = "origin") PointJ origin,
            @Attribute(name = "visible") boolean visible,
            @Element(name = "boundaries") RectJ boundaries,
            @Element(name = "paint") PaintJ paint,
            @Element(name = "serverID") UUID serverID) {

        this.serverID = serverID;
        this.text = text;
        this.origin = origin;
        this.visible = visible;

        this.boundaries = new RectJ(origin.x, origin.y, origin.x + getWidth(), origin.y + getHeight());

        if (boundaries == null)
            this.boundaries = getBoundaries();
        else
            this.boundaries = boundaries;

        visibleBoundaries = getVisibleBoundaries();

        this.paint = new PaintJ(paint);
    }

    /**
     * Centres the text on (x, y); text must be set first because getWidth and getHeight read it.
     * Example: "ab" gives a width of 60, so origin is (x - 30, y - 30) when the height is 60.
     */
    public TextField(String text, float x, float y, PaintJ paint) {
        this.text = text;
        origin = new PointJ(x - getWidth() / 2, y - getHeight() / 2);
        this.boundaries = new RectJ(origin.x, origin.y, origin.x + getWidth(), origin.y + getHeight());

        visibleBoundaries = getVisibleBoundaries();

        this.paint = new PaintJ(paint);
    }

    /**
     * Copies text, origin, boundaries and paint; visible and serverID are not copied, and deepCopy
     * adds the serverID.
     */
    public TextField(TextField textField) {
        this.text = textField.text;
        this.origin = new PointJ(textField.origin);
        this.boundaries = new RectJ(textField.boundaries);

        visibleBoundaries = getVisibleBoundaries();

        this.paint = new PaintJ(textField.paint);
    }

    public static TextField deepCopy(TextField textField) {
        TextField result = new TextField(textField);
        result.serverID = UUID.fromString(textField.getServerID().toString());
        return result;
    }

    @Override
    public PointJ getOrigin() {
        return new PointJ(origin.x, origin.y);
    }

    public PaintJ getPaint() {
        return paint;
    }

    @Override
    public void move(float delta_x, float delta_y) {
        origin.x += delta_x;
        origin.y += delta_y;
    }

    @Override
    public void scale(float sx, float sy) {
        // The position is scaled relative to (0, 0); sx 2 turns origin.x 15 into 30.
        origin.x *= sx;
        origin.y *= sy;
    }

    @Override
    public void moveAbsolute(float dx, float dy) {
        move(dx, dy);
    }

}
