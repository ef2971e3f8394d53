package org.achartengine.chart;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The line chart over time: the X value of each point is its time in seconds.
 */
public class TimeChart extends XYChart {
  private static final long serialVersionUID = -3398364127613398411L;

  public TimeChart(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
    super(context, dataset, renderer);
  }
}
