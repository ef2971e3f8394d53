/*
 * Drives the app's network jobs, each against a local stub server. Every stub binds port 0, so it
 * gets a free port, and the app receives the stub's URL through a system property. Tests start
 * activities through start() or Robolectric and record each controller in started. stop() uses
 * that list after every test to destroy the activities, clear the properties and the start-up
 * flag, stop whichever stubs ran and detach the USB device. The helpers sleep in real time and
 * idle the main looper in short rounds, because the app's results reach the looper only after
 * background work has run.
 */
package com.ixvivik.kd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;


import com.main.kdtesla.AppLauncher;
import com.main.kdtesla.R;
import com.main.kdtesla.device.DeviceAttach;
import com.main.kdtesla.device.StandInDevice;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.AChartRes;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import servers.ContentServer;
import servers.ScienceOnServer;
import servers.StoreServer;

/** Jobs that reach a server, each against its replacement (stubs/servers) on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest
{
	/**
	 * Holds the content kit that ContentServer serves; JUnit removes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Stub servers stay null unless a test starts them, which is why stop() checks each before
	 * stopping it.
	 */
	private ContentServer content;
	private StoreServer store;
	private ScienceOnServer scienceOn;
	/**
	 * Every controller a test starts, destroyed in stop() even when an assertion failed midway.
	 */
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	/**
	 * Activities end before the servers stop. The singleton flag and the URL properties are reset
	 * because they would otherwise carry into the next test in the same process.
	 */
	@After
	public void stop()
	{
		for (ActivityController<? extends Activity> app : started)
			app.pause().stop().destroy();	// its timers and the SDK's threads end
		ProgramSetting.getInstance()._onStart_CheckContentUpdate = false;
		System.clearProperty("kdtesla.content.url");
		System.clearProperty("kdtesla.store.url");
		if (content != null)
			content.stop();
		if (store != null)
			store.stop();
		System.clearProperty("kdtesla.scienceon.url");
		if (scienceOn != null)
			scienceOn.stop();
		DeviceAttach.detach();
	}

	/**
	 * One descriptor, id 7, unpacked into folder c7 from c7.zip, whose only varying field is the
	 * MD5 text. The test writes different MD5 text locally and on the server, and the start-up
	 * check offers that content as changed. mSize 2097152 is 2 × 1048576 bytes, shown in the
	 * dialog as size=2 MB.
	 */
	private static String list(String md5)
	{
		return "<contentDescriptorList><mList><contentDescriptor>"
				+ "<mId>7</mId><Changed>false</Changed><mChanged>false</mChanged><mContentNameAlias>c7</mContentNameAlias>"
				+ "<mFileName>c7.zip</mFileName><mSize>2097152</mSize><mMD5HashValue>" + md5 + "</mMD5HashValue><mTitle>Boiling</mTitle>"
				+ "<mSummaryModifyDate>2026-03-24 10:00:00</mSummaryModifyDate><mLanguage>eng</mLanguage>"
				+ "<mTargetDirectory>c7</mTargetDirectory><mTagsSubject><string>phy</string></mTagsSubject>"
				+ "<mTagsGrade><string>high</string></mTagsGrade><mSensors><string>temperature</string></mSensors>"
				+ "</contentDescriptor></mList></contentDescriptorList>";
	}

	// the start-up check offers the changed content, "update" downloads and unpacks it
	@Test
	public void startUpCheckUpdatesAChangedContent() throws Exception
	{
		File kit = tmp.newFolder("kit", "content");
		Files.write(new File(kit, "resource_files.xml").toPath(), list("new").getBytes(StandardCharsets.UTF_8));
		AppLauncher.zip(new File(kit, "c7.zip"), "main.html", "<html>c7 new</html>");
		// The server serves the kit folder's parent; port() reports the port it picked, which goes
		// into the URL property.
		content = new ContentServer(0, kit.getParentFile().toPath());
		System.setProperty("kdtesla.content.url", "http://127.0.0.1:" + content.port() + "/kit/");

		// The app's local list, written with "old" so it differs from the served "new" list.
		File local = ContentDescriptor.getListFile(ContentDescriptor.Type.Content);
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), list("old").getBytes(StandardCharsets.UTF_8));
		// Only this test turns the start-up check on; stop() turns it off again.
		ProgramSetting.getInstance()._onStart_CheckContentUpdate = true;
		Context app = RuntimeEnvironment.getApplication();
		// Reports a connected Wi-Fi network, so the app finds a connection when the check runs.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// the user has allowed what the intro asks
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO,
				Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);

		startAndUpdate("<html>c7 new</html>");
		// After the update, the local list holds the served MD5.
		assertTrue(new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8).contains("<mMD5HashValue>new</mMD5HashValue>"));

		// the server's content changes again: the next start (in the same process) downloads the list anew and offers it
		Files.write(new File(kit, "resource_files.xml").toPath(), list("newer").getBytes(StandardCharsets.UTF_8));
		AppLauncher.zip(new File(kit, "c7.zip"), "main.html", "<html>c7 newer</html>");
		// Forgets the first run's dialogs, so the next getLatestAlertDialog can only return one
		// from the second start.
		ShadowAlertDialog.reset();
		startAndUpdate("<html>c7 newer</html>");
	}

	/** Starts the app, accepts the start-up check's update and finds the content unpacked and, opened from the library, shown. */
	private void startAndUpdate(String html) throws Exception
	{
		Activity intro = start(IntroActivity.class);
		AlertDialog dialog = null;
		// Up to 100 rounds of 50 ms, about 5 s in real time, each idling the looper so a dialog
		// posted from the check can appear.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertNotNull(dialog);
		assertEquals(intro.getString(R.string.content_update_dialog_title), shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().contains("(2026-03-24, size=2 MB)"));
		// Accepting starts the download and unpacking, after which the intro moves on.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent next = null;
		// The intro starts MainActivity only when the update is done, so its intent is polled the
		// same way.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = shadowOf(intro).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		File list = ContentDescriptor.getListFile(ContentDescriptor.Type.Content);
		// The zip is unpacked into the descriptor's target directory, c7, beside the list file.
		File unpacked = new File(list.getParentFile(), "c7/main.html");
		assertEquals(html, new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));

		// the library's open (MainActivity, request 36116) shows the page just updated, also of a content opened before
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, next).setup();
		started.add(app);
		MainActivity main = app.get();
		shadowOf(main).clickMenuItem(android.R.id.home);	// the sliding content page
		ShadowLooper.idleMainLooper();
		AppLauncher.click(main.findViewById(R.id.imageButton_open));
		main.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.btn_content_menu_web).performClick();
		Intent asked = shadowOf(main).getNextStartedActivity();	// the library, for its result
		// The descriptor read back from the list the update wrote, returned as the library's
		// result.
		ContentDescriptor cd = ContentDescriptorList.deserialize(list).get(7);
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent(asked).putExtra(ContentLibraryActivity.RESULT_TYPE, cd));
		String page = shadowOf((WebView) main.findViewById(R.id.contents_webview)).getLastLoadedUrl().substring("file:///".length());
		assertEquals(html, new String(Files.readAllBytes(new File(page).toPath()), StandardCharsets.UTF_8));
	}

	// starts the app as a user does, up to the given activity, which the test's end ends
	private Activity start(Class<? extends Activity> until) throws Exception
	{
		// Recorded in started so stop() destroys it even if the test fails.
		ActivityController<? extends Activity> app = AppLauncher.startApp(until);
		started.add(app);
		return app.get();
	}

	// the item of the toolbar's function list (btn_menu_function_list), picked as a user does
	private static void functionList(MainActivity main, int itemId)
	{
		main.findViewById(R.id.btn_menu_function_list).performClick();
		pick(itemId);
	}

	/**
	 * Any running store stub is replaced first, so each call serves exactly the given version on a
	 * new port.
	 */
	private void storeServes(String version) throws Exception
	{
		if (store != null)
			store.stop();
		store = new StoreServer(0, version, "com.main.kdtesla");
		System.setProperty("kdtesla.store.url", "http://127.0.0.1:" + store.port() + "/store/apps/details?id=com.main.kdtesla");
	}

	// About's update button tells the current version (1.0) from an outdated one, which opens the store page
	@Test
	public void aboutTellsCurrentFromOutdated() throws Exception
	{
		MainActivity main = (MainActivity) start(MainActivity.class);
		// The store serves 1.0, the app's own version, so the check reports it is up to date.
		storeServes("1.0");
		functionList(main, R.id.menu_about);
		View about = main.getSupportFragmentManager().findFragmentByTag("dialog").getView();
		Button update = about.findViewById(R.id.programabout_update);
		update.performClick();
		assertEquals(View.GONE, update.getVisibility());
		assertEquals(View.VISIBLE, about.findViewById(R.id.programabout_confirm_lastVersion).getVisibility());
		// Closes the about dialog so the menu opens a fresh one against the next store stub.
		about.findViewById(R.id.btn_about_cancel).performClick();
		ShadowLooper.idleMainLooper();

		// A newer version makes the same button open the store page instead.
		storeServes("1.1");
		functionList(main, R.id.menu_about);
		about = main.getSupportFragmentManager().findFragmentByTag("dialog").getView();
		update = about.findViewById(R.id.programabout_update);
		update.performClick();
		assertEquals(View.VISIBLE, update.getVisibility());
		assertEquals(false, update.isEnabled());
		assertEquals(View.GONE, about.findViewById(R.id.programabout_confirm_lastVersion).getVisibility());
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The intent names the public store page, not the stub's URL.
		assertEquals("https://play.google.com/store/apps/details?id=com.main.kdtesla", store.getDataString());
	}

	// the item of the latest popup menu
	private static void pick(int itemId)
	{
		// Calls the popup's item listener directly, as tapping the item would, then runs what the
		// listener posted.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		ShadowLooper.idleMainLooper();
	}

	// gives background threads and the app's timers the given real time
	private static void run(long ms) throws InterruptedException
	{
		// Each 50 ms round sleeps for background threads, runs posted tasks and then moves the
		// looper clock for the app's timers; run(2000) is 40 rounds.
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	// connects the phone's accelerometer (toolbar: connect interface -> internal -> A) and measures for a second
	private static void measureWithTheAccelerometer(MainActivity main) throws Exception
	{
		SensorManager sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is registered before the connect dialog so the app can find it.
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		main.findViewById(R.id.btn_connect_interface).performClick();
		pick(R.id.btn_connect_interface_internal);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) choice.findViewById(R.id.checkBox_accel)).setChecked(true);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(2000);	// the sensor is recognised
		main.findViewById(R.id.btn_measure_run).performClick();
		// 20 events, one per 50 ms round, with x rising from 1.5 to 20.5 while y and z stay fixed,
		// and timestamps from 1 to 20.
		for (int i = 0; i < 20; i++) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
					.setValues(new float[] { 1.5f + i, -2.25f, 9.75f }).setTimestamp(i + 1).build());
			run(50);
		}
		// The second click stops the measurement.
		main.findViewById(R.id.btn_measure_run).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static GraphicalView chartOf(MainActivity main)
	{
		// The chart area's first child is the chart; getChildAt returns null while the area is
		// empty, which the waits in the test allow for.
		LinearLayout area = main.getPageAdapter()._experimentFragment.mChartFragment.getView().findViewById(R.id.chartviewfrag_layout_chart_area);
		return (GraphicalView) area.getChildAt(0);
	}

	// a measured chart's toolbar ScienceOn button -> SCOnInterfaceDialog -> connect, upload
	@Test
	@Config(shadows = DeviceAttach.StandInUsbConnection.class)
	public void chartDataReachesScienceOn() throws Exception
	{
		scienceOn = new ScienceOnServer(0);
		// M1 is the id typed later; its first value is the title checked in the info text.
		scienceOn.addModule("M1", new String[] { "Cooling water", "Hanbit", "2", "3" });
		System.setProperty("kdtesla.scienceon.url", "http://127.0.0.1:" + scienceOn.port() + "/sensorapi/");
		DeviceAttach.usb(RuntimeEnvironment.getApplication(), DeviceAttach.standard(StandInDevice.Dialect.SMBL, 20170101));	// temperature on A, pH on B
		MainActivity main = (MainActivity) start(MainActivity.class);
		// Waits up to 10 s until the SDK counts both attached sensors.
		AppLauncher.run(10000, () -> main.mSDK.SMTGetConnectSensorCount() == 2);	// the sensors are recognised
		main.findViewById(R.id.btn_measure_run).performClick();
		// Two series, with the second holding at least 10 points, show that both sensors have been
		// sampled.
		AppLauncher.run(10000, () -> chartOf(main) != null && chartOf(main).getChartDataset().getSeriesCount() == 2
				&& chartOf(main).getChartDataset().getSeriesAt(1).getItemCount() >= 10);	// samples of both series
		main.findViewById(R.id.btn_measure_run).performClick();
		ShadowLooper.idleMainLooper();

		GraphicalView chart = chartOf(main);
		// Gives the chart an 800x600 size and draws it once, so the tap below lands on a laid-out
		// toolbar.
		chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 800, 600);
		chart.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
		AChartRes res = AChartRes.getInstance();	// the toolbar's button 10 (ScienceOn), as ChartToolbars lays it out
		// With, say, 40x40 icons and a margin of 10, x = 800 - 90 - 30 + 20 = 700 and y = 10 +
		// 5*43 + 20 = 245, which is the centre of that button.
		float x = 800 - (res.mToolbarIconWidth * 2 + 10) - 30 + res.mToolbarIconWidth / 2f;
		float y = res.mToolbarHorizontalMargin + 5 * (res.mToolbarIconHeight + 3) + res.mToolbarIconHeight / 2f;
		// A down event followed by an up event at one point makes a tap.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
			chart.onTouchEvent(e);
			e.recycle();
		}
		ShadowLooper.idleMainLooper();

		View dialog = main.getFragmentManager().findFragmentByTag("scon").getView();
		((EditText) dialog.findViewById(R.id.editText_scon_mid)).setText("M1");
		dialog.findViewById(R.id.btn_scon_connect).performClick();
		TextView info = dialog.findViewById(R.id.textview_scon_info);
		assertTrue(info.getText().toString(), info.getText().toString().contains("탐구명:Cooling water"));
		dialog.findViewById(R.id.btn_scon_upload).performClick();
		assertTrue(info.getText().toString(), info.getText().toString().startsWith("실험데이터 업로드가 완료되었습니다."));

		// the server holds the chart's two series, temperature as TEMP and pH as PHDR, with every point of the measurement
		String state = new String(new URL("http://127.0.0.1:" + scienceOn.port() + "/state").openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(state, state.contains("\"status\":\"off\",\"stopped\":\"true\",\"sensors\":[{\"sensorType\":\"TEMP\",\"sensorNicNm\":\"Temp\",\"channelCode\":\"01\"},"
				+ "{\"sensorType\":\"PHDR\",\"sensorNicNm\":\"pH\",\"channelCode\":\"01\"}]"));
		XYSeries sx = chart.getChartDataset().getSeriesAt(0);
		assertTrue(sx.getItemCount() >= 3);
		// Splitting on "sensorData" gives one more piece than there are uploads, hence the minus
		// one; 12 + 12 points give 25 pieces.
		assertEquals(sx.getItemCount() + chart.getChartDataset().getSeriesAt(1).getItemCount(), state.split("\"sensorData\"").length - 1);
		// The last temperature point, uploaded with four decimals.
		assertTrue(state, state.contains("\"sensorType\":\"TEMP\",\"sensorNicNm\":\"Temp\",\"channelCode\":\"01\",\"sensorData\":\"" + String.format("%.4f", sx.getY(sx.getItemCount() - 1)) + "\""));

		// the dialog, made again by the system without its chart, closes
		AppLauncher.nightMode(started.get(0));
		assertNull(started.get(0).get().getFragmentManager().findFragmentByTag("scon"));
	}

	// a measurement on the server side of a share (TCP 19969) appears on the client
	@Test
	public void sharedMeasurementAppearsOnTheClient() throws Exception
	{
		// the host's Wi-Fi address is this machine, so the address the client forms reaches the server
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// Both the server and the client take their address from this Wi-Fi info.
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		MainActivity server = (MainActivity) start(MainActivity.class);
		functionList(server, R.id.menu_share);
		View share = server.getFragmentManager().findFragmentByTag("dialog").getView();
		share.findViewById(R.id.bt_server_create).performClick();
		share.findViewById(R.id.btn_share_cancel).performClick();
		ShadowLooper.idleMainLooper();

		MainActivity client = (MainActivity) start(MainActivity.class);
		functionList(client, R.id.menu_share);
		share = client.getFragmentManager().findFragmentByTag("dialog").getView();
		share.findViewById(R.id.bt_slave).performClick();
		// The client fills the first three parts from the Wi-Fi address and leaves the last for
		// the user, who types 1.
		assertEquals("127.0.0.", ((TextView) share.findViewById(R.id.ip_connect1)).getText().toString());
		((EditText) share.findViewById(R.id.ip_connect2)).setText("1");
		share.findViewById(R.id.bt_server_connect).performClick();
		assertEquals(client.getString(R.string.connected_to_server), ((TextView) share.findViewById(R.id.check_tv)).getText().toString());
		share.findViewById(R.id.btn_share_cancel).performClick();	// the client starts listening
		run(500);	// the server accepts

		try {
			measureWithTheAccelerometer(server);
			run(1000);
			// The first series on each side is compared point by point; assertEquals against the
			// chart shows the client chart displays that same series.
			XYSeries sent = server.GetTeslaProject().getCurrentActivity().mSensorDatas.get(0);
			XYSeries got = client.GetTeslaProject().getCurrentActivity().mSensorDatas.get(0);
			assertEquals(got, chartOf(client).getChartDataset().getSeriesAt(0));	// on the client's chart
			assertTrue(sent.getItemCount() >= 3);
			assertEquals(sent.getItemCount(), got.getItemCount());
			for (int i = 0; i < sent.getItemCount(); i++) {
				assertEquals(sent.getX(i), got.getX(i), 1e-6);
				assertEquals(sent.getY(i), got.getY(i), 1e-6);
			}
		} finally {
			// Closes both ends so neither socket outlives the test, even after a failed assertion.
			client.main_client_socket.close();
			server.main_serversocket.close();
		}
	}
}
