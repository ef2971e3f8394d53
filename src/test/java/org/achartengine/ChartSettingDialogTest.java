package org.achartengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.widget.CheckBox;

import com.ixvivik.kd.MainActivity;
import com.ixvivik.kd.TeslaProject;
import com.main.kdtesla.R;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.ChartDrawingTest;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChartSettingDialogTest {
  @Test
  public void settingsChangeTheChart() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    TeslaProject project = activity.GetTeslaProject();
    TeslaProject.ExprimentActivity exp = project.new ExprimentActivity();
    project.mExpActivitys.add(exp);
    XYMultipleSeriesDataset data = new XYMultipleSeriesDataset();
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    XYSeries a = ChartDrawingTest.series("A", Color.RED, 0), b = ChartDrawingTest.series("B", Color.BLUE, 1);
    a.add(0, 1); a.add(1, 2); b.add(0, 3); b.add(1, 4);
    exp.mSensorDatas.add(a);
    exp.mSensorDatas.add(b);
    ChartDrawingTest.addToChart(data, renderer, a);
    List<GraphicalView.ViewCommand> commands = new ArrayList<>();
    GraphicalView view = new GraphicalView(activity, new TimeChart(activity, data, renderer), (v, c) -> commands.add(c));
    view.mMainFrgMgr = activity.getFragmentManager();
    view.layout(0, 0, 800, 500);

    view.onClickHandler(TOOLBARBUTTON.TBB_SETTING, false);
    ShadowLooper.idleMainLooper();
    ChartSettingDialog dialog = (ChartSettingDialog) activity.getFragmentManager().findFragmentByTag("chart_setting");
    assertNotNull(dialog);
    ((CheckBox) dialog.getView().findViewById(R.id.chart_setting_basic_show_legend)).setChecked(false);
    assertFalse(renderer.isShowLegend());
    dialog.getView().findViewById(R.id.radio_chartsetting_layout_pointstyle_r3).performClick();
    assertEquals(PointStyle.CIRCLE, ((XYSeriesRenderer) renderer.getSeriesRendererAt(0)).getPointStyle());
    dialog.dismiss();
    ShadowLooper.idleMainLooper();
    assertEquals(GraphicalView.ViewCommand.UPDATE_CHART, commands.get(commands.size() - 1));
  }
}
