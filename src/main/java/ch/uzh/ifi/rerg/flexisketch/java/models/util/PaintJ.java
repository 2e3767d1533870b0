/*
 * Stores drawing settings in a form Simple XML can persist: an ARGB color int, stroke width, text
 * size, anti-alias and dither flags, and style, join, cap and path effect enums. Scalars become
 * attributes and enums become child elements. The annotated constructor carries the same names as
 * the fields, so the framework can rebuild a paint on read. The no-arg constructor sets the
 * defaults that the style, join and cap setters also fall back to on null, while the full and copy
 * constructors take values unchecked. ColorJ gives named color ints and maps an int back to its
 * constant.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.util;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Representation of a Paint that can be transformed into
 * an Android Paint and used accordingly
 * {@link android.graphics.Paint}
 * 
 */
@Root(name = "PaintJ")
public class PaintJ {
  /**
   * Defines a (pre-defined) color object that can be used in a JPaint
   * Makes converting between Java and Android easier (or even more complex...)
   */
  public enum ColorJ {
    /**
     * Each _ST constant keeps its base color's low 24 bits and replaces the top byte 0xFF with
     * 0x80; all 24 values are distinct, so an int maps to at most one constant.
     */
    BLACK(0xFF000000),
    BLACK_ST(0x80000000),
    GREY(0xFF888888),
    GREY_ST(0x80888888),
    GREY_LIGHT(0xFFC4C4C4),
    GREY_LIGHT_ST(0x80C4C4C4),
    RED(0xFFFF0000),
    RED_ST(0x80FF0000),
    RED_LIGHT(0xFFFF7070),
    RED_LIGHT_ST(0x80FF7070),
    ORANGE(0xFFFFB600),
    ORANGE_ST(0x80FFB600),
    YELLOW(0xFFFFFF00),
    YELLOW_ST(0x80FFFF00),
    GREEN(0xFF00FF00),
    GREEN_ST(0x8000FF00),
    CYAN(0xFF00FFFF),
    CYAN_ST(0x8000FFFF),
    BLUE(0xFF0000FF),
    BLUE_ST(0x800000FF),
    BLUE_LIGHT(0xFF6495ED),
    BLUE_LIGHT_ST(0x806495ED),
    MAGENTA(0xFFFF00FF),
    MAGENTA_ST(0x80FF00FF);

    private final int value;

    ColorJ(int newValue) {
      value = newValue;
    }

    public int getRGB() {
      return value;
    }
    
    /**
     * Linear scan over all constants with an exact int match only, so 0xFFFF0000 gives RED, while
     * an int not listed, such as 0xFF123456, gives null.
     */
    public static ColorJ getColorFromInt(int value) {
      for (ColorJ color : values()) {
        if (color.getRGB() == value)
          return color;
      }
      return null;
    }
  }

  /**
   * Android wrapper enum for android.graphics.Paint.Style
   * 
   * @see android.graphics.Paint.Style
   */
  public enum Style {
    // Please refer to the Java documentation for the meaning of the
    // enumeration
    FILL(0x00),
    STROKE(0x01),
    FILL_AND_STROKE(0x02);

    /**
     * Codes follow declaration order, 0 to 2, and are visible only within the package; Join and
     * Cap use the same scheme.
     */
    final int nativeInt;

    private Style(int nativeInt) {
      this.nativeInt = nativeInt;
    }
  }

  /**
   * Android wrapper enum for android.graphics.Paint.Join
   * 
   * @see android.graphics.Paint.Join
   */
  public enum Join {
    // Please refer to the Java documentation for the meaning of the
    // enumeration
    MITER(0x00),
    ROUND(0x01),
    BEVEL(0x02);

    final int nativeInt;

    private Join(int nativeInt) {
      this.nativeInt = nativeInt;
    }
  }

  /**
   * Android wrapper enum for android.graphics.Paint.Cap
   * 
   * @see android.graphics.Paint.Cap
   */
  public enum Cap {
    // Please refer to the Java documentation for the meaning of the
    // enumeration
    BUTT(0x00),
    ROUND(0x01),
    SQUARE(0x02);

    final int nativeInt;

    private Cap(int nativeInt) {
      this.nativeInt = nativeInt;
    }
  }

  public enum PathEffect {
    SOLID,
    DASHED,
    DOTTED
  }

  // Please refer to Java documentation of android.graphics.Paint for the
  // meaning and purpose of these instance variables
  
  @Attribute(name = "color")
  private int color;
  @Attribute(name = "strokeWidth")
  private float strokeWidth;
  @Attribute(name = "textSize")
  private float textSize;
  @Attribute(name = "antiAlias")
  private boolean antiAlias;
  @Attribute(name = "dither")
  private boolean dither;
  
  /**
   * Enum fields are written as child elements rather than attributes.
   */
  @Element(name = "style")
  private Style paintStyle;
  @Element(name = "join")
  private Join strokeJoin;
  @Element(name = "cap")
  private Cap strokeCap;
  @Element(name = "pathEffect")
  private PathEffect pathEffect;

  /**
   * Constructor - set some defaults
   */
  public PaintJ() {
    this.color = ColorJ.BLACK.getRGB();
    this.strokeWidth = 3.0f;
    this.textSize = 30.0f;
    this.paintStyle = Style.STROKE;
    this.strokeJoin = Join.ROUND;
    this.strokeCap = Cap.ROUND;
    this.pathEffect = PathEffect.SOLID;
    this.antiAlias = true;
    this.dither = true;
  }

  /**
   * Parameter annotations must match the field annotations by name so Simple XML can call this
   * constructor when reading; no null or range checks run here, unlike in the setters.
   */
  public PaintJ(@Attribute(name = "color") int color, 
              @Attribute(name = "strokeWidth") float strokeWidth, 
              @Attribute(name = "textSize") float textSize, 
              @Attribute(name = "antiAlias") boolean antiAlias, 
              @Attribute(name = "dither") boolean dither, 
              @Element(name = "style") Style style, 
              @Element(name = "join")  Join join, 
              @Element(name = "cap") Cap cap,
              @Element(name = "pathEffect") PathEffect pathEffect) {
    this.color = color;
          this.strokeWidth = strokeWidth; 
          this.textSize = textSize; 
          this.antiAlias = antiAlias; 
          this.dither = dither;
          this.paintStyle = style;
          this.strokeJoin = join;
          this.strokeCap = cap;
          this.pathEffect = pathEffect;
  }

  public PaintJ(PaintJ paint) {
    // The assert only runs with assertions enabled; otherwise a null paint fails with
    // NullPointerException on the next line.
    assert (paint != null);

    this.color = paint.color;
    this.strokeWidth = paint.strokeWidth;
    this.textSize = paint.textSize;
    this.antiAlias = paint.antiAlias;
    this.dither = paint.dither;
    this.paintStyle = paint.paintStyle;
    this.strokeJoin = paint.strokeJoin;
    this.strokeCap = paint.strokeCap;
    this.pathEffect = paint.pathEffect;
  }

  public final int getColor() {
    return this.color;
  }

  public final float getStrokeWidth() {
    return this.strokeWidth;
  }
  
  public float getTextSize() {
    return this.textSize;
  }
  
  public void setTextSize(float textSize) {
    this.textSize = textSize;
  }

  public final boolean isAntiAlias() {
    return this.antiAlias;
  }

  public final boolean isDither() {
    return this.dither;
  }

  public final Style getStyle() {
    return this.paintStyle;
  }

  public final Join getStrokeJoin() {
    return this.strokeJoin;
  }

  /**
   * Returns an empty string when strokeJoin is null, which the setter never leaves but the full or
   * copy constructor can.
   */
  public final String getStrokeJoinString() {
    String ret = "";
    if (this.strokeJoin == Join.ROUND) ret = "ROUND";
    else if (this.strokeJoin == Join.BEVEL) ret = "BEVEL";
    else if (this.strokeJoin == Join.MITER) ret = "MITER";
    
    return ret;
  }

  public final Cap getStrokeCap() {
    return this.strokeCap;
  }

  /**
   * Same mapping as for the join: an empty string when strokeCap is null.
   */
  public final String getStrokeCapString() {
    String ret = "";
    if (this.strokeCap == Cap.ROUND)
      ret = "ROUND";
    else if (this.strokeCap == Cap.BUTT)
      ret = "BUTT";
    else if (this.strokeCap == Cap.SQUARE)
      ret = "SQUARE";

    return ret;
  }

  public final void setColor(int color) {
    this.color = color;
  }

  /**
   * Zero, negative and NaN widths all fail the test and become 1; e.g. -2.5 is stored as 1.
   */
  public final void setStrokeWidth(float strokeWidth) {
    if (strokeWidth > 0)
      this.strokeWidth = strokeWidth;
    else
      this.strokeWidth = 1;
  }

  public final void setAntiAlias(boolean antiAlias) {
    this.antiAlias = antiAlias;
  }

  public final void setDither(boolean dither) {
    this.dither = dither;
  }

  /**
   * Null falls back to STROKE, the no-arg default; setStrokeJoin and setStrokeCap likewise fall
   * back to ROUND.
   */
  public final void setStyle(Style paintStyle) {
    if (paintStyle != null)
      this.paintStyle = paintStyle;
    else
      this.paintStyle = Style.STROKE;
  }

  public final void setStrokeJoin(Join strokeJoin) {
    if (strokeJoin != null)
      this.strokeJoin = strokeJoin;
    else
      this.strokeJoin = Join.ROUND;
  }

  public final void setStrokeCap(Cap strokeCap) {
    if (strokeCap != null)
      this.strokeCap = strokeCap;
    else
      this.strokeCap = Cap.ROUND;
  }

  public PathEffect getPathEffect() {
    return pathEffect;
  }

  /**
   * Takes null as given, unlike the style, join and cap setters.
   */
  public void setPathEffect(PathEffect pathEffect) {
    this.pathEffect = pathEffect;
  }
}
