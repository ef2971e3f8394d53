/*
 * Builds the main activity with Robolectric and native graphics, puts a series into the project's
 * current experiment, and has the chart fragment create its chart. One test draws the chart into a
 * bitmap and checks the series colour and the X axis inside the plot rectangle. The other adds a
 * series that the project does not hold, saves the chart's view description into the project,
 * reloads it, and checks that only the project's own series comes back.
 */
package com.ixvivik.kd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.main.kdtesla.R;

import org.achartengine.GraphicalView;
import org.achartengine.chart.ChartDrawingTest;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartViewFragmentTest {

  @Test
  public void chartOfTheCurrentExperimentDrawsItsLine() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    TeslaProject project = activity.GetTeslaProject();
    project.newActivity();
    XYSeries series = ChartDrawingTest.series("Temperature", Color.RED, 0);
    // 51 points from (0, 20) to (50, 30): a straight rising line over the whole X range.
    for (int i = 0; i <= 50; i++) series.add(i, 20 + i * 0.2);
    project.getCurrentActivity().mSensorDatas.add(series);

    ChartViewFragment fragment = activity.getPageAdapter()._experimentFragment.mChartFragment;
    fragment.createChartView(false, true, MeasureSetting.ChartType.LINE_TIMEBASED, project, null, -1);
    ShadowLooper.idleMainLooper();

    LinearLayout area = fragment.getView().findViewById(R.id.chartviewfrag_layout_chart_area);
    assertEquals(2, area.getChildCount());   // the chart and its table
    GraphicalView chart = (GraphicalView) area.getChildAt(0);
    // The chart's table is a second child, hidden for this chart.
    assertEquals(View.GONE, area.getChildAt(1).getVisibility());
    // Measuring and laying out at exactly 800×500 makes the view match the bitmap it is drawn
    // into.
    chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
    chart.layout(0, 0, 800, 500);
    Bitmap bitmap = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
    chart.draw(new Canvas(bitmap));

    android.graphics.Rect plot = chart.getRenderOption().chartAreaRect;
    // More than 300 red pixels inside the plot rectangle show that the series line was drawn
    // there.
    assertTrue(ChartDrawingTest.count(bitmap, Color.RED, plot.left, plot.top, plot.right, plot.bottom) > 300);
    // The X axis is looked for in a three-pixel band around the plot's bottom edge; more than half
    // the plot width must be in the axis colour.
    assertTrue(ChartDrawingTest.count(bitmap, chart.getRenderOption().getAxesColor(), plot.left, plot.bottom - 1,
        plot.right, plot.bottom + 1) > plot.width() / 2);
  }

  @Test
  public void savedChartWithASeriesOutsideTheProjectLoadsItsOtherSeries() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    ShadowLooper.idleMainLooper();
    TeslaProject project = controller.get().GetTeslaProject();
    project.newActivity();
    XYSeries series = ChartDrawingTest.series("Temperature", Color.RED, 0);
    series.add(0, 20);
    series.add(1, 21);
    project.getCurrentActivity().mSensorDatas.add(series);
    ChartViewFragment fragment = controller.get().getPageAdapter()._experimentFragment.mChartFragment;
    fragment.createChartView(false, true, MeasureSetting.ChartType.LINE_TIMEBASED, project, null, -1);
    LinearLayout area = fragment.getView().findViewById(R.id.chartviewfrag_layout_chart_area);
    ((GraphicalView) area.getChildAt(0)).getChartDataset().addSeries(ChartDrawingTest.series("Other", Color.BLUE, 0));

    // Saving succeeds, and the extra series, the second one, is stored with a Y data entry of -1.
    assertTrue(fragment.GetChartViewinfomation(project));
    assertEquals(-1, project.mExpViews.get(0).chart_ydatas[1]);   // saved as "no sensor data"
    // Reloading rebuilds the chart from the saved description: the entry marked -1 is left out,
    // and the remaining series is the project's own object, not a copy.
    assertTrue(fragment.LoadChartviewFromProject(project));
    assertEquals(2, area.getChildCount());
    assertEquals(1, ((GraphicalView) area.getChildAt(0)).getChartDataset().getSeriesCount());
    assertSame(series, ((GraphicalView) area.getChildAt(0)).getChartDataset().getSeriesAt(0));
    // Ends the activity's lifecycle after the test.
    controller.pause().stop().destroy();
  }
}
