/*
 * Robolectric tests that attach a StandInDevice over Bluetooth, start MainActivity, and set up its
 * sensors only by tapping the app's views, then check the bytes or lines the device received, the
 * SDK's sensor list and the recorded series. Each test builds a device with a dialect and channel
 * sensors and calls connect, which goes through the connect popup and the Bluetooth scan dialog
 * and waits until the channel is recognised. tap and waitFor pump the main looper so that posted
 * work and the SDK's threads can progress. connect fills app, main and dev, and off tears them
 * down after each test. gateRun repeats settings, OK, run, new chart, a 3 s run and stop for each
 * photogate mode.
 */
package com.ixvivik.kd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvivik.kd.dialog.BluetoothScanDialog;
import com.main.kdtesla.AppLauncher;
import com.main.kdtesla.R;
import com.main.kdtesla.device.DeviceAttach;
import com.main.kdtesla.device.StandInDevice;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.SENSOR_ID_CODE;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** Sensor settings from the start of the app, on the stand-in device, driven through the app's views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi", shadows = { DeviceAttach.StandInBluetoothDevice.class, DeviceAttach.StandInUsbConnection.class })
public class SensorSetupJobsTest
{
	// Null until connect starts the app, so off must check it before stopping anything.
	private ActivityController<? extends android.app.Activity> app;
	private MainActivity main;
	// Device returned by the first DeviceAttach.bluetooth call, i.e. the one on channel A; the
	// wireless test reads its calibration to show that B's changes leave A alone.
	private StandInDevice dev;

	@After
	public void off()
	{
		// A test that fails before connect reaches startApp leaves app null.
		if (app != null) {
			app.pause().stop().destroy();	// the app's timers and the SDK's threads end
		}
		// Detaches the attached devices so the next test starts without them.
		DeviceAttach.detach();
		// The developer flag is a static global set by the wireless test; without the reset it
		// would leak into later tests.
		AppGlobalVar.isCheckDeveloper = false;
	}

	/** A tap on a view the user sees. */
	private void tap(int id)
	{
		View v = main.findViewById(id);
		// Fails the test if the view is hidden, so a tap only reaches what a user could touch.
		assertTrue(v.isShown());
		v.performClick();
		// Runs the work the click posted before the next step looks at the views or dialogs.
		ShadowLooper.idleMainLooper();
	}

	// Polls up to 200 times, and each round runs pending main-looper work, advances the looper
	// clock 100 ms and sleeps 50 ms of real time so background threads can answer; at most about
	// 20 s of looper time and 10 s of sleep.
	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
		// Checked once more after the loop, so a condition that is never met fails with the
		// message in what.
		assertTrue(what, done.getAsBoolean());
	}

	/** Connecting as the user does it: connect button → Bluetooth → the bonded stand-in; waits until channel ch is recognised. */
	private void connect(StandInDevice d, String name, int ch) throws Exception
	{
		// The device is attached before the app starts.
		dev = DeviceAttach.bluetooth(d, name);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// Permissions are granted before this start.
		app = AppLauncher.startApp(MainActivity.class);
		main = (MainActivity) app.get();
		tap(R.id.btn_connect_interface);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.btn_connect_interface_bluetooth));
		ShadowLooper.idleMainLooper();
		// The scan dialog is found in the support fragment manager under the tag "dialog".
		BluetoothScanDialog scan = (BluetoothScanDialog) main.getSupportFragmentManager().findFragmentByTag("dialog");
		// Names starting with "SC:" are looked for in the wireless list and all others in the
		// paired list; the first row is the device just attached.
		LinearLayout list = scan.getView().findViewById(name.startsWith("SC:") ? R.id.paired_devices_wl : R.id.paired_devices);
		list.getChildAt(0).performClick();
		// Recognition happens on the SDK's side, so the slot for ch is polled until it is filled.
		waitFor("sensor on channel " + ch, () -> main.mSDK.getSensorList()[ch] != null);
	}

	@Test
	public void lightRangeChangeIsWrittenToTheSensor() throws Exception
	{
		StandInDevice d = new StandInDevice(StandInDevice.Dialect.SMBL, 20170101);
		d.channels[0] = StandInDevice.Sensor.light();
		connect(d, "SLinker-StandIn", 0);
		assertEquals(SENSOR_ID_CODE.SMBL_LIGHT, main.mSDK.getSensorList()[0].uid_code);

		tap(R.id.snapshot_btn_setting_a);
		DialogFragment setup = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
		// Clears what the sensor has received so far, so the comparison below sees only the bytes
		// the range change writes.
		d.channels[0].written.reset();
		((RadioGroup) setup.getView().findViewById(R.id.radiobtngruop_sensorsetup_unit_a)).getChildAt(1).performClick();
		assertArrayEquals(new byte[] { 1, 7, 0x56, 0x6b, 0x10 }, d.channels[0].written.toByteArray());
		// The second radio button (child 1) must also become the selected range index in the SDK's
		// copy of unit 0.
		assertEquals(1, main.mSDK.getSensorList()[0].BasicInfo.UnitList.get(0).uRangeSelectedIndex);
	}

	@Test
	public void pendulumSamplingShowsTheSetSecondsAndTakesATypedValue() throws Exception
	{
		StandInDevice d = new StandInDevice(StandInDevice.Dialect.SMBL, 20170101);
		d.channels[0] = StandInDevice.Sensor.light();
		connect(d, "SLinker-StandIn", 0);
		// The uid_code and controloption are changed on the SDK's object before the setup dialog
		// opens, so the dialog builds its pendulum layout from them.
		ScSensorInfo pendulum = main.mSDK.getSensorList()[0];	// the stand-in has no pendulum sensor: A's sensor plays it
		pendulum.uid_code = SENSOR_ID_CODE.SMBL_KTYPE_MOTION_B_PENDULUM;
		pendulum.BasicInfo.UnitList.get(0).Ranges.get(0).controloption = 21500;	// 1.5 s set before

		tap(R.id.snapshot_btn_setting_a);
		View setup = main.getFragmentManager().findFragmentByTag("dialog").getView();
		EditText sampling = setup.findViewById(R.id.etPendulumSampling);
		// The dialog shows the stored 21500 as "1.500" in the sampling field.
		assertEquals("1.500", sampling.getText().toString());
		setup.findViewById(R.id.btnPendulumReady).performClick();
		// A lone "." is not yet a value, so Start must stay disabled.
		sampling.setText(".");	// ".25" typed key by key
		assertFalse(setup.findViewById(R.id.btnPendulumStart).isEnabled());
		sampling.setText(".25");
		setup.findViewById(R.id.btnPendulumStart).performClick();
		// Typing ".25" and pressing Start changes the stored option from 21500 to 20250.
		assertEquals(20250, pendulum.BasicInfo.UnitList.get(0).Ranges.get(0).controloption);
	}

	@Test
	public void photogateTimeModeReachesTheFreeLinkerAndMeasuresByEvents() throws Exception
	{
		StandInDevice d = new StandInDevice(StandInDevice.Dialect.FREELINKER, 20170101);
		d.channels[0] = StandInDevice.Sensor.photogate();
		connect(d, "ScienceCube-StandIn", 0);
		assertEquals(SENSOR_ID_CODE.MBL_PG_023, main.mSDK.getSensorList()[0].uid_code);

		tap(R.id.snapshot_btn_setting_a);
		View setup = main.getFragmentManager().findFragmentByTag("dialog").getView();
		((RadioGroup) setup.findViewById(R.id.radiobtngruop_sensorsetup_unit_a)).getChildAt(1).performClick(); // time
		// Choosing range 1 (time) must show the photogate time options.
		assertEquals(View.VISIBLE, setup.findViewById(R.id.layout_sensorsetup_photogate_time).getVisibility());
		setup.findViewById(R.id.radioButton_photogate_time_T2).performClick();
		// Cleared just before OK so that only the lines this OK sends are compared.
		d.lines.clear();
		setup.findViewById(R.id.btn_sensorsetup_ok).performClick();
		ShadowLooper.idleMainLooper();
		// Keeps only the lines that start with "11," or "16," and joins them as a list string for
		// the exact comparison below.
		Supplier<String> sent = () -> d.lines.stream().filter(l -> l.startsWith("11,") || l.startsWith("16,")).collect(Collectors.toList()).toString();
		waitFor("photogate lines", () -> sent.get().equals("[11,2, 16,1,0,1,0, 16,2,1]"));
		// mMeasureRunSetting is private, so it is read by reflection to check that OK switched the
		// run to event-driven photogate timing.
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField("mMeasureRunSetting");
		f.setAccessible(true);
		MeasureSetting setting = (MeasureSetting) f.get(main);
		assertEquals(MeasureSetting.MEASURE_EVENT_TYPE.PHOTOGATE_EVENTDRIVEN, setting.event_type);
		assertEquals(MeasureSetting.MEASURE_PHOTOCATE_TYPE.TIME, setting.photocate_type);

		tap(R.id.btn_measure_run); // T2: the time the gate is clear, one per its period
		org.achartengine.model.XYSeries times = main.mMainProject.getCurrentActivity().mSensorDatas.get(0);
		waitFor("three times", () -> times.getItemCount() >= 3);
		tap(R.id.btn_measure_run);
		// Each point's x is its 1-based event number, and y is the gate's period minus its blocked
		// time.
		for (int i = 0; i < times.getItemCount(); i++) {
			assertEquals(i + 1, times.getX(i), 1e-9);
			assertEquals(d.channels[0].gatePeriod - d.channels[0].gateBlocked, times.getY(i), 1e-6);
		}

		// the other modes, each run for 3 s: drop count (0.05 a drop), velocity over a length (T2) and by the pulley (T1), analog
		assertValues(gateRun(d, 2, 0, R.id.editText_photogate_dropcount, ".05"), i -> 0.05 * i);
		// Length 0.05 in T2: every value must be 0.05 / 0.4 = 0.125.
		assertValues(gateRun(d, 3, R.id.radioButton_photogate_velocity_length, R.id.editText_photogate_velocity_length, "0.05"), i -> 0.05 / 0.4);
		// Pulley in T1, with no value typed: every value must be 0.02 / 0.1 = 0.2.
		assertValues(gateRun(d, 3, R.id.radioButton_photogate_velocity_pulley, 0, null), i -> 0.02 / 0.1);
		// Range 0 is the analog mode; gateRun then waits for "11,1" instead of "11,2".
		org.achartengine.model.XYSeries volts = gateRun(d, 0, 0, 0, null);
		// A TreeSet keeps each level once and in order, so the whole run must hold exactly the two
		// voltages.
		java.util.Set<Double> levels = new java.util.TreeSet<>();
		for (int i = 0; i < volts.getItemCount(); i++) {
			levels.add(volts.getY(i));
		}
		assertEquals("[0.5, 4.5]", levels.toString());
	}

	/** At least three values, the i-th of them expected(i). */
	private static void assertValues(org.achartengine.model.XYSeries values, java.util.function.IntToDoubleFunction expected)
	{
		// Fewer than three values fails even if the ones present match.
		assertTrue(values.getItemCount() >= 3);
		for (int i = 0; i < values.getItemCount(); i++) {
			// expected gets the 0-based index, so with 0.05 * i the drop-count values are 0, 0.05
			// and 0.1.
			assertEquals(expected.applyAsDouble(i), values.getY(i), 1e-9);
		}
	}

	/** The photogate in one of its modes (range): A's settings, the mode, a choice and a value in it, OK; Run for 3 s, Stop. */
	private org.achartengine.model.XYSeries gateRun(StandInDevice d, int range, int choice, int field, String value) throws Exception
	{
		tap(R.id.snapshot_btn_setting_a);
		View setup = main.getFragmentManager().findFragmentByTag("dialog").getView();
		((RadioGroup) setup.findViewById(R.id.radiobtngruop_sensorsetup_unit_a)).getChildAt(range).performClick();
		// A choice or field of 0 means nothing is clicked or typed in that step.
		if (choice != 0) {
			setup.findViewById(choice).performClick();
		}
		// When field is non-zero, value must not be null.
		if (field != 0) {
			// ".05" is set as ".", ".0" and ".05" in turn, so the dialog also sees the states that
			// are not yet numbers.
			for (int i = 1; i <= value.length(); i++) {
				((EditText) setup.findViewById(field)).setText(value.substring(0, i));	// typed key by key: ".05" is "." first
			}
		}
		// Cleared before OK so the wait below cannot be met by a line from an earlier mode.
		d.lines.clear();
		setup.findViewById(R.id.btn_sensorsetup_ok).performClick();
		ShadowLooper.idleMainLooper();
		waitFor("the mode sent", () -> d.lines.contains(range == 0 ? "11,1" : "11,2"));
		// Once a run has been recorded, Run opens a dialog first; its new-chart button makes the
		// next run record into a fresh series.
		tap(R.id.btn_measure_run);	// after the first run: "new chart"
		main.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.btn_new_chart).performClick();
		ShadowLooper.idleMainLooper();
		// The condition never becomes true, so this waits the full 3000 ms of measuring.
		AppLauncher.run(3000, () -> false);
		tap(R.id.btn_measure_run);
		// Series 0 of the current experiment, the new chart's data for channel A.
		return main.mMainProject.getCurrentActivity().mSensorDatas.get(0);
	}

	@Test
	public void sensorSwitchTurnsTheFreeLinkerWaterLevelSensorIntoThePressureSensor() throws Exception
	{
		StandInDevice d = new StandInDevice(StandInDevice.Dialect.FREELINKER, 20170101);
		d.channels[0] = new StandInDevice.Sensor(0x22, 0x00, 101.3 * 256, 0, 32, null);	// id 0x20
		connect(d, "ScienceCube-StandIn", 0);
		assertEquals(SENSOR_ID_CODE.MBL_PRESSURE_032, main.mSDK.getSensorList()[0].uid_code);
		CheckBox change = main.findViewById(R.id.cb_change_sensor_A);
		// The switch must be visible and unchecked before it is clicked.
		waitFor("switch shown", () -> change.isShown() && !change.isChecked());

		change.performClick();
		// The slot can be empty while the sensor is being recognised again, so null is checked
		// before uid_code.
		waitFor("pressure sensor", () -> main.mSDK.getSensorList()[0] != null && main.mSDK.getSensorList()[0].uid_code == SENSOR_ID_CODE.MBL_PRESSURE_099);
		waitFor("switch checked", () -> change.isShown() && change.isChecked());
	}

	@Test
	public void wirelessSensorsAddedCalibratedByTheDeveloperAndDisconnectedOneByOne() throws Exception
	{
		// Set before the app starts.
		AppGlobalVar.isCheckDeveloper = true;
		connect(DeviceAttach.standard(StandInDevice.Dialect.WIRELESS, 400), "SC:TEMP", 0);
		assertEquals(SENSOR_ID_CODE.WIRELESS_TEMPERATURE_100, main.mSDK.getSensorList()[0].uid_code);
		// A second device with the same name but another address; it is attached only after A is
		// connected.
		StandInDevice second = DeviceAttach.bluetooth(DeviceAttach.standard(StandInDevice.Dialect.WIRELESS, 400), "SC:TEMP", "00:11:22:33:44:66");

		waitFor("add button", () -> main.findViewById(R.id.button_add_wireless_sensor_large_snapshot).isShown());
		tap(R.id.button_add_wireless_sensor_large_snapshot);
		BluetoothScanDialog scan = (BluetoothScanDialog) main.getSupportFragmentManager().findFragmentByTag("dialog");
		LinearLayout wireless = scan.getView().findViewById(R.id.paired_devices_wl);
		// Exactly one row: the second device, because A is already connected.
		assertEquals(1, wireless.getChildCount());	// the connected one is left out
		wireless.getChildAt(0).performClick();
		waitFor("second sensor", () -> main.mSDK.getSensorList()[1] != null);
		assertEquals(SENSOR_ID_CODE.WIRELESS_TEMPERATURE_100, main.mSDK.getSensorList()[1].uid_code);

		TextView valueB = main.findViewById(R.id.view_channel_B_unit1).findViewById(R.id.unit_text_view);
		waitFor("second sensor's value", () -> valueB.isShown() && valueB.getText().toString().matches(".*\\d.*"));
		long later = System.currentTimeMillis() + 3000;
		waitFor("three seconds of live values", () -> {
			// Checked on every poll, so if B drops at any moment in the 3 s the test fails with
			// this message instead of timing out.
			assertNotNull("second sensor dropped", main.mSDK.getSensorList()[1]);
			return System.currentTimeMillis() > later;
		});
		waitFor("developer button", () -> main.findViewById(R.id.snapshot_btn_develop_b).isShown());
		tap(R.id.snapshot_btn_develop_b);
		View developer = main.getSupportFragmentManager().findFragmentByTag("develop_dialog").getView();
		((EditText) developer.findViewById(R.id.et_input_number)).setText("1.5");
		developer.findViewById(R.id.bt_value_setting).performClick();
		// The 1.5 set in B's developer dialog must reach the second device and, by the next line,
		// not A.
		waitFor("calibration sent", () -> second.userCalibration == 1.5f);
		assertEquals(0, dev.userCalibration, 0);
		// A is given its own value before B's reset, so the reset can be shown to leave A's value
		// unchanged.
		dev.userCalibration = 2f;	// A keeps its own calibration through B's reset
		developer.findViewById(R.id.bt_value_reset).performClick();
		waitFor("calibration reset", () -> second.userCalibration == 0);
		assertEquals(2f, dev.userCalibration, 0);
		developer.findViewById(R.id.bt_exit).performClick();

		tap(R.id.btn_disconnect_B);
		// Only B is disconnected; A must stay in slot 0 with the same sensor.
		waitFor("second sensor gone", () -> main.mSDK.getSensorList()[1] == null);
		assertEquals(SENSOR_ID_CODE.WIRELESS_TEMPERATURE_100, main.mSDK.getSensorList()[0].uid_code);

		// both dialogs, made again by the system without the SDK, close
		tap(R.id.snapshot_btn_develop_a);
		// The developer dialog for A and the add dialog are open when the activity is made again.
		tap(R.id.button_add_wireless_sensor_large_snapshot);
		// The activity is made again, so app.get() is read anew below instead of through main.
		AppLauncher.nightMode(app);
		assertNull(((MainActivity) app.get()).getSupportFragmentManager().findFragmentByTag("develop_dialog"));
		assertNull(((MainActivity) app.get()).getSupportFragmentManager().findFragmentByTag("dialog"));
	}
}
