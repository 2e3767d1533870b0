/*
 * Lazily builds one shared instance holding a fixed set of preconfigured PaintJ objects for sketch
 * strokes, locked elements, symbols, links and text elements, and hands them out through getters.
 * Getters return the stored objects themselves, so a caller who changes one changes it for every
 * later user. Each paint starts from PaintJ's defaults (black, stroke style, width 3, text size
 * 30, round join and cap, solid, anti-alias and dither on), so any property the constructor does
 * not set keeps that default. The only method with logic is getLinkLinePaint, which picks between
 * the normal and the error line paint by color.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.util;

/**
 * Library class that provides different paint objects based mainly on the element type
 * which is rendered with the given paint.
 * Use only getLibrary() to get access to this {@link PaintLibrary}
 */
public class PaintLibrary {

  /**
   * Stays null until the first getLibrary call and is never reset afterwards.
   */
  private static PaintLibrary reference = null;

  /**
   * Get the singleton instance of the paint library
   */
  public static synchronized PaintLibrary getLibrary() {
    // The synchronized method keeps the null check and the assignment together, so concurrent
    // first calls cannot build two libraries.
    if (reference == null) {
      reference = new PaintLibrary();
    }

    return reference;
  }

  // Paints

  private PaintJ sketchPaint;
  private PaintJ elementLockedPaint; 
  
  private PaintJ symbolBackgroundPaint;
  private PaintJ symbolBackgroundSelectedPaint;
  private PaintJ symbolSelectedBorderPaint;
  private PaintJ symbolTypePaint;

  private PaintJ linkLinePaint;
  private PaintJ errorLinkLinePaint;
  private PaintJ linkLineDashedPaint;
  private PaintJ linkLineDottedPaint;
  private PaintJ linkBackgroundPaint;
  private PaintJ linkBackgroundSelectedPaint;
  private PaintJ linkSelectedBorderPaint;

  // Paints for Text-Boxes
  private PaintJ textElementPaint;
  private PaintJ textElementLinePaint;
  private PaintJ textElementBackgroundPaint;
  private PaintJ textElementBackgroundSelectedPaint;
  private PaintJ textElementSelectedBorderPaint;
  
  /**
   * Private, so getLibrary is the only way to obtain an instance.
   */
  private PaintLibrary() {
    // Paint (sketch)
    this.sketchPaint = new PaintJ();
    // These calls restate PaintJ's defaults, so sketchPaint ends up equal to a fresh PaintJ; edit
    // here to change how sketch strokes look.
    sketchPaint.setAntiAlias(true);
    sketchPaint.setDither(true);
    sketchPaint.setColor(PaintJ.ColorJ.BLACK.getRGB());
    sketchPaint.setStyle(PaintJ.Style.STROKE);
    sketchPaint.setStrokeJoin(PaintJ.Join.ROUND);
    sketchPaint.setStrokeCap(PaintJ.Cap.ROUND);
    sketchPaint.setStrokeWidth(3);

    //Paint for refusing to edit an element
    this.elementLockedPaint = new PaintJ();
    elementLockedPaint.setAntiAlias(true);
    elementLockedPaint.setDither(true);
    // Translucent light red with FILL_AND_STROKE, so both the interior and the outline are
    // painted; join and cap stay ROUND.
    elementLockedPaint.setColor(PaintJ.ColorJ.RED_LIGHT_ST.getRGB());
    elementLockedPaint.setStyle(PaintJ.Style.FILL_AND_STROKE);
    elementLockedPaint.setStrokeWidth(3);
    
    // Paint for background of symbol BMPs
    this.symbolBackgroundPaint = new PaintJ();
    symbolBackgroundPaint.setAntiAlias(true);
    symbolBackgroundPaint.setDither(true);
    // Translucent grey (top byte 0x80) fill; the selected variant below differs only in using
    // translucent light blue.
    symbolBackgroundPaint.setColor(PaintJ.ColorJ.GREY_LIGHT_ST.getRGB());
    symbolBackgroundPaint.setStyle(PaintJ.Style.FILL);

    // Paint for background of symbol BMPs (when selected)
    this.symbolBackgroundSelectedPaint = new PaintJ();
    symbolBackgroundSelectedPaint.setAntiAlias(true);
    symbolBackgroundSelectedPaint.setDither(true);
    symbolBackgroundSelectedPaint.setColor(PaintJ.ColorJ.BLUE_LIGHT_ST.getRGB());
    symbolBackgroundSelectedPaint.setStyle(PaintJ.Style.FILL);

    // Paint for border of symbol BMPs (when selected)
    this.symbolSelectedBorderPaint = new PaintJ();
    symbolSelectedBorderPaint.setAntiAlias(true);
    symbolSelectedBorderPaint.setDither(true);
    symbolSelectedBorderPaint.setColor(PaintJ.ColorJ.BLACK.getRGB());
    symbolSelectedBorderPaint.setStyle(PaintJ.Style.STROKE);
    symbolSelectedBorderPaint.setStrokeWidth(3);

    // Paint for text (symbol types)
    this.symbolTypePaint = new PaintJ();
    // Text size 30 matches the default; FILL replaces the default STROKE, and the color stays the
    // default black.
    symbolTypePaint.setTextSize(30);
    symbolTypePaint.setStyle(PaintJ.Style.FILL);
    symbolTypePaint.setAntiAlias(true);
    symbolTypePaint.setDither(true);

    // Paint for link lines
    this.linkLinePaint = new PaintJ();
    linkLinePaint.setAntiAlias(true);
    linkLinePaint.setDither(true);
    linkLinePaint.setColor(PaintJ.ColorJ.BLACK.getRGB());
    linkLinePaint.setStyle(PaintJ.Style.STROKE);
    linkLinePaint.setStrokeWidth(3);
    
    // Paint for link lines with errors
    this.errorLinkLinePaint = new PaintJ();
    errorLinkLinePaint.setAntiAlias(true);
    errorLinkLinePaint.setDither(true);
    // Same as linkLinePaint except for pure RED; getLinkLinePaint returns it for that color.
    errorLinkLinePaint.setColor(PaintJ.ColorJ.RED.getRGB());
    errorLinkLinePaint.setStyle(PaintJ.Style.STROKE);
    errorLinkLinePaint.setStrokeWidth(3);

    // Paint for dashed link lines
    this.linkLineDashedPaint = new PaintJ();
    linkLineDashedPaint.setAntiAlias(true);
    linkLineDashedPaint.setDither(true);
    linkLineDashedPaint.setColor(PaintJ.ColorJ.BLACK.getRGB());
    linkLineDashedPaint.setStyle(PaintJ.Style.STROKE);
    // Differs from linkLinePaint only in its DASHED path effect; the dotted paint below differs
    // only in DOTTED.
    linkLineDashedPaint.setPathEffect(PaintJ.PathEffect.DASHED);
    linkLineDashedPaint.setStrokeWidth(3);

    // Paint for dotted link lines
    this.linkLineDottedPaint = new PaintJ();
    linkLineDottedPaint.setAntiAlias(true);
    linkLineDottedPaint.setDither(true);
    linkLineDottedPaint.setColor(PaintJ.ColorJ.BLACK.getRGB());
    linkLineDottedPaint.setStyle(PaintJ.Style.STROKE);
    linkLineDottedPaint.setPathEffect(PaintJ.PathEffect.DOTTED);
    linkLineDottedPaint.setStrokeWidth(3);

    // Paint for the text-boxes of link BMPs
    this.linkBackgroundPaint = new PaintJ();
    // Only the color is set, so this paint keeps the default STROKE style, width 3 and round join
    // and cap.
    linkBackgroundPaint.setColor(PaintJ.ColorJ.GREY_LIGHT.getRGB());

    // Paint for the text-boxes of (selected) link BMPs
    this.linkBackgroundSelectedPaint = new PaintJ();
    // Anti-alias and dither are not set here but are already on by default.
    linkBackgroundSelectedPaint.setColor(PaintJ.ColorJ.BLUE_LIGHT_ST.getRGB());
    linkBackgroundSelectedPaint.setStyle(PaintJ.Style.FILL);

    // Paint for the border of (selected) link BMPs
    this.linkSelectedBorderPaint = new PaintJ();
    linkSelectedBorderPaint.setAntiAlias(true);
    linkSelectedBorderPaint.setDither(true);
    // Identical settings to symbolSelectedBorderPaint and textElementSelectedBorderPaint: black
    // stroke of width 3.
    linkSelectedBorderPaint.setColor(PaintJ.ColorJ.BLACK.getRGB());
    linkSelectedBorderPaint.setStyle(PaintJ.Style.STROKE);
    linkSelectedBorderPaint.setStrokeWidth(3);

    // Paint for the text in text-boxes
    this.textElementPaint = new PaintJ();
    textElementPaint.setTextSize(30);
    textElementPaint.setStyle(PaintJ.Style.FILL);
    textElementPaint.setAntiAlias(true);
    textElementPaint.setDither(true);

    // Paint for the border of (non-selected) text-boxes
    this.textElementLinePaint = new PaintJ();
    textElementLinePaint.setAntiAlias(true);
    textElementLinePaint.setDither(true);
    textElementLinePaint.setColor(PaintJ.ColorJ.GREY.getRGB());
    textElementLinePaint.setStyle(PaintJ.Style.STROKE);
    // Width 1, thinner than the width-3 border used when a text box is selected.
    textElementLinePaint.setStrokeWidth(1);

    // Paint for the background of text-boxes
    this.textElementBackgroundPaint = new PaintJ();
    // Same translucent grey fill as the symbol background.
    textElementBackgroundPaint.setColor(PaintJ.ColorJ.GREY_LIGHT_ST.getRGB());
    textElementBackgroundPaint.setStyle(PaintJ.Style.FILL);

    // Paint for the background of (selected) text-boxes
    this.textElementBackgroundSelectedPaint = new PaintJ();
    textElementBackgroundSelectedPaint.setColor(PaintJ.ColorJ.BLUE_LIGHT_ST.getRGB());
    textElementBackgroundSelectedPaint.setStyle(PaintJ.Style.FILL);

    // Paint for the border of (selected) text-boxes
    this.textElementSelectedBorderPaint = new PaintJ();
    textElementSelectedBorderPaint.setAntiAlias(true);
    textElementSelectedBorderPaint.setDither(true);
    textElementSelectedBorderPaint.setColor(PaintJ.ColorJ.BLACK.getRGB());
    textElementSelectedBorderPaint.setStyle(PaintJ.Style.STROKE);
    textElementSelectedBorderPaint.setStrokeWidth(3);
  }

  // Getter

  public PaintJ getSketchPaint() {
    // Returns the shared instance, not a copy; the same holds for every getter below.
    return sketchPaint;
  }

  public PaintJ getElementLockedPaint() {
    return elementLockedPaint;
  }
  
  public PaintJ getSymbolBackgroundPaint() {
    return symbolBackgroundPaint;
  }

  public PaintJ getSymbolBackgroundSelectedPaint() {
    return symbolBackgroundSelectedPaint;
  }

  public PaintJ getSymbolSelectedBorderPaint() {
    return symbolSelectedBorderPaint;
  }

  public PaintJ getSymbolTypePaint() {
    return symbolTypePaint;
  }

  /**
   * Converts the int through ColorJ.getColorFromInt, so only the exact RED value 0xFFFF0000
   * selects the error paint; RED_ST, any other listed color and any unlisted int (null from the
   * lookup) all get the black linkLinePaint.
   */
  public PaintJ getLinkLinePaint(int color) {
    if (PaintJ.ColorJ.getColorFromInt(color) == PaintJ.ColorJ.RED)
      return errorLinkLinePaint;
    return linkLinePaint;
  }
  
  public PaintJ getErrorLinkLinePaint() {
    return errorLinkLinePaint;
  }

  public PaintJ getLinkLineDashedPaint() {
    return linkLineDashedPaint;
  }

  public PaintJ getLinkLineDottedPaint() {
    return linkLineDottedPaint;
  }

  public PaintJ getLinkBackgroundPaint() {
    return linkBackgroundPaint;
  }

  public PaintJ getLinkBackgroundSelectedPaint() {
    return linkBackgroundSelectedPaint;
  }

  public PaintJ getLinkSelectedBorderPaint() {
    return linkSelectedBorderPaint;
  }

  public PaintJ getTextElementPaint() {
    return textElementPaint;
  }

  public PaintJ getTextElementLinePaint() {
    return textElementLinePaint;
  }

  public PaintJ getTextElementBackgroundPaint() {
    return textElementBackgroundPaint;
  }

  public PaintJ getTextElementBackgroundSelectedPaint() {
    return textElementBackgroundSelectedPaint;
  }

  public PaintJ getTextElementSelectedBorderPaint() {
    return textElementSelectedBorderPaint;
  }
}
