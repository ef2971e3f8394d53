/*
 * Robolectric tests that start MainActivity fresh before each test, register a shadow
 * accelerometer and light sensor, and drive the built-in-sensor connection, the live-value panel,
 * measurement runs and the chart only through views. feed pushes values to the registered sensor
 * listeners; waitFor advances the main looper in 100 ms steps with short real sleeps until the
 * views or the recorded series show what is expected. Tests that need channels A and B call
 * connectInternal first, and series are read by index in the order the units are recognised, the
 * accelerometer's three before light. close stops and destroys the activity after every test.
 */
package com.ixvivik.kd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.main.kdtesla.AppLauncher;
import com.main.kdtesla.R;
import com.welsano.WELSANO;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The start and measuring on the phone's own sensors, driven through the app's views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class StartAndMeasureJobsTest
{
	private ActivityController<? extends android.app.Activity> controller;
	private MainActivity main;
	private View decor;
	private SensorManager sm;
	private Sensor accel, light;

	@Before
	public void start() throws Exception
	{
		// Cleared so that startShowsToolbarAndExperimentPage proves the start itself loads the
		// infos, not an earlier test.
		WELSANO.SMBLSensorInfos = null; // loaded by the start, kept by the JVM between tests
		controller = AppLauncher.startApp(MainActivity.class);
		main = (MainActivity) controller.get();
		decor = main.getWindow().getDecorView();
		sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		// Only the accelerometer and light sensor are added, so the gyroscope checkbox in
		// connectInternal must be disabled.
		accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sm).addSensor(accel);
		shadowOf(sm).addSensor(light);
	}

	@After
	public void close()
	{
		controller.pause().stop().destroy(); // its timers and the device's threads end
	}

	private void waitFor(String what, BooleanSupplier done) throws Exception
	{
		// Up to 100 rounds of a 30 ms real sleep and 100 ms of looper time, then one final check
		// that fails with what.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(what, done.getAsBoolean());
	}

	private void feed(Sensor sensor, float... values)
	{
		// Every event carries timestamp 1.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
	}

	private String text(int id)
	{
		return ((TextView) decor.findViewById(id)).getText().toString();
	}

	/** Value shown in the large live-value panel for a unit row (view_channel_X_unitN). */
	private String unitValue(int unitViewId)
	{
		return ((TextView) decor.findViewById(unitViewId).findViewById(R.id.unit_text_view)).getText().toString();
	}

	/** "Built-in sensors" in the live-value panel, tick accelerometer and light, OK. */
	private void connectInternal() throws Exception
	{
		((ViewGroup) decor.findViewById(R.id.layout_snapshot_device)).getChildAt(0).performClick();
		// The built-in sensors dialog is the latest AlertDialog.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((CheckBox) dlg.findViewById(R.id.checkBox_gyroscope)).getText() + " is not on this phone", !dlg.findViewById(R.id.checkBox_gyroscope).isEnabled());
		dlg.findViewById(R.id.checkBox_accel).performClick();
		dlg.findViewById(R.id.checkBox_light).performClick();
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Both channel titles must be filled, which means both ticked sensors were recognised.
		waitFor("sensors recognised", () -> text(R.id.textView_A_title).length() > 0 && text(R.id.textView_B_title).length() > 0);
	}

	/** Series of the light sensor (after the accelerometer's three units) in the current experiment. */
	private XYSeries lightSeries()
	{
		// Index 3 holds light only because the accelerometer's X, Y and Z take 0 to 2.
		return main.mMainProject.getCurrentActivity().mSensorDatas.get(3);
	}

	@Test
	public void startShowsToolbarAndExperimentPage()
	{
		// 0 is PERMISSION_GRANTED.
		assertEquals(0, main.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)); // asked by the intro, allowed
		// The start must have written the sensor info file into the settings directory.
		assertTrue(new File(AppGlobalVar.DIR_SETTING, DistOption.SensorInfoFileName).exists());
		assertNotNull(WELSANO.SMBLSensorInfos);
		assertEquals(View.VISIBLE, decor.findViewById(R.id.btn_measure_run).getVisibility());
		assertEquals(View.VISIBLE, decor.findViewById(R.id.btn_connect_interface).getVisibility());
		assertEquals(View.VISIBLE, decor.findViewById(R.id.btn_measure_setting).getVisibility());
		assertNotNull(main._mainPageAdapter._experimentFragment.mChartFragment.getView());
		assertEquals(main.getString(R.string.message_connect_interface), text(R.id.textView_snapshot_large_msg));
	}

	@Test
	public void internalSensorsAreRecognisedAndShown() throws Exception
	{
		connectInternal();
		// Accelerometer and light count as two sensors, giving channels A and B, and C stays
		// hidden.
		assertEquals(2, main.mSDK.SMTGetConnectSensorCount());
		assertTrue(text(R.id.textView_A_title), text(R.id.textView_A_title).length() > 0);
		assertEquals(View.VISIBLE, decor.findViewById(R.id.layout_channel_A).getVisibility());
		assertEquals(View.VISIBLE, decor.findViewById(R.id.layout_channel_B).getVisibility());
		assertEquals(View.GONE, decor.findViewById(R.id.layout_channel_C).getVisibility());
		assertEquals(main.getString(R.string.message_change_doubleclick), text(R.id.textView_snapshot_large_msg));
	}

	@Test
	public void liveValuesFollowTheSensors() throws Exception
	{
		connectInternal();
		feed(accel, 1.5f, -2.25f, 9.75f);
		feed(light, 321.5f);
		waitFor("light value shown", () -> unitValue(R.id.view_channel_B_unit1).contains("321"));
		// Z is the accelerometer's third unit, shown as the value with unit and axis.
		assertEquals("9.75m/s²(Z)", unitValue(R.id.view_channel_A_unit3));
		android.graphics.Rect hint = new android.graphics.Rect(), value = new android.graphics.Rect();
		decor.findViewById(R.id.textView_snapshot_large_msg).getGlobalVisibleRect(hint);
		decor.findViewById(R.id.view_channel_A_unit2).getGlobalVisibleRect(value);
		// The large hint message must not overlap the accelerometer's Y value.
		assertTrue(hint + " covers " + value, !android.graphics.Rect.intersects(hint, value));
		feed(light, 45f);
		// A second value proves the panel follows changes and did not show the first one once.
		waitFor("light value changes", () -> unitValue(R.id.view_channel_B_unit1).contains("45"));
	}

	@Test
	public void measurementSettingsTakeEffect() throws Exception
	{
		connectInternal();
		// 10 Hz for 1 s with time-based measuring and an XY line chart.
		AppLauncher.setMeasurement(main, "10", "1", R.id.radiobtn_measuredlg_time, R.id.rb_chart_type_line_xy);
		assertEquals("\n10 Hz, 1 second", text(R.id.measure_run_text));
		feed(light, 321.5f);
		decor.findViewById(R.id.btn_measure_run).performClick();
		// The run must end by itself: data were recorded and the timer container has been hidden
		// again.
		waitFor("stops by itself after 1 s", () -> lightSeries().getItemCount() > 0
				&& decor.findViewById(R.id.measure_time_container).getVisibility() == View.GONE);
		XYSeries light = lightSeries();
		int n = light.getItemCount();
		assertTrue("last x " + light.getX(n - 1), light.getX(n - 1) > 1 && light.getX(n - 1) < 2); // polled every 200 ms
		// Points are 0.1 s apart from x = 0, so with n = 12 the last x is 1.1, inside the range
		// the line above checks.
		assertEquals(0.1 * (n - 1), light.getX(n - 1), 1e-9);
		assertEquals(MeasureSetting.ChartType.LINE_XY, main._mainPageAdapter._experimentFragment.getCurrentChartType());
	}

	@Test
	public void runAndStopRecordsTheSensorValues() throws Exception
	{
		connectInternal();
		feed(accel, 1.5f, -2.25f, 9.75f);
		feed(light, 321.5f);
		View run = decor.findViewById(R.id.btn_measure_run);
		run.performClick();
		// The timer container is visible while the run lasts.
		assertEquals(View.VISIBLE, decor.findViewById(R.id.measure_time_container).getVisibility());
		waitFor("data arrive", () -> lightSeries().getItemCount() >= 5);
		run.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, decor.findViewById(R.id.measure_time_container).getVisibility());
		int n = lightSeries().getItemCount();
		XYSeries z = main.mMainProject.getCurrentActivity().mSensorDatas.get(2);
		// Both last values must be the ones fed before Run.
		assertEquals(9.75, z.getY(z.getItemCount() - 1), 1e-9); // read a moment before the light values
		assertEquals(321.5, lightSeries().getY(n - 1), 1e-9);
		// A real pause plus 1 s of looper time gives the stopped run a chance to add points; the
		// count must not grow.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("no data after stop", n, lightSeries().getItemCount());
	}

	@Test
	public void touchEventRecordsAPointPerTouch() throws Exception
	{
		connectInternal();
		// Event mode counting touches, with no rate or duration.
		AppLauncher.setMeasurement(main, null, null, R.id.radiobtn_measuredlg_event, R.id.radiobtn_event_options_count);
		decor.findViewById(R.id.btn_measure_run).performClick();
		View event = decor.findViewById(R.id.btn_measure_event);
		assertEquals(View.VISIBLE, event.getVisibility());
		for (float lx : new float[] { 100, 200, 300 }) {
			feed(light, lx);
			// Waits until the live panel shows lx, so the tap records this value and not the
			// previous one.
			waitFor("live value " + lx, () -> unitValue(R.id.view_channel_B_unit1).contains(Integer.toString((int) lx)));
			event.performClick();
		}
		XYSeries light = lightSeries();
		assertEquals(3, light.getItemCount());
		for (int i = 0; i < 3; i++) {
			// Touches are numbered 1, 2, 3 on x, and each y is the light value fed before that
			// touch.
			assertEquals(i + 1, light.getX(i), 1e-9);
			assertEquals(100 * (i + 1), light.getY(i), 1e-9);
		}
	}

	@Test
	public void chartOfTheMeasurementShowsItsData() throws Exception
	{
		connectInternal();
		feed(light, 321.5f);
		View run = decor.findViewById(R.id.btn_measure_run);
		run.performClick();
		waitFor("data arrive", () -> lightSeries().getItemCount() >= 5);
		run.performClick();
		ShadowLooper.idleMainLooper();
		ViewGroup area = decor.findViewById(R.id.chartviewfrag_layout_chart_area);
		GraphicalView chart = (GraphicalView) area.getChildAt(0);
		// The chart is the first child of the chart area and must be laid out with a height.
		assertTrue(chart.isShown() && chart.getHeight() > 0);
		assertTrue(chart.getChartDataset().contains(lightSeries()));
	}

	@Test
	public void runNeedsASensorAndTheRateIsCappedByTheSensors() throws Exception
	{
		decor.findViewById(R.id.btn_measure_run).performClick();
		// With nothing connected, Run only shows this toast and no experiment is created.
		assertEquals(main.getString(R.string.message_check_interface_or_sensor_connection), ShadowToast.getTextOfLatestToast());
		assertEquals(0, main.mMainProject.GetActivityCount());

		connectInternal();
		// Asks for 500 Hz; the connected sensors allow at most 100 Hz, so a toast reports the cap
		// and the run text shows 100 Hz.
		AppLauncher.setMeasurement(main, "500", "1");
		assertEquals(String.format(main.getString(R.string.measuresetting_sampling_max_hz_msg), 100), ShadowToast.getTextOfLatestToast());
		assertEquals("\n100 Hz, 1 second", text(R.id.measure_run_text));

		// the settings dialog, made again by the system (a configuration change that the app leaves to it), keeps the cap
		main.findViewById(R.id.btn_measure_setting).performClick();
		// The settings dialog is made again together with the activity.
		AppLauncher.nightMode(controller);
		// Cleared so the check below sees only a toast shown by the recreated dialog.
		ShadowToast.reset();
		View dlg = controller.get().getFragmentManager().findFragmentByTag("dialog").getView();
		((TextView) dlg.findViewById(R.id.editText_sampling_rate)).setText("200");
		// Typing 200 into the recreated dialog must still bring up the 100 Hz cap.
		assertEquals(String.format(main.getString(R.string.measuresetting_sampling_max_hz_msg), 100), ShadowToast.getTextOfLatestToast());
	}
}
