/*
 * A link joins two elements that it names only by server UUID. Every geometry call looks both up
 * through Controller.getElementByServerId and derives three points from their padded boundaries:
 * the source anchor, a middle handle and the destination anchor. The global Options choose the
 * anchor style and whether the handle follows the stored offset (bent lines). Boundaries, origin,
 * hit testing and text-box attachment all derive from these points. equals depends on the static
 * ElementsContainer.linkEqualsMode flag.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@XStreamAlias("Link")
@Root
public class Link extends TypableElement implements ITextBoxableElement {

    public enum Direction {
        NONE, UNIDIRECTIONAL, BIDIRECTIONAL
    }

    /**
     * setAppearance keeps this in step with the arrow heads; setDirection alone leaves the
     * appearance untouched.
     */
    @XStreamAlias("link")
    @Element
    private Direction direction = Direction.NONE;
    @Element
    protected LinkAppearance appearance = new LinkAppearance();
    /**
     * Server UUIDs of the connected elements, resolved to live elements on every getPoints call.
     */
    @XStreamOmitField
    @Element
    private final UUID from;
    @XStreamOmitField
    @Element
    private final UUID to;
    /**
     * Displacement of the middle handle from the midpoint of the two element centres. It is
     * changed only by move and scale, and only while bent lines are on.
     */
    @XStreamOmitField
    @Element
    private final PointJ offset;
    @XStreamOmitField
    private int fromMin, fromMax;
    @XStreamOmitField
    private int toMin, toMax;

    /**
     * Angle limits in radians for the four-sector and sliding anchor modes of computeConnection.
     */
    private class MathValues {
        public final static float piQuarter = (float) Math.PI / 4; // 45°
        public final static float piHalf = (float) Math.PI / 2; // 90°
        public final static float piThreeQuarter = (float) (3 * Math.PI / 4); // 135°
    }


    /**
     * Used for deserialization.
     */
    public Link(@Element(name = "from") UUID from,
                @Element(name = "to") UUID to,
                @Element(name = "direction") Direction direction,
                @Attribute(name = "visible") boolean visible,
                @Element(name = "offset") PointJ offset,
                @Attribute(name = "type") String type,
                @Element(name = "boundaries") RectJ boundaries,
                @Element(name = "serverID") UUID serverID) {
        // These fields are assigned before the boundaries are computed because getBoundaries reads
        // from, to and offset through getPoints.
        this.serverID = serverID;
        this.from = from;
        this.to = to;
        this.direction = direction;
        this.visible = visible;
        this.offset = offset;
        this.type = type;

        if (boundaries == null) {
            this.boundaries = getBoundaries();
        } else {
            this.boundaries = boundaries;
        }
        this.visibleBoundaries = getVisibleBoundaries();
    }

    public Link(UUID from, UUID to) {
        this.from = from;
        this.to = to;
        this.offset = new PointJ();
        this.visible = true;
        this.boundaries = getBoundaries();
        this.visibleBoundaries = getVisibleBoundaries();
    }

    public Link(Link link) {
        // The UUIDs are rebuilt from their string form and the offset gets a new PointJ. The
        // appearance stays the same object as in the original link, so changes to it show in both.
        this.from = UUID.fromString(link.from.toString());
        this.to = UUID.fromString(link.to.toString());
        this.offset = new PointJ(link.offset);
        this.visible = link.isVisible();
        this.direction = link.direction;
        this.appearance = link.getAppearance();
        this.type = link.getType();
        this.boundaries = getBoundaries();
        this.visibleBoundaries = getVisibleBoundaries();
    }

    public static Link deepCopy(Link link) {
        // Carrying over the server id makes the copy equal to the original whenever equals
        // compares server ids.
        Link result = new Link(link);
        result.serverID = UUID.fromString(link.serverID.toString());
        return result;
    }

    public Direction getDirection() {
        return this.direction;
    }

    @Override
    public PointJ getOrigin() {
        // The origin is the middle handle rather than a corner, so hit testing and text-box
        // attachment centre on it.
        return getPoints()[1];
    }

    public UUID getFrom() {
        return this.from;
    }

    public UUID getTo() {
        return this.to;
    }

    public LinkAppearance getAppearance() {
        return this.appearance;
    }

    public int getFromMin() {
        return this.fromMin;
    }

    public int getFromMax() {
        return this.fromMax;
    }

    public int getToMin() {
        return this.toMin;
    }

    public int getToMax() {
        return this.toMax;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setAppearance(LinkAppearance appearance) {
        this.appearance = appearance;

        //Set direction depended on appearance
        if (appearance.getStartArrow().equals(LinkAppearance.ArrowType.NONE) &&
                appearance.getEndArrow().equals(LinkAppearance.ArrowType.NONE)) {
            setDirection(Direction.NONE);
        } else if (appearance.getStartArrow().equals(LinkAppearance.ArrowType.OPEN) &&
                appearance.getEndArrow().equals(LinkAppearance.ArrowType.OPEN)) {
            setDirection(Direction.BIDIRECTIONAL);
        } else {
            setDirection(Direction.UNIDIRECTIONAL);
        }
    }


    public void setFromMin(int min) {
        this.fromMin = min;
    }

    public void setFromMax(int max) {
        this.fromMax = max;
    }

    public void setToMin(int min) {
        this.toMin = min;
    }

    public void setToMax(int max) {
        this.toMax = max;
    }

    public PointJ getOffset() {
        return offset;
    }

    @Override
    public void move(float delta_x, float delta_y) {
        // With straight lines the link's position comes entirely from its endpoints, so a move
        // changes nothing; with bent lines only the handle offset shifts.
        if (Options.get().getBentLines()) {
            this.offset.offset(delta_x, delta_y);
        }
    }

    @Override
    public void scale(float sx, float sy) {
        // Scales the handle offset per axis. Example: offset (10, -4) scaled by (2, 0.5) becomes
        // (20, -2).
        if (Options.get().getBentLines()) {
            this.offset.x *= sx;
            this.offset.y *= sy;
        }
    }

    /**
     * Specialized check touch (for a link, we check if the origin is touched, not the actual line)
     *
     * @param coord_x X coordinate of the touch.
     * @param coord_y Y coordinate of the touch.
     * @return True if touched; false otherwise.
     */
    @Override
    public boolean checkTouch(float coord_x, float coord_y) {
        float mx = this.getOrigin().x - coord_x;
        float my = this.getOrigin().y - coord_y;

        //Distance between the touch and the origin
        int radius = (int) Math.sqrt(Math.pow(mx, 2) + Math.pow(my, 2));
        return 30.0F >= radius;
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof Link)) {
            return false;
        }

        Link other = (Link) o;

        //compare the connected elements in either direction
        if (ElementsContainer.linkEqualsMode) {
            if (from.equals(other.from)) {
                return to.equals(other.to);
            } else if (from.equals(other.to)) {
                return to.equals(other.from);
            } else {
                return false;
            }
        } else //compare only the server id
        {
            if (this.getServerID().equals(other.getServerID())) {
                return true;
            } else {
                return false;
            }
        }
    }

    public PointJ[] getPoints() {
        // Both looked-up elements are cast to ILinkableElement, so any other element type throws
        // ClassCastException.
        ILinkableElement elFrom = (ILinkableElement) Controller.getElementByServerId(this.from);
        ILinkableElement elTo = (ILinkableElement) Controller.getElementByServerId(this.to);

        PointJ[] result = {new PointJ(), new PointJ(), new PointJ()};

        // Check if both elements exist
        if (elFrom == null || elTo == null) {
            return result;
        }

        // From here on, from and to are these local rectangles, which shadow the UUID fields.
        RectJ from = new RectJ();
        RectJ to = new RectJ();
        from = elFrom.getVisibleBoundaries();
        to = elTo.getVisibleBoundaries();

        // Starts as the midpoint of the two centres plus the offset. Example: centres (0, 0) and
        // (100, 0) with offset (0, 20) give (50, 20).
        PointJ button =
                new PointJ(
                        ((from.centerX() + to.centerX()) / 2) + this.offset.x,
                        ((from.centerY() + to.centerY()) / 2) + this.offset.y);

        Options options = Options.get();

        int anchorType = options.getAnchorType();
        float centerFromX = from.centerX();
        float centerFromY = from.centerY();
        float centerToX = to.centerX();
        float centerToY = to.centerY();
        // Each angle points from one centre toward the other, measured from +y as
        // computeConnection expects, so angleTo is angleFrom turned by π.
        float angleFrom =
                (float)
                        Math.atan2(
                                centerToX - centerFromX, centerToY - centerFromY);
        float angleTo = (float) Math.atan2(centerFromX - centerToX, centerFromY - centerToY);
        PointJ src = computeConnection(from, angleFrom, anchorType);
        result[0].set(src);
        PointJ dst = computeConnection(to, angleTo, anchorType);
        result[2].set(dst);

        // Without bent lines the handle moves to the midpoint of the two anchors and the offset is
        // ignored.
        if (!options.getBentLines()) {
            button.set((src.x + dst.x) / 2, (src.y + dst.y) / 2);
        }

        result[1].set(button);
        return result;
    }

    @Override
    public RectJ getBoundaries() {
        // Starts as a zero-size rectangle at the middle handle and is unioned with each of the
        // three points.
        RectJ rect =
                new RectJ(
                        this.getOrigin().x, this.getOrigin().y,
                        this.getOrigin().x, this.getOrigin().y);
        for (PointJ point : this.getPoints()) {
            rect.union(point.x, point.y);
        }
        return rect;
    }

    public PointJ getSource() {
        return getPoints()[0];
    }

    public PointJ getDestination() {
        return getPoints()[2];
    }

    /**
     * Maps an atan2 angle in (-π, π] to an anchor on the rectangle. Mode 1 uses edge centres in
     * four 90° sectors. Mode 0 slides the anchor along an edge in proportion to the angle. Any
     * other mode uses corners and edge centres in eight 45° sectors.
     */
    private static PointJ computeConnection(
            RectJ symbolBoundaries, float angle, int anchorMode) {
        float left = symbolBoundaries.left;
        float right = symbolBoundaries.right;
        float top = symbolBoundaries.top;
        float bottom = symbolBoundaries.bottom;

        float centerX = symbolBoundaries.centerX();
        float centerY = symbolBoundaries.centerY();
        float x;
        float y;

        switch (anchorMode) {
            case 1:
                if ((MathValues.piQuarter >= angle) && (angle > -MathValues.piQuarter)) {
                    x = centerX;
                    y = bottom;
                } else if ((MathValues.piThreeQuarter >= angle)
                        && (angle > MathValues.piQuarter)) {
                    x = right;
                    y = centerY;
                } else if ((-MathValues.piQuarter >= angle)
                        && (angle > -MathValues.piThreeQuarter)) {
                    x = left;
                    y = centerY;
                } else {
                    x = centerX;
                    y = top;
                }
                break;

            case 0:
                if ((MathValues.piQuarter >= angle) && (angle > -MathValues.piQuarter)) {
                    // Slides from the left end at -π/4 to the right end at π/4. Example: left 0,
                    // right 100 and angle 0 give 0 - (-100/(π/2))·(π/4) = 50, the bottom centre.
                    x = left - (((left - right) / MathValues.piHalf)
                            * (angle + MathValues.piQuarter));
                    y = bottom;
                } else if ((MathValues.piThreeQuarter >= angle)
                        && (angle > MathValues.piQuarter)) {
                    x = right;
                    // Moves from the bottom at π/4 to the top at 3π/4.
                    y = bottom - (((bottom - top) / MathValues.piHalf)
                            * (angle - MathValues.piQuarter));
                } else if ((-MathValues.piQuarter >= angle)
                        && (angle > -MathValues.piThreeQuarter)) {
                    x = left;
                    // Mirrors the right edge using -angle: the bottom at -π/4 and the top at
                    // -3π/4.
                    y = bottom - (((bottom - top) / MathValues.piHalf)
                            * ((-angle) - MathValues.piQuarter));
                } else {
                    // The top sector wraps past ±π. From 3π/4 to π the anchor moves from the right
                    // end to the centre, and from -π to -3π/4 it moves from the centre to the left
                    // end, so the anchor's path around the rectangle stays continuous.
                    if (angle > 0) {
                        x = right - (((right - left) / MathValues.piHalf) * (angle - MathValues.piThreeQuarter));
                    } else {
                        x = centerX - (((right - left) / MathValues.piHalf) * (angle + (float) Math.PI));
                    }
                    y = top;
                }
                break;

            default:
                if ((Math.PI / 8 >= angle) && (angle > -Math.PI / 8)) {
                    x = centerX;
                    y = bottom;
                } else if ((3 * Math.PI / 8 >= angle)
                        && (angle > Math.PI / 8)) {
                    x = right;
                    y = bottom;
                } else if ((5 * Math.PI / 8 >= angle)
                        && (angle > 3 * Math.PI / 8)) {
                    x = right;
                    y = centerY;
                } else if ((7 * Math.PI / 8 >= angle)
                        && (angle > 5 * Math.PI / 8)) {
                    x = right;
                    y = top;
                } else if ((-7 * Math.PI / 8 < angle)
                        && (angle <= -5 * Math.PI / 8)) {
                    x = left;
                    y = top;
                } else if ((-5 * Math.PI / 8 < angle)
                        && (angle <= -3 * Math.PI / 8)) {
                    x = left;
                    y = centerY;
                } else if ((-3 * Math.PI / 8 < angle)
                        && (angle <= -Math.PI / 8)) {
                    x = left;
                    y = bottom;
                } else {
                    x = centerX;
                    y = top;
                }
        }
        return new PointJ(x, y);
    }

    @Override
    public RectJ getVisibleBoundaries() {
        // Unlike padded elements, a link's visible box is exactly its point box, with no 60-unit
        // minimum.
        return this.getBoundaries();
    }

    @Override
    public PointJ getInitialConnectionPoint() {
        //find the center of the link's boundaries
        RectJ boundaries = this.getVisibleBoundaries();
        return new PointJ(boundaries.centerX(), boundaries.centerY());
    }

    @Override
    public PointJ getStartPoint(float tbWidth, float tbHeight, PointJ tbOrigin, PointJ endPoint) {
        // The text-box line starts at whichever of source, middle handle and destination lies
        // nearest the line's end point.
        return getClosest(endPoint);
    }

    private PointJ getMiddle() {
        PointJ[] points = this.getPoints();
        return points[1];
    }

    private PointJ getClosest(PointJ endPoint) {
        PointJ source = this.getSource();
        PointJ destination = this.getDestination();
        PointJ middle = this.getMiddle();

        // On equal distances min keeps its second argument, so ties favour the destination over
        // the source, and then the middle over either.
        PointJ closestPoint = min(source, destination, endPoint);
        closestPoint = min(closestPoint, middle, endPoint);
        return closestPoint;
    }
}
