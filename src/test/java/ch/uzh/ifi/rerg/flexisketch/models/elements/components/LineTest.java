/*
 * Tests Line's constructors. The two-argument form must reject each null argument and keep the
 * given objects, while the copy constructor must build new path and paint objects that carry the
 * same color.
 */
package ch.uzh.ifi.rerg.flexisketch.models.elements.components;

import java.awt.geom.GeneralPath;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class LineTest {

    Line line;
    GeneralPath path;
    Paint paint;

    @Before
    public void setUp() throws Exception {
        paint = new Paint();
        path = new GeneralPath();

    }

    @Test
    public void testLineGeneralPathPaint() {

        try {
            line = new Line(null, paint);
            Assert.fail("The line could be created with null parameter!");
        } catch (Error e) {
            Assert.assertTrue(e instanceof AssertionError);

        }

        try {
            line = new Line(path, null);
            Assert.fail("The line could be created with null parameter!");
        } catch (Error e) {
            Assert.assertTrue(e instanceof AssertionError);
        }

        line = new Line(path, paint);
        // Paint defines no equals here, so for the paint this checks that the very instance passed
        // in is stored, not a copy.
        Assert.assertEquals(line.getPaint(), paint);
        Assert.assertEquals(line.getPath(), path);

    }

    @Test
    public void testLineLine() {

        Line line2 = new Line();

        // null value
        try {
            // With assertions disabled, the copy constructor dereferences the null line and throws
            // NullPointerException, which this catch of Error does not take.
            line = new Line(null);
        } catch (Error e) {
            Assert.assertTrue(e instanceof AssertionError);
        }

        // test on the copy constructor (not a copy of the reference but of the
        // attributes)
        line = new Line(line2);
        Assert.assertTrue(line != line2);
        // Identity comparisons show new objects were made; the color is compared as an int because
        // the copy builds a new Color from getRGB.
        Assert.assertTrue(line.getPaint() != line2.getPaint());
        Assert.assertTrue(line.getPath() != line2.getPath());
        Assert.assertEquals(line.getPaint().getColor(), line2.getPaint().getColor());

    }

}
