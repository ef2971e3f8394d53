/*
 * Drives the zero-set and gauge dialogs of the live-value panel with readings from a simulated
 * accelerometer and light sensor, under Robolectric. Setup registers both shadow sensors with the
 * system SensorManager, starts the app until MainActivity runs, and ticks both sensors in the
 * internal-sensor dialog. After that, readings reach the app only through feed. Each check then
 * waits on the main looper until the app's timers have updated the view. close() tears the
 * activity down after each test.
 */
package com.ixvivik.kd.dialog;

import static com.main.kdtesla.AppLauncher.click;
import static com.main.kdtesla.AppLauncher.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gaugeview.GaugeView;
import com.main.kdtesla.AppLauncher;
import com.main.kdtesla.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** Zero-set and gauge from the buttons of the large live-value panel, on the phone's own sensors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class SensorDialogsJobsTest
{
	/**
	 * Kept as a controller so close() can run the lifecycle down and nightMode can recreate the
	 * activity; app.get() afterwards returns the new activity.
	 */
	private ActivityController<? extends Activity> app;
	private Activity main;
	/**
	 * Shared by setup, which registers the sensors, and feed, which pushes readings through the
	 * same shadow.
	 */
	private SensorManager sm;
	private Sensor accel, light;

	@Before
	public void connectBuiltInSensors() throws Exception
	{
		Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
		sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sm).addSensor(accel);
		shadowOf(sm).addSensor(light);
		app = AppLauncher.startApp(com.ixvivik.kd.MainActivity.class);
		main = app.get();

		// click asserts that the menu entry is shown before it taps it.
		click(byText(main.getWindow().getDecorView(), main.getString(R.string.main_menu_internal_sensor)));
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) choice.findViewById(R.id.checkBox_accel)).setChecked(true);
		((CheckBox) choice.findViewById(R.id.checkBox_light)).setChecked(true);
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// run gives up silently after 5000 ms, so a sensor that is never detected fails at the
		// first click in a test, not here.
		run(5000, () -> main.findViewById(R.id.snapshot_btn_zeroset_a).isShown()); // detected
	}

	@After
	public void close()
	{
		app.pause().stop().destroy(); // its timers stop, the SDK closes
	}

	private void feed(Sensor sensor, float... values)
	{
		// The timestamp is fixed at 1 because the tests check only the values.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
	}



	/**
	 * Takes the first view whose text matches; with no match, get(0) throws
	 * IndexOutOfBoundsException.
	 */
	private static View byText(View root, String text)
	{
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	@Test
	public void zeroSetShiftsTheShownValuesByTheOffset() throws Exception
	{
		feed(accel, 1.5f, -2.25f, 9.75f);
		click(main.findViewById(R.id.snapshot_btn_zeroset_a));
		// The dialog is looked up by its tag in the framework fragment manager, not the support
		// one.
		SensorZerosetDialog dlg = (SensorZerosetDialog) main.getFragmentManager().findFragmentByTag("dialog");
		TextView shown = (TextView) dlg.getView().findViewById(R.id.textview_zeroset_sensorvalues);
		assertShows("1.50m/s²(X)\n-2.25m/s²(Y)\n9.75m/s²(Z)\n", shown);

		click(dlg.getView().findViewById(R.id.btn_zeroset_zero));
		// The offset saved from the last reading is subtracted from this one: (2−1.5, −2.25+2.25,
		// 10.25−9.75) = (0.50, 0.00, 0.50).
		feed(accel, 2f, -2.25f, 10.25f);
		assertShows("0.50m/s²(X)\n0.00m/s²(Y)\n0.50m/s²(Z)\n", shown);

		// After reset the same raw reading is shown without an offset.
		click(dlg.getView().findViewById(R.id.btn_zeroset_reset));
		assertShows("2.00m/s²(X)\n-2.25m/s²(Y)\n10.25m/s²(Z)\n", shown);
		click(dlg.getView().findViewById(R.id.btn_zerosetdlg_ok));
		assertTrue(!dlg.isAdded());
	}

	@Test
	public void gaugeNeedleFollowsTheLiveValue() throws Exception
	{
		feed(light, 10000f);
		click(main.findViewById(R.id.snapshot_btn_gauge_b));
		com.gaugeview.GaugeviewMain dlg = (com.gaugeview.GaugeviewMain) main.getFragmentManager().findFragmentByTag("dialog");
		GaugeView gauge = (GaugeView) dlg.getView().findViewById(R.id.gauge_view1);
		// Polls for the exact float. The assertEquals after it reports the actual angle if the
		// wait timed out.
		run(5000, () -> gauge.getNeedleAngle() == -75f);
		assertEquals(-75f, gauge.getNeedleAngle(), 0.01f); // 0 … 40000 lx over −150° … 150°
		// 30000 lx maps to −150 + 300·30000/40000 = 75°, and 10000 lx above gave −75°.
		feed(light, 30000f);
		run(5000, () -> gauge.getNeedleAngle() == 75f);
		assertEquals(75f, gauge.getNeedleAngle(), 0.01f);

		AppLauncher.nightMode(app);	// the gauge, made again without its sensor, closes
		// Looks in the recreated activity's fragment manager.
		assertNull(app.get().getFragmentManager().findFragmentByTag("dialog"));
	}

	/** The snapshot timer brings the text within a few seconds. */
	private static void assertShows(String text, TextView view) throws InterruptedException
	{
		// run returns on success or timeout alike, and assertEquals then reports the last text
		// seen.
		run(5000, () -> view.getText().toString().equals(text));
		assertEquals(text, view.getText().toString());
	}
}
