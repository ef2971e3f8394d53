/*
 * Starts the app under Robolectric at a fixed phone screen size, with shadows that route Bluetooth
 * and USB to a device attached through DeviceAttach. Each test attaches its device, starts the
 * main activity through AppLauncher, and works its views. Between steps, until lets the app's
 * timers and the device's replies run. After each test, close ends the activity and detaches the
 * device. The tests cover Bluetooth and USB connection, unplugging and replugging a sensor, a
 * sensor box's inner sensor, a timed measurement shown in a chart, a firmware update and the
 * battery notification.
 */
package com.ixvivik.kd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.main.kdtesla.AppLauncher;
import com.main.kdtesla.R;
import com.main.kdtesla.device.DeviceAttach;
import com.main.kdtesla.device.StandInDevice;
import com.welsano.enums.InterfaceType;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Interfaces from the start of the app with the stand-in interface attached, driven through the views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi", shadows = { DeviceAttach.StandInBluetoothDevice.class, DeviceAttach.StandInUsbConnection.class })
public class InterfaceJobsTest
{
	// The application context, used to attach a USB device before any activity exists.
	private final Context ctx = RuntimeEnvironment.getApplication();
	// Set by start; it stays null if a test fails before starting, which close checks.
	private ActivityController<? extends Activity> controller;
	private MainActivity main;
	// The attached device; tests change its channels and battery while the app runs and read back
	// its firmware.
	private StandInDevice dev;

	@After
	public void close()
	{
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// Detaching after each test means the next test starts with no device attached.
		DeviceAttach.detach();
	}

	private void start() throws Exception
	{
		// Each test attaches its device before calling this, so the app finds it at start-up.
		controller = AppLauncher.startApp(MainActivity.class);
		main = (MainActivity) controller.get();
	}

	/** Lets the app's timers and the device's replies run (up to 10 s) until the condition holds. */
	private void until(String what, BooleanSupplier condition) throws Exception
	{
		// 200 rounds, each advancing the looper clock by 50 ms and sleeping 50 ms of real time, so
		// the condition is checked over up to 10 s and other threads get time to run.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		// Reached only when the condition never held; the message names what was awaited.
		fail("waited for " + what);
	}

	private View view(int id)
	{
		return main.findViewById(id);
	}

	private String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	private boolean shown(int id)
	{
		return view(id).getVisibility() == View.VISIBLE;
	}

	/** The snapshot panel shows the stand-in's temperature sensor on A and its pH sensor on B, nothing on C, D. */
	private void panelShowsTheStandardSensors() throws Exception
	{
		// Channels A and B must both be visible before their titles are compared.
		until("sensors on the panel", () -> shown(R.id.layout_channel_A) && shown(R.id.layout_channel_B));
		assertEquals("Temperature sensor", text(R.id.textView_A_title));
		assertEquals("pH sensor", text(R.id.textView_B_title));
		assertTrue(!shown(R.id.layout_channel_C) && !shown(R.id.layout_channel_D));
	}

	/** The first view of the tree that matches. */
	private static View first(View v, Predicate<View> match)
	{
		if (match.test(v)) {
			return v;
		}
		// Depth-first walk in child order, so the first match in pre-order is returned, or null
		// when no view matches.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = first(((ViewGroup) v).getChildAt(i), match);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Snapshot panel "Bluetooth interface" → the scan dialog. */
	private DialogFragment scanDialog()
	{
		String label = main.getString(R.string.main_menu_bluetooth_interface);
		// The menu entry is found anywhere in the window by its exact label and clicked; the
		// dialog fragment is then looked up under the tag "dialog" once the looper has run.
		first(main.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(label)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/** The one entry of a list of the scan dialog, named with the interface prefix. */
	private static TextView entry(DialogFragment scan, int list, String prefix)
	{
		LinearLayout entries = scan.getView().findViewById(list);
		// Exactly one entry is expected; if the prefix does not match, the failure message shows
		// the entry's text.
		assertEquals(1, entries.getChildCount());
		TextView entry = (TextView) entries.getChildAt(0);
		assertTrue(entry.getText().toString(), entry.getText().toString().startsWith(prefix));
		return entry;
	}

	/** The bonded stand-in chosen in the scan dialog: connected, the dialog closes. */
	private void connect(DialogFragment scan, String prefix) throws Exception
	{
		entry(scan, R.id.paired_devices, prefix).performClick();
		// The dialog closing is the sign that the connection succeeded.
		until("scan dialog closed on connection", () -> !scan.isAdded());
	}

	@Test
	public void bluetoothInterfaceScannedPairedAndChosenConnectsAndShowsItsSensors() throws Exception
	{
		dev = DeviceAttach.discoverable(DeviceAttach.standard(StandInDevice.Dialect.SMBL, 20170101), "SLinker-StandIn");
		start();
		DialogFragment scan = scanDialog();
		scan.getView().findViewById(R.id.btn_bluetooth_scan).performClick();
		// The scan button starts Bluetooth discovery.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// The test sends the found-device broadcast itself, for the device at
		// DeviceAttach.ADDRESS.
		main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND) // the scan finds the stand-in
				.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DeviceAttach.ADDRESS)));
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking the one new device pairs it, so it then appears among the paired devices that
		// connect clicks.
		entry(scan, R.id.new_devices, InterfaceType.SMARTLINKER.prifix[0]).performClick(); // pairs
		shadowOf(Looper.getMainLooper()).idle();
		connect(scan, InterfaceType.SMARTLINKER.prifix[0]);
		panelShowsTheStandardSensors();
		// The device info text marks a Bluetooth link with "(BT)".
		assertTrue(text(R.id.layout_device_info_text), text(R.id.layout_device_info_text).contains("(BT)"));
		for (int round = 1; round <= 4; round++) { // disconnected, then a FreeLinker, its water-level sensor (id 32) on B
			// From round 2 on, the first device is attached again and reconnected, so each round
			// starts from the same connected state.
			if (round > 1) {
				DeviceAttach.bluetooth(DeviceAttach.standard(StandInDevice.Dialect.SMBL, 20170101), "SLinker-StandIn");
				connect(scanDialog(), InterfaceType.SMARTLINKER.prifix[0]);
				panelShowsTheStandardSensors();
			}
			AppLauncher.click(view(R.id.btn_connect_interface));
			// The connect button's tag is a Boolean, false once disconnected.
			until("disconnected", () -> !(Boolean) view(R.id.btn_connect_interface).getTag());
			dev = DeviceAttach.bluetooth(DeviceAttach.standard(StandInDevice.Dialect.FREELINKER, 20170101), "ScienceCube-StandIn");
			// Channel B gets a different sensor whose raw value is 101.3 × 256; the panel must
			// show it as 101.3.
			dev.channels[1] = new StandInDevice.Sensor(0x22, 0x00, 101.3 * 256, 0, 32, null);
			connect(scanDialog(), InterfaceType.FREELINKER.prifix[0]);
			TextView b = view(R.id.view_channel_B_unit1).findViewById(R.id.unit_text_view);
			until("B's value", () -> shown(R.id.layout_channel_B) && b.getText().toString().startsWith("101.3"));
			// Title and value are joined so one assertion checks both; the message carries the
			// round number.
			assertEquals("round " + round, "Water level sensor (MBL) 101.3kPa", text(R.id.textView_B_title) + " " + b.getText());
			AppLauncher.click(view(R.id.btn_connect_interface));
			until("disconnected", () -> !(Boolean) view(R.id.btn_connect_interface).getTag());
		}
	}

	@Test
	public void usbInterfacePluggedBeforeTheStartIsConnectedAndShowsItsSensors() throws Exception
	{
		dev = DeviceAttach.usb(ctx, DeviceAttach.standard(StandInDevice.Dialect.SMBL, 20170101));
		start();
		panelShowsTheStandardSensors();
		// "(USB)" marks the link type.
		assertTrue(text(R.id.layout_device_info_text), text(R.id.layout_device_info_text).contains("(USB)"));
	}

	@Test
	public void sensorUnpluggedAndPluggedAgainIsDetectedAndThePanelFollows() throws Exception
	{
		dev = DeviceAttach.usb(ctx, DeviceAttach.standard(StandInDevice.Dialect.SMBL, 20170101));
		start();
		panelShowsTheStandardSensors();
		StandInDevice.Sensor ph = dev.channels[1];
		// Emptying channel B makes the device report no sensor there, while A must stay shown.
		dev.channels[1] = null;
		until("pH sensor gone", () -> !shown(R.id.layout_channel_B));
		assertTrue(shown(R.id.layout_channel_A));
		// The same sensor object is put back, and both sensors must appear again.
		dev.channels[1] = ph;
		panelShowsTheStandardSensors();
	}

	@Test
	public void innerSensorChosenOnASensorBoxReachesItAndAppears() throws Exception
	{
		dev = DeviceAttach.usb(ctx, DeviceAttach.sensorBox());
		start();
		until("SensorBox connected: its inner sensor panel", () -> shown(R.id.layout_snapshot_sl2_inner));
		view(R.id.btn_built_in_sensor).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.checkBox_airtemp)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("inner temperature sensor on the panel", () -> shown(R.id.layout_channel_A));
		assertEquals(dev.inner[0], dev.channels[0]);
		assertEquals("Temperature sensor", text(R.id.textView_A_title));
	}

	@Test
	public void measurementRunAndStoppedOnTheDeviceDrawsItsDataInAChart() throws Exception
	{
		dev = DeviceAttach.usb(ctx, DeviceAttach.standard(StandInDevice.Dialect.SMBL, 20170101));
		start();
		panelShowsTheStandardSensors();
		// The checks below expect samples 0.1 s apart and a run of about 3 s for these settings.
		AppLauncher.setMeasurement(main, "10", "3");
		view(R.id.btn_measure_run).performClick();
		until("a chart with samples", () -> chartSeries() != null && chartSeries().getItemCount() >= 5);
		until("stopped by itself", () -> !shown(R.id.measure_time_container));
		XYSeries temperature = chartSeries();
		int n = temperature.getItemCount();
		// The first Y is the device's first raw sample divided by 256.
		assertEquals(dev.channels[0].raw(0) / 256.0, temperature.getY(0), 1e-9); // °C, the device's first sample
		// Point i has X = 0.1 × i, so the last X is 0.1 × (n − 1); with n = 31 that is 3.0, inside
		// [2.9, 3.5).
		assertEquals(0.1 * (n - 1), temperature.getX(n - 1), 1e-9);
		assertTrue("last x " + temperature.getX(n - 1), temperature.getX(n - 1) >= 2.9 && temperature.getX(n - 1) < 3.5);
		// Half a second passes in real time and on the looper; an unchanged count shows no samples
		// arrive after the stop.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(n, temperature.getItemCount()); // the device stopped
	}

	/** The first data series of the chart on screen (null before there is one). */
	private XYSeries chartSeries()
	{
		// Only a GraphicalView that is shown counts; the result is null while that chart has no
		// series.
		GraphicalView chart = (GraphicalView) first(main.getWindow().getDecorView(), v -> v instanceof GraphicalView && v.isShown());
		return chart == null || chart.getChartDataset().getSeriesCount() == 0 ? null : chart.getChartDataset().getSeriesAt(0);
	}

	@Test
	public void oldFirmwareIsUpdatedWithTheBundledImageWhenTheUserAccepts() throws Exception
	{
		dev = DeviceAttach.bluetooth(DeviceAttach.standard(StandInDevice.Dialect.SMBL, 420200612), "Freelinker2-StandIn"); // FreeLinker2 20200612: asks its name number
		dev.delayMs = 1;
		start();
		connect(scanDialog(), InterfaceType.FREELINKER2.prifix[0]);
		TextView value = view(R.id.view_channel_A_unit1).findViewById(R.id.unit_text_view); // its MBL sensor, read at 0x22
		until("the MBL sensor's value", () -> "Temperature sensor (MBL)".equals(text(R.id.textView_A_title))
				&& value.getText().toString().matches("(1[89]|2[0-2])\\.\\d+°C"));
		// The update question is awaited as the latest alert dialog, which must be showing.
		until("the update question", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.message_interface_update), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The number dialog is a platform fragment under the tag "input_dialog"; its view must
		// exist before its fields are used.
		until("the name number dialog", () -> main.getFragmentManager().findFragmentByTag("input_dialog") != null
				&& main.getFragmentManager().findFragmentByTag("input_dialog").getView() != null);
		View number = main.getFragmentManager().findFragmentByTag("input_dialog").getView();
		((android.widget.EditText) number.findViewById(R.id.et_input_number)).setText("123");
		number.findViewById(R.id.bt_ok).performClick();
		String done = main.getString(R.string.firmware_update_complete); // the restart question (its restart calls System.exit)
		until("the update's success dialog", () -> done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		try (InputStream in = main.getAssets().open("freelinker2_max1_max2_firmware.bin")) {
			byte[] image = in.readAllBytes();
			// The expected image is the bundled asset with the three bytes at offset 59736
			// replaced by the typed "123"; the device must hold exactly these bytes.
			System.arraycopy("123".getBytes(), 0, image, 59736, 3); // "ScienceCube MAXxxx" named by the number
			assertArrayEquals(image, dev.firmware);
		}
	}

	@Test
	public void batteryOfThePlugStatusIsNotifiedAndALowLevelAlerts() throws Exception
	{
		dev = DeviceAttach.usb(ctx, DeviceAttach.standard(StandInDevice.Dialect.SMBL, 20170101));
		start();
		panelShowsTheStandardSensors();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The test waits until a notification with id 65537 has been posted.
		until("battery notification", () -> shadowOf(nm).getNotification(65537) != null);
		Notification n = shadowOf(nm).getNotification(65537);
		assertTrue("in a channel, without which Android 8+ does not show it", n.getChannelId() != null && nm.getNotificationChannel(n.getChannelId()) != null);
		// The device's starting battery level is shown as 80 %.
		assertEquals("80 %", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Lowering the level to 10 must update the same notification with the low-battery alert as
		// ticker and 10 % as text.
		dev.battery = 10;
		until("low battery alert", () -> main.getString(R.string.battery_state_low_alert_msg).equals(String.valueOf(shadowOf(nm).getNotification(65537).tickerText)));
		assertEquals("10 %", shadowOf(nm).getNotification(65537).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
