/*
 * Holds the result of picking a point by touch: series and point indexes, the X and Y values, the
 * digit counts used to format them and the screen position. The constructor fills only the indexes
 * and values. setSeriesSelection overwrites every field, so calling it on an existing instance
 * replaces the whole selection.
 */
package org.achartengine.model;

/**
 * The series and the point selected by a touch: indexes, values, their digits and the screen position.
 */
public class SeriesSelection {
  private int mSeriesIndex;
  private int mPointIndex;
  private double mXValue;
  private double mValue;
  private int mXdigit;
  private int mYdigit;
  private float mScreenX;
  private float mScreenY;

  /**
   * The digit counts and screen position stay zero until setSeriesSelection runs.
   */
  public SeriesSelection(int seriesIndex, int pointIndex, double xValue, double value) {
    mSeriesIndex = seriesIndex;
    mPointIndex = pointIndex;
    mXValue = xValue;
    mValue = value;
  }

  public void setSeriesSelection(int seriesIndex, int pointIndex, double xValue, int xdigit, double value,
      int ydigit, float screenX, float screenY) {
    mSeriesIndex = seriesIndex;
    mPointIndex = pointIndex;
    mXValue = xValue;
    mXdigit = xdigit;
    mValue = value;
    mYdigit = ydigit;
    mScreenX = screenX;
    mScreenY = screenY;
  }

  public int getSeriesIndex() {
    return mSeriesIndex;
  }

  public double getXValue() {
    return mXValue;
  }

  public double getValue() {
    return mValue;
  }

  public int getXdigit() {
    return mXdigit;
  }

  public int getYdigit() {
    return mYdigit;
  }

  public float getScreenX() {
    return mScreenX;
  }

  public float getScreenY() {
    return mScreenY;
  }
}
