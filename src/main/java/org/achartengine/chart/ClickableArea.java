package org.achartengine.chart;

import android.graphics.RectF;

/**
 * The screen area of a drawn point and its values.
 */
public class ClickableArea {
  private RectF rect;
  private double x;
  private double y;

  public RectF getRect() {
    return rect;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }
}
