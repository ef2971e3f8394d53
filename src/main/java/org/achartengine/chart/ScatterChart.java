/*
 * Draws every point of a series as its renderer's shape, with no joining line, on the series'
 * scale. The size is the chart's point size, which does not grow with the line width.
 */
package org.achartengine.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The points of the series without lines.
 */
public class ScatterChart extends XYChart {
  private static final long serialVersionUID = -6468466493213271463L;

  public ScatterChart(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
    super(context, dataset, renderer);
  }

  @Override
  protected void drawSeries(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer renderer, int index) {
    int scale = series.getRealScaleNumber();
    paint.setColor(renderer.getColor());
    PointStyle shape = renderer.getPointStyle().getShape();
    for (int i = 0, n = getPointCount(series); i < n; i++) {
      // getShape turns the ONLY_POINT styles into their shapes but leaves LINE as it is, and
      // drawPoint draws nothing for LINE, so LINE is drawn as a circle.
      drawPoint(canvas, paint, shape == PointStyle.LINE ? PointStyle.CIRCLE : shape,
          (float) toScreenX(getXValue(series, i), scale), (float) toScreenY(series.getY(i), scale),
          mRenderer.getPointSize());
    }
  }
}
