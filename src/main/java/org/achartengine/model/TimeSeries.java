package org.achartengine.model;

/**
 * A series whose X values are the measurement time in seconds.
 */
public class TimeSeries extends XYSeries {
  private static final long serialVersionUID = 8461281452372393652L;

  public TimeSeries(String title) {
    super(title);
  }
}
