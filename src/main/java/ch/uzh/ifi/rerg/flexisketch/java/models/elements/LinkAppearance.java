/*
 * Describes how a link between elements is drawn: a line style plus an arrow type at each end.
 * These are kept both as three enum fields and as a numeric appearance ID that covers six fixed
 * combinations. setLinkAppearance turns an ID into the three styles, and the private
 * setAppearanceID turns the styles back into an ID when the three-argument constructor runs. Only
 * the constructors and setLinkAppearance write the ID, so the single-style setters leave it
 * unchanged. lineColor is held alongside but plays no part in the ID or in equals.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@XStreamAlias("LinkAppearance")
@Root
public class LinkAppearance {

    /**
     * Numeric code for the style combination; 0 to 5 map to fixed styles, and other values are
     * kept as given.
     */
    private int appearanceID;

    public enum ArrowType {
        NONE, OPEN, CLOSED
    }

    public enum LineType {
        SOLID, DASHED
    }

    @Element
    private ArrowType startArrow = ArrowType.NONE;
    @Element
    private ArrowType endArrow = ArrowType.NONE;
    @Element
    private LineType line = LineType.SOLID;

    @XStreamOmitField
    private int lineColor;

    /**
     * The defaults match ID 0, the solid line without arrows.
     */
    public LinkAppearance() {
        startArrow = ArrowType.NONE;
        endArrow = ArrowType.NONE;
        line = LineType.SOLID;
        appearanceID = 0;
    }

    /**
     * Used when the styles are read from XML; the ID is derived from them rather than passed in,
     * so a dashed line with an open end arrow yields 5.
     */
    public LinkAppearance(
            @Element(name = "startArrow") ArrowType startArrow,
            @Element(name = "endArrow") ArrowType endArrow,
            @Element(name = "line") LineType line) {
        this.startArrow = startArrow;
        this.endArrow = endArrow;
        this.line = line;
        this.appearanceID = setAppearanceID();
    }

    /**
     * An overload taking a LinkAppearance; it compares only the three styles and ignores the ID
     * and lineColor, and a null argument throws NullPointerException.
     */
    public boolean equals(LinkAppearance otherAppearance) {

        if (startArrow == otherAppearance.startArrow && endArrow == otherAppearance.endArrow && line == otherAppearance.line)
            return true;

        return false;
    }

    public void setStartArrow(ArrowType type) {
        startArrow = type;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setEndArrow(ArrowType type) {
        endArrow = type;
    }

    public void setLine(LineType line) {
        this.line = line;
    }

    public ArrowType getStartArrow() {
        return startArrow;
    }

    public ArrowType getEndArrow() {
        return endArrow;
    }

    public LineType getLine() {
        return line;
    }

    public int getLineColor() {
        return lineColor;
    }

    /** Sets the style of the link, provided an appearance ID
     *
     * @param appearanceID 0: solid, no arrows 1: solid, open end arrow
     *            2: solid, open start and end arrows 3: solid, closed end arrow
     *            4: dashed, no arrows 5: dashed, open end arrow; other IDs
     *            are only stored
     */
    public void setLinkAppearance(int appearanceID) {
        this.appearanceID = appearanceID;
        switch (appearanceID) {
            case 0:
                setLine(LineType.SOLID);
                setStartArrow(ArrowType.NONE);
                setEndArrow(ArrowType.NONE);
                break;

            case 1:
                setLine(LineType.SOLID);
                setStartArrow(ArrowType.NONE);
                setEndArrow(ArrowType.OPEN);
                break;

            case 2:
                setLine(LineType.SOLID);
                setStartArrow(ArrowType.OPEN);
                setEndArrow(ArrowType.OPEN);
                break;

            case 3:
                setLine(LineType.SOLID);
                setStartArrow(ArrowType.NONE);
                setEndArrow(ArrowType.CLOSED);
                break;

            case 4:
                setLine(LineType.DASHED);
                setStartArrow(ArrowType.NONE);
                setEndArrow(ArrowType.NONE);
                break;

            case 5:
                setLine(LineType.DASHED);
                setStartArrow(ArrowType.NONE);
                setEndArrow(ArrowType.OPEN);
                break;

            // Unknown IDs are stored, but the current styles stay as they were.
            default:
                break;
        }
    }

    public int getLinkAppearanceID() {
        return appearanceID;
    }

    /**
     * Reverse of the table in setLinkAppearance. Any combination outside the six, such as a dashed
     * line with a closed end arrow, falls through every branch and gets 0, the same ID as a plain
     * solid line.
     */
    private int setAppearanceID() {

        int appearanceID = 0;
        LineType line = getLine();
        ArrowType startArrow = getStartArrow();
        ArrowType endArrow = getEndArrow();

        if (line == LineType.SOLID && startArrow == ArrowType.NONE && endArrow == ArrowType.NONE)
            appearanceID = 0;
        else if (line == LineType.SOLID && startArrow == ArrowType.NONE && endArrow == ArrowType.OPEN)
            appearanceID = 1;
        else if (line == LineType.SOLID && startArrow == ArrowType.OPEN && endArrow == ArrowType.OPEN)
            appearanceID = 2;
        else if (line == LineType.SOLID && startArrow == ArrowType.NONE && endArrow == ArrowType.CLOSED)
            appearanceID = 3;
        else if (line == LineType.DASHED && startArrow == ArrowType.NONE && endArrow == ArrowType.NONE)
            appearanceID = 4;
        else if (line == LineType.DASHED && startArrow == ArrowType.NONE && endArrow == ArrowType.OPEN)
            appearanceID = 5;

        return appearanceID;
    }
}
