/*
 * Drives the started MainActivity under Robolectric through its report page, content library,
 * content page and help and manual pages. It taps views, answers the app's dialogs and the
 * activities it starts for a result, and reads the files the app writes. Before each test, start()
 * builds a content folder with a two-item list and two zips, serves it through a ContentServer on
 * a free port and points the app at it through the kdtesla.content.url property before launching.
 * stop() undoes that setup. The helpers all work on the shared main field and idle the main looper
 * after acting, so the app's posted work has run before the next assertion.
 */
package com.ixvivik.kd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.contentsauthoring.SharpURL;
import com.kd.util.FileUtil;
import com.main.kdtesla.AppLauncher;
import com.main.kdtesla.R;
import com.main.kdtesla.device.DeviceAttach;
import com.main.kdtesla.device.StandInDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;

import servers.ContentServer;

/** Reports, the content library, content pages and manuals/help, run in the started app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class ReportAndContentJobsTest
{
	/**
	 * Gives each test a fresh root for the served content, the saved zips and JPGs and the local
	 * lesson pages, and JUnit removes it after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept so stop() can take the activity through pause, stop and destroy.
	 */
	private ActivityController<? extends Activity> app;
	/**
	 * The activity that every view lookup and shadow call in the helpers goes through; it comes
	 * from app.get() in start().
	 */
	private MainActivity main;
	/**
	 * Set only by connectInternalLightSensor, so it stays null in tests that never connect the
	 * light sensor.
	 */
	private SensorManager sm;
	private Sensor light;
	/**
	 * Started in start() before the app launches and stopped in stop().
	 */
	private ContentServer server;

	@Before
	public void start() throws Exception
	{
		// the content server's folder: the list and two small contents, each a zip with main.html
		File kit = tmp.newFolder("kit", "content");
		// Item 8 is the only one tagged "che", which is why the chemistry filter later leaves
		// exactly one entry, "Salt".
		Files.write(new File(kit, "resource_files.xml").toPath(), ("<contentDescriptorList><mList>" + item(7, "Boiling", "phy")
				+ item(8, "Salt", "che") + "</mList></contentDescriptorList>").getBytes(StandardCharsets.UTF_8));
		// Each zip holds one main.html whose body is the item's title, so an opened content can be
		// matched to its item.
		AppLauncher.zip(new File(kit, "c7.zip"), "main.html", "<html><body>Boiling</body></html>");
		AppLauncher.zip(new File(kit, "c8.zip"), "main.html", "<html><body>Salt</body></html>");
		// Port 0 lets the server pick a free port, which server.port() reports back. The served
		// root is the folder that holds content, tmp/kit.
		server = new ContentServer(0, kit.getParentFile().toPath());
		// Set before startApp and cleared in stop(), so the address with this test's port does not
		// reach another test.
		System.setProperty("kdtesla.content.url", "http://127.0.0.1:" + server.port() + "/kit/");
		app = AppLauncher.startApp(MainActivity.class);
		main = (MainActivity) app.get();
	}

	@After
	public void stop()
	{
		// Tears the activity down in lifecycle order. The property is then cleared, the server
		// stopped, and any device attached through DeviceAttach (the help test attaches one by
		// USB) detached.
		app.pause().stop().destroy();
		System.clearProperty("kdtesla.content.url");
		server.stop();
		DeviceAttach.detach();
	}

	@Test
	public void reportIsWrittenFromATemplateSavedReopenedAndShared() throws Exception
	{
		// The connected light sensor gives the measurement whose data the report's CSV later
		// holds.
		connectInternalLightSensor();
		click(R.id.btn_measure_run);	// a short experiment for the CSV
		// Sends ten readings, 250 to 259, with timestamps 1 to 10.
		for (int i = 0; i < 10; i++)
		{
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] { 250f + i }).setTimestamp(i + 1).build());
			// Each reading is followed by real time and 200 ms of looper time, so the app's timers
			// and threads can take it in before the next one arrives.
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		click(R.id.btn_measure_run);

		((ViewPager) main.findViewById("VP".hashCode())).setCurrentItem(1);	// the user swipes to the report page
		// Lets the page change settle before the report's WebView is looked up.
		ShadowLooper.idleMainLooper();
		WebView web = main.findViewById(R.id.report_webview);
		// Every edit below is checked by rereading this file, the simple template's working copy
		// in the cache.
		File report = new File(AppGlobalVar.DIR_CACHE, "reporttemp/reportsimple.htm");

		click(R.id.button_report_open);
		dialogView(R.id.btn_reporttemp_menu_simple).performClick();
		assertEquals("file://" + report.getPath(), shadowOf(web).getLastLoadedUrl());

		click(R.id.button_report_addtext);
		typeAndOk("Water boils at 99.5 C");
		// The typed text appears as the text of a link, so the same link can later be tapped to
		// edit it.
		assertTrue(read(report).contains(">Water boils at 99.5 C</a>"));
		// Its link must still differ from the first one, because a later step edits each text
		// through its own link.
		click(R.id.button_report_addtext);	// a second text within the same second
		typeAndOk("Ice melts at 0 C");

		click(R.id.button_report_addimage);
		answerImage(png());
		String html = read(report);
		// Captures the relative src of the inserted picture, a .jpg under reportsimple_files named
		// img…, so the next line can resolve it against the report's folder. The picture was given
		// as a PNG.
		Matcher img = Pattern.compile("<img class=\"user_input_image\"[^>]*src=\"(reportsimple_files/img[^\"]+\\.jpg)\"").matcher(html);
		assertTrue(html, img.find());
		assertTrue(new File(report.getParentFile(), img.group(1)).isFile());

		// the text's link: edit it
		link(web, html, "class=\"user_input_text\" href=([^>]+)>");
		// Tapping the link opens a dialog; its positive button leads to the text input that
		// typeAndOk fills.
		button(AlertDialog.BUTTON_POSITIVE);
		typeAndOk("Water boils at 100 C");
		assertTrue(read(report).contains(">Water boils at 100 C</a>"));
		link(web, read(report), "class=\"user_input_text\" href=([^>]+)>Ice melts");	// its own link edits it
		button(AlertDialog.BUTTON_POSITIVE);
		typeAndOk("Ice melts at 0.0 C");
		// Both texts hold their new values, so each edit changed only its own link's text.
		assertTrue(read(report).contains(">Water boils at 100 C</a>") && read(report).contains(">Ice melts at 0.0 C</a>"));
		// the image's link: replace the picture (saved under the link's id)
		link(web, read(report), "<a href=([^>]+)><img class=\"user_input_image\"");
		// The positive button of the image link's dialog asks for a new picture, which answerImage
		// supplies.
		button(AlertDialog.BUTTON_POSITIVE);
		answerImage(png());
		img = Pattern.compile("src=\"(reportsimple_files/SCSHARPORT999_[^\"]+)\"").matcher(read(report));
		assertTrue(read(report), img.find());
		assertTrue(new File(report.getParentFile(), img.group(1)).isFile());

		click(R.id.button_report_addcsv);	// written by a background thread
		// The CSV is written off the main thread, so this polls until its link appears in the HTML
		// and then checks the file beside the report.
		waitFor(() -> read(report).contains("href=./reportsimple_files/Mdatas_N1.csv>"));
		assertTrue(new File(report.getParentFile(), "reportsimple_files/Mdatas_N1.csv").isFile());

		// save as zip and as JPG pages, through the file dialog
		File zip = new File(tmp.getRoot(), "boiling.zip");
		click(R.id.button_report_save);
		dialogView(R.id.btn_reportsave_menu_zip).performClick();
		answerFile(zip);
		// Saving as zip goes through the file dialog, which answerFile answers with the target
		// file.
		assertTrue(zip.length() > 0);
		web.setMinimumWidth(700);	// the page's size as a phone renders it (ShadowWebView renders nothing)
		web.setMinimumHeight(1200);
		click(R.id.button_report_save);
		dialogView(R.id.btn_reportsave_menu_multiful_png).performClick();
		answerFile(new File(tmp.getRoot(), "boiling.jpg"));
		// The pages are written as numbered files after the chosen name: boiling.jpg gives
		// boiling_1.jpg and boiling_2.jpg.
		assertTrue(new File(tmp.getRoot(), "boiling_1.jpg").length() > 0);
		assertTrue(new File(tmp.getRoot(), "boiling_2.jpg").length() > 0);

		// a blank report, then the saved one again: the template chooser imports the zip
		click(R.id.button_report_open);
		dialogView(R.id.btn_reporttemp_menu_blank).performClick();
		// Choosing the blank template removes the simple report's working file.
		assertFalse(report.exists());
		click(R.id.button_report_open);
		dialogView(R.id.btn_reporttemp_menu_import_zip).performClick();
		// Importing the saved zip restores the working file at the same path, with its edited text
		// and its CSV.
		answerFile(zip);
		assertTrue(read(report).contains(">Water boils at 100 C</a>"));
		assertTrue(new File(report.getParentFile(), "reportsimple_files/Mdatas_N1.csv").isFile());

		// share: the chooser of ACTION_SEND with the zip
		click(R.id.button_report_shared);
		dialogView(R.id.btn_reportshare_menu_zip).performClick();
		// The next started activity is the chooser, and the ACTION_SEND intent it wraps is carried
		// in EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/zip", send.getType());
	}

	@Test
	public void contentLibraryListsFiltersDownloadsDeletesAndOpens() throws Exception
	{
		// Home opens the sliding content page, where the open button lives.
		shadowOf(main).clickMenuItem(android.R.id.home);	// the sliding content page
		ShadowLooper.idleMainLooper();
		openMenu(R.id.btn_content_menu_web);
		// Robolectric records the library request instead of starting it, so the test builds
		// ContentLibraryActivity itself from that same intent.
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		ContentLibraryActivity lib = Robolectric.buildActivity(ContentLibraryActivity.class, asked).setup().get();
		GridView grid = lib.findViewById(R.id.gridview_content_list);
		// Nothing has been downloaded yet, so the grid is empty until the list is requested from
		// the server.
		assertEquals(0, grid.getAdapter().getCount());	// nothing downloaded yet

		lib.findViewById(R.id.content_library_request_resource_file).performClick();
		// The list arrives in the background; this polls until both items are in the grid.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		shadowOf(lib).clickMenuItem(R.id.action_filtering_by_chemistry);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Salt", ((ContentDescriptor) grid.getAdapter().getItem(0)).getTitle());
		shadowOf(lib).clickMenuItem(R.id.action_filtering_by_all);
		// The "all" filter brings back both items.
		assertEquals(2, grid.getAdapter().getCount());

		for (int pos = 0; pos < 2; pos++)
		{
			// Idling before each lookup lets the grid lay out its children, so getChildAt finds
			// the download buttons of Boiling (0) and Salt (1).
			ShadowLooper.idleMainLooper();
			grid.getChildAt(pos).findViewById(R.id.button_download).performClick();
		}
		File local = ContentDescriptor.getListFile(ContentDescriptor.Type.Content);
		// Downloads finish in the background, so this polls until the local list file exists and
		// names both zips.
		waitFor(() -> local.isFile() && read(local).contains("c7.zip") && read(local).contains("c8.zip"));
		ContentDescriptor boiling = (ContentDescriptor) grid.getAdapter().getItem(0);
		ContentDescriptor salt = (ContentDescriptor) grid.getAdapter().getItem(1);
		// A finished download is unpacked: Salt's main.html sits in its unpack directory.
		assertTrue(new File(salt.getUnpackDirectory(ContentDescriptor.Type.Content), "main.html").isFile());
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.imageView_download_complete).getVisibility());

		// long press on Salt, "delete" in its context menu
		grid.getChildAt(1).performLongClick();
		ShadowLooper.idleMainLooper();
		// Per the code's comment, the first row of the long-press dialog's list is "delete".
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		// Deleting removes Salt from the grid, its zip, its unpacked folder and its entry in the
		// local list.
		assertEquals(1, grid.getAdapter().getCount());
		assertFalse(salt.getZipFile(ContentDescriptor.Type.Content).exists());
		assertFalse(salt.getUnpackDirectory(ContentDescriptor.Type.Content).exists());
		assertFalse(read(local).contains("c8.zip"));

		// open Boiling: its main.html in the content page
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Opening an item finishes the library. Its result intent is then handed to main as the
		// answer to the original request.
		assertTrue(lib.isFinishing());
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(lib).getResultIntent());
		ShadowLooper.idleMainLooper();
		WebView web = main.findViewById(R.id.contents_webview);
		assertEquals("file:///" + new File(boiling.getUnpackDirectory(ContentDescriptor.Type.Content), "main.html").getPath(), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void contentPageOpensUrlsAndLocalFilesAndItsSpecialLinkSetsUpTheMeasurement() throws Exception
	{
		WebView web = main.findViewById(R.id.contents_webview);
		shadowOf(main).clickMenuItem(android.R.id.home);	// Home opens the content page: a link to the recent content
		// Gives the content page one second of looper time to load its generated page, the one
		// with the recent-content link.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(main.getString(R.string.message_contents_recently)));

		// URL input: a malformed URL is refused, a good one loads and enters the history
		String url = "http://127.0.0.1:" + server.port() + "/kit/content/c7.zip";
		openMenu(R.id.btn_content_menu_web_url);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.urldialog_edittext)).setText("htp:/nowhere");
		// A malformed URL keeps the dialog open and shows the error view instead of loading
		// anything.
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.urldialog_errormsg).getVisibility());
		((EditText) dialog.findViewById(R.id.urldialog_edittext)).setText(url);
		button(AlertDialog.BUTTON_POSITIVE);
		// A well-formed URL closes the dialog and is loaded as typed.
		assertFalse(dialog.isShowing());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		openMenu(R.id.btn_content_menu_web_url);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The folding button shows the recent list; its first radio button holds the URL just
		// loaded, and tapping it copies that URL into the input.
		dialog.findViewById(R.id.urldialog_foldingbutton).performClick();
		RadioButton recent = (RadioButton) ((RadioGroup) dialog.findViewById(R.id.urldialog_recentlist)).getChildAt(0);
		assertEquals(url, recent.getText().toString());
		recent.performClick();
		assertEquals(url, ((EditText) dialog.findViewById(R.id.urldialog_edittext)).getText().toString());
		dialog.dismiss();
		// Removes the URL, which contains this test's port, from the ProgramSetting singleton's
		// recent list.
		ProgramSetting.getInstance()._recentOpenUrlList.remove(url);

		// a local HTML page with a link that sets up the measurement: 10 Hz for 30 s, XY chart
		SharpURL.BaseSMP smp = new SharpURL.BaseSMP();
		// The later assertions expect these three settings to show up as "10 Hz, 30 second" on the
		// toolbar and as an LINE_XY chart.
		smp.sampling_hz = 10;
		smp.measure_time_sec = 30;
		smp.graphtype_num = 200;
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		FileUtil.writeObjectDump(smp, dump);
		// The object dump is read as ISO-8859-1, which maps each byte to one char, then
		// URL-encoded and appended to the SCSHARPORT999_ prefix to form the link's href.
		String link = "SCSHARPORT999_20260324100000" + URLEncoder.encode(dump.toString("ISO-8859-1"), "ISO-8859-1");
		File page = tmp.newFile("lesson.html");
		Files.write(page.toPath(), ("<html><body><a href=\"" + link + "\">Set up</a> <a href=\"sharpreport_lesson.htm\">Report</a>"
				+ "</body></html>").getBytes(StandardCharsets.UTF_8));
		// The report page sits beside the lesson page, so the lesson's relative link resolves to
		// it.
		Files.write(new File(tmp.getRoot(), "sharpreport_lesson.htm").toPath(), "<html><body>Lesson</body></html>".getBytes(StandardCharsets.UTF_8));
		openMenu(R.id.btn_content_menu_local_file);
		answerFile(page);
		assertEquals("file:///" + page.getPath(), shadowOf(web).getLastLoadedUrl());
		// The pattern's first match is the setup link. link() resolves it against the page's
		// folder and hands it to the app's client.
		link(web, read(page), "href=\"([^\"]+)\"");
		String toolbar = ((TextView) main.findViewById(R.id.measure_run_text)).getText().toString();
		assertTrue(toolbar, toolbar.endsWith("10 Hz, 30 second"));
		assertEquals(MeasureSetting.ChartType.LINE_XY, main._mainPageAdapter._experimentFragment.mChartFragment.getCurrentChartType());
		// its report link opens the report page with that report
		link(web, read(page), "href=\"(sharpreport[^\"]+)\"");
		// The report link switches the pager to item 1, the report page, and loads a copy of the
		// report under reporttemp in the cache, with its own name kept.
		assertEquals(1, main._mainViewPager.getCurrentItem());
		File report = new File(AppGlobalVar.DIR_CACHE, "reporttemp/sharpreport_lesson.htm");
		assertEquals("file://" + report.getPath(), shadowOf((WebView) main.findViewById(R.id.report_webview)).getLastLoadedUrl());
	}

	@Test
	public void reportLinkToAMissingFileLeavesTheEditTagButtonHarmless() throws Exception
	{
		File page = tmp.newFile("lesson.html");
		Files.write(page.toPath(), "<html><body><a href=\"sharpreport_gone.htm\">Report</a></body></html>".getBytes(StandardCharsets.UTF_8));
		openMenu(R.id.btn_content_menu_local_file);
		answerFile(page);
		// The link names sharpreport_gone.htm, which was never written, so the report page opens
		// with no report.
		link(main.findViewById(R.id.contents_webview), read(page), "href=\"([^\"]+)\"");
		assertEquals(1, main._mainViewPager.getCurrentItem());	// the report page, with no report to open
		click(R.id.button_report_edittag);	// nothing to edit: no crash
	}

	@Test
	@Config(shadows = DeviceAttach.StandInUsbConnection.class)
	public void helpAndSensorManualOpenInTheContentPage() throws Exception
	{
		WebView web = main.findViewById(R.id.contents_webview);
		click(R.id.btn_menu_function_list);
		// The help item of the function-list popup loads main.html from the manual folder into the
		// content page.
		choose(R.id.menu_help);
		File help = new File(AppGlobalVar.DIR_EXT_MANUAL, "main.html");
		assertEquals("file:///" + help.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
		assertTrue(read(help).contains("Help"));

		main.getSlidingMenu().showContent();	// back to the panel

		DeviceAttach.usb(main, DeviceAttach.standard(StandInDevice.Dialect.SMBL, 20170101));	// the stand-in by USB: temperature on A
		// The manual button for channel A appears only once the USB sensor is recognised, so this
		// polls for it.
		waitFor(() -> main.findViewById(R.id.snapshot_btn_manual_a).isShown());
		AppLauncher.click(main.findViewById(R.id.snapshot_btn_manual_a));
		// The loaded manual's file name comes from the connected sensor's manual entry.
		File manual = new File(AppGlobalVar.DIR_EXT_SENSOR_MANUAL, "SMBL_AIRTEMPERATURE.html");
		assertEquals("file:///" + manual.getPath(), shadowOf(web).getLastLoadedUrl());
		assertTrue(read(manual).contains("<h1>Temperature sensor</h1>"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));	// the panel slides aside for the content page
		// The ViewPager's parent has moved right, which shows the panel slid aside.
		assertTrue(((View) main.findViewById("VP".hashCode()).getParent()).getTranslationX() > 0);
		// Sets the manual name to the string "null", not a null reference; with that value the app
		// falls back to preparing.html and writes it to the manual folder.
		main.mSDK.getSensorList()[0].BasicInfo.manual_file = "null";	// a sensor without its manual
		click(R.id.snapshot_btn_manual_a);
		File preparing = new File(AppGlobalVar.DIR_EXT_SENSOR_MANUAL, "preparing.html");
		assertEquals("file:///" + preparing.getPath(), shadowOf(web).getLastLoadedUrl());
		assertTrue(preparing.isFile());
	}

	/** The content page's "open" menu, then the given choice. */
	private void openMenu(int choice)
	{
		click(R.id.imageButton_open);
		// The open menu is the platform fragment tagged "dialog"; the chosen button is tapped
		// inside its view.
		main.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(choice).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String item(int id, String title, String subject)
	{
		// Builds one list entry from its id. For example, item(8, "Salt", "che") gives the alias
		// c8, the file c8.zip, the target directory c8 and the subject "che".
		return "<contentDescriptor><mId>" + id + "</mId><Changed>false</Changed><mChanged>false</mChanged><mContentNameAlias>c" + id
				+ "</mContentNameAlias><mFileName>c" + id + ".zip</mFileName><mSize>120</mSize><mMD5HashValue>md5" + id
				+ "</mMD5HashValue><mTitle>" + title + "</mTitle><mSummaryModifyDate>2026-03-24 10:00:00</mSummaryModifyDate>"
				+ "<mLanguage>eng</mLanguage><mTargetDirectory>c" + id + "</mTargetDirectory><mTagsSubject><string>" + subject
				+ "</string></mTagsSubject><mTagsGrade><string>high</string></mTagsGrade><mSensors><string>temperature</string>"
				+ "</mSensors></contentDescriptor>";
	}

	/** The user connects the phone's own light sensor (connect button, "internal", B checked). */
	private void connectInternalLightSensor() throws Exception
	{
		sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		// Registering the light sensor with the shadow SensorManager is what lets the app's
		// internal-sensor dialog find it.
		light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sm).addSensor(light);
		click(R.id.btn_connect_interface);
		choose(R.id.btn_connect_interface_internal);
		((CheckBox) dialogView(R.id.checkBox_light)).setChecked(true);
		button(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> main.mSDK.SMTGetConnectSensorCount() == 1);	// the detection timer
	}

	/**
	 * Lets a waitFor condition throw, so conditions can read files directly.
	 */
	interface Condition
	{
		boolean holds() throws Exception;
	}

	/** Gives the app's timers and background threads time (bounded) until the condition holds. */
	private static void waitFor(Condition condition) throws Exception
	{
		// Runs at most 200 rounds of 50 ms real sleep plus 300 ms looper time, which is about 10 s
		// of real time and 60 s of looper time. The final assert fails the test if the condition
		// never held.
		for (int i = 0; i < 200 && !condition.holds(); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		assertTrue(condition.holds());
	}

	/** The user taps the item of the popup menu shown. */
	private static void choose(int item)
	{
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the popup's listener directly with the chosen item, as a tap would, then closes
		// the popup.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		popup.dismiss();
		ShadowLooper.idleMainLooper();
	}

	private void click(int id)
	{
		// Idling after the click runs whatever the click posted before the caller asserts
		// anything.
		main.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View dialogView(int id)
	{
		// Works only on the most recently shown dialog, so the dialog in question must be the
		// newest.
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
	}

	private static void button(int which)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void typeAndOk(String text)
	{
		((EditText) dialogView(R.id.editTextDialogUserInput)).setText(text);
		button(DialogInterface.BUTTON_POSITIVE);
	}

	private File png() throws Exception
	{
		// A 40×30 solid-blue bitmap is enough as the picture; PNG ignores the quality argument.
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		// The file is created in the rule's folder, so it is removed with the test.
		File f = File.createTempFile("photo", ".png", tmp.getRoot());
		try (FileOutputStream out = new FileOutputStream(f))
		{
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** The gallery the app asks for answers with the picture. */
	private void answerImage(File picture)
	{
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		// The app is expected to ask for the picture with ACTION_GET_CONTENT, and it is answered
		// with a file Uri.
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowLooper.idleMainLooper();
	}

	/** The file dialog the app started answers with the file. */
	private void answerFile(File file)
	{
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		// The app is expected to have started com.lamerman.FileDialog; it gets back a file Uri for
		// the chosen file.
		assertEquals(com.lamerman.FileDialog.class.getName(), asked.getComponent().getClassName());
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ShadowLooper.idleMainLooper();
	}

	/** The user taps the link the pattern finds in the page; the WebView hands it, resolved, to the app's client. */
	private static void link(WebView web, String html, String pattern)
	{
		Matcher m = Pattern.compile(pattern).matcher(html);
		assertTrue(m.find());
		// Cuts the last loaded URL after its last '/', so a match such as sharpreport_lesson.htm
		// becomes a sibling of lesson.html in the same folder.
		String base = shadowOf(web).getLastLoadedUrl();
		// ShadowWebView does not navigate, so the resolved URL goes straight to the app's
		// WebViewClient.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base.substring(0, base.lastIndexOf('/') + 1) + m.group(1));
		ShadowLooper.idleMainLooper();
	}

	private static String read(File f) throws Exception
	{
		// Files are read whole and decoded as UTF-8, the encoding the test writes them in.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
