package ch.uzh.ifi.rerg.flexisketch.models.elements;

import ch.uzh.ifi.rerg.flexisketch.linkstrategy.LinkStrategy;
import ch.uzh.ifi.rerg.flexisketch.linkstrategy.NobendPointStrategy;
import ch.uzh.ifi.rerg.flexisketch.linkstrategy.NobendSmoothStrategy;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.settings.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.UUID;

/**
 * Represents an arrow or plain line element which
 * points from a symbol to another symbol
 * 
 */
public class Link extends StdElement {

    // Bounds when its not selected
    public static final int PICK_UP_SIZE = 10;

    // Stroke Width for the Arrows the Link
    private static final float LINK_STROKE_WIDTH = 1.0f;
    // Arrow types
    public static final int ARROW_TO_FIRST = 3;
    /**
     * Values for type. The switch in draw has no default, so any other value draws no arrow head.
     */
    public static final int ARROW_TO_SECOND = 1;
    public static final int ARROW_TO_BOTH = 2;
    public static final int ARROW_TO_NONE = 0;
    // Angle and length of the arrow head
    private static final double ARROW_DEG = Math.toRadians(20.0);
    /**
     * Unlike the handle, the head length is not divided by the scale factor.
     */
    private static final int ARROW_LEN = 15;

    private Symbol firstSymbol;
    private Symbol secondSymbol;

    // Not editable, only derived by strategy
    private Line2D.Double lineToFirstParent;
    /**
     * setBounds builds each line with its own anchor as P1, and draw uses P1 as the arrow tip.
     */
    private Line2D.Double lineToSecondParent;
    /**
     * One shared object: setBounds changes it in place, so holders of getCenter() see every
     * update.
     */
    private Point2D.Double center;

    // Arrow type
    private int type;

    private Settings settings = Settings.init();

    private LinkStrategy strategy;

    /**
     * A null uuid gets a random one in StdElement. The strategy is read from settings once, here;
     * setStrategy replaces it later.
     */
    public Link(Symbol symbolA, Symbol symbolB, Model model, UUID uuid) {
        super(uuid, model);

        // Contract
        assert symbolA != null;
        assert symbolB != null;
        assert model != null;

        firstSymbol = symbolA;
        secondSymbol = symbolB;
        visible = true;
        type = ARROW_TO_NONE;

        // The strategy derives positions from this link's symbols, so both must be assigned before
        // these calls.
        strategy = settings.getCurrentLinkStrategy();

        // Initialize center and connectors from strategy
        center = strategy.calculateCenter(this);
        lineToFirstParent = new Line2D.Double(strategy.calculateFirstAnchor(this), this.center);
        lineToSecondParent = new Line2D.Double(strategy.calculateSecondAnchor(this), this.center);

        // Add link to its symbols
        symbolA.addLink(this);
        symbolB.addLink(this);
    }

    /** {@inheritDoc} */
    @Override
    public final void draw(Graphics2D g) {
        // When the two symbols' bounds overlap, nothing is drawn, including the handle.
        if (noCrossing()) {

            g.setStroke(new BasicStroke(LINK_STROKE_WIDTH));

            // Link only draws path to its parents, anchors are
            // painted from symbol

            // Handle, draw only if the handle is readable,
            // if its in a symbol or in a symbol parent, it
            // its disfigured in size and thats why we are not drawing it
            drawHandle(g, center);

            // drawHandle can leave the color at Symbol.BOUNDS_COLOR, so reset it before the lines
            // and heads. Coordinates are truncated to int.
            g.setColor(Color.BLACK);
            g.drawLine((int) lineToFirstParent.x1, (int) lineToFirstParent.y1, (int) lineToFirstParent.x2,
                    (int) lineToFirstParent.y2);
            g.drawLine((int) lineToSecondParent.x1, (int) lineToSecondParent.y1, (int) lineToSecondParent.x2,
                    (int) lineToSecondParent.y2);

            // draw Arrowheads if neccessary and the arrowhead is not inside
            // a parent
            switch (this.type) {
            case ARROW_TO_NONE:
                break;
            case ARROW_TO_FIRST:
                if (!firstSymbol.getBounds().contains(center)) {
                    drawArrowHead(g, (Point2D.Double) lineToFirstParent.getP1(), center);
                }
                break;
            case ARROW_TO_SECOND:
                if (!secondSymbol.getBounds().contains(center)) {
                    drawArrowHead(g, (Point2D.Double) lineToSecondParent.getP1(), center);
                }
                break;
            case ARROW_TO_BOTH:
                if (!firstSymbol.getBounds().contains(center)) {
                    drawArrowHead(g, (Point2D.Double) lineToFirstParent.getP1(), center);
                }
                if (!secondSymbol.getBounds().contains(center)) {
                    drawArrowHead(g, (Point2D.Double) lineToSecondParent.getP1(), center);
                }
                break;
            }
        }
    }

    @Override
    public final void move(double deltax, double deltay) {
        // Only the rectangle's center matters, so a zero-size rectangle at the shifted center is
        // enough. With a Nobend strategy the delta has no effect, because setBounds recomputes the
        // center.
        Rectangle2D.Double bounds = new Rectangle2D.Double(center.x + deltax, center.y + deltay, 0, 0);
        setBounds(bounds);
    }

    @Override
    public final boolean contains(Point2D point) {
        assert (point != null);
        // Hits are tested against the handle square, and a hidden link never contains a point.
        if (getBounds().contains(point) && this.visible) {
            return true;
        }
        return false;
    }

    @Override
    public final void setBounds(Rectangle2D.Double bounds) {
        // Only take the center from the bounds if the strategy
        // does not derive it itself

        if (!(this.strategy instanceof NobendPointStrategy) && !(this.strategy instanceof NobendSmoothStrategy)) {
            // Only the center of the given rectangle is used; its width and height are ignored.
            this.center.setLocation(bounds.getCenterX(), bounds.getCenterY());
        } else {
            // For these strategies the requested position is discarded and the center follows the
            // symbols.
            this.center.setLocation(this.strategy.calculateCenter(this));
        }

        Point2D.Double anchor1 = this.strategy.calculateFirstAnchor(this);
        Point2D.Double anchor2 = this.strategy.calculateSecondAnchor(this);

        // When one symbol holds the other, the previous lines are kept and only the center
        // changes.
        if (!isParentInParent()) {
            // draw second parent only if the two parents are
            // not in each other
            if (!isHandleOutside()) {
                // Handle inside a symbol: connect the anchors directly
                lineToFirstParent = new Line2D.Double(anchor1, anchor2);
                // Both lines cover the same segment in opposite directions, so each P1 stays its
                // own anchor.
                lineToSecondParent = new Line2D.Double(anchor2, anchor1);
            } else {
                lineToFirstParent = new Line2D.Double(anchor1, this.center);
                lineToSecondParent = new Line2D.Double(anchor2, this.center);
            }
        }

        // Listeners are notified even when the lines were not rebuilt.
        notifyElementListeners();
    }

    @Override
    public final Rectangle2D.Double getBounds() {
        // Side is LINK_DIAG / scaleFactor, centered on the handle. At scale 1 and center (15, 25)
        // this gives x 5 to 25 and y 15 to 35. A zero scale factor gives infinite bounds.
        double scaleFactor = getModel().getGlobalData().getScaleFactor();
        return new Rectangle2D.Double(this.center.getX() - LINK_DIAG / scaleFactor / 2, this.center.getY()
                - LINK_DIAG / scaleFactor / 2, LINK_DIAG / scaleFactor, LINK_DIAG
                / scaleFactor);
    }

    // ----------------------GETTER
    // ------------------------------------------//

    public final Symbol getFirstSymbol() {
        return firstSymbol;
    }

    public final Symbol getSecondSymbol() {
        return secondSymbol;
    }

    public final double getCenterX() {
        return center.getX();
    }

    public final double getCenterY() {
        return center.getY();
    }

    public final int getType() {
        return type;
    }

    public final Line2D.Double getLineToFirstSymbol() {
        return lineToFirstParent;
    }

    public final Line2D.Double getLineToSecondSymbol() {
        return lineToSecondParent;
    }

    // ----------------------SETTER
    // ------------------------------------------//

    public final void setFirstSymbol(Symbol symbol) {
        // The link leaves the old symbol's list and joins the new one's. The lines stay as they are
        // until the next setBounds or move.
        firstSymbol.removeLink(this);
        firstSymbol = symbol;
        symbol.addLink(this);
        notifyElementListeners();
    }

    public final void setSecondSymbol(Symbol symbol) {
        secondSymbol.removeLink(this);
        secondSymbol = symbol;
        symbol.addLink(this);
        notifyElementListeners();
    }

    /**
     * LINK_DIAG / 2 is integer division (10), so the rectangle is centered on (x, center y). Under
     * a Nobend strategy setBounds overwrites the x just written.
     */
    public final void setCenterX(double x) {
        center.x = x;
        setBounds(new Rectangle2D.Double(x - LINK_DIAG / 2, center.getY() - LINK_DIAG / 2,
                LINK_DIAG, LINK_DIAG));
    }

    public final void setCenterY(double y) {
        center.y = y;
        setBounds(new Rectangle2D.Double(center.getX() - LINK_DIAG / 2, y - LINK_DIAG / 2,
                LINK_DIAG, LINK_DIAG));
    }

    public final void setType(int type) {
        this.type = type;
        notifyElementListeners();
    }

    @Override
    public final Link clone() {
        return null;
    }

    /************************************************************************************/

    /**
     * Get the center of the link
     * 
     * @return the center of the link
     */
    public final Point2D.Double getCenter() {
        // Returns the live object. Changing it bypasses setBounds, so lines and listeners are not
        // updated.
        return this.center;
    }

    /**
     * move(0, 0) recomputes center and lines under the new strategy and notifies listeners.
     */
    public final void setStrategy(LinkStrategy strategy) {
        this.strategy = strategy;
        this.move(0, 0);
    }

    /**
     * Return true if there is no crossing
     * 
     * @return true if there is no crossing
     */
    public final boolean noCrossing() {
        // Check if the parents overlap
        // If yes, there is a crossing
        if (firstSymbol.getBounds().intersects(secondSymbol.getBounds())
                && secondSymbol.getBounds().intersects(firstSymbol.getBounds())) {
            // Overlapping symbol bounds count as a crossing, and draw then hides the whole link.
            return false;
        }

        return true;
    }

    /**
     * Test if one parents is in its parent, because then the
     * second phase view has no meaning anymore
     * 
     * @return true if the parent symbol is in its parent
     */
    public final boolean isParentInParent() {
        // Containment is tested in both directions.
        if (firstSymbol.getBounds().contains(secondSymbol.getBounds())
                || secondSymbol.getBounds().contains(firstSymbol.getBounds())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws an arrow with the specified tip
     * 
     * @present g2 != null, Graphics2D instance
     * @present tip != null
     * @present tail != null
     */
    private void drawArrowHead(Graphics2D g2, Point2D.Double tip, Point2D.Double tail) {
        // theta points from tail to tip, and each side runs ARROW_LEN back from the tip at plus or
        // minus 20 degrees. With tip (100, 0) and tail (0, 0) the sides end near (85.9, -5.1) and
        // (85.9, 5.1).
        double dy = tip.y - tail.y;
        double dx = tip.x - tail.x;
        double theta = Math.atan2(dy, dx);
        double rho = theta + Link.ARROW_DEG;
        // Draw both sides of the arrow head
        for (int j = 0; j < 2; j++) {
            double x = tip.x - Link.ARROW_LEN * Math.cos(rho);
            double y = tip.y - Link.ARROW_LEN * Math.sin(rho);
            g2.draw(new Line2D.Double(tip.x, tip.y, x, y));
            // The second pass draws the other side.
            rho = theta - Link.ARROW_DEG;
        }
    }

    /**
     * Draws an object holding the center, draws if its not in a
     * symbol or a symbol parent, if it is it is no
     * longer readable
     */
    private void drawHandle(Graphics2D g2d, Point2D.Double handle) {
        // Same test as isHandleOutside. The oval has the size of getBounds, so the drawn handle
        // matches the hit area.
        if (!(firstSymbol.getBounds().contains(this.center)) && !(secondSymbol.getBounds().contains(this.center))) {
            double scaleFactor = getModel().getGlobalData().getScaleFactor();
            g2d.setColor(Symbol.BOUNDS_COLOR);
            g2d.fillOval((int) (handle.x - LINK_DIAG / scaleFactor / 2),
                    (int) (handle.y - LINK_DIAG / scaleFactor / 2),
                    (int) (LINK_DIAG / scaleFactor), (int) (LINK_DIAG / scaleFactor));
        }
    }

    /**
     * setBounds uses this to decide whether the lines meet at the center or join the anchors
     * directly.
     */
    public final boolean isHandleOutside() {
        if (!(firstSymbol.getBounds().contains(this.center)) && !(secondSymbol.getBounds().contains(this.center))) {
            return true;
        }
        return false;
    }
}
