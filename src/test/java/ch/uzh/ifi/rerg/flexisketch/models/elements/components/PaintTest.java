/*
 * Tests Paint. The default constructor must take its color and stroke width from the object
 * returned by Settings.init(), and the custom constructor must check its arguments and store the
 * rest. The two boolean flags are also tested through their setters. Fields ending in Null hold
 * the arguments used in the failure cases.
 */
package ch.uzh.ifi.rerg.flexisketch.models.elements.components;

import ch.uzh.ifi.rerg.flexisketch.settings.Settings;

import java.awt.BasicStroke;
import java.awt.Color;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class PaintTest {

    Paint paint;
    Paint.PaintStyle style;
    int strokeJoin, strokeCap, strokeWidth;

    Paint paintNull;
    Paint.PaintStyle styleNull;
    int strokeJoinNull, strokeCapNull, strokeWidthNull;

    Settings settings;

    @Before
    public void setUp() throws Exception {

        paint = new Paint();
        style = Paint.PaintStyle.STROKE;
        strokeJoin = BasicStroke.JOIN_ROUND;
        strokeCap = BasicStroke.CAP_ROUND;
        strokeWidth = 7;

        styleNull = null;
        // Zero equals BasicStroke.JOIN_MITER and CAP_BUTT. The constructor does not check join or
        // cap, so the two calls that use these values return normally.
        strokeJoinNull = 0;
        strokeCapNull = 0;
        // A width of -1 breaks the strokeWidth > 0 assertion in the custom constructor.
        strokeWidthNull = -1;

        settings = Settings.init();
    }

    @After
    public void tearDown() throws Exception {
    }

    @Test
    public void testPaint() {

        // Paint keeps a Color but returns it as an int via getRGB, so the Settings color is
        // converted the same way before comparing.
        Assert.assertTrue(paint.getColor() == settings.getColor().getRGB());
        Assert.assertTrue(paint.getStrokeWidth() == settings.getStrokeWidth());
    }

    @Test
    public void testPaintIntIntBooleanBooleanPaintStyleStrokeJoinStrokeCap() {

        // No Assert.fail follows, so the try only requires that any thrown Error is an
        // AssertionError. The case also passes when nothing is thrown.
        try {
            paint = new Paint(0, strokeWidthNull, true, true, style, strokeJoin, strokeCap);
        } catch (Error e) {
            Assert.assertTrue(e instanceof AssertionError);
        }

        try {
            paint = new Paint(0, strokeWidth, true, true, styleNull, strokeJoin, strokeCap);
        } catch (Error e) {
            Assert.assertTrue(e instanceof AssertionError);
        }

        try {
            paint = new Paint(0, strokeWidth, true, true, style, strokeJoinNull, strokeCap);
        } catch (Error e) {
            Assert.assertTrue(e instanceof AssertionError);
        }

        try {
            paint = new Paint(0, strokeWidth, true, true, style, strokeJoin, strokeCapNull);
        } catch (Error e) {
            Assert.assertTrue(e instanceof AssertionError);
        }

        paint = new Paint(5, strokeWidth, true, true, style, strokeJoin, strokeCap);
        // The int Color constructor forces alpha to opaque, so 5 is read back as 0xFF000005. The
        // test therefore compares against new Color(5).getRGB() rather than 5.
        Assert.assertTrue(paint.getColor() == new Color(5).getRGB());
        Assert.assertTrue(paint.getStrokeWidth() == 7);
        Assert.assertEquals(paint.getStrokeCap(), BasicStroke.CAP_ROUND);
        Assert.assertEquals(paint.getStrokeJoin(), BasicStroke.JOIN_ROUND);
        Assert.assertEquals(paint.getPaintStyle(), style);

        // Black, and an opaque color as getColor returns it (a negative int), are colors too.
        paint = new Paint(Color.BLACK.getRGB(), strokeWidth, true, true, style, strokeJoin, strokeCap);
        Assert.assertEquals(Color.BLACK.getRGB(), paint.getColor());
        // Because alpha is forced, 0 and Color.BLACK.getRGB() (0xFF000000) both come back as
        // opaque black.
        paint = new Paint(0, strokeWidth, true, true, style, strokeJoin, strokeCap);
        Assert.assertEquals(Color.BLACK.getRGB(), paint.getColor());
    }

    @Test
    public void testIsAntiAlias() {

        // Setting both values in turn makes a setter that ignored its argument fail one of the two
        // asserts.
        paint.setAntiAlias(true);
        Assert.assertTrue(paint.isAntiAlias());

        paint.setAntiAlias(false);
        Assert.assertFalse(paint.isAntiAlias());
    }

    @Test
    public void testIsDither() {

        paint.setDither(true);
        Assert.assertTrue(paint.isDither());

        paint.setDither(false);
        Assert.assertFalse(paint.isDither());

    }

}
