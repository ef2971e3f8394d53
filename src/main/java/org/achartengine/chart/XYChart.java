/*
 * Lays out and draws an XY chart. draw reserves room for the margins, title, one Y axis column per
 * used scale, the legend and the X labels, then stores the plot rectangle and the ranges from
 * computeRanges. It then draws the background, the axes, the selected range, each drawn series
 * clipped to the plot, the legend, the analysis boxes and the touch values. The stored rectangle
 * and range table are shared by toScreenX/Y, toRealPoint and the hit tests, so those follow the
 * last draw. Subclasses replace drawSeries. chartTouchHandler drags the analysis boxes laid out by
 * the last draw.
 */
package org.achartengine.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.ixvivik.kd.ProgramSetting;

import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.MathHelper;

/**
 * The XY charts: axes with labels and grid, one Y axis per scale, each series as a line, points or bars, the
 * legend, the title, the values at the touch point, the selected range and the analysis results.
 * In an XY chart (XxYy) the X values are the Y values of the X source series of the dataset.
 */
public abstract class XYChart extends AbstractChart {
  /**
   * Transient, so it is not serialized and comes back null after deserialization.
   */
  protected transient Context mContext;
  protected XYMultipleSeriesDataset mDataset;
  protected XYMultipleSeriesRenderer mRenderer;
  /**
   * When true, each series takes its X values from the Y values of the dataset's X axis series,
   * paired by index, and that X axis series is not drawn.
   */
  protected boolean mIsXxYychart = false;

  /** The plot area and the ranges of the last drawing: per scale minX, maxX, minY, maxY. */
  private Rect mScreenR = new Rect();
  /**
   * Stays empty until the first draw. Until then getCalcRange computes the ranges on demand.
   */
  private double[][] mCalcRange = new double[0][];
  /**
   * Indexed by series index; a series without a nearby point has a null entry.
   */
  private SeriesSelection[] mTouchSelection;
  /** The selected X range (real values) and its kind: 0 analysis selection, 1 deletion. */
  private double mSelectionStart = Double.NaN;
  private double mSelectionEnd = Double.NaN;
  private int mSelectionType = 0;
  /**
   * These two lists run in parallel: box i belongs to series i. Both are rebuilt on every draw and
   * searched by chartTouchHandler.
   */
  private final List<RectF> mAnalyzeBoxes = new ArrayList<RectF>();
  private final List<XYSeries> mAnalyzeBoxSeries = new ArrayList<XYSeries>();
  /**
   * The touch-down position and the box offset at that moment, so each move applies the whole drag
   * from the start instead of adding up small steps.
   */
  private float mDownX, mDownY, mDownOffsetX, mDownOffsetY;

  protected XYChart(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
    mContext = context;
    mDataset = dataset;
    mRenderer = renderer;
  }

  @Override
  public XYMultipleSeriesRenderer getRenderer() {
    return mRenderer;
  }

  @Override
  public XYMultipleSeriesDataset getChartDataset() {
    return mDataset;
  }

  public boolean getIsXxYychart() {
    return mIsXxYychart;
  }

  /** The series that gives the X values: the X source in an XY chart, else the series itself. */
  protected XYSeries getXSource(XYSeries series) {
    // Without an X axis series, an XY chart gets null here, and getPointCount turns that into zero
    // points.
    if (!mIsXxYychart) {
      return series;
    }
    return mDataset.getXAxis();
  }

  /** The X value of the point i of a series. */
  public double getXValue(XYSeries series, int i) {
    // In an XY chart, point i pairs this series' Y with the X axis series' Y at the same index.
    return mIsXxYychart ? mDataset.getXAxis().getY(i) : series.getX(i);
  }

  /** The number of points of a series that can be drawn. */
  public int getPointCount(XYSeries series) {
    XYSeries xs = getXSource(series);
    if (xs == null) {
      return 0;
    }
    // Only indexes present in both series form points, so a shorter X source cuts the series
    // short.
    return Math.min(series.getItemCount(), xs.getItemCount());
  }

  /** Whether the series at index is drawn (shown, and not the X source of an XY chart). */
  protected boolean isDrawn(int index) {
    // A series with no renderer, or with IsShow off, is never drawn, even if the dataset holds it.
    if (index >= mRenderer.getSeriesRendererCount() || !mRenderer.getSeriesRendererAt(index).IsShow) {
      return false;
    }
    if (mIsXxYychart) {
      return mDataset.getXAxis() != null && index != mDataset.getXAxisIndex();
    }
    return true;
  }

  private int getScaleCount() {
    // Covers the highest scale number of any series, drawn or not, so range[s] exists for every
    // series' scale.
    int count = mRenderer.getScalesCount();
    for (int i = 0; i < mDataset.getSeriesCount(); i++) {
      count = Math.max(count, mDataset.getSeriesAt(i).getRealScaleNumber() + 1);
    }
    return count;
  }

  /**
   * Computes the ranges drawn: the ranges set in the renderer, else fitted to the data (Y with the series'
   * autoscale margin). The X range is the same for every scale.
   */
  public double[][] computeRanges() {
    int scales = getScaleCount();
    double[][] range = new double[scales][];
    // The data is folded into the renderer values with min and max, so fitting can only widen
    // them. A value still at ±Double.MAX_VALUE afterwards counts as "no data" below.
    double minX = mRenderer.getXAxisMin(0), maxX = mRenderer.getXAxisMax(0);
    boolean fitMinX = !mRenderer.isMinXSet(0), fitMaxX = !mRenderer.isMaxXSet(0);
    for (int s = 0; s < scales; s++) {
      range[s] = new double[] {minX, maxX, mRenderer.getYAxisMin(s), mRenderer.getYAxisMax(s)};
    }
    for (int i = 0; i < mDataset.getSeriesCount(); i++) {
      if (!isDrawn(i)) {
        continue;
      }
      XYSeries series = mDataset.getSeriesAt(i);
      XYSeries xs = getXSource(series);
      // In an XY chart the X range is the Y range of the X source series.
      double sMinX = mIsXxYychart ? xs.getMinY() : series.getMinX();
      double sMaxX = mIsXxYychart ? xs.getMaxY() : series.getMaxX();
      if (fitMinX) {
        minX = Math.min(minX, sMinX);
      }
      if (fitMaxX) {
        maxX = Math.max(maxX, sMaxX);
      }
      int s = series.getRealScaleNumber();
      // The autoscale margin is applied to both ends, e.g. data 2..8 with a margin of 1 gives
      // 1..9.
      double margin = series.getYAutoscaleMargin();
      if (!mRenderer.isMinYSet(s)) {
        range[s][2] = Math.min(range[s][2], series.getMinY() - margin);
      }
      if (!mRenderer.isMaxYSet(s)) {
        range[s][3] = Math.max(range[s][3], series.getMaxY() + margin);
      }
    }
    // No drawn data and no set X range falls back to 0..10.
    if (minX == Double.MAX_VALUE || maxX == -Double.MAX_VALUE) {
      minX = 0;
      maxX = 10;
    }
    // A zero-width range is widened by 10% of its magnitude, at least 1: 50..50 becomes 45..55 and
    // 0..0 becomes -1..1.
    if (minX >= maxX) {
      double d = Math.max(Math.abs(minX) * 0.1, 1);
      minX -= d;
      maxX += d;
    }
    // The one X range is copied into every scale, so all scales share the X mapping.
    for (int s = 0; s < scales; s++) {
      range[s][0] = minX;
      range[s][1] = maxX;
      // A scale with no data and no set limits gets 0..1.
      if (range[s][2] == Double.MAX_VALUE || range[s][3] == -Double.MAX_VALUE) {
        range[s][2] = 0;
        range[s][3] = 1;
      }
      if (range[s][2] >= range[s][3]) {
        double d = Math.max(Math.abs(range[s][2]) * 0.1, 1);
        range[s][2] -= d;
        range[s][3] += d;
      }
    }
    return range;
  }

  /** The scales used by drawn series, in order. */
  private List<Integer> getUsedScales() {
    // Scales are listed in the order their first drawn series appears. This fixes which axis sits
    // next to the plot.
    List<Integer> used = new ArrayList<Integer>();
    for (int i = 0; i < mDataset.getSeriesCount(); i++) {
      int s = mDataset.getSeriesAt(i).getRealScaleNumber();
      if (isDrawn(i) && !used.contains(s)) {
        used.add(s);
      }
    }
    // With nothing drawn, scale 0 is used so that one axis is still drawn.
    if (used.isEmpty()) {
      used.add(0);
    }
    return used;
  }

  @Override
  public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
    paint.setAntiAlias(mRenderer.isAntialiasing());
    int[] margins = mRenderer.getMargins();
    float labelSize = mRenderer.getLabelsTextSize();
    List<Integer> scales = getUsedScales();
    // Each used scale gets a column of 4.5 label sizes. With label size 20 that is 90 px per
    // column, so two scales take 180 px to the left of the plot.
    int axisWidth = (int) (labelSize * 4.5f);
    int titleHeight = mRenderer.getChartTitle().length() > 0 ? (int) (mRenderer.getChartTitleTextSize() * 1.6f) : 0;
    int legendHeight = mRenderer.isShowLegend() ? (int) (mRenderer.getLegendTextSize() * 2) : 0;
    int xLabelHeight = (int) (labelSize * 2 + mRenderer.getAxisTitleTextSize() * 1.5f);
    int left = x + margins[1] + axisWidth * scales.size();
    // One label size is kept above the plot for the unit text that drawYAxis writes over each
    // axis.
    int top = y + margins[0] + titleHeight + (int) labelSize;
    int right = x + width - margins[3];
    int bottom = y + height - margins[2] - legendHeight - xLabelHeight;
    // If the area is too small, the method returns before storing anything, so the previous
    // rectangle and ranges stay in use.
    if (right <= left || bottom <= top) {
      return;
    }
    mScreenR.set(left, top, right, bottom);
    // The renderer gets its own copy of the plot rectangle and the area of the Y axis columns.
    mRenderer.chartAreaRect = new Rect(mScreenR);
    mRenderer.chartYAxisAreaRect.set(x, top, left, bottom);
    // Ranges are recomputed on every draw, so data added since the last draw widens the fitted
    // axes.
    mCalcRange = computeRanges();

    paint.setStyle(Style.FILL);
    // The whole area is filled with the margin colour first, then the plot with the background
    // colour.
    paint.setColor(frame(mRenderer.getMarginsColor()));
    canvas.drawRect(x, y, x + width, y + height, paint);
    paint.setColor(frame(mRenderer.getBackgroundColor()));
    canvas.drawRect(mScreenR, paint);

    paint.setTextAlign(Align.CENTER);
    if (titleHeight > 0) {
      paint.setColor(frame(mRenderer.getXLabelsColor()));
      paint.setTextSize(mRenderer.getChartTitleTextSize());
      canvas.drawText(mRenderer.getChartTitle(), (left + right) / 2f, y + margins[0] + mRenderer.getChartTitleTextSize(),
          paint);
    }
    drawXAxis(canvas, paint, left, top, right, bottom);
    // The first axis sits at the plot's left edge and axis k sits k columns further left. Only the
    // first axis draws the grid, and series colours are used only when there are several axes.
    for (int k = 0; k < scales.size(); k++) {
      drawYAxis(canvas, paint, scales.get(k), left - axisWidth * k, left, right, top, bottom, k == 0,
          scales.size() > 1);
    }

    canvas.save();
    // Clipping keeps lines and points outside the range inside the plot. The selection is drawn
    // first so the series lie over its shading.
    canvas.clipRect(mScreenR);
    drawSelection(canvas, paint);
    for (int i = 0; i < mDataset.getSeriesCount(); i++) {
      if (isDrawn(i)) {
        drawSeries(canvas, paint, mDataset.getSeriesAt(i), (XYSeriesRenderer) mRenderer.getSeriesRendererAt(i), i);
      }
    }
    canvas.restore();

    // The axis lines are drawn after the series so that series do not cover them.
    if (mRenderer.isShowAxes()) {
      paint.setColor(frame(mRenderer.getAxesColor()));
      paint.setStrokeWidth(2);
      canvas.drawLine(left, bottom, right, bottom, paint);
      canvas.drawLine(left, top, left, bottom, paint);
      paint.setStrokeWidth(0);
    }
    if (legendHeight > 0) {
      drawLegend(canvas, paint, left, right, y + height - margins[2] - legendHeight / 4f);
    }
    // The analysis boxes and touch values are drawn outside the clip, over everything else.
    drawAnalyzeResults(canvas, paint);
    if (mTouchSelection != null && mRenderer.isShowTextPreview()) {
      drawTouchValues(canvas, paint);
    }
  }

  private void drawXAxis(Canvas canvas, Paint paint, int left, int top, int right, int bottom) {
    // Scale 0 is used for X because every scale shares the same X range.
    double[] r = mCalcRange[0];
    float labelSize = mRenderer.getLabelsTextSize();
    paint.setTextSize(labelSize);
    paint.setTextAlign(Align.CENTER);
    for (double label : MathHelper.getLabels(r[0], r[1], mRenderer.getXLabels())) {
      float px = (float) toScreenX(label, 0);
      // A vertical grid line is drawn at each X label, controlled by isShowGridY.
      if (mRenderer.isShowGridY()) {
        paint.setColor(frame(mRenderer.getGridColor()));
        canvas.drawLine(px, top, px, bottom, paint);
      }
      if (mRenderer.isShowLabels()) {
        paint.setColor(frame(mRenderer.getXLabelsColor()));
        canvas.drawLine(px, bottom, px, bottom + labelSize / 3, paint);
        canvas.drawText(getLabel(label), px, bottom + labelSize * 4 / 3, paint);
      }
    }
    paint.setColor(frame(mRenderer.getXLabelsColor()));
    paint.setTextSize(mRenderer.getAxisTitleTextSize());
    // The X axis title is placed below the label row.
    canvas.drawText(mRenderer.getXasixTitle(), (left + right) / 2f,
        bottom + labelSize * 4 / 3 + mRenderer.getAxisTitleTextSize() * 1.3f, paint);
  }

  /** A Y axis with its labels and unit; several axes take the colour of their first series. */
  private void drawYAxis(Canvas canvas, Paint paint, int scale, int axisX, int left, int right, int top,
      int bottom, boolean grid, boolean seriesColor) {
    double[] r = mCalcRange[scale];
    float labelSize = mRenderer.getLabelsTextSize();
    int color = frame(mRenderer.getYLabelsColor(scale));
    String unit = "";
    // The unit, and the colour when there are several axes, come from the first drawn series on
    // this scale.
    for (int i = 0; i < mDataset.getSeriesCount(); i++) {
      XYSeries series = mDataset.getSeriesAt(i);
      if (isDrawn(i) && series.getRealScaleNumber() == scale) {
        if (seriesColor) {
          color = mRenderer.getSeriesRendererAt(i).getColor();
        }
        unit = series.getYunitdispstring();
        break;
      }
    }
    paint.setTextSize(labelSize);
    paint.setTextAlign(Align.RIGHT);
    for (double label : MathHelper.getLabels(r[2], r[3], mRenderer.getYLabels())) {
      float py = (float) toScreenY(label, scale);
      // Only the first axis draws grid lines, so grids of several scales are not mixed.
      if (grid && mRenderer.isShowGridX()) {
        paint.setColor(frame(mRenderer.getGridColor()));
        canvas.drawLine(left, py, right, py, paint);
      }
      if (mRenderer.isShowLabels()) {
        paint.setColor(color);
        canvas.drawLine(axisX - labelSize / 3, py, axisX, py, paint);
        // Labels are right-aligned just left of a short tick.
        canvas.drawText(getLabel(label), axisX - labelSize / 2, py + labelSize / 3, paint);
      }
    }
    paint.setColor(color);
    canvas.drawLine(axisX, top, axisX, bottom, paint);
    // The unit is drawn above the axis top, with the right alignment still set, so it ends at the
    // axis line.
    canvas.drawText(unit, axisX - 2, top - labelSize / 2, paint);
  }

  /** A colour of the chart's frame, inverted (dark background, light axes, labels and grid) by the program setting. */
  private static int frame(int color) {
    // XOR flips the RGB bits and keeps alpha, e.g. 0xFF000000 (black) becomes 0xFFFFFFFF (white).
    // Series colours are not passed through here.
    return ProgramSetting.getInstance()._graphBackgroundColorInvert ? color ^ 0x00FFFFFF : color;
  }

  /** Draws one series: a line joining its points and/or the point shapes. */
  protected void drawSeries(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer renderer, int index) {
    int count = getPointCount(series);
    int scale = series.getRealScaleNumber();
    PointStyle style = renderer.getPointStyle();
    paint.setColor(renderer.getColor());
    paint.setStrokeWidth(renderer.getLineWidth());
    paint.setStyle(Style.STROKE);
    // A line needs at least two points.
    if (style.hasLine() && count > 1) {
      Path path = new Path();
      boolean started = false;
      for (int i = 0; i < count; i++) {
        double yv = series.getY(i);
        // A NaN or infinite Y ends the current segment, so the next valid point starts a new
        // subpath and gaps are not bridged.
        if (Double.isNaN(yv) || Double.isInfinite(yv)) {
          started = false;
          continue;
        }
        float px = (float) toScreenX(getXValue(series, i), scale);
        float py = (float) toScreenY(yv, scale);
        if (started) {
          path.lineTo(px, py);
        } else {
          path.moveTo(px, py);
          started = true;
        }
      }
      canvas.drawPath(path, paint);
    }
    if (style != PointStyle.LINE) {
      paint.setStyle(renderer.isFillPoints() ? Style.FILL : Style.STROKE);
      // The point size is at least 1.5 times the line width, so shapes stay visible on thick
      // lines.
      float size = Math.max(mRenderer.getPointSize(), renderer.getLineWidth() * 1.5f);
      for (int i = 0; i < count; i++) {
        float px = (float) toScreenX(getXValue(series, i), scale);
        float py = (float) toScreenY(series.getY(i), scale);
        drawPoint(canvas, paint, style.getShape(), px, py, size);
      }
    }
    // The paint is shared by everything draw paints, so the stroke width and style are reset for
    // the steps that follow.
    paint.setStrokeWidth(0);
    paint.setStyle(Style.FILL);
  }

  /**
   * size is the radius, or the half-width. LINE and the ONLY_POINT styles fall to default and draw
   * nothing, so callers pass getShape().
   */
  protected void drawPoint(Canvas canvas, Paint paint, PointStyle shape, float x, float y, float size) {
    Path path = new Path();
    switch (shape) {
    case CIRCLE:
      canvas.drawCircle(x, y, size, paint);
      return;
    case SQUARE:
      canvas.drawRect(x - size, y - size, x + size, y + size, paint);
      return;
    case DIAMOND:
      path.moveTo(x, y - size);
      path.lineTo(x + size, y);
      path.lineTo(x, y + size);
      path.lineTo(x - size, y);
      break;
    case TRIANGLE:
      path.moveTo(x, y - size);
      path.lineTo(x + size, y + size);
      path.lineTo(x - size, y + size);
      break;
    default:
      return;
    }
    path.close();
    canvas.drawPath(path, paint);
  }

  private void drawSelection(Canvas canvas, Paint paint) {
    if (Double.isNaN(mSelectionStart) || Double.isNaN(mSelectionEnd)) {
      return;
    }
    // Start and end may come in either order; min and max order them for the fill.
    float x1 = (float) toScreenX(mSelectionStart, 0);
    float x2 = (float) toScreenX(mSelectionEnd, 0);
    paint.setStyle(Style.FILL);
    // A translucent fill, blue for an analysis selection and red for a deletion, with opaque edge
    // lines.
    paint.setColor(mSelectionType == 0 ? 0x404BACC6 : 0x40FF0000);
    canvas.drawRect(Math.min(x1, x2), mScreenR.top, Math.max(x1, x2), mScreenR.bottom, paint);
    paint.setColor(mSelectionType == 0 ? 0xFF4BACC6 : Color.RED);
    canvas.drawLine(x1, mScreenR.top, x1, mScreenR.bottom, paint);
    canvas.drawLine(x2, mScreenR.top, x2, mScreenR.bottom, paint);
  }

  private void drawLegend(Canvas canvas, Paint paint, int left, int right, float baseline) {
    float size = mRenderer.getLegendTextSize();
    paint.setTextSize(size);
    paint.setTextAlign(Align.LEFT);
    float px = left;
    for (int i = 0; i < mDataset.getSeriesCount(); i++) {
      if (!isDrawn(i)) {
        continue;
      }
      XYSeries series = mDataset.getSeriesAt(i);
      SimpleSeriesRenderer renderer = mRenderer.getSeriesRendererAt(i);
      String text = series.getLegendTitle();
      if (series.getYunitdispstring().length() > 0) {
        text += "(" + series.getYunitdispstring() + ")";
      }
      // The legend shape is drawn about a third of the text size above the baseline.
      drawLegendShape(canvas, renderer, px, baseline - size / 3, i, paint);
      px += getLegendShapeWidth(i) + 4;
      paint.setColor(renderer.getColor());
      canvas.drawText(text, px, baseline, paint);
      px += paint.measureText(text) + size;
      // The item that crosses the right edge is still drawn; all later series are skipped.
      if (px > right) {
        break;
      }
    }
  }

  @Override
  public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex,
      Paint paint) {
    paint.setColor(renderer.getColor());
    paint.setStrokeWidth(((XYSeriesRenderer) renderer).getLineWidth());
    canvas.drawLine(x, y, x + getLegendShapeWidth(seriesIndex), y, paint);
    paint.setStrokeWidth(0);
  }

  @Override
  public int getLegendShapeWidth(int seriesIndex) {
    // The cast applies before the multiplication: a text size of 15.5 gives 15 * 2 = 30.
    return (int) mRenderer.getLegendTextSize() * 2;
  }

  /** The short results of the analyses, in boxes the user can drag. */
  private void drawAnalyzeResults(Canvas canvas, Paint paint) {
    // Cleared on every draw so that the hit areas match what is on screen.
    mAnalyzeBoxes.clear();
    mAnalyzeBoxSeries.clear();
    float size = mRenderer.getLegendTextSize();
    paint.setTextSize(size);
    paint.setTextAlign(Align.LEFT);
    float top = mScreenR.top + size / 2;
    for (int i = 0; i < mDataset.getSeriesCount(); i++) {
      XYSeries series = mDataset.getSeriesAt(i);
      if (!series.IsAnalyze || series.Analyze_smallresult == null || !isDrawn(i)) {
        continue;
      }
      String text = series.getLegendTitle() + ": " + series.Analyze_smallresult;
      float w = paint.measureText(text) + size;
      // Boxes are stacked two text sizes apart, then shifted by the drag offset stored on the
      // series.
      RectF box = new RectF(mScreenR.left + size, top, mScreenR.left + size + w, top + size * 1.6f);
      box.offset(series.Analyze_disp_offset_x, series.Analyze_disp_offset_y);
      paint.setStyle(Style.FILL);
      // A mostly opaque white fill with a border in the series colour.
      paint.setColor(0xE0FFFFFF);
      canvas.drawRect(box, paint);
      paint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
      paint.setStyle(Style.STROKE);
      canvas.drawRect(box, paint);
      paint.setStyle(Style.FILL);
      canvas.drawText(text, box.left + size / 2, box.bottom - size * 0.45f, paint);
      mAnalyzeBoxes.add(box);
      mAnalyzeBoxSeries.add(series);
      top += size * 2;
    }
  }

  private void drawTouchValues(Canvas canvas, Paint paint) {
    for (SeriesSelection sel : mTouchSelection) {
      // Entries are null for series that had no point at the touch.
      if (sel == null || !isDrawn(sel.getSeriesIndex())) {
        continue;
      }
      SimpleSeriesRenderer renderer = mRenderer.getSeriesRendererAt(sel.getSeriesIndex());
      float px = sel.getScreenX(), py = sel.getScreenY();
      paint.setColor(frame(mRenderer.getAxesColor()));
      canvas.drawLine(px, mScreenR.top, px, mScreenR.bottom, paint);
      float size = renderer.getTouchValuesTextSize();
      String text = "(" + getLabelX(sel.getXValue(), sel.getXdigit()) + ", " + getLabelY(sel.getValue(),
          sel.getYdigit()) + ")";
      paint.setTextSize(size);
      paint.setTextAlign(Align.LEFT);
      paint.setStyle(Style.STROKE);
      paint.setColor(renderer.getColor());
      canvas.drawCircle(px, py, size / 3, paint);
      paint.setStyle(Style.FILL);
      float w = paint.measureText(text);
      // The label flips to the left of the point when it would pass the plot's right edge.
      // Example: right 500, px 450, label 80 wide and size 20 gives tx = 450 - 80 - 10 = 360.
      float tx = px + w + size > mScreenR.right ? px - w - size / 2 : px + size / 2;
      paint.setColor(0xC0808080);
      canvas.drawRect(tx - 2, py - size * 1.4f, tx + w + 2, py - size * 0.3f, paint);
      paint.setColor(Color.WHITE);
      canvas.drawText(text, tx, py - size * 0.5f, paint);
    }
  }

  /** The selected X range (real values), NaN for none; type 0 is an analysis selection, 1 a deletion. */
  public void setSelectionRange(double start, double end, int type) {
    mSelectionStart = start;
    mSelectionEnd = end;
    mSelectionType = type;
  }

  public Rect getScreenR() {
    return mScreenR;
  }

  /** The range drawn last for a scale: minX, maxX, minY, maxY. */
  public double[] getCalcRange(int scale) {
    // Before the first draw, or for a scale not in the table, the ranges are computed on the fly.
    // A scale past the end gets the last scale's range.
    if (scale < mCalcRange.length) {
      return mCalcRange[scale];
    }
    double[][] ranges = computeRanges();
    return ranges[Math.min(scale, ranges.length - 1)];
  }

  public double toScreenX(double x, int scale) {
    double[] r = getCalcRange(scale);
    // Example: range 0..10 with left 100 and width 500 maps x = 4 to 100 + 4 * 500 / 10 = 300.
    return mScreenR.left + (x - r[0]) * mScreenR.width() / (r[1] - r[0]);
  }

  public double toScreenY(double y, int scale) {
    double[] r = getCalcRange(scale);
    // Y grows upward: range 0..100 with bottom 400 and height 300 maps y = 25 to 400 - 75 = 325.
    return mScreenR.bottom - (y - r[2]) * mScreenR.height() / (r[3] - r[2]);
  }

  /** The real X and Y of a screen point on a scale. */
  public double[] toRealPoint(float x, float y, int scale) {
    // This is the inverse of toScreenX and toScreenY for the same scale.
    double[] r = getCalcRange(scale);
    return new double[] {r[0] + (x - mScreenR.left) * (r[1] - r[0]) / mScreenR.width(),
        r[2] + (mScreenR.bottom - y) * (r[3] - r[2]) / mScreenR.height()};
  }

  @Override
  public int getSeriesIndexForScreenCoordinate(int seriesIndex, PointF p) {
    XYSeries series = mDataset.getSeriesAt(seriesIndex);
    double realX = toRealPoint(p.x, p.y, series.getRealScaleNumber())[0];
    int found = -1;
    // Only the X distance counts. On a tie the first index is kept, and a series with no points
    // gives -1.
    double min = Double.MAX_VALUE;
    for (int i = 0, n = getPointCount(series); i < n; i++) {
      double d = Math.abs(getXValue(series, i) - realX);
      if (d < min) {
        min = d;
        found = i;
      }
    }
    return found;
  }

  @Override
  public SeriesSelection[] getSeriesAndPointForScreenCoordinateMulti(Point p) {
    // Touches outside the plot give null rather than an array.
    if (!mScreenR.contains((int) p.getX(), (int) p.getY())) {
      return null;
    }
    int count = mDataset.getSeriesCount();
    // The array is indexed by series; series that are not drawn, or have no points, stay null.
    SeriesSelection[] selections = new SeriesSelection[count];
    for (int i = 0; i < count; i++) {
      XYSeries series = mDataset.getSeriesAt(i);
      int index = isDrawn(i) ? getSeriesIndexForScreenCoordinate(i, new PointF(p.getX(), p.getY())) : -1;
      if (index < 0) {
        continue;
      }
      int scale = series.getRealScaleNumber();
      double xv = getXValue(series, index), yv = series.getY(index);
      // In an XY chart the X digits come from the X source series.
      int xdigit = mIsXxYychart ? mDataset.getXAxis().getYdigit() : series.getXdigit();
      selections[i] = new SeriesSelection(i, index, xv, yv);
      selections[i].setSeriesSelection(i, index, xv, xdigit, yv, series.getYdigit(), (float) toScreenX(xv, scale),
          (float) toScreenY(yv, scale));
    }
    return selections;
  }

  @Override
  public void setTouchValueSelection(SeriesSelection[] selections) {
    mTouchSelection = selections;
  }

  @Override
  public int getAnalyzeSourceTitle(String[] titleA, int[] colorA, boolean[] onoffA) {
    // The arrays must hold at least one entry per series. Channels 0 to 3 get the prefix A to D,
    // and any other channel gets none.
    int n = mDataset.getSeriesCount();
    for (int i = 0; i < n; i++) {
      XYSeries series = mDataset.getSeriesAt(i);
      String terminal = "";
      switch (series.mSensorChannel) {
      case 0: terminal = "A: "; break;
      case 1: terminal = "B: "; break;
      case 2: terminal = "C: "; break;
      case 3: terminal = "D: "; break;
      }
      titleA[i] = terminal + series.getTitle();
      colorA[i] = series.getLineColor();
      onoffA[i] = isDrawn(i);
    }
    return n;
  }

  /** Dragging the analysis result boxes. */
  @Override
  public int chartTouchHandler(MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      // The search runs from the last box, which is drawn on top, so overlapping boxes pick the
      // top one.
      for (int i = mAnalyzeBoxes.size() - 1; i >= 0; i--) {
        if (mAnalyzeBoxes.get(i).contains(event.getX(), event.getY())) {
          XYSeries series = mAnalyzeBoxSeries.get(i);
          series.Analyze_disp_down_flg = true;
          mDownX = event.getX();
          mDownY = event.getY();
          mDownOffsetX = series.Analyze_disp_offset_x;
          mDownOffsetY = series.Analyze_disp_offset_y;
          return 1;
        }
      }
      return 0;
    case MotionEvent.ACTION_MOVE:
      for (XYSeries series : mAnalyzeBoxSeries) {
        if (series.Analyze_disp_down_flg) {
          // The offset is the offset at touch-down plus the total drag, so the box follows the
          // finger.
          series.Analyze_disp_offset_x = mDownOffsetX + event.getX() - mDownX;
          series.Analyze_disp_offset_y = mDownOffsetY + event.getY() - mDownY;
          return 1;
        }
      }
      return 0;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      // Release or cancel clears every drag flag and returns 1 only if a drag ended, so the view
      // redraws once.
      int moved = 0;
      for (XYSeries series : mAnalyzeBoxSeries) {
        if (series.Analyze_disp_down_flg) {
          series.Analyze_disp_down_flg = false;
          moved = 1;
        }
      }
      return moved;
    }
    return 0;
  }

  /** An axis label: whole numbers without decimals. */
  protected static String getLabel(double label) {
    // Whole numbers print without decimals: 3.0 gives "3", while 2.5 stays "2.5".
    if (label == Math.rint(label)) {
      return String.valueOf(Math.round(label));
    }
    return String.valueOf(label);
  }

  /** An X value with digit%10 decimals (10+n: time in seconds with n decimals). */
  public static String getLabelX(double label, int digit) {
    // Only the last digit sets the decimals, and the sign is ignored: 12 gives 2 decimals, so
    // 1.23456 prints "1.23".
    return String.format(Locale.US, "%." + (Math.abs(digit) % 10) + "f", label);
  }

  /** A Y value with digit decimals. */
  public static String getLabelY(double label, int digit) {
    // The decimals are clamped to 0..15, so a negative digit gives a whole number.
    return String.format(Locale.US, "%." + Math.min(Math.max(digit, 0), 15) + "f", label);
  }
}
