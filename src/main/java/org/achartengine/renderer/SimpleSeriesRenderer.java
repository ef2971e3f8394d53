/*
 * Holds the drawing settings common to every series renderer: colour, value spacing, touch-value
 * text size and a public visibility flag. XYSeriesRenderer adds the line settings.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

/**
 * How one series is drawn.
 */
public class SimpleSeriesRenderer implements Serializable {
  /**
   * Identifies the serialised form; changing it stops earlier serialised instances from loading.
   */
  private static final long serialVersionUID = 2479567343187294537L;

  private int mColor = Color.BLUE;
  private float mChartValuesSpacing = 10f;
  private float mTouchValuesTextSize = 24f;
  /** Whether the series is drawn. */
  public boolean IsShow = true;

  public int getColor() {
    return mColor;
  }

  public void setColor(int color) {
    mColor = color;
  }

  public float getChartValuesSpacing() {
    return mChartValuesSpacing;
  }

  public float getTouchValuesTextSize() {
    return mTouchValuesTextSize;
  }
}
