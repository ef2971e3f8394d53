package org.achartengine.model;

import android.graphics.Color;

import java.io.Serializable;
import java.util.Arrays;

import org.achartengine.chart.PointStyle;

/**
 * An XY series: the values of one sensor unit (or of an analysis) with how it is drawn.
 * It is stored inside the project files (Java serialisation).
 */
public class XYSeries implements Serializable {
  private static final long serialVersionUID = -3529219472928465917L;

  private String mTitle;
  private double[] mX = new double[64];
  private double[] mY = new double[64];
  private int mCount = 0;
  /** The X value as text, per point (touch events with a text X). */
  public String[] mXvalueText = new String[64];
  public boolean isXTextvalue = false;

  private double mMinX = Double.MAX_VALUE;
  private double mMaxX = -Double.MAX_VALUE;
  private double mMinY = Double.MAX_VALUE;
  private double mMaxY = -Double.MAX_VALUE;

  /** The ranges given by the sensor (shown while there is no data yet). */
  private double mRangeMinX = 0, mRangeMaxX = 10;
  private double mRangeMinY = 0, mRangeMaxY = 1;
  private double mAutoscaleMargin = 0.05;

  private int mScaleNumber = 0;
  private int mDependecyScaleNumber = -1;
  private String mLegendTitle = "";
  private int mLineColor = Color.BLUE;
  private float mLineWidth = 3f;
  private PointStyle mPointStyle = PointStyle.LINE;
  private String mXAxisTitle = "";
  private int mXdigit = 11;
  private int mYdigit = 2;
  private String mYunitUID = "";
  private String mYunitdispstring = "";

  public boolean IsShow = true;
  public boolean IsAnalyze = false;
  public int Analyze_uniqe_code = 0;
  /** The short result of the analysis, shown in a box on the chart. */
  public String Analyze_smallresult = null;
  public boolean Analyze_disp_down_flg = false;
  public float Analyze_disp_offset_x = 0;
  public float Analyze_disp_offset_y = 0;
  /** 1: numeric X of touch events, 2: text X of touch events. */
  public int mEventoption = 0;
  public int mSensorChannel = -1;

  public XYSeries(String title) {
    mTitle = title;
  }

  public String getTitle() {
    return mTitle;
  }

  public synchronized void add(double x, double y) {
    if (mCount == mX.length) {
      int size = mCount * 2;
      mX = Arrays.copyOf(mX, size);
      mY = Arrays.copyOf(mY, size);
      mXvalueText = Arrays.copyOf(mXvalueText, size);
    }
    mX[mCount] = x;
    mY[mCount] = y;
    mXvalueText[mCount] = null;
    mCount++;
    updateRange(x, y);
  }

  public synchronized void addAnddXtext(double x, double y, String xtext) {
    add(x, y);
    mXvalueText[mCount - 1] = xtext;
    isXTextvalue = true;
  }

  public synchronized void setXY(int index, double x, double y) {
    mX[index] = x;
    mY[index] = y;
    initRange();
  }

  /** Trims the buffers to the values held (after a measurement). */
  public synchronized void compactsize() {
    int size = Math.max(mCount, 1);
    mX = Arrays.copyOf(mX, size);
    mY = Arrays.copyOf(mY, size);
    mXvalueText = Arrays.copyOf(mXvalueText, size);
  }

  public synchronized void clear() {
    mCount = 0;
    Arrays.fill(mXvalueText, null);
    isXTextvalue = false;
    initRange();
  }

  /** Removes the points from index to index+count-1. */
  public synchronized void remove(int index, int count) {
    System.arraycopy(mX, index + count, mX, index, mCount - index - count);
    System.arraycopy(mY, index + count, mY, index, mCount - index - count);
    System.arraycopy(mXvalueText, index + count, mXvalueText, index, mCount - index - count);
    mCount -= count;
    initRange();
  }

  private void initRange() {
    mMinX = Double.MAX_VALUE;
    mMaxX = -Double.MAX_VALUE;
    mMinY = Double.MAX_VALUE;
    mMaxY = -Double.MAX_VALUE;
    for (int i = 0; i < mCount; i++) {
      updateRange(mX[i], mY[i]);
    }
  }

  private void updateRange(double x, double y) {
    mMinX = Math.min(mMinX, x);
    mMaxX = Math.max(mMaxX, x);
    if (!Double.isNaN(y) && !Double.isInfinite(y)) {
      mMinY = Math.min(mMinY, y);
      mMaxY = Math.max(mMaxY, y);
    }
  }

  public synchronized int getItemCount() {
    return mCount;
  }

  public synchronized double getX(int index) {
    return mX[index];
  }

  public synchronized double getY(int index) {
    return mY[index];
  }

  /** Smallest X; the sensor's X range while the series is empty. */
  public double getMinX() {
    return mCount > 0 ? mMinX : mRangeMinX;
  }

  public double getMaxX() {
    return mCount > 0 ? mMaxX : mRangeMaxX;
  }

  public double getMinY() {
    return mMinY != Double.MAX_VALUE ? mMinY : mRangeMinY;
  }

  public double getMaxY() {
    return mMaxY != -Double.MAX_VALUE ? mMaxY : mRangeMaxY;
  }

  public void setRangeX(double min, double max) {
    mRangeMinX = min;
    mRangeMaxX = max;
  }

  /** The sensor's Y range and the share of it added above and below the data when the axis fits the data. */
  public void setRangeY(double min, double max, double autoscaleMargin) {
    mRangeMinY = min;
    mRangeMaxY = max;
    mAutoscaleMargin = autoscaleMargin;
  }

  /** The margin (in Y units) added above and below the data. */
  public double getYAutoscaleMargin() {
    double span = getMaxY() - getMinY();
    if (span == 0) {
      span = Math.max(Math.abs(getMaxY()), mRangeMaxY - mRangeMinY);
    }
    return span * mAutoscaleMargin;
  }

  public int getScaleNumber() {
    return mScaleNumber;
  }

  public void setScaleNumber(int scaleNumber) {
    mScaleNumber = scaleNumber;
  }

  /** The scale the series is drawn on: the one it depends on (analysis of another series) or its own. */
  public int getRealScaleNumber() {
    return mDependecyScaleNumber >= 0 ? mDependecyScaleNumber : Math.max(mScaleNumber, 0);
  }

  public int getDependecyScaleNumber() {
    return mDependecyScaleNumber;
  }

  public void setDependecyScaleNumber(int scaleNumber) {
    mDependecyScaleNumber = scaleNumber;
  }

  public String getLegendTitle() {
    return mLegendTitle;
  }

  public void setLegendTitle(String title) {
    mLegendTitle = title;
  }

  public int getLineColor() {
    return mLineColor;
  }

  public void setLineColor(int color) {
    mLineColor = color;
  }

  public float getLineWidth() {
    return mLineWidth;
  }

  public void setLineWidth(float width) {
    mLineWidth = width;
  }

  public PointStyle getPointStyle() {
    return mPointStyle;
  }

  public void setPointStyle(PointStyle style) {
    mPointStyle = style;
  }

  public String getXAxisTitle() {
    return mXAxisTitle;
  }

  public void setXAxisTitle(String title) {
    mXAxisTitle = title;
  }

  public int getXdigit() {
    return mXdigit;
  }

  public int getYdigit() {
    return mYdigit;
  }

  public void setDigitXY(int xdigit, int ydigit) {
    mXdigit = xdigit;
    mYdigit = ydigit;
  }

  public String getYunitUID() {
    return mYunitUID;
  }

  public void setYunitUID(String uid) {
    mYunitUID = uid;
  }

  public String getYunitdispstring() {
    return mYunitdispstring;
  }

  public void setYunitdispstring(String unit) {
    mYunitdispstring = unit;
  }

  @Override
  public String toString() {
    return mTitle + "-" + mLegendTitle;
  }
}
