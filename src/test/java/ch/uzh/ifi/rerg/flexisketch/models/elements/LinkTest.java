/*
 * Checks Link against two symbols in one StdModel, each holding one 10-by-10 square line, at
 * (10,10) and (20,20). The tests cover the constructor assertions, anchor endpoints after a zero
 * move, symbol reassignment, moving and setting the center, hit testing and the box that getBounds
 * builds around the center.
 */
package ch.uzh.ifi.rerg.flexisketch.models.elements;

import ch.uzh.ifi.rerg.flexisketch.models.StdModel;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Line;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Paint;

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class LinkTest {

    StdModel m;
    Symbol s1;
    Symbol s2;
    Link l;

    @Before
    public void setUp() throws Exception {
        m = new StdModel();
        s1 = new Symbol(m, null);
        s2 = new Symbol(m, null);

        s1.addLine(new Line(new GeneralPath(new Rectangle2D.Double(10, 10, 10, 10)), new Paint()));

        // Replaces the s2 made above; only this symbol gets a line and joins the link.
        s2 = new Symbol(m, null);

        s2.addLine(new Line(new GeneralPath(new Rectangle2D.Double(20, 20, 10, 10)), new Paint()));

        // The null id makes StdElement pick a random UUID, and the constructor registers the link
        // with both symbols.
        l = new Link(s1, s2, m, null);

    }

    @After
    public void tearDown() throws Exception {
    }

    /**
     * Test that the constructor rejects missing model or symbols
     */
    @Test
    public void testLink() {
        // These checks come from assert statements, so they pass only when tests run with
        // assertions enabled.
        Assert.assertThrows(AssertionError.class, () -> new Link(s1, s2, null, null));
        Assert.assertThrows(AssertionError.class, () -> new Link(s1, null, m, null));
        Assert.assertThrows(AssertionError.class, () -> new Link(null, s2, m, null));
    }

    @Test
    public void testNewLinkHasItsArrowTipsAtTheAnchors() {
        // draw puts an arrow head's tip at P1 of the line to that symbol; a move rebuilds the
        // lines from the anchors, so a new link must have the same tips.
        Point2D firstTip = l.getLineToFirstSymbol().getP1();
        Point2D secondTip = l.getLineToSecondSymbol().getP1();
        l.move(0, 0);
        Assert.assertEquals(l.getLineToFirstSymbol().getP1(), firstTip);
        Assert.assertEquals(l.getLineToSecondSymbol().getP1(), secondTip);
    }

    @Test
    public void testSetSymbolsMovesTheLinkToTheNewSymbols() {
        Symbol s3 = new Symbol(m, null);
        s3.addLine(new Line(new GeneralPath(new Rectangle2D.Double(60, 60, 10, 10)), new Paint()));
        // The link now runs from s3 to s1.
        l.setFirstSymbol(s3);
        // setFirstSymbol drops the link from s1's list, then setSecondSymbol drops it from s2 and
        // adds it back to s1, leaving s2 without it.
        l.setSecondSymbol(s1);
        Assert.assertTrue(s3.getLinks().contains(l));
        Assert.assertTrue(s1.getLinks().contains(l));
        Assert.assertFalse(s2.getLinks().contains(l));
    }

    @Test
    public void testMove() {
        double origx = l.getCenterX();
        double origy = l.getCenterY();

        // move gives setBounds a zero-size rectangle at the shifted center; the center follows it
        // only when the configured strategy is neither NobendPointStrategy nor
        // NobendSmoothStrategy.
        l.move(10, 13);

        Assert.assertEquals(origx + 10, l.getCenterX(), 0);
        Assert.assertEquals(origy + 13, l.getCenterY(), 0);

    }

    @Test
    public void testContains() {
        Assert.assertFalse(l.contains(new Point(5, 5)));
        Assert.assertFalse(l.contains(new Point(1000, 1000)));

        Assert.assertTrue(l.contains(new Point(16, 24)));

        Assert.assertThrows(AssertionError.class, () -> l.contains(null));
    }

    @Test
    public void testGetBounds() {

        // With scale factor 1 the box reaches 20 / 1 / 2 = 10 from the center on each axis and is
        // 20 wide and high.
        Assert.assertEquals(l.getCenterX() - 10, l.getBounds().x, 0.001);
        Assert.assertEquals(l.getCenterY() - 10, l.getBounds().y, 0.001);
        Assert.assertEquals(20, l.getBounds().width, 0.001);
        Assert.assertEquals(20, l.getBounds().height, 0.001);

    }

    @Test
    public void testSetCenter() {
        l.setCenterX(10);
        l.setCenterY(5);
        // Each setter passes a 20-wide rectangle starting LINK_DIAG / 2 = 10 before the new point,
        // so its center is that point; center (10, 5) then gives bounds x = 10 - 10 = 0 and y = 5
        // - 10 = -5.
        Assert.assertEquals(0, l.getBounds().x, 0.001);
        Assert.assertEquals(-5, l.getBounds().y, 0.001);
    }

    @Test
    public void testClone() {
        Assert.assertEquals(null, l.clone());
    }

}
