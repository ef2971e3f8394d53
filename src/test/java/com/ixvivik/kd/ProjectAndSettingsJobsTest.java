/*
 * Drives the app's projects, CSV export and settings from the app's start, as a user would.
 * @Before adds a shadow accelerometer before any activity starts. start() launches MainActivity,
 * clears the activities it started for a result at launch and reports the speech engine ready.
 * measureAccelerometer() connects the sensor, sends one reading and measures until the z series
 * has three points. answerFileDialog builds the FileDialog the app asked for and hands its result
 * back, and @After resets the singleton flags the tests change, because singletons outlive each
 * test in the process.
 */
package com.ixvivik.kd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.Intent;
import android.net.Uri;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lamerman.FileDialog;
import com.main.kdtesla.AppLauncher;
import com.main.kdtesla.R;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Projects and settings driven from the start of the app as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class ProjectAndSettingsJobsTest
{
	private SensorManager sm;
	private Sensor accel;
	private MainActivity main;
	private ActivityController<? extends Activity> controller;

	/**
	 * Added before any activity starts, so each start finds an accelerometer.
	 */
	@Before
	public void phoneWithAnAccelerometer() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
	}

	@After
	public void resetSingletons()
	{
		ProgramSetting ps = ProgramSetting.getInstance();
		// The chained assignment turns all four page and graph options off.
		ps._showCalculator = ps._showCamera = ps._showSoundWave = ps._graphBackgroundColorInvert = false;
		AppGlobalVar.checkDeveloperCount = 0;
		AppGlobalVar.isCheckDeveloper = false;
	}

	private MainActivity start() throws Exception
	{
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH); // the phone's speech engine speaks English
		controller = AppLauncher.startApp(MainActivity.class);
		main = (MainActivity) controller.get();
		// Drains the launch's activities started for a result, so later checks and
		// answerFileDialog see only the ones the test causes.
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
			// the start's own activity launches, seen by the launcher already
		}
		// the engine binds and reports ready
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Runs what the ready engine and the start posted.
		idle(200);
		return main;
	}

	/** The user leaves the app (as through the back key). */
	private void exit()
	{
		main.finish();
		// Destroying the controller ends the activity, as the back key would after finish().
		controller.pause().stop().destroy();
	}

	private void idle(long ms) throws InterruptedException
	{
		// Each round moves the looper clock 50 ms and then sleeps 50 ms of real time; idle(200) is
		// about four rounds.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private void click(int id)
	{
		View v = main.findViewById(id);
		// A missing view fails with its resource name; performClick is true only when a click
		// listener handled it.
		assertNotNull("view " + main.getResources().getResourceEntryName(id), v);
		assertTrue(v.performClick());
		ShadowLooper.idleMainLooper();
	}

	private void connectAccelerometer() throws Exception
	{
		click(R.id.btn_connect_interface);
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.btn_connect_interface_internal, 0);
		ShadowLooper.idleMainLooper();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) choose.findViewById(R.id.checkBox_accel)).setChecked(true);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The connect button's tag turns true once the sensor is recognised; polled up to 100 ×
		// 100 ms.
		for (int i = 0; i < 100 && !(Boolean) main.findViewById(R.id.btn_connect_interface).getTag(); i++) {
			idle(100); // the sensor detection timer recognises the sensor
		}
		idle(300);
	}

	/** Connects the phone's accelerometer and measures a few samples, the phone lying flat. */
	private void measureAccelerometer() throws Exception
	{
		connectAccelerometer();
		// z = 9.75 carries gravity, as for a phone lying flat; these values reappear in the CSV
		// and as the z series' last Y.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
				.setValues(new float[] { 0.5f, 0.25f, 9.75f }).setTimestamp(1).build());
		idle(200);
		click(R.id.btn_measure_run);
		// Waits up to about 10 s for a current activity whose z series holds three points.
		for (int i = 0; i < 100 && (main.GetTeslaProject().getCurrentActivity() == null || zSeries(main.GetTeslaProject()).getItemCount() < 3); i++) {
			idle(100);
		}
		click(R.id.btn_measure_run);
		idle(300);
	}

	private void menu(int itemId)
	{
		click(R.id.btn_menu_function_list);
		// performIdentifierAction is true only when the item exists and was handled.
		assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Answers the FileDialog the app started for result: types a name (save) or taps a listed file (open), then
	 * waits for the app's toast that the file was saved or opened.
	 */
	private void answerFileDialog(int requestCode, String typedName, String fileToTap) throws Exception
	{
		// The count before the dialog lets the wait below tell when a new toast appears.
		int toasts = ShadowToast.shownToastCount();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		FileDialog dialog = Robolectric.buildActivity(FileDialog.class, started.intent).setup().get();
		if (typedName != null) {
			((EditText) dialog.findViewById(R.id.fdEditTextFile)).setText(typedName);
			dialog.findViewById(R.id.fdButtonSave).performClick();
		} else {
			ListView list = dialog.getListView();
			int row = 0;
			// Walks the rows until the adapter item equals the file name; the file must be listed.
			while (!fileToTap.equals(list.getAdapter().getItem(row))) {
				row++;
			}
			shadowOf(list).performItemClick(row);
		}
		assertTrue(dialog.isFinishing());
		// Passes the dialog's result code and intent back, as the system would on finish.
		shadowOf(main).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		for (int i = 0; i < 200 && ShadowToast.shownToastCount() == toasts; i++) {
			idle(50);
		}
		// A save answer expects the save toast, and an open answer expects the open toast.
		assertEquals(main.getString(typedName != null ? R.string.save : R.string.open), ShadowToast.getTextOfLatestToast());
		idle(300);
	}

	/**
	 * Counts registered receivers declared inside MainActivity.
	 */
	private static int receiversOfMain()
	{
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			n += w.broadcastReceiver.getClass().getEnclosingClass() == MainActivity.class ? 1 : 0;
		}
		return n;
	}

	private static String read(File f) throws Exception
	{
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static XYSeries zSeries(TeslaProject p)
	{
		// Series 2 is z; its 9.75 values confirm it.
		return p.getCurrentActivity().mSensorDatas.get(2);
	}

	@Test
	public void projectSavedAndReopenedWithItsData() throws Exception
	{
		start();
		measureAccelerometer();
		int points = zSeries(main.GetTeslaProject()).getItemCount();
		assertTrue(points > 2);

		menu(R.id.menu_prj_save);
		// 1301 is the request code the save menu uses; open uses 1302.
		answerFileDialog(1301, "run1", null);
		File saved = new File(FileDialog.PATH_SDCARD, "run1.mprj");
		assertTrue(saved.length() > 0);
		// After a save, check_temp.txt reads "true".
		assertEquals("true", read(new File(AppGlobalVar.DIR_CACHE, "check_temp.txt"))); // saved: no restore prompt
		exit();

		start();
		// A fresh start holds no activity until the file is opened.
		assertEquals(0, main.GetTeslaProject().GetActivityCount());
		menu(R.id.menu_prj_open);
		answerFileDialog(1302, null, "run1.mprj");
		assertEquals(0, main.getPageAdapter()._experimentFragment.mChartFragment.getCurrentChartIndex()); // its chart is shown
		TeslaProject p = main.GetTeslaProject();
		assertEquals(1, p.GetActivityCount());
		assertEquals(points, zSeries(p).getItemCount());
		// The last reopened z point equals the one sent.
		assertEquals(9.75, zSeries(p).getY(points - 1), 1e-6);
	}

	@Test
	public void projectOpenedFromAFileBrowser() throws Exception
	{
		start();
		measureAccelerometer();
		menu(R.id.menu_prj_save);
		answerFileDialog(1301, "run2", null);
		exit();
		// Drains earlier starts so the loop below only sees what the intro starts.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what was started before
		}

		// A file Uri with ACTION_VIEW, as a file browser would send it.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(FileDialog.PATH_SDCARD, "run2.mprj")));
		view.setClass(main, IntroActivity.class);
		Activity intro = Robolectric.buildActivity(IntroActivity.class, view).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			idle(50);
			next = shadowOf(intro).getNextStartedActivity();
		}
		main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle(1000);
		assertEquals(9.75, zSeries(main.GetTeslaProject()).getY(0), 1e-6);
		assertEquals(0, main.getPageAdapter()._experimentFragment.mChartFragment.getCurrentChartIndex());
	}

	@Test
	public void csvZipHoldsTheMeasuredData() throws Exception
	{
		start();
		measureAccelerometer();
		menu(R.id.menu_save_csv_zip);
		// In this locale the semicolon export item is hidden.
		assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_save_csveu_zip).isVisible());
		answerFileDialog(1401, "run1", null);
		String csv = unzip(new File(FileDialog.PATH_SDCARD, "run1.zip"));
		// unzip gives each entry's name, a newline, then its text; the first entry is run1_N1.csv.
		assertTrue(csv, csv.startsWith("run1_N1.csv\nEX1"));
		// A row with x, y and z as 0.50, 0.25 and 9.75, printed with two decimals.
		assertTrue(csv, csv.contains("\n2,0.2,0.50,0.25,9.75,"));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void csvZipOfACommaLocaleUsesSemicolons() throws Exception
	{
		start();
		measureAccelerometer();
		menu(R.id.menu_save_csveu_zip);
		answerFileDialog(1402, "run1", null);
		String csv = unzip(new File(FileDialog.PATH_SDCARD, "run1.zip"));
		// In de-DE, commas become decimal marks and semicolons separate fields, so 0.50 becomes
		// 0,50.
		assertTrue(csv, csv.contains("\n2;0,2;0,50;0,25;9,75;"));
	}

	private static String unzip(File zip) throws Exception
	{
		StringBuilder all = new StringBuilder();
		try (ZipFile z = new ZipFile(zip)) {
			for (ZipEntry e : java.util.Collections.list(z.entries())) {
				all.append(e.getName()).append('\n').append(new String(z.getInputStream(e).readAllBytes(), "UTF-8"));
			}
		}
		return all.toString();
	}

	@Test
	public void stoppedExperimentIsOfferedBackAtTheNextStart() throws Exception
	{
		start();
		measureAccelerometer();
		int points = zSeries(main.GetTeslaProject()).getItemCount();
		// Stopping an unsaved run writes the temporary chart and sets check_temp.txt to "false",
		// which triggers the restore prompt at the next start.
		assertTrue(new File(AppGlobalVar.DIR_CACHE, "temporary_chart_file.txt").length() > 0);
		assertEquals("false", read(new File(AppGlobalVar.DIR_CACHE, "check_temp.txt")));
		exit();

		start();
		AlertDialog restore = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.temporary_storage_load_msg), shadowOf(restore).getMessage().toString());
		restore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(500);
		assertEquals(0, main.getPageAdapter()._experimentFragment.mChartFragment.getCurrentChartIndex());
		assertEquals(points, zSeries(main.GetTeslaProject()).getItemCount());
		assertEquals(9.75, zSeries(main.GetTeslaProject()).getY(points - 1), 1e-6);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pagesSwitchedOnInTheSettingsAppearAfterTheRestart() throws Exception
	{
		start();
		// Two pages by default; enabling the three extra pages makes five after the restart.
		assertEquals(2, main.getPageAdapter().getCount());
		menu(R.id.menu_settings);
		View dlg = main.getFragmentManager().findFragmentByTag("dialog").getView();
		for (int id : new int[] { R.id.checkBox_calculatorViewVisible, R.id.checkBox_cameraViewVisible, R.id.checkBox_SoundWaveVisible, R.id.checkBox_graph_background_invert }) {
			dlg.findViewById(id).performClick();
			assertTrue(((CheckBox) dlg.findViewById(id)).isChecked());
		}
		dlg.findViewById(R.id.btn_setting_apply).performClick();
		ShadowLooper.idleMainLooper();
		// Apply restarts through IntroActivity and finishes the current activity.
		assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The stored settings are read back with readObjectDumpFile.
		ProgramSetting stored = (ProgramSetting) com.kd.util.FileUtil.readObjectDumpFile(new File(AppGlobalVar.DIR_SETTING, "programSetting.bdf"));
		assertTrue(stored._showCalculator && stored._showCamera && stored._showSoundWave && stored._graphBackgroundColorInvert);

		start();
		MainActivity.MainPagerAdapter pages = main.getPageAdapter();
		assertEquals(5, pages.getCount());
		assertTrue(pages.getItem(2) instanceof CalculatorFragment);
		assertTrue(pages.getItem(3) instanceof CameraViewFragment);
		assertTrue(pages.getItem(4) instanceof com.soundwaveview.SoundWaveFragment);
		for (int i = 2; i < 5; i++) {
			main._mainViewPager.setCurrentItem(i); // the user swipes to the page
			idle(200);
			assertTrue(pages.getItem(i).getView().isShown());
		}
		main._mainViewPager.setCurrentItem(0);
		measureAccelerometer();
		View chart = ((android.view.ViewGroup) main.findViewById(R.id.chartviewfrag_layout_chart_area)).getChildAt(0);
		Bitmap shot = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(shot));
		android.graphics.Rect plot = ((org.achartengine.GraphicalView) chart).getRenderOption().chartAreaRect;
		// Three pixels inside the plot's bottom-left corner should be black, and the Y axis red
		// channel should be above 160.
		assertEquals(Color.BLACK, shot.getPixel(plot.left + 3, plot.bottom - 3));	// dark background
		assertTrue(Color.red(shot.getPixel(plot.left, plot.centerY())) > 160);	// light Y axis
	}

	@Test
	public void graphSettingAppliedWithoutARestartIsStored() throws Exception
	{
		start();
		menu(R.id.menu_settings);
		View dlg = main.getFragmentManager().findFragmentByTag("dialog").getView();
		dlg.findViewById(R.id.checkBox_graph_background_invert).performClick();
		dlg.findViewById(R.id.btn_setting_apply).performClick();
		ShadowLooper.idleMainLooper();
		// The graph option alone applies in place.
		assertFalse(main.isFinishing());	// no restart for it
		File saved = new File(AppGlobalVar.DIR_SETTING, "programSetting.bdf");
		assertTrue(saved.isFile());
		assertTrue(((ProgramSetting) com.kd.util.FileUtil.readObjectDumpFile(saved))._graphBackgroundColorInvert);
		exit();
	}

	@Test
	public void connectedSensorIsSpokenOut() throws Exception
	{
		start();
		connectAccelerometer();
		assertEquals("Acceleration", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	@Test
	public void aboutShowsVersionAndLicenceAndTheDeveloperModeTakesThePassword() throws Exception
	{
		start();
		menu(R.id.menu_about);
		View about = main.getSupportFragmentManager().findFragmentByTag("dialog").getView();
		TextView version = about.findViewById(R.id.textView_versionName);
		assertTrue(version.getText().toString(), version.getText().toString().contains(AppGlobalVar.getInstance().getVersionName()));
		// Sixteen presses show the licence text and then open the password input dialog.
		for (int i = 0; i < 16; i++) {
			about.findViewById(R.id.button_openlicense).performClick();
			ShadowLooper.idleMainLooper();
		}
		assertTrue(((TextView) about.findViewById(R.id.textView_apache)).getText().toString().contains("Apache License"));
		View input = main.getSupportFragmentManager().findFragmentByTag("input_dialog").getView();
		((EditText) input.findViewById(R.id.et_input_value)).setText(AppGlobalVar.DeveloperPassword);
		input.findViewById(R.id.bt_dialog_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(AppGlobalVar.isCheckDeveloper);
		// Developer mode is also stored in the appglobal preferences.
		assertTrue(main.getSharedPreferences("appglobal", Context.MODE_PRIVATE).getBoolean("developer", false));

		// the password dialog, made again by the system without its listener, closes
		about.findViewById(R.id.button_openlicense).performClick();
		ShadowLooper.idleMainLooper();
		// Recreation brings the input dialog back without its listener, so it closes.
		AppLauncher.nightMode(controller);
		assertNull(((MainActivity) controller.get()).getSupportFragmentManager().findFragmentByTag("input_dialog"));
	}

	@Test
	public void disconnectThenBackKeyExitsAndReleasesTheSensors() throws Exception
	{
		start();
		connectAccelerometer();
		assertTrue(shadowOf(sm).getListeners().size() > 0);
		click(R.id.btn_connect_interface); // connected: the button disconnects
		// The tag turns false once the disconnect has finished.
		for (int i = 0; i < 100 && (Boolean) main.findViewById(R.id.btn_connect_interface).getTag(); i++) {
			idle(100);
		}
		assertEquals(0, shadowOf(sm).getListeners().size());
		assertEquals(false, main.findViewById(R.id.btn_connect_interface).getTag());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.message_program_exit), shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
		// After finish, MainActivity's two receivers remain registered; destroy unregisters both
		// and shuts down the speech engine.
		assertEquals(2, receiversOfMain());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
		assertEquals(0, receiversOfMain());
	}

	@Test
	public void emptyExperimentIsNeitherSavedNorExported() throws Exception
	{
		start();
		// With no measurement, both save and export only show the empty toast and start no file
		// dialog.
		for (int item : new int[] { R.id.menu_prj_save, R.id.menu_save_csv_zip }) {
			menu(item);
			assertEquals(main.getString(R.string.message_exp_empty), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivityForResult());
		}
	}

	@Test
	public void backKeyWithUnsavedDataSavesBeforeExiting() throws Exception
	{
		start();
		measureAccelerometer();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.message_experiemnt_save), shadowOf(ask).getMessage().toString());
		// Yes leads to the save file dialog, request 1301, and the activity finishes after saving.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		answerFileDialog(1301, "last", null);
		assertTrue(new File(FileDialog.PATH_SDCARD, "last.mprj").length() > 0);
		assertTrue(main.isFinishing());
	}

	@Test
	public void cancelledSettingsKeepThePreviousChoices() throws Exception
	{
		start();
		menu(R.id.menu_settings);
		View dlg = main.getFragmentManager().findFragmentByTag("dialog").getView();
		dlg.findViewById(R.id.checkBox_calculatorViewVisible).performClick();
		// Cancel keeps the stored choice, starts nothing and does not finish the activity.
		dlg.findViewById(R.id.btn_setting_cancel).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(false, ProgramSetting.getInstance()._showCalculator);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(false, main.isFinishing());
	}
}
