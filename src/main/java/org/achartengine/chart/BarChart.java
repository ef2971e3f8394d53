/*
 * Draws each drawn series as filled bars running from a base line to each value, on the series'
 * own scale. The plot width is split into one slot per point plus one. In DEFAULT mode half a slot
 * is shared among the drawn series, each series taking its place by rank. In STACKED mode every
 * series gets the same half-slot bar, centred on its X value. XYChart supplies the ranges and the
 * screen mapping, and calls drawSeries once per drawn series inside the clipped plot area.
 */
package org.achartengine.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The bar chart: a bar from zero to each value, the bars of the series side by side.
 */
public class BarChart extends XYChart {
  private static final long serialVersionUID = 1464212479346012405L;

  public enum Type {
    DEFAULT, STACKED
  }

  private Type mType;

  public BarChart(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
    super(context, dataset, renderer);
    mType = type;
  }

  @Override
  protected void drawSeries(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer renderer, int index) {
    // No points, which includes an XY chart without an X source series, means no bars are drawn.
    int count = getPointCount(series);
    if (count == 0) {
      return;
    }
    int scale = series.getRealScaleNumber();
    // position is this series' rank among the drawn series and drawn is their total. With series 0
    // hidden and 1 and 2 drawn, index 2 gives position 1 and drawn 2.
    int drawn = 0, position = 0;
    for (int i = 0; i < mDataset.getSeriesCount(); i++) {
      if (isDrawn(i)) {
        if (i == index) {
          position = drawn;
        }
        drawn++;
      }
    }
    double[] r = getCalcRange(scale);
    // Example: a width of 600 and 5 points give a slot of 100. In DEFAULT mode with 2 drawn series
    // the bars are 25 wide, with offsets -25 and 0.
    float slot = (float) (getScreenR().width() / Math.max(count + 1, 2));
    float barWidth = mType == Type.STACKED ? slot / 2 : slot / 2 / Math.max(drawn, 1);
    float offset = mType == Type.STACKED ? -barWidth / 2 : -slot / 4 + barWidth * position;
    // The base is 0 clamped into the Y range. A range of 5..20 puts it at 5 (the bottom), and a
    // range of -10..-2 puts it at -2 (the top).
    float zero = (float) toScreenY(Math.max(r[2], Math.min(0, r[3])), scale);
    paint.setColor(renderer.getColor());
    paint.setStyle(Style.FILL);
    for (int i = 0; i < count; i++) {
      float px = (float) toScreenX(getXValue(series, i), scale) + offset;
      float py = (float) toScreenY(series.getY(i), scale);
      // Taking min and max makes values below the base draw downward from it.
      canvas.drawRect(px, Math.min(py, zero), px + barWidth, Math.max(py, zero), paint);
    }
  }
}
