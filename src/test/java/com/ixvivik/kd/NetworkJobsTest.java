package com.ixvivik.kd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;

import com.main.kdtesla.AppLauncher;
import com.main.kdtesla.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import servers.ContentServer;
import servers.StoreServer;

/** Jobs that reach a server, each against its replacement (stubs/servers) on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ContentServer content;
	private StoreServer store;

	@After
	public void stop()
	{
		ProgramSetting.getInstance()._onStart_CheckContentUpdate = false;
		System.clearProperty("kdtesla.content.url");
		System.clearProperty("kdtesla.store.url");
		if (content != null)
			content.stop();
		if (store != null)
			store.stop();
	}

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

	// JOBS.md §1.2 steps 3-4: the start-up check offers the changed content, "update" downloads and unpacks it
	@Test
	public void startUpCheckUpdatesAChangedContent() throws Exception
	{
		File kit = tmp.newFolder("kit", "content");
		Files.write(new File(kit, "resource_files.xml").toPath(), list("new").getBytes(StandardCharsets.UTF_8));
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(kit, "c7.zip")))) {
			zos.putNextEntry(new ZipEntry("main.html"));
			zos.write("<html>c7 new</html>".getBytes(StandardCharsets.UTF_8));
		}
		content = new ContentServer(0, kit.getParentFile().toPath());
		System.setProperty("kdtesla.content.url", "http://127.0.0.1:" + content.port() + "/kit/");

		File local = ContentDescriptor.getListFile(ContentDescriptor.Type.Content);
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), list("old").getBytes(StandardCharsets.UTF_8));
		ProgramSetting.getInstance()._onStart_CheckContentUpdate = true;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// the user has allowed what the intro asks
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO,
				Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);

		Activity intro = AppLauncher.startApp(IntroActivity.class).get();
		AlertDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertNotNull(dialog);
		assertEquals(intro.getString(R.string.content_update_dialog_title), shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().contains("(2026-03-24, size=2 MB)"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = shadowOf(intro).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		File unpacked = new File(local.getParentFile(), "c7/main.html");
		assertEquals("<html>c7 new</html>", new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
		assertTrue(new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8).contains("<mMD5HashValue>new</mMD5HashValue>"));
	}

	// the item of the toolbar's function list (btn_menu_function_list), picked as a user does
	private static void functionList(MainActivity main, int itemId)
	{
		main.findViewById(R.id.btn_menu_function_list).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem item = popup.getMenu().findItem(itemId);
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
		ShadowLooper.idleMainLooper();
	}

	private void storeServes(String version) throws Exception
	{
		if (store != null)
			store.stop();
		store = new StoreServer(0, version, "com.main.kdtesla");
		System.setProperty("kdtesla.store.url", "http://127.0.0.1:" + store.port() + "/store/apps/details?id=com.main.kdtesla");
	}

	// job 35: About's update button tells the current version (1.0) from an outdated one, which opens the store page
	@Test
	public void aboutTellsCurrentFromOutdated() throws Exception
	{
		MainActivity main = (MainActivity) AppLauncher.startApp(MainActivity.class).get();
		storeServes("1.0");
		functionList(main, R.id.menu_about);
		View about = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
		Button update = about.findViewById(R.id.programabout_update);
		update.performClick();
		assertEquals(View.GONE, update.getVisibility());
		assertEquals(View.VISIBLE, about.findViewById(R.id.programabout_confirm_lastVersion).getVisibility());
		about.findViewById(R.id.btn_about_cancel).performClick();
		ShadowLooper.idleMainLooper();

		storeServes("1.1");
		functionList(main, R.id.menu_about);
		about = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
		update = about.findViewById(R.id.programabout_update);
		update.performClick();
		assertEquals(View.VISIBLE, update.getVisibility());
		assertEquals(false, update.isEnabled());
		assertEquals(View.GONE, about.findViewById(R.id.programabout_confirm_lastVersion).getVisibility());
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.main.kdtesla", store.getDataString());
	}
}
