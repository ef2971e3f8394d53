package org.achartengine.chart;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The XY chart: any series of the dataset (its X source) gives the X values of the others.
 */
public class XxYyChart extends XYChart {
  private static final long serialVersionUID = 6101846276472651034L;

  public XxYyChart(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
    super(context, dataset, renderer);
  }

  public void setXxYychart(boolean isXxYychart) {
    mIsXxYychart = isXxYychart;
  }
}
