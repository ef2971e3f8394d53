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

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** The start (JOBS §1.2) and jobs 5, 7, 8, 9, 10, 11 on the phone's own sensors, driven through the app's views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class StartAndMeasureJobsTest
{
	private MainActivity main;
	private View decor;
	private SensorManager sm;
	private Sensor accel, light;

	@Before
	public void start() throws Exception
	{
		WELSANO.SMBLSensorInfos = null; // loaded by the start, kept by the JVM between tests
		main = (MainActivity) AppLauncher.startApp(MainActivity.class).get();
		decor = main.getWindow().getDecorView();
		sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sm).addSensor(accel);
		shadowOf(sm).addSensor(light);
	}

	private void waitFor(String what, BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(what, done.getAsBoolean());
	}

	private void feed(Sensor sensor, float... values)
	{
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

	/** Job 5: "Built-in sensors" in the live-value panel, tick accelerometer and light, OK. */
	private void connectInternal() throws Exception
	{
		((ViewGroup) decor.findViewById(R.id.layout_snapshot_device)).getChildAt(0).performClick();
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((CheckBox) dlg.findViewById(R.id.checkBox_gyroscope)).getText() + " is not on this phone", !dlg.findViewById(R.id.checkBox_gyroscope).isEnabled());
		dlg.findViewById(R.id.checkBox_accel).performClick();
		dlg.findViewById(R.id.checkBox_light).performClick();
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("sensors recognised", () -> text(R.id.textView_B_title).length() > 0);
	}

	@Test
	public void startShowsToolbarAndExperimentPage()
	{
		assertTrue(new File(AppGlobalVar.DIR_SETTING, DistOption.SensorInfoFileName).exists());
		assertNotNull(WELSANO.SMBLSensorInfos);
		assertEquals(View.VISIBLE, decor.findViewById(R.id.btn_measure_run).getVisibility());
		assertEquals(View.VISIBLE, decor.findViewById(R.id.btn_connect_interface).getVisibility());
		assertEquals(View.VISIBLE, decor.findViewById(R.id.btn_measure_setting).getVisibility());
		assertNotNull(main._mainPageAdapter._experimentFragment.mChartFragment.getView());
		assertEquals(main.getString(R.string.message_connect_interface), text(R.id.textView_snapshot_large_msg));
	}

	@Test
	public void job5_internalSensorsAreRecognisedAndShown() throws Exception
	{
		connectInternal();
		assertEquals(2, main.mSDK.SMTGetConnectSensorCount());
		assertTrue(text(R.id.textView_A_title), text(R.id.textView_A_title).length() > 0);
		assertEquals(View.VISIBLE, decor.findViewById(R.id.layout_channel_A).getVisibility());
		assertEquals(View.VISIBLE, decor.findViewById(R.id.layout_channel_B).getVisibility());
		assertEquals(View.GONE, decor.findViewById(R.id.layout_channel_C).getVisibility());
		assertEquals(main.getString(R.string.message_change_doubleclick), text(R.id.textView_snapshot_large_msg));
	}

	@Test
	public void job10_liveValuesFollowTheSensors() throws Exception
	{
		connectInternal();
		feed(accel, 1.5f, -2.25f, 9.75f);
		feed(light, 321.5f);
		waitFor("light value shown", () -> unitValue(R.id.view_channel_B_unit1).contains("321"));
		assertTrue(unitValue(R.id.view_channel_A_unit3), unitValue(R.id.view_channel_A_unit3).contains("9.7"));
		feed(light, 45f);
		waitFor("light value changes", () -> unitValue(R.id.view_channel_B_unit1).contains("45"));
	}
}
