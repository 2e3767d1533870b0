/*
 * A mutable float point with public fields that set and offset change in place. The copy
 * constructor and set(PointJ) copy the coordinates rather than sharing the object.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.util;

/**
 * A point with float coordinates, free of Android classes, so that the desktop server can use it
 * as well. Its API follows {@link android.graphics.PointF}.
 */
public class PointJ {
  public float x;
  public float y;

  public PointJ() {
  }

  public PointJ(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public PointJ(PointJ p) {
    this(p.x, p.y);
  }

  public void set(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public void set(PointJ p) {
    set(p.x, p.y);
  }

  public void offset(float dx, float dy) {
    x += dx;
    y += dy;
  }
}
