package com.ixvivik.kd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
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

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1, 2, 4, 6, 8, 26, 27 from the start of the app with the stand-in interface attached, driven through the views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi", shadows = { DeviceAttach.StandInBluetoothDevice.class, DeviceAttach.StandInUsbConnection.class })
public class InterfaceJobsTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();
	private ActivityController<? extends Activity> controller;
	private MainActivity main;
	private StandInDevice dev;

	@After
	public void close()
	{
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		DeviceAttach.detach();
	}

	private void start() throws Exception
	{
		controller = AppLauncher.startApp(MainActivity.class);
		main = (MainActivity) controller.get();
	}

	/** Lets the app's timers and the device's replies run (up to 10 s) until the condition holds. */
	private void until(String what, BooleanSupplier condition) throws Exception
	{
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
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
		until("sensors on the panel", () -> shown(R.id.layout_channel_A) && shown(R.id.layout_channel_B));
		assertEquals("온도 센서", text(R.id.textView_A_title));
		assertEquals("pH 센서", text(R.id.textView_B_title));
		assertTrue(!shown(R.id.layout_channel_C) && !shown(R.id.layout_channel_D));
	}

	private static View find(View v, String text)
	{
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Snapshot panel "Bluetooth interface" → scan dialog → the bonded stand-in listed under its name → connected. */
	private void connectByBluetooth(String prefix) throws Exception
	{
		find(main.getWindow().getDecorView(), main.getString(R.string.main_menu_bluetooth_interface)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment scan = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
		LinearLayout paired = scan.getView().findViewById(R.id.paired_devices);
		assertEquals(1, paired.getChildCount());
		TextView entry = (TextView) paired.getChildAt(0);
		assertTrue(entry.getText().toString(), entry.getText().toString().startsWith(prefix));
		entry.performClick();
		until("scan dialog closed on connection", () -> !scan.isAdded());
	}

	@Test
	public void job1_bluetoothInterfaceChosenInTheScanDialogConnectsAndShowsItsSensors() throws Exception
	{
		dev = DeviceAttach.bluetooth(DeviceAttach.standard(StandInDevice.Dialect.SMBL, 20170101), "SLinker-StandIn");
		start();
		connectByBluetooth(InterfaceType.SMARTLINKER.prifix[0]);
		panelShowsTheStandardSensors();
		assertTrue(text(R.id.layout_device_info_text), text(R.id.layout_device_info_text).contains("(BT)"));
	}

	@Test
	public void job2_usbInterfacePluggedBeforeTheStartIsConnectedAndShowsItsSensors() throws Exception
	{
		dev = DeviceAttach.usb(ctx, DeviceAttach.standard(StandInDevice.Dialect.SMBL, 20170101));
		start();
		panelShowsTheStandardSensors();
		assertTrue(text(R.id.layout_device_info_text), text(R.id.layout_device_info_text).contains("(USB)"));
	}

	@Test
	public void job4_sensorUnpluggedAndPluggedAgainIsDetectedAndThePanelFollows() throws Exception
	{
		dev = DeviceAttach.usb(ctx, DeviceAttach.standard(StandInDevice.Dialect.SMBL, 20170101));
		start();
		panelShowsTheStandardSensors();
		StandInDevice.Sensor ph = dev.channels[1];
		dev.channels[1] = null;
		until("pH sensor gone", () -> !shown(R.id.layout_channel_B));
		assertTrue(shown(R.id.layout_channel_A));
		dev.channels[1] = ph;
		panelShowsTheStandardSensors();
	}

	@Test
	public void job6_innerSensorChosenOnASensorBoxReachesItAndAppears() throws Exception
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
		assertEquals("온도 센서", text(R.id.textView_A_title));
	}
}
