package com.ixvivik.kd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lamerman.FileDialog;
import com.main.kdtesla.AppLauncher;
import com.main.kdtesla.R;

import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Jobs 20, 21, 22, 28, 34, 35, 36 driven from the start of the app as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class ProjectAndSettingsJobsTest
{
	private SensorManager sm;
	private Sensor accel;
	private MainActivity main;

	@Before
	public void phoneWithAnAccelerometer() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
	}

	private MainActivity start() throws Exception
	{
		main = (MainActivity) AppLauncher.startApp(MainActivity.class).get();
		return main;
	}

	private void idle(long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private void click(int id)
	{
		View v = main.findViewById(id);
		assertNotNull("view " + main.getResources().getResourceEntryName(id), v);
		assertTrue(v.performClick());
		ShadowLooper.idleMainLooper();
	}

	/** Connects the phone's accelerometer and measures about a second, the phone lying flat. */
	private void measureAccelerometer() throws Exception
	{
		click(R.id.btn_connect_interface);
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.btn_connect_interface_internal, 0);
		ShadowLooper.idleMainLooper();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) choose.findViewById(R.id.checkBox_accel)).setChecked(true);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1500);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
				.setValues(new float[] { 0.5f, 0.25f, 9.75f }).setTimestamp(1).build());
		idle(200);
		click(R.id.btn_measure_run);
		idle(1000);
		click(R.id.btn_measure_run);
		idle(300);
	}

	private void menu(int itemId)
	{
		click(R.id.btn_menu_function_list);
		assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Answers the FileDialog the app started for result: types a name (save) or taps a listed file (open). */
	private void answerFileDialog(int requestCode, String typedName, String fileToTap) throws Exception
	{
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		FileDialog dialog = Robolectric.buildActivity(FileDialog.class, started.intent).setup().get();
		if (typedName != null) {
			((EditText) dialog.findViewById(R.id.fdEditTextFile)).setText(typedName);
			dialog.findViewById(R.id.fdButtonSave).performClick();
		} else {
			ListView list = dialog.getListView();
			int row = 0;
			while (!fileToTap.equals(list.getAdapter().getItem(row))) {
				row++;
			}
			shadowOf(list).performItemClick(row);
		}
		assertTrue(dialog.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		idle(1000);
	}

	private static String read(File f) throws Exception
	{
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static XYSeries zSeries(TeslaProject p)
	{
		return p.getCurrentActivity().mSensorDatas.get(2);
	}

	@Test
	public void job20_projectSavedAndReopenedWithItsData() throws Exception
	{
		start();
		measureAccelerometer();
		int points = zSeries(main.GetTeslaProject()).getItemCount();
		assertTrue(points > 2);

		menu(R.id.menu_prj_save);
		answerFileDialog(1301, "run1", null);
		File saved = new File(FileDialog.PATH_SDCARD, "run1.mprj");
		assertTrue(saved.length() > 0);
		assertEquals("true", read(new File(AppGlobalVar.DIR_CACHE, "check_temp.txt"))); // saved: no restore prompt
		main.finish();

		start();
		assertEquals(0, main.GetTeslaProject().GetActivityCount());
		menu(R.id.menu_prj_open);
		answerFileDialog(1302, null, "run1.mprj");
		TeslaProject p = main.GetTeslaProject();
		assertEquals(1, p.GetActivityCount());
		assertEquals(points, zSeries(p).getItemCount());
		assertEquals(9.75, zSeries(p).getY(points - 1), 1e-6);
	}

	@Test
	public void job21_csvZipHoldsTheMeasuredData() throws Exception
	{
		start();
		measureAccelerometer();
		menu(R.id.menu_save_csv_zip);
		answerFileDialog(1401, "run1", null);
		File zip = new File(FileDialog.PATH_SDCARD, "run1.zip");
		StringBuilder all = new StringBuilder();
		try (ZipFile z = new ZipFile(zip)) {
			for (ZipEntry e : java.util.Collections.list(z.entries())) {
				all.append(e.getName()).append('\n').append(new String(z.getInputStream(e).readAllBytes(), "UTF-8"));
			}
		}
		assertTrue(all.toString(), all.toString().contains("9.75"));
	}

	@Test
	public void job22_stoppedExperimentIsOfferedBackAtTheNextStart() throws Exception
	{
		start();
		measureAccelerometer();
		int points = zSeries(main.GetTeslaProject()).getItemCount();
		assertTrue(new File(AppGlobalVar.DIR_CACHE, "temporary_chart_file.txt").length() > 0);
		assertEquals("false", read(new File(AppGlobalVar.DIR_CACHE, "check_temp.txt")));
		main.finish();

		start();
		AlertDialog restore = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.temporary_storage_load_msg), shadowOf(restore).getMessage().toString());
		restore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(500);
		assertEquals(points, zSeries(main.GetTeslaProject()).getItemCount());
	}
}
