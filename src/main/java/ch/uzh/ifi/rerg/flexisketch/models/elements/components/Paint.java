package ch.uzh.ifi.rerg.flexisketch.models.elements.components;

import ch.uzh.ifi.rerg.flexisketch.settings.Settings;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * Models a Paint for the line.
 *
 */
public class Paint {

    /**
     * Paint Style.
     */
    public enum PaintStyle {
        STROKE
    };

    /**
     * Stroke join.
     */
    public enum StrokeJoin {
        ROUND
    };

    /**
     * Stroke cap.
     */
    public enum StrokeCap {
        ROUND
    };

    private Color color;
    private double strokeWidth;
    private boolean antiAlias;
    private boolean dither;
    private PaintStyle style;
    /**
     * Join and cap hold BasicStroke int constants, not the StrokeJoin and StrokeCap enums declared
     * above.
     */
    private int strokeJoin;
    private int strokeCap;

    /**
     * Default constructor of a paint.
     */
    public Paint() {
        // Default color and stroke width come from the shared settings; the other defaults are
        // fixed, with anti-aliasing, dithering, round join and round cap.
        Settings settings = Settings.init();
        color = settings.getColor();
        strokeWidth = settings.getStrokeWidth();
        antiAlias = true;
        dither = true;
        style = PaintStyle.STROKE;
        strokeJoin = BasicStroke.JOIN_ROUND;
        strokeCap = BasicStroke.CAP_ROUND;
    }

    /**
     * Constructor with custom parameter.
     *
     * @param color
     * @param strokeWidth
     * @param antiAlias
     * @param dither
     * @param style
     * @param strokeJoin
     * @param strokeCap
     */
    public Paint(int color, int strokeWidth, boolean antiAlias, boolean dither, PaintStyle style, int strokeJoin,
            int strokeCap) {
        // Every int is a color (black is 0, and an opaque color from getColor is negative); join
        // and cap are not checked.
        assert (strokeWidth > 0);
        assert (style != null);

        // Color(int) ignores the top byte and makes the color opaque, so getColor() returns the
        // value with alpha 255; 5 comes back as 0xFF000005.
        this.color = new Color(color);
        this.strokeWidth = strokeWidth;
        this.antiAlias = antiAlias;
        this.dither = dither;
        this.style = style;
        this.strokeJoin = strokeJoin;
        this.strokeCap = strokeCap;
    }

    /**
     * Copy constructor.
     *
     * @param paint
     */
    public Paint(Paint paint) {
        assert (paint != null);
        // Rebuilding from getRGB gives a separate Color object, and the copy is always opaque
        // because Color(int) discards alpha.
        this.color = new Color(paint.color.getRGB());
        this.strokeWidth = paint.strokeWidth;
        this.antiAlias = paint.antiAlias;
        this.dither = paint.dither;
        this.style = paint.style;
        this.strokeJoin = paint.strokeJoin;
        this.strokeCap = paint.strokeCap;
    }

    /**
     *
     * @return color of the paint.
     */
    public final int getColor() {
        return this.color.getRGB();
    }

    /**
     *
     * @return stroke width.
     */
    public final double getStrokeWidth() {
        return this.strokeWidth;
    }

    /**
     *
     * @return true if antialiasing.
     */
    public final boolean isAntiAlias() {
        return this.antiAlias;
    }

    /**
     *
     * @return true if dithering.
     */
    public final boolean isDither() {
        return this.dither;
    }

    /**
     *
     * @return paintStyle of the paint.
     */
    public final PaintStyle getPaintStyle() {
        return this.style;
    }

    /**
     *
     * @return strokeJoin.
     */
    public final int getStrokeJoin() {
        return this.strokeJoin;
    }

    /**
     *
     * @return strokeJoin but as a String.
     */
    public final String getStrokeJoinString() {
        // Any value other than the three BasicStroke join constants yields an empty string.
        String ret = "";

        if (strokeJoin == BasicStroke.JOIN_ROUND) {
            ret = "ROUND";
        } else if (strokeJoin == BasicStroke.JOIN_BEVEL) {
            ret = "BEVEL";
        } else if (strokeJoin == BasicStroke.JOIN_MITER) {
            ret = "MITER";
        }

        return ret;
    }

    /**
     *
     * @return strokeCap.
     */
    public final int getStrokeCap() {
        return this.strokeCap;
    }

    /**
     *
     * @return strokeCap but as a String.
     */
    public final String getStrokeCapString() {
        String ret = "";

        // Any value other than the three BasicStroke cap constants yields an empty string.
        if (strokeCap == BasicStroke.CAP_ROUND) {
            ret = "ROUND";
        } else if (strokeCap == BasicStroke.CAP_BUTT) {
            ret = "BUTT";
        } else if (strokeCap == BasicStroke.CAP_SQUARE) {
            ret = "SQUARE";
        }

        return ret;
    }

    /**
     *
     * @param color
     */
    public final void setColor(int color) {
        this.color = new Color(color);
    }

    /**
     *
     * @param strokeWidth
     */
    public final void setStrokeWidth(double strokeWidth) {
        // Width must be positive, the same rule the custom constructor applies.
        assert (strokeWidth > 0);
        this.strokeWidth = strokeWidth;
    }

    /**
     *
     * @param antiAlias .
     */
    public final void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    /**
     *
     * @param dither .
     */
    public final void setDither(boolean dither) {
        this.dither = dither;
    }

    /**
     *
     * @param paintStyle , style of the paint.
     */
    public final void setPaintStyle(PaintStyle paintStyle) {
        assert (paintStyle != null);
        this.style = paintStyle;
    }

    /**
     *
     * @param strokeJoin .
     */
    public final void setStrokeJoin(int strokeJoin) {
        this.strokeJoin = strokeJoin;
    }

    /**
     *
     * @param strokeCap
     */
    public final void setStrokeCap(int strokeCap) {
        this.strokeCap = strokeCap;
    }
}
