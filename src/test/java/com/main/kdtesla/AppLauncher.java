package com.main.kdtesla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.main.kdtesla.device.DeviceAttach;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): Robolectric plays the phone. It resolves the launcher activity from the manifest,
 * starts it, answers the permission request as a user who allows, follows the activities that are started, then
 * prints what the screen shows and saves target/screenshot.png. Run with: mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi", shadows = {DeviceAttach.StandInBluetoothDevice.class, DeviceAttach.StandInUsbConnection.class})
public class AppLauncher
{
	@Test
	public void start() throws Exception
	{
		DeviceAttach.fromProperties(org.robolectric.RuntimeEnvironment.getApplication()); // -Dkdtesla.device=… (README)
		Activity current = startApp(null).get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // a second of the app's timers
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		ShadowLooper.idleMainLooper();
		View root = current.getWindow().getDecorView();
		System.out.println("screen of " + current.getClass().getName() + ":");
		if (current.getActionBar() != null && current.getActionBar().getTitle() != null)
		{
			System.out.println("  [action bar] " + current.getActionBar().getTitle());
		}
		print(root, "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			System.out.println("dialog:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		File png = new File("target/screenshot.png");
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Starts the app from the launcher entry of the manifest as a phone does, the user allowing the permissions
	 * asked, following the activities it starts. Returns the controller of the activity of class {@code until}
	 * once it runs (tests), or of the last one started when {@code until} is null (the start command).
	 */
	public static ActivityController<? extends Activity> startApp(Class<? extends Activity> until) throws Exception
	{
		android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		ActivityController<? extends Activity> controller = null;
		long wait = Long.getLong("start.wait.ms", 8000);
		while (intent != null)
		{
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("start: " + cls.getName());
			controller = Robolectric.buildActivity(cls, intent).setup();
			Activity current = controller.get();
			intent = null;
			long end = System.currentTimeMillis() + wait;
			while (intent == null && cls != until && System.currentTimeMillis() < end)
			{
				answerPermissions(current);
				ShadowLooper.idleMainLooper();
				Thread.sleep(50);
				intent = shadowOf(current).getNextStartedActivity();
				if (intent != null && (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(ctx.getPackageName())))
				{
					System.out.println("started outside the app: " + intent);
					intent = null;
				}
			}
		}
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/** Writes a zip holding one text file, as the content server serves a content. */
	public static void zip(File zip, String name, String text) throws Exception
	{
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip)))
		{
			zos.putNextEntry(new ZipEntry(name));
			zos.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Lets the app's timers and threads run for about ms milliseconds, or until done. */
	public static void run(long ms, java.util.function.BooleanSupplier done) throws InterruptedException
	{
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
	}

	/** Night mode on: a configuration change that the activity leaves to the system, which makes it and its fragments again. */
	public static void nightMode(ActivityController<? extends Activity> app)
	{
		Configuration night = new Configuration(app.get().getResources().getConfiguration());
		night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
		app.configurationChange(night);
		ShadowLooper.idleMainLooper();
	}

	/** The user taps a view that is on screen. */
	public static void click(View v)
	{
		org.junit.Assert.assertTrue(v + " shown", v.isShown());
		v.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Measurement settings: toolbar settings button, the dialog's fields as a user fills them (rate in Hz, time in s), OK. */
	public static void setMeasurement(Activity main, String hz, String seconds, int... choices)
	{
		main.findViewById(R.id.btn_measure_setting).performClick();
		ShadowLooper.idleMainLooper();
		View dlg = main.getFragmentManager().findFragmentByTag("dialog").getView();
		for (int id : choices) {
			dlg.findViewById(id).performClick();
		}
		if (hz != null) {
			((TextView) dlg.findViewById(R.id.editText_sampling_rate)).setText(hz);
			((TextView) dlg.findViewById(R.id.editText_experiment_time)).setText(seconds);
			((android.widget.Spinner) dlg.findViewById(R.id.spinner_experiment_time_unit)).setSelection(0); // s
			ShadowLooper.idleMainLooper();
		}
		dlg.findViewById(R.id.btn_measuredlg_ok).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static Object answered;

	/** The user allows what the app asks. */
	private static void answerPermissions(Activity activity)
	{
		org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
		if (req == null || req == answered)
		{
			return;
		}
		shadowOf(activity.getApplication()).grantPermissions(req.requestedPermissions);
		int[] results = new int[req.requestedPermissions.length];
		java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		answered = req;
		activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
	}

	private static void print(View v, String indent)
	{
		if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect()))
		{
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
		{
			System.out.println(indent + "[" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		}
		else if (v.isClickable() && v.getContentDescription() != null)
		{
			System.out.println(indent + "[" + v.getClass().getSimpleName() + "] " + v.getContentDescription());
		}
		if (v instanceof ViewGroup)
		{
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
			{
				print(g.getChildAt(i), indent);
			}
		}
	}
}
