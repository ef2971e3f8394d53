/*
 * Drives the chart setting dialog from a GraphicalView that plots series B against series A. The
 * test builds a MainActivity and gives its project two runs: an earlier one holding T1 and a
 * current one holding A and B. It opens the dialog through the toolbar setting button, then
 * changes the legend, the point style, the Y axes and the X axis, checking that the dataset and
 * renderer change at once. After the dialog is dismissed, the last command the view sends must be
 * UPDATE_CHART.
 */
package org.achartengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.ixvivik.kd.MainActivity;
import com.ixvivik.kd.TeslaProject;
import com.main.kdtesla.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.achartengine.chart.ChartDrawingTest;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.XxYyChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChartSettingDialogTest {
  @Test
  public void settingsChangeTheChart() {
    // Robolectric's setup() takes the activity through create, start and resume, so its fragment
    // manager can show the dialog.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    TeslaProject project = activity.GetTeslaProject();
    // ExprimentActivity is an inner class, so each run is created through the project that owns
    // it.
    TeslaProject.ExprimentActivity ex1 = project.new ExprimentActivity();   // an earlier run
    project.mExpActivitys.add(ex1);
    ex1.mSensorDatas.add(ChartDrawingTest.series("T1", Color.GREEN, 0));
    TeslaProject.ExprimentActivity exp = project.new ExprimentActivity();
    project.mExpActivitys.add(exp);
    XYMultipleSeriesDataset data = new XYMultipleSeriesDataset();
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    XYSeries a = ChartDrawingTest.series("A", Color.RED, 0), b = ChartDrawingTest.series("B", Color.BLUE, 1);
    a.add(0, 1); a.add(1, 2); b.add(0, 3); b.add(1, 4);
    exp.mSensorDatas.add(a);
    exp.mSensorDatas.add(b);
    // A is added before B, so the dataset holds A then B; the final check depends on this order.
    ChartDrawingTest.addToChart(data, renderer, a);
    ChartDrawingTest.addToChart(data, renderer, b);   // XY chart: B against A
    XxYyChart chart = new XxYyChart(activity, data, renderer);
    chart.setXxYychart(true);
    // Every command the view sends reaches the listener and is appended here in order; later
    // checks read the last one.
    List<GraphicalView.ViewCommand> commands = new ArrayList<>();
    GraphicalView view = new GraphicalView(activity, chart, (v, c) -> commands.add(c));
    // The view shows its dialogs through this manager, which is how
    // findFragmentByTag("chart_setting") finds the dialog below.
    view.mMainFrgMgr = activity.getFragmentManager();
    view.layout(0, 0, 800, 500);

    // The width is set on the series before the dialog opens, so the check below shows that
    // opening the dialog leaves it alone.
    b.setLineWidth(6f);
    view.onClickHandler(TOOLBARBUTTON.TBB_SETTING, false);
    // Running the main looper commits the fragment transaction, so the dialog and its view exist
    // before they are looked up.
    ShadowLooper.idleMainLooper();
    ChartSettingDialog dialog = (ChartSettingDialog) activity.getFragmentManager().findFragmentByTag("chart_setting");
    assertNotNull(dialog);
    assertEquals(6f, b.getLineWidth(), 0);   // opening the dialog keeps the line width
    ((CheckBox) dialog.getView().findViewById(R.id.chart_setting_basic_show_legend)).setChecked(false);
    // The checkbox change reaches the renderer at once, with no OK button pressed.
    assertFalse(renderer.isShowLegend());
    dialog.getView().findViewById(R.id.radio_chartsetting_layout_pointstyle_r3).performClick();
    // The check reads the renderer at index 1, which belongs to B.
    assertEquals(PointStyle.CIRCLE, ((XYSeriesRenderer) renderer.getSeriesRendererAt(1)).getPointStyle());

    // add the earlier run's series as a Y axis, later remove it again by its row, the last one
    dialog.getView().findViewById(R.id.imgButton_add_yaxis).performClick();
    AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
    ((RadioGroup) pick.findViewById(R.id.scroll_radio_template_radiogroup)).getChildAt(0).performClick();   // T1
    pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The count is now three: A, B and the added T1.
    assertEquals(3, data.getSeriesCount());
    // X axis = B, a Y row until now: A's row takes its place, T1's stays the last
    dialog.getView().findViewById(R.id.imgButton_change_xaxis).performClick();
    pick = ShadowAlertDialog.getLatestAlertDialog();
    ((RadioGroup) pick.findViewById(R.id.scroll_radio_template_radiogroup)).getChildAt(2).performClick();   // B
    pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // B is now the X source; the row list below is read again after this change.
    assertEquals(b, data.getXAxis());
    ViewGroup rows = dialog.getView().findViewById(R.id.listView_chart_yaxis);
    rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.imgButton_remove).performClick();
    // Removing the last row takes T1 out, and A and B stay in their first order.
    assertEquals(Arrays.asList(a, b), Arrays.asList(data.toArray()));
    dialog.dismiss();
    // The looper must run so the command sent on dismissal reaches the listener before the check.
    ShadowLooper.idleMainLooper();
    assertEquals(GraphicalView.ViewCommand.UPDATE_CHART, commands.get(commands.size() - 1));
  }
}
