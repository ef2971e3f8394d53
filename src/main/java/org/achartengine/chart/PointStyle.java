package org.achartengine.chart;

/**
 * How the points of a series are drawn: a plain line, a line with point shapes, or the shapes only.
 */
public enum PointStyle {
  LINE, SQUARE, CIRCLE, DIAMOND, TRIANGLE, SQUARE_ONLY_POINT, CIRCLE_ONLY_POINT, DIAMOND_ONLY_POINT,
  TRIANGLE_ONLY_POINT;

  /** Whether the points are joined by a line. */
  public boolean hasLine() {
    return ordinal() <= TRIANGLE.ordinal();
  }

  /** The shape drawn at each point (LINE for none). */
  public PointStyle getShape() {
    return ordinal() <= TRIANGLE.ordinal() ? this : values()[ordinal() - 4];
  }
}
