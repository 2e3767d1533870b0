/*
 * A mutable float rectangle with public sides, used for bounds that are built up with union,
 * tested with contains and clipped with intersect. The contains methods treat a rectangle without
 * positive width and height as holding nothing.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.util;

/**
 * A rectangle with float coordinates, free of Android classes, so that the desktop server can use
 * it as well. Its API follows {@link android.graphics.RectF}; a rectangle with all four sides at
 * zero counts as holding nothing yet.
 */
public class RectJ {
  public float left;
  public float top;
  public float right;
  public float bottom;

  public RectJ() {
  }

  public RectJ(float left, float top, float right, float bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  public RectJ(RectJ r) {
    this(r.left, r.top, r.right, r.bottom);
  }

  public float width() {
    return right - left;
  }

  public float height() {
    return bottom - top;
  }

  public float centerX() {
    return (left + right) / 2;
  }

  public float centerY() {
    return (top + bottom) / 2;
  }

  public boolean isAtZero() {
    return left == 0 && top == 0 && right == 0 && bottom == 0;
  }

  public void resetToZero() {
    left = top = right = bottom = 0;
  }

  public void offset(float dx, float dy) {
    left += dx;
    right += dx;
    top += dy;
    bottom += dy;
  }

  public boolean contains(float x, float y) {
    // The right and bottom edges are exclusive: for 0,0,10,10 the point (10, 5) is outside and (0,
    // 5) is inside.
    return left < right && top < bottom && x >= left && x < right && y >= top && y < bottom;
  }

  public boolean contains(RectJ r) {
    // Edges are inclusive here, so a rectangle contains itself, while an empty receiver contains
    // nothing, not even an empty r.
    return left < right && top < bottom && left <= r.left && top <= r.top && right >= r.right
        && bottom >= r.bottom;
  }

  /**
   * Grows the rectangle to hold the point.
   */
  public void union(float x, float y) {
    // Starting from the zero rectangle, union(5, 5) gives 0,0,5,5 and so pulls in the origin,
    // which the RectJ overload avoids.
    left = Math.min(left, x);
    top = Math.min(top, y);
    right = Math.max(right, x);
    bottom = Math.max(bottom, y);
  }

  /**
   * Grows the rectangle to hold r. A rectangle at zero takes r as it is, so that an accumulator
   * starting from {@code new RectJ()} does not pull in the origin, while lines of zero height
   * still count.
   */
  public void union(RectJ r) {
    // Example: new RectJ() followed by a union with 2,3,4,3 gives exactly 2,3,4,3, a line of zero
    // height, and after that the rectangle no longer counts as at zero.
    if (isAtZero()) {
      left = r.left;
      top = r.top;
      right = r.right;
      bottom = r.bottom;
    } else {
      union(r.left, r.top);
      union(r.right, r.bottom);
    }
  }

  /**
   * Sets this rectangle to the intersection of a and b if they overlap.
   *
   * @return whether they overlap; if not, this rectangle is unchanged
   */
  public boolean setIntersect(RectJ a, RectJ b) {
    // The comparisons are strict, so rectangles that only share an edge, such as 0,0,5,5 and
    // 5,0,10,5, do not overlap.
    if (a.left < b.right && b.left < a.right && a.top < b.bottom && b.top < a.bottom) {
      left = Math.max(a.left, b.left);
      top = Math.max(a.top, b.top);
      right = Math.min(a.right, b.right);
      bottom = Math.min(a.bottom, b.bottom);
      return true;
    }
    return false;
  }

  /**
   * Sets this rectangle to its intersection with r if they overlap.
   *
   * @return whether they overlap; if not, this rectangle is unchanged
   */
  public boolean intersect(RectJ r) {
    // This rectangle can be passed as a, because setIntersect reads each side of a only in the
    // line that writes that same side.
    return setIntersect(this, r);
  }
}
