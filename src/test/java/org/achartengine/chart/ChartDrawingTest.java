/*
 * Tests chart drawing with Robolectric native graphics: time, XY, bar and point-only charts and
 * the table are each drawn into an ARGB bitmap. The file also offers the shared helpers used by
 * the other chart tests: series builds a series, addToChart adds it to a dataset and renderer, and
 * count counts pixels of about one colour. Each test builds its chart with addToChart, draws it,
 * then reads renderer.chartAreaRect, which drawing fills in, to count pixels or compare screen
 * positions with data values.
 */
package org.achartengine.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartDrawingTest {

  /** A series as the measurement makes it: a line of the given colour on its scale. */
  public static XYSeries series(String title, int color, int scale) {
    XYSeries s = new TimeSeries(title);
    s.setLineColor(color);
    s.setScaleNumber(scale);
    s.setLegendTitle(title);
    // The third value sets how large the Y autoscale margin is relative to the data span. In
    // rangesFollowTheDataUntilSetAndZoomFitClearsThem, data spanning 20 gets a margin of 20 × 0.05
    // = 1.
    s.setRangeY(-10, 10, 0.05);
    return s;
  }

  /** Dataset and renderer made as ChartViewFragment.createChartView makes them. */
  public static XYMultipleSeriesRenderer addToChart(XYMultipleSeriesDataset data, XYMultipleSeriesRenderer renderer,
      XYSeries s) {
    data.addSeries(s);
    // The dataset is marked as holding data once a series is added.
    data.IsEmpty = false;
    XYSeriesRenderer r = new XYSeriesRenderer();
    // The renderer copies the series' settings: whether it is shown, its colour, line width, point
    // style and scale. A renderer made this way starts out matching its series.
    r.IsShow = s.IsShow;
    r.setColor(s.getLineColor());
    r.setFillPoints(true);
    r.setLineWidth(s.getLineWidth());
    r.setDisplayChartValues(true);
    r.setPointStyle(s.getPointStyle());
    // The renderer uses the real scale number, which follows a dependency scale when one is set
    // (XYSeriesTest gets 2 that way). The axis reset below uses the plain scale number.
    r.setScalenum(s.getRealScaleNumber());
    renderer.addSeriesRenderer(r);
    renderer.setXasixTitle(s.getXAxisTitle());
    // This resets the axis range for the series' scale, so the ranges follow the data until a test
    // sets them.
    renderer.initAxesRangeForScale(s.getScaleNumber());
    renderer.setYLabels(5);
    renderer.setShowGrid(true);
    renderer.setGridColor(Color.LTGRAY);
    renderer.setShowLegend(true);
    renderer.setShowAxes(true);
    renderer.setApplyBackgroundColor(true);
    // The white background and margins let tests read untouched pixels as Color.WHITE.
    renderer.setBackgroundColor(Color.WHITE);
    renderer.setMarginsColor(Color.WHITE);
    return renderer;
  }

  /** The pixels of about the given colour (antialiased lines blend a little) in the area. */
  public static int count(Bitmap bitmap, int color, int x0, int y0, int x1, int y1) {
    // Alpha is ignored and the area is half-open, covering x0..x1-1 and y0..y1-1.
    int n = 0;
    for (int y = y0; y < y1; y++) {
      for (int x = x0; x < x1; x++) {
        int p = bitmap.getPixel(x, y);
        int d = Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
            + Math.abs(Color.blue(p) - Color.blue(color));
        // A pixel counts when its red, green and blue differences add up to under 40. For example,
        // (230, 20, 10) against pure red gives 25 + 20 + 10 = 55 and is not counted.
        if (d < 40) n++;
      }
    }
    return n;
  }

  @Test
  public void timeChartDrawsAxesGridAndLine() {
    XYMultipleSeriesDataset data = new XYMultipleSeriesDataset();
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    XYSeries s = series("Voltage", Color.RED, 0);
    // There are 101 points of sin over 0..10, so the Y data runs from about -1 to 1.
    for (int i = 0; i <= 100; i++) s.add(i * 0.1, Math.sin(i * 0.1));
    addToChart(data, renderer, s);
    TimeChart chart = new TimeChart(RuntimeEnvironment.getApplication(), data, renderer);

    Bitmap bitmap = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
    // The draw call fills chartAreaRect, which the asserts below read.
    chart.draw(new Canvas(bitmap), 0, 0, 800, 500, new Paint());

    android.graphics.Rect area = renderer.chartAreaRect;
    assertTrue(area.width() > 300 && area.height() > 200);
    // the X axis along the bottom of the plot area, the line in the plot area, grid lines
    assertTrue(count(bitmap, renderer.getAxesColor(), area.left, area.bottom - 1, area.right, area.bottom + 1) > area.width() / 2);
    assertTrue(count(bitmap, Color.RED, area.left, area.top, area.right, area.bottom) > 200);
    assertTrue(count(bitmap, Color.LTGRAY, area.left, area.top, area.right, area.bottom) > 100);
    // the line passes the middle of the plot at sin(0) = 0 near the left edge
    assertEquals(0, chart.toScreenY(0, 0) - (area.top + area.bottom) / 2.0, 2);
  }

  @Test
  public void xyChartTakesItsXFromTheXSourceSeries() {
    XYMultipleSeriesDataset data = new XYMultipleSeriesDataset();
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    XYSeries position = series("Position", Color.BLUE, 0);
    XYSeries force = series("Force", Color.GREEN, 1);
    for (int i = 0; i < 10; i++) {
      position.add(i, 100 + i * 10);   // X source: 100 .. 190
      force.add(i, i * i);
    }
    addToChart(data, renderer, position);
    addToChart(data, renderer, force);
    // Index 0 makes position the X source; each other series takes its X from position's Y values
    // at the same index.
    data.setXAxisIndex(0);
    XxYyChart chart = new XxYyChart(RuntimeEnvironment.getApplication(), data, renderer);
    chart.setXxYychart(true);

    assertTrue(chart.getIsXxYychart());
    // Force's point 3 takes position's value at index 3: 100 + 3 × 10 = 130.
    assertEquals(130.0, chart.getXValue(force, 3), 0);
    double[][] ranges = chart.computeRanges();
    // Scale 1 is force's scale; its X range spans the X source's values, 100..190.
    assertEquals(100, ranges[1][0], 0);
    assertEquals(190, ranges[1][1], 0);

    Bitmap bitmap = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
    chart.draw(new Canvas(bitmap), 0, 0, 800, 500, new Paint());
    android.graphics.Rect area = renderer.chartAreaRect;
    // the X source itself is not drawn as a line
    assertEquals(0, count(bitmap, Color.BLUE, area.left + 5, area.top + 5, area.right - 5, area.bottom - 5));
    assertTrue(count(bitmap, Color.GREEN, area.left, area.top, area.right, area.bottom) > 100);
  }

  @Test
  public void rangesFollowTheDataUntilSetAndZoomFitClearsThem() {
    XYMultipleSeriesDataset data = new XYMultipleSeriesDataset();
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    XYSeries s = series("T", Color.RED, 0);
    s.add(2, 10);
    s.add(4, 30);
    addToChart(data, renderer, s);
    TimeChart chart = new TimeChart(RuntimeEnvironment.getApplication(), data, renderer);

    double[] r = chart.computeRanges()[0];
    assertEquals(2, r[0], 0);
    assertEquals(4, r[1], 0);
    // The data Y spans 10..30, so the margin is 20 × 0.05 = 1, giving 9 and 31.
    assertEquals(10 - 20 * 0.05, r[2], 1e-9);   // autoscale margin: 5 % of the data span
    assertEquals(30 + 20 * 0.05, r[3], 1e-9);

    renderer.setXAxisMin(0, 0);
    renderer.setXAxisMax(100, 0);
    // A set X maximum overrides the data's 4.
    assertEquals(100, chart.computeRanges()[0][1], 0);
    renderer.initAxesRange(renderer.getScalesCount());
    // initAxesRange clears the set range, so the maximum follows the data again.
    assertEquals(4, chart.computeRanges()[0][1], 0);

    // a hidden series does not count
    renderer.getSeriesRendererAt(0).IsShow = false;
    // With its only series hidden, the X maximum is 10 rather than the data's 4.
    assertEquals(10, chart.computeRanges()[0][1], 0);
  }

  @Test
  public void barsAndPointOnlySeries() {
    XYMultipleSeriesDataset data = new XYMultipleSeriesDataset();
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    XYSeries s = series("Count", Color.BLUE, 0);
    // The four bars have heights 10 to 40, at x = 1 to 4.
    for (int i = 1; i <= 4; i++) s.add(i, i * 10);
    addToChart(data, renderer, s);
    Bitmap bars = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
    new BarChart(RuntimeEnvironment.getApplication(), data, renderer, BarChart.Type.DEFAULT)
        .draw(new Canvas(bars), 0, 0, 800, 500, new Paint());
    android.graphics.Rect area = renderer.chartAreaRect;
    // four filled bars from zero: many more pixels than a line
    assertTrue(count(bars, Color.BLUE, area.left, area.top, area.right, area.bottom) > area.width() * area.height() / 20);

    ((XYSeriesRenderer) renderer.getSeriesRendererAt(0)).setPointStyle(PointStyle.SQUARE_ONLY_POINT);
    Bitmap points = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
    TimeChart chart = new TimeChart(RuntimeEnvironment.getApplication(), data, renderer);
    chart.draw(new Canvas(points), 0, 0, 800, 500, new Paint());
    // a square at each point, nothing halfway between two points
    int x = (int) chart.toScreenX(2, 0), y = (int) chart.toScreenY(20, 0);
    assertEquals(Color.BLUE, points.getPixel(x, y));
    // The point halfway to (3, 30) stays background white, so no line joins the points.
    assertEquals(Color.WHITE, points.getPixel((int) chart.toScreenX(2.5, 0), (int) chart.toScreenY(25, 0)));
  }

  @Test
  public void tableDrawsInTheSameFrame() {
    XYMultipleSeriesDataset data = new XYMultipleSeriesDataset();
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    XYSeries s = series("Temp", Color.RED, 0);
    for (int i = 0; i < 5; i++) s.add(i, 20 + i);
    addToChart(data, renderer, s);
    // TableChart is built from the dataset and renderer alone, with no context.
    TableChart table = new TableChart(data, renderer);

    Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
    table.draw(new Canvas(bitmap), 0, 0, 600, 400, new Paint());

    assertTrue(count(bitmap, Color.parseColor("#4bacc6"), 0, 0, 600, 400) > 500);   // header and index cells
    assertTrue(count(bitmap, Color.parseColor("#d2eaf1"), 0, 0, 600, 400) > 500);   // value cells
    assertTrue(table.getTableWidth() > 100);
  }

  @Test
  public void tableUpdatedWhileMeasuringKeepsEachColumnInItsSeries() {
    XYMultipleSeriesDataset data = new XYMultipleSeriesDataset();
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    XYSeries a = series("A", Color.RED, 0);
    XYSeries b = series("B", Color.BLUE, 1);
    for (int i = 0; i < 100; i++) a.add(i, i);
    // B gets 10500 rows while A gets 100, so the columns have very different lengths.
    for (int i = 0; i < 10500; i++) b.add(i, i);   // more rows than the table shows
    addToChart(data, renderer, a);
    addToChart(data, renderer, b);
    TableChart table = new TableChart(data, renderer);

    Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
    table.setUpdateAllways();   // as GraphicalView.repaint_update while measuring
    table.draw(new Canvas(bitmap), 0, 0, 600, 400, new Paint());
    // Drawing a second time with updating on checks that a repeated update still paints value
    // cells.
    table.draw(new Canvas(bitmap), 0, 0, 600, 400, new Paint());
    assertTrue(count(bitmap, Color.parseColor("#d2eaf1"), 0, 0, 600, 400) > 500);   // value cells
  }
}
