/*
 * Tests GraphicalView over a TimeChart, using Robolectric with native graphics so drawing produces
 * real pixels. Before each test, an 800x500 view is built around one red series. Helpers draw the
 * view into a bitmap, send touch events, and tap toolbar buttons at their computed screen
 * positions. The tests cover toolbar commands, capture, the delete tool, a linear fit of a dragged
 * selection, and reselecting the move tool. Drawing fills renderer.chartAreaRect, so every test
 * draws once before it turns data values into touch positions.
 */
package org.achartengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixvivik.kd.MeasureSetting;
import com.main.kdtesla.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.ChartDrawingTest;
import org.achartengine.chart.SMBLMathAnalyze.ANALYZE_TYPE;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicalViewTest {
  private Activity activity;
  private XYMultipleSeriesDataset data;
  private XYMultipleSeriesRenderer renderer;
  private XYSeries source;
  private GraphicalView view;
  /**
   * Commands arrive in the order the view sends them; the tests check only the latest one.
   */
  private final List<GraphicalView.ViewCommand> commands = new ArrayList<GraphicalView.ViewCommand>();

  @Before
  public void makeChartView() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    data = new XYMultipleSeriesDataset();
    renderer = new XYMultipleSeriesRenderer();
    source = ChartDrawingTest.series("Distance", Color.RED, 0);
    // This gives twenty points at x = 0, 0.5 … 9.5. The first ten lie on y = 2x + 1 (1 up to 10)
    // and the last ten are 0, so a fit over the first ten is exact.
    for (int i = 0; i < 20; i++) source.add(i * 0.5, i < 10 ? 2 * i * 0.5 + 1 : 0);   // y = 2x + 1 up to x = 4.5
    ChartDrawingTest.addToChart(data, renderer, source);
    // as ChartViewFragment.createChartView makes the chart view
    view = new GraphicalView(activity, new TimeChart(activity, data, renderer), (v, c) -> commands.add(c));
    view.mChartType = MeasureSetting.ChartType.LINE_TIMEBASED;
    view.mMainFrgMgr = activity.getFragmentManager();
    // Measuring and laying out first gives the view the 800x500 size that tapToolbar uses for its
    // positions.
    view.measure(800, 500);
    view.layout(0, 0, 800, 500);
  }

  /**
   * Each call draws onto a new blank bitmap, so the pixel counts see only that frame.
   */
  private Bitmap draw() {
    Bitmap bitmap = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  private void touch(int action, float x, float y) {
    // Down time and event time are the same and metaState is 0; the event is recycled once the
    // view has handled it.
    MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    view.onTouchEvent(e);
    e.recycle();
  }

  /** Taps the toolbar button at position index (two columns). */
  private void tapToolbar(int index) {
    AChartRes res = AChartRes.getInstance();
    // This finds the toolbar's left edge: two icon widths plus 10 px, then 30 px more, in from the
    // right edge at 800.
    float left = 800 - (res.mToolbarIconWidth * 2 + 10) - 30;
    // Buttons sit in two columns, 3 px apart. For example, index 5 is column 1 and row 2, and the
    // tap lands at the centre of that icon.
    float x = left + (index % 2) * (res.mToolbarIconWidth + 3) + res.mToolbarIconWidth / 2f;
    float y = res.mToolbarHorizontalMargin + (index / 2) * (res.mToolbarIconHeight + 3) + res.mToolbarIconHeight / 2f;
    touch(MotionEvent.ACTION_DOWN, x, y);
    touch(MotionEvent.ACTION_UP, x, y);
    // The looper runs so any dialog or command the tap posts has happened before the caller
    // checks.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void chartViewDrawsItsChartAndToolbar() {
    Bitmap bitmap = draw();
    assertTrue(ChartDrawingTest.count(bitmap, Color.RED, 0, 0, 600, 500) > 200);
    // This colour in the top-right toolbar area is read as the pressed POINT button.
    assertTrue(ChartDrawingTest.count(bitmap, 0xFF4BACC6, 600, 0, 800, 100) > 50);   // the POINT button is down

    tapToolbar(8);   // table
    assertEquals(GraphicalView.ViewCommand.SHOW_TABLE, commands.get(commands.size() - 1));
    // A second tap on the same button hides the table again.
    tapToolbar(8);
    assertEquals(GraphicalView.ViewCommand.HIDE_TABLE, commands.get(commands.size() - 1));

    renderer.setXAxisMax(100, 0);
    tapToolbar(3);   // zoom to fit
    // Zoom to fit clears the X maximum that was set just before it.
    assertFalse(renderer.isMaxXSet(0));
    assertEquals(GraphicalView.ViewCommand.UPDATE_CHART, commands.get(commands.size() - 1));

    tapToolbar(1);   // capture
    File[] pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
    assertEquals(1, pictures.length);
    // The capture is saved as a PNG in the app's pictures directory. Over 1000 bytes means real
    // image content.
    assertTrue(pictures[0].getName().endsWith(".png") && pictures[0].length() > 1000);

    tapToolbar(7);   // delete the chart
    assertEquals(GraphicalView.ViewCommand.DELETE_CHART, commands.get(commands.size() - 1));
  }

  @Test
  public void deleteToolErasesTheDataOfTheDraggedRange() {
    draw();
    android.graphics.Rect area = renderer.chartAreaRect;
    // x1 falls at 4.7 data units across a plot spanning 0..9.5. The drag starts one pixel left of
    // the plot area so x = 0 is inside it.
    tapToolbar(5);   // delete data, then drag over x = 0 .. 4.5
    float x1 = area.left + (float) (area.width() * 4.7 / 9.5);
    touch(MotionEvent.ACTION_DOWN, area.left - 1, area.centerY());
    touch(MotionEvent.ACTION_MOVE, x1, area.centerY());
    touch(MotionEvent.ACTION_UP, x1, area.centerY());
    // Deleting asks for confirmation; the positive button carries it out.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();

    assertEquals(10, source.getItemCount());
    // Points at x = 0 … 4.5 are gone, leaving the ten from 5 to 9.5.
    assertEquals(5.0, source.getMinX(), 0);
  }

  @Test
  public void analysisOfTheSelectedRangeAddsTheFittedSeries() {
    draw();
    android.graphics.Rect area = renderer.chartAreaRect;
    tapToolbar(4);   // selection, then drag over x = 0 .. 4.5
    // The selection starts one pixel inside the plot area, so x = 0 is left out and the points
    // from 0.5 to 4.5 are selected.
    float x0 = area.left + 1, x1 = area.left + (float) (area.width() * 4.6 / 9.5);
    touch(MotionEvent.ACTION_DOWN, x0, area.centerY());
    touch(MotionEvent.ACTION_MOVE, x1, area.centerY());
    touch(MotionEvent.ACTION_UP, x1, area.centerY());

    tapToolbar(6);   // analysis dialog, linear by default
    DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("analyze");
    assertNotNull(dialog);
    // OK runs the default linear fit; the looper then delivers the result dialog and the chart
    // update.
    dialog.getView().findViewById(R.id.btn_analyzesetup_ok).performClick();
    ShadowLooper.idleMainLooper();

    assertEquals(2, data.getSeriesCount());
    // The fit is added as a second series with its own renderer.
    assertEquals(2, renderer.getSeriesRendererCount());
    XYSeries fit = data.getSeriesAt(1);
    assertTrue(fit.IsAnalyze);
    // The fit is evaluated at all twenty x values of the source, not only the selected ones.
    assertEquals(20, fit.getItemCount());
    assertEquals(2 * 9.5 + 1, fit.getY(19), 1e-6);     // the line fitted on the selection, drawn over all the data
    assertEquals("y = 2.0000x + 1.0000", fit.Analyze_smallresult);
    // the result counts every selected point, x = 0.5 .. 4.5, the last one too
    assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Number of data: 9"));
    // The fit is placed on the same scale as its source.
    assertEquals(source.getRealScaleNumber(), fit.getRealScaleNumber());
    assertEquals(GraphicalView.ViewCommand.UPDATE_CHART, commands.get(commands.size() - 1));
    // Drawing again shows the fit's line colour inside the plot area.
    assertTrue(ChartDrawingTest.count(draw(), fit.getLineColor(), 0, 0, 600, 500) > 200);
  }

  @Test
  public void moveToolChosenAgainAfterAnotherToolPansTheChart() {
    draw();
    android.graphics.Rect area = renderer.chartAreaRect;
    tapToolbar(2);   // move
    tapToolbar(4);   // selection
    // After another tool has been chosen, a single tap on move makes it active again.
    tapToolbar(2);   // move again, one tap
    touch(MotionEvent.ACTION_DOWN, area.centerX(), area.centerY());
    touch(MotionEvent.ACTION_MOVE, area.centerX() - 100, area.centerY());
    touch(MotionEvent.ACTION_UP, area.centerX() - 100, area.centerY());

    // Dragging 100 px to the left fixes the X range and shifts its minimum above 0.
    assertTrue(renderer.isMaxXSet(0));   // the axes moved with the drag
    assertTrue(renderer.getXAxisMin(0) > 0);
  }
}
