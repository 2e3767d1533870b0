/*
 * Represents a text label attached to a parent element, which is found by serverID through
 * Controller. Its position is offset added to the parent's initial connection point, or offset
 * alone when no parent is found. TextElement derives the label's boundaries from that origin and
 * the text size. move and scale change only offset, and the label counts as visible only while its
 * parent exists and is visible; hidden is a separate flag set through hide.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@XStreamAlias("Label")
@Root
public class TextBox extends TextElement {

    @XStreamOmitField
    @Attribute(name = "hidden")
    protected boolean hidden = false;

    @XStreamOmitField
    @Element(name = "parent")
    public UUID parent;

    @XStreamOmitField
    @Element(name = "offset")
    public PointJ offset;

    @Attribute(name = "textColor")
    private int textColor;

    // constructor used when parsing the XML string
    public TextBox(
            @Attribute(name = "visible") boolean visible,
            @Attribute(name = "text") String text,
            @Attribute(name = "hidden") boolean hidden,
            @Attribute(name = "textColor") int textColor,
            @Element(name = "parent") UUID parent,
            @Element(name = "offset") PointJ offset,
            @Element(name = "boundaries") RectJ boundaries,
            @Element(name = "serverID") UUID serverID) {

        this.serverID = serverID;
        this.visible = visible;
        this.text = text;
        this.hidden = hidden;
        this.parent = parent;
        this.offset = offset;
        this.textColor = textColor;

        if (boundaries == null)
            this.boundaries = getBoundaries();
        else
            this.boundaries = boundaries;

        visibleBoundaries = getVisibleBoundaries();
    }

    /**
     * The text colour comes from the shared text paint, while the constructor that takes an offset
     * always uses black.
     */
    public TextBox(String text, UUID parent) {
        this.text = text;
        this.parent = parent;
        this.offset = new PointJ();
        this.setTextColor(PaintLibrary.getLibrary().getTextElementPaint().getColor());
        boundaries = getBoundaries();
    }

    public TextBox(String text, UUID parent, PointJ offset) {
        this.text = text;
        this.parent = parent;
        this.offset = new PointJ(offset.x, offset.y);
        this.setTextColor(PaintJ.ColorJ.BLACK.getRGB());
        boundaries = getBoundaries();
    }

    public TextBox(TextBox textBox) {
        this.text = textBox.text;
        // A null parent stays null. The copy leaves serverID unset; deepCopy adds it.
        this.parent = textBox.parent == null ? null : UUID.fromString(textBox.parent.toString());
        this.offset = new PointJ(textBox.offset);
        this.hidden = textBox.hidden;
        this.setTextColor(textBox.textColor);
        boundaries = getBoundaries();
    }

    public static TextBox deepCopy(TextBox textBox) {
        TextBox result = new TextBox(textBox);
        result.serverID = UUID.fromString(textBox.getServerID().toString());
        return result;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public boolean isVisible() {
        // A label whose parent cannot be found reports itself invisible even if visible is true.
        IElement element = Controller.getElementByServerId(parent);
        if (element != null)
            if (element.isVisible() && this.visible)
                return true;
            else
                return false;
        return false;
    }

    public UUID getParent() {
        return this.parent;
    }

    @Override
    public PointJ getOrigin() {
        PointJ origin = null;

        // The parent must implement ITextBoxableElement, otherwise the cast throws
        // ClassCastException; without a parent, offset is used as an absolute position.
        ITextBoxableElement element = (ITextBoxableElement) Controller.getElementByServerId(parent);
        if (element != null) {
            origin = element.getInitialConnectionPoint();
            origin.offset(offset.x, offset.y);
        } else {
            origin = new PointJ(offset.x, offset.y);
        }

        return origin;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void move(float delta_x, float delta_y) {
        // Only the offset changes, so the label keeps its place relative to the parent.
        offset.offset(delta_x, delta_y);
    }

    /**
     * Scales the label's centre rather than its corner, relative to the connection point, because
     * its size comes from the text and doesn't change. Example: offset.x 10 with a width of 100
     * puts the centre at 60; sx 2 moves it to 120, so offset.x becomes 70.
     */
    @Override
    public void scale(float sx, float sy) {
        RectJ vb = getVisibleBoundaries();
        offset.x = (offset.x + vb.width() / 2) * sx - vb.width() / 2;
        offset.y = (offset.y + vb.height() / 2) * sy - vb.height() / 2;
    }

    public void hide(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

}
