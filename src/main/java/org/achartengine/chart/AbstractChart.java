package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.io.Serializable;

import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The base of the charts drawn by GraphicalView: the chart and the table of a chart view.
 */
public abstract class AbstractChart implements Serializable {

  public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

  public abstract void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y,
      int seriesIndex, Paint paint);

  public abstract int getLegendShapeWidth(int seriesIndex);

  /** Whether the chart holds no data yet (blank chart). */
  public boolean empty() {
    return false;
  }

  public XYMultipleSeriesRenderer getRenderer() {
    return null;
  }

  public XYMultipleSeriesDataset getChartDataset() {
    return null;
  }

  public SeriesSelection getSeriesAndPointForScreenCoordinate(Point screenPoint) {
    return null;
  }

  /** The index of the point of the series nearest (in X) to the screen point, -1 if none. */
  public int getSeriesIndexForScreenCoordinate(int seriesIndex, PointF screenPoint) {
    return -1;
  }

  /** The point nearest (in X) to the screen point, for every series; null outside the chart. */
  public SeriesSelection[] getSeriesAndPointForScreenCoordinateMulti(Point screenPoint) {
    return null;
  }

  /** Fills the titles, colours and visibility of the series an analysis can use; returns their count. */
  public int getAnalyzeSourceTitle(String[] titleA, int[] colorA, boolean[] onoffA) {
    return 0;
  }

  /** The points whose values are shown (touch point). */
  public void setTouchValueSelection(SeriesSelection[] selections) {
  }

  /** Touches handled by the chart itself; 1 when it moved something and must be redrawn. */
  public int chartTouchHandler(MotionEvent event) {
    return 0;
  }

  /** Draws the newest data on the next drawing (measurement running). */
  public void setUpdateAllways() {
  }

  protected void drawBackground(XYMultipleSeriesRenderer renderer, Canvas canvas, int x, int y, int width,
      int height, Paint paint, boolean newColor, int color) {
    if (renderer.isApplyBackgroundColor() || newColor) {
      paint.setColor(newColor ? color : renderer.getBackgroundColor());
      paint.setStyle(Style.FILL);
      canvas.drawRect(x, y, x + width, y + height, paint);
    }
  }

  /** The height of the legend (or of the labels when there is no legend). */
  protected int getLegendSize(XYMultipleSeriesRenderer renderer, int defaultHeight, float extraHeight) {
    if (renderer.isShowLegend()) {
      return Math.min(defaultHeight, (int) (renderer.getLegendTextSize() * 2));
    }
    if (renderer.isShowLabels()) {
      return (int) (renderer.getLabelsTextSize() * 4 / 3 + extraHeight);
    }
    return 0;
  }

  /** The height of a table row and the width of a Y axis column. */
  protected int getAxisLegendSize(XYMultipleSeriesRenderer renderer) {
    return (int) (renderer.getLegendTextSize() * 2);
  }

  /** Draws a text that may hold several lines. */
  protected void drawString(Canvas canvas, String text, float x, float y, Paint paint) {
    if (text == null) {
      return;
    }
    String[] lines = text.split("\n");
    float lineHeight = paint.getTextSize() * 1.2f;
    for (int i = 0; i < lines.length; i++) {
      canvas.drawText(lines[i], x, y + i * lineHeight, paint);
    }
  }
}
