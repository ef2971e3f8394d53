/*
 * Stores every drawing option for one chart and the axis range of each scale, kept in four
 * parallel arrays indexed by scale number. The arrays start with one scale and grow through
 * ensureScale whenever a getter or setter names a higher scale, so no accessor indexes past them.
 * A minimum slot holding Double.MAX_VALUE or a maximum slot holding -Double.MAX_VALUE means the
 * bound is unset, which the isMin/isMax checks report. Series renderers are kept in a list in the
 * order added, and their scale numbers feed getScalesCount.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.AChartRes;

/**
 * How a chart is drawn: titles, colours, labels, legend, zoom and pan options, the series renderers and the
 * axis range of every scale (Y axis). A range value that is not set is fitted to the data when drawing.
 */
public class XYMultipleSeriesRenderer implements Serializable {
  /**
   * Identifies the serialised form; changing it stops earlier serialised instances from loading.
   */
  private static final long serialVersionUID = -2930564935485016294L;

  /**
   * Orientation with its rotation in degrees: 0 for horizontal, 90 for vertical; mOrientation
   * starts as HORIZONTAL.
   */
  public enum Orientation {
    HORIZONTAL(0), VERTICAL(90);

    private int mAngle = 0;

    private Orientation(int angle) {
      mAngle = angle;
    }

    public int getAngle() {
      return mAngle;
    }
  }

  /**
   * Final and kept in insertion order; clear empties this same list rather than replacing it, and
   * getScalesCount scans it on every call.
   */
  private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();

  private String mChartTitle = "";
  private String mChartExplanation = "";
  private String mXTitle = "";
  private String mYTitle = "";
  private String mXasixTitle = "";
  /**
   * The four default text sizes are read from the AChartRes singleton when each renderer is
   * constructed, so later changes to that singleton do not reach existing renderers.
   */
  private float mChartTitleTextSize = AChartRes.getInstance().mChartTitleTextSize;
  private float mAxisTitleTextSize = AChartRes.getInstance().mAxisTitleTextSize;
  private float mLabelsTextSize = AChartRes.getInstance().mLabelsTextSize;
  private float mLegendTextSize = AChartRes.getInstance().mLegendTextSize;
  private int mBackgroundColor = Color.WHITE;
  private boolean mApplyBackgroundColor = false;
  private int mMarginsColor = Color.WHITE;
  private int mAxesColor = Color.DKGRAY;
  private int mLabelsColor = Color.DKGRAY;
  private int mGridColor = Color.LTGRAY;
  private boolean mShowLegend = true;
  private boolean mShowAxes = true;
  private boolean mShowGridX = false;
  private boolean mShowGridY = false;
  private boolean mShowLabels = true;
  private boolean mShowTextPreview = true;
  private boolean mClickEnabled = false;
  private boolean mInScroll = false;
  private int mSelectableBuffer = 15;
  private boolean mZoomButtonsVisible = false;
  private float mZoomRate = 1.5f;
  private boolean mPanEnabled = true;
  private boolean mZoomXEnabled = true;
  private boolean mZoomYEnabled = true;
  /**
   * Both stay null until set; the setters store the caller's array reference, so later writes into
   * that array show here.
   */
  private double[] mPanLimits;
  private double[] mZoomLimits;
  private float mPointSize = 3f;
  private int[] mMargins = new int[] {20, 30, 10, 20};
  private boolean mAntialiasing = true;
  private String mTextTypefaceName = Typeface.SERIF.toString();
  private int mTextTypefaceStyle = Typeface.NORMAL;
  private Orientation mOrientation = Orientation.HORIZONTAL;
  private int mXLabels = 5;
  private int mYLabels = 5;
  private Align mXLabelsAlign = Align.CENTER;
  private Align mYLabelsAlign = Align.LEFT;
  private float mXLabelsAngle = 0;
  private float mYLabelsAngle = 0;
  /**
   * Keyed by exact axis value; both maps start empty and a lookup returns null when no label is
   * stored for that value.
   */
  private Map<Double, String> mXTextLabels = new HashMap<Double, String>();
  private Map<Double, String> mYTextLabels = new HashMap<Double, String>();

  /**
   * Per-scale axis ranges: four parallel arrays of equal length, slot s holding scale s. They
   * start empty, and the constructor's initAxesRange(1) gives them one unset slot.
   */
  private double[] mMinX = new double[0];
  private double[] mMaxX = new double[0];
  private double[] mMinY = new double[0];
  private double[] mMaxY = new double[0];

  /** The plot area and the Y axis area of the last drawing (screen pixels). */
  public Rect chartAreaRect = new Rect();
  public Rect chartYAxisAreaRect = new Rect();
  /** Shows the resize handle below the chart. */
  public boolean ViewResizeflg = false;

  /**
   * Starts with one scale whose four range slots are unset, so the scale-0 accessors work before
   * any setter runs.
   */
  public XYMultipleSeriesRenderer() {
    initAxesRange(1);
  }

  public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
    mRenderers.add(renderer);
  }

  /**
   * Removes the first renderer equal to the argument and does nothing if none matches.
   */
  public void removeSeriesRenderer(SimpleSeriesRenderer renderer) {
    mRenderers.remove(renderer);
  }

  /**
   * Removes by position and shifts later renderers down; an index outside the list throws
   * IndexOutOfBoundsException.
   */
  public void removeSeriesRenderer(int index) {
    mRenderers.remove(index);
  }

  /** Removes all the series renderers. */
  public void clear() {
    mRenderers.clear();
  }

  public SimpleSeriesRenderer getSeriesRendererAt(int index) {
    return mRenderers.get(index);
  }

  public int getSeriesRendererCount() {
    return mRenderers.size();
  }

  /** The number of scales (Y axes): as many as the series renderers use, at least the ranges held. */
  public int getScalesCount() {
    // Starts from the number of range slots already allocated, so a scale touched by any accessor
    // is counted even when no renderer uses it.
    int count = mMinX.length;
    for (SimpleSeriesRenderer r : mRenderers) {
      // Only XYSeriesRenderer carries a scale number. Example: slots for one scale plus renderers
      // on scales 0 and 2 give max(1, 1, 3) = 3.
      if (r instanceof XYSeriesRenderer) {
        count = Math.max(count, ((XYSeriesRenderer) r).getScalenum() + 1);
      }
    }
    return count;
  }

  /**
   * Grows all four arrays together to scale+1 slots and marks each new slot unset; a scale already
   * inside the arrays is left untouched. A negative scale returns at once, and the caller's array
   * index then throws.
   */
  private void ensureScale(int scale) {
    int len = mMinX.length;
    if (scale < len) {
      return;
    }
    // Arrays.copyOf pads with 0.0, which would read as a set bound of zero, so each new slot must
    // be reset by the loop below.
    mMinX = Arrays.copyOf(mMinX, scale + 1);
    mMaxX = Arrays.copyOf(mMaxX, scale + 1);
    mMinY = Arrays.copyOf(mMinY, scale + 1);
    mMaxY = Arrays.copyOf(mMaxY, scale + 1);
    for (int i = len; i <= scale; i++) {
      // The arrays are already grown, so the ensureScale call inside initAxesRangeForScale returns
      // at once and this recursion ends.
      initAxesRangeForScale(i);
    }
  }

  /** Clears the ranges of the scales 0..scales-1: they follow the data again. */
  public void initAxesRange(int scales) {
    // Growing first lets the loop index every scale; with scales 0 this is ensureScale(-1), which
    // does nothing, and the loop does not run. Scales at or above the count keep their ranges.
    ensureScale(scales - 1);
    for (int i = 0; i < scales; i++) {
      initAxesRangeForScale(i);
    }
  }

  public void initAxesRangeForScale(int scale) {
    ensureScale(scale);
    // Unlike the reset done by ensureScale for new slots, these assignments also clear a scale
    // that already existed.
    mMinX[scale] = Double.MAX_VALUE;
    mMaxX[scale] = -Double.MAX_VALUE;
    mMinY[scale] = Double.MAX_VALUE;
    mMaxY[scale] = -Double.MAX_VALUE;
  }

  /**
   * Reading a scale beyond the arrays grows them, so a getter can raise getScalesCount; the new
   * scale reads as unset.
   */
  public double getXAxisMin(int scale) {
    ensureScale(scale);
    return mMinX[scale];
  }

  public double getXAxisMax(int scale) {
    ensureScale(scale);
    return mMaxX[scale];
  }

  public double getYAxisMin(int scale) {
    ensureScale(scale);
    return mMinY[scale];
  }

  public double getYAxisMax(int scale) {
    ensureScale(scale);
    return mMaxY[scale];
  }

  /**
   * Setting one bound leaves the other three of that scale unchanged; writing the sentinel value
   * makes the bound read as unset again.
   */
  public void setXAxisMin(double min, int scale) {
    ensureScale(scale);
    mMinX[scale] = min;
  }

  public void setXAxisMax(double max, int scale) {
    ensureScale(scale);
    mMaxX[scale] = max;
  }

  public void setYAxisMin(double min, int scale) {
    ensureScale(scale);
    mMinY[scale] = min;
  }

  public void setYAxisMax(double max, int scale) {
    ensureScale(scale);
    mMaxY[scale] = max;
  }

  /**
   * Every scale-less overload acts on scale 0.
   */
  public double getXAxisMin() {
    return getXAxisMin(0);
  }

  public double getXAxisMax() {
    return getXAxisMax(0);
  }

  public double getYAxisMin() {
    return getYAxisMin(0);
  }

  public double getYAxisMax() {
    return getYAxisMax(0);
  }

  public void setXAxisMin(double min) {
    setXAxisMin(min, 0);
  }

  public void setXAxisMax(double max) {
    setXAxisMax(max, 0);
  }

  public void setYAxisMin(double min) {
    setYAxisMin(min, 0);
  }

  public void setYAxisMax(double max) {
    setYAxisMax(max, 0);
  }

  public boolean isMinXSet(int scale) {
    // Compares with the exact sentinel, so a bound set to NaN counts as set because NaN differs
    // from every value.
    return getXAxisMin(scale) != Double.MAX_VALUE;
  }

  public boolean isMaxXSet(int scale) {
    return getXAxisMax(scale) != -Double.MAX_VALUE;
  }

  public boolean isMinYSet(int scale) {
    return getYAxisMin(scale) != Double.MAX_VALUE;
  }

  public boolean isMaxYSet(int scale) {
    return getYAxisMax(scale) != -Double.MAX_VALUE;
  }

  public String getChartTitle() {
    return mChartTitle;
  }

  public void setChartTitle(String title) {
    mChartTitle = title;
  }

  public String getChartExplanation() {
    return mChartExplanation;
  }

  public void setChartExplanation(String explanation) {
    mChartExplanation = explanation;
  }

  public String getXTitle() {
    return mXTitle;
  }

  public void setXTitle(String title) {
    mXTitle = title;
  }

  public String getYTitle() {
    return mYTitle;
  }

  public void setYTitle(String title) {
    mYTitle = title;
  }

  /** The X axis title shown under the chart. */
  public String getXasixTitle() {
    return mXasixTitle;
  }

  public void setXasixTitle(String title) {
    // null is stored as an empty string, so getXasixTitle never returns null.
    mXasixTitle = title == null ? "" : title;
  }

  public float getChartTitleTextSize() {
    return mChartTitleTextSize;
  }

  public void setChartTitleTextSize(float size) {
    mChartTitleTextSize = size;
  }

  public float getAxisTitleTextSize() {
    return mAxisTitleTextSize;
  }

  public void setAxisTitleTextSize(float size) {
    mAxisTitleTextSize = size;
  }

  public float getLabelsTextSize() {
    return mLabelsTextSize;
  }

  public void setLabelsTextSize(float size) {
    mLabelsTextSize = size;
  }

  public float getLegendTextSize() {
    return mLegendTextSize;
  }

  public void setLegendTextSize(float size) {
    mLegendTextSize = size;
  }

  public int getBackgroundColor() {
    return mBackgroundColor;
  }

  public void setBackgroundColor(int color) {
    mBackgroundColor = color;
  }

  public boolean isApplyBackgroundColor() {
    return mApplyBackgroundColor;
  }

  public void setApplyBackgroundColor(boolean apply) {
    mApplyBackgroundColor = apply;
  }

  public int getMarginsColor() {
    return mMarginsColor;
  }

  public void setMarginsColor(int color) {
    mMarginsColor = color;
  }

  public int getAxesColor() {
    return mAxesColor;
  }

  public void setAxesColor(int color) {
    mAxesColor = color;
  }

  public void setLabelsColor(int color) {
    mLabelsColor = color;
  }

  /**
   * One label colour serves both axes; the Y getter returns it for every scale.
   */
  public int getXLabelsColor() {
    return mLabelsColor;
  }

  public int getYLabelsColor(int scale) {
    return mLabelsColor;
  }

  public int getGridColor() {
    return mGridColor;
  }

  public void setGridColor(int color) {
    mGridColor = color;
  }

  public boolean isShowLegend() {
    return mShowLegend;
  }

  public void setShowLegend(boolean show) {
    mShowLegend = show;
  }

  public boolean isShowAxes() {
    return mShowAxes;
  }

  public void setShowAxes(boolean show) {
    mShowAxes = show;
  }

  /**
   * X and Y grid flags start equal and are only ever assigned together here, so they always match.
   */
  public void setShowGrid(boolean show) {
    mShowGridX = show;
    mShowGridY = show;
  }

  public boolean isShowGridX() {
    return mShowGridX;
  }

  public boolean isShowGridY() {
    return mShowGridY;
  }

  public boolean isShowLabels() {
    return mShowLabels;
  }

  public void setShowLabels(boolean show) {
    mShowLabels = show;
  }

  /** Whether the values of the touched point are shown. */
  public boolean isShowTextPreview() {
    return mShowTextPreview;
  }

  public void setShowTextPreview(boolean show) {
    mShowTextPreview = show;
  }

  public void setClickEnabled(boolean enabled) {
    mClickEnabled = enabled;
  }

  public void setInScroll(boolean inScroll) {
    mInScroll = inScroll;
  }

  public void setSelectableBuffer(int buffer) {
    mSelectableBuffer = buffer;
  }

  public void setZoomButtonsVisible(boolean visible) {
    mZoomButtonsVisible = visible;
  }

  public float getZoomRate() {
    return mZoomRate;
  }

  public void setZoomRate(float rate) {
    mZoomRate = rate;
  }

  public void setPanEnabled(boolean enabled) {
    mPanEnabled = enabled;
  }

  public void setPanLimits(double[] limits) {
    // Stores the reference itself, not a copy.
    mPanLimits = limits;
  }

  public void setZoomEnabled(boolean x, boolean y) {
    mZoomXEnabled = x;
    mZoomYEnabled = y;
  }

  public void setZoomLimits(double[] limits) {
    mZoomLimits = limits;
  }

  public float getPointSize() {
    return mPointSize;
  }

  public void setPointSize(float size) {
    mPointSize = size;
  }

  /** top, left, bottom, right */
  public int[] getMargins() {
    // Returns the live array, so writing into it changes this renderer's margins.
    return mMargins;
  }

  public boolean isAntialiasing() {
    return mAntialiasing;
  }

  public String getTextTypefaceName() {
    return mTextTypefaceName;
  }

  public int getTextTypefaceStyle() {
    return mTextTypefaceStyle;
  }

  public Orientation getOrientation() {
    return mOrientation;
  }

  public int getXLabels() {
    return mXLabels;
  }

  public void setXLabels(int labels) {
    mXLabels = labels;
  }

  public int getYLabels() {
    return mYLabels;
  }

  public void setYLabels(int labels) {
    mYLabels = labels;
  }

  public void setXLabelsAlign(Align align) {
    mXLabelsAlign = align;
  }

  public Align getYLabelsAlign(int scale) {
    // The same alignment is returned for every scale.
    return mYLabelsAlign;
  }

  public void setYLabelsAlign(Align align) {
    mYLabelsAlign = align;
  }

  public Align getYAxisAlign(int scale) {
    // Every scale's Y axis reports LEFT, whatever the label settings.
    return Align.LEFT;
  }

  public float getXLabelsAngle() {
    return mXLabelsAngle;
  }

  public float getYLabelsAngle() {
    return mYLabelsAngle;
  }

  public String getXTextLabel(Double x) {
    // HashMap matches by Double.equals, so 0.0 and -0.0 are different keys while NaN matches a NaN
    // key.
    return mXTextLabels.get(x);
  }

  public String getYTextLabel(Double y, int scale) {
    return mYTextLabels.get(y);
  }
}
