/*
 * Adds line settings to SimpleSeriesRenderer: width, filled points, value display, point style and
 * the scale index. The scale index is what XYMultipleSeriesRenderer.getScalesCount reads when
 * counting Y axes.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * How one XY series is drawn: line width, point style, the scale (Y axis) it belongs to.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
  private static final long serialVersionUID = -4155185393446547914L;

  private float mLineWidth = 3f;
  private boolean mFillPoints = false;
  private boolean mDisplayChartValues = false;
  private PointStyle mPointStyle = PointStyle.LINE;
  /**
   * Index into the chart renderer's per-scale range arrays; a value of n makes getScalesCount
   * return at least n+1.
   */
  private int mScalenum = 0;

  public float getLineWidth() {
    return mLineWidth;
  }

  public void setLineWidth(float lineWidth) {
    mLineWidth = lineWidth;
  }

  public boolean isFillPoints() {
    return mFillPoints;
  }

  public void setFillPoints(boolean fill) {
    mFillPoints = fill;
  }

  public void setDisplayChartValues(boolean display) {
    mDisplayChartValues = display;
  }

  public PointStyle getPointStyle() {
    return mPointStyle;
  }

  public void setPointStyle(PointStyle style) {
    mPointStyle = style;
  }

  public int getScalenum() {
    return mScalenum;
  }

  public void setScalenum(int scale) {
    mScalenum = scale;
  }
}
