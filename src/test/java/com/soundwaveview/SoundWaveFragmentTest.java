/*
 * Exercises SoundWaveFragment against a shadow microphone that produces a continuous 1000 Hz
 * half-scale sine. Each test hosts the fragment, either alone in a FragmentActivity or inside
 * MainActivity's pager, and takes series 0 of the chart at the end of the page. It presses play
 * and polls that series with waitFor until the recording has filled it. The tests check the
 * time-domain frame, the spectrum peak, a sample-rate change from the settings dialog, and the
 * copy of the wave into the experiment charts. stop() resets shared state after each test: it ends
 * playback and clears the ProgramSetting singleton flag that one test sets.
 */
package com.soundwaveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvivik.kd.MainActivity;
import com.ixvivik.kd.ProgramSetting;

import com.main.kdtesla.AppLauncher;
import com.main.kdtesla.R;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SoundWaveFragmentTest
{
	/**
	 * The expected bin, bin width and x values below are all derived from this rate. If the
	 * fragment's default differs, they shift.
	 */
	private static final int RATE = 11025;			// SoundWaveUtil defaults: 11025 Hz, blocks of 512, 2 blocks a frame
	private SoundWaveFragment fragment;

	@Before
	public void feedTone()
	{
		// Each AudioRecord gets its own source and counter n, so the sine's phase continues across
		// successive reads.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			long n = 0;
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking)
			{
				// Sample n lies at time n/RATE. The amplitude 16384 is half of the 32768 short
				// full scale, which gives the 0.5 maxY checked below.
				for (int i = 0; i < size; i++, n++) data[offset + i] = (short) (16384 * Math.sin(2 * Math.PI * 1000 * n / RATE));
				return size;
			}
		});
	}

	@After
	public void stop()
	{
		// fragment is null when a test failed before creating it. Unchecking play stops the
		// recording before the next test.
		if (fragment != null) ((CompoundButton) fragment.getView().findViewById(R.id.sound_wave_action_play)).setChecked(false);
		ShadowLooper.idleMainLooper();
		// ProgramSetting is a singleton, so the flag would otherwise leak into later tests.
		ProgramSetting.getInstance()._showSoundWave = false;
	}

	/** A 1000 Hz tone at the microphone: the page shows its wave, then its spectrum with the peak at the tone's bin. */
	@Test
	public void showsWaveAndSpectrumOfTheMicrophoneTone() throws Exception
	{
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		fragment = new SoundWaveFragment();
		// commitNow makes getView() non-null on the next line.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		View page = fragment.getView();
		ViewGroup root = (ViewGroup) page;
		GraphicalView chart = (GraphicalView) root.getChildAt(root.getChildCount() - 1);
		// The test keeps this series and polls it while recording runs.
		XYSeries series = chart.getChartDataset().getSeriesAt(0);

		page.findViewById(R.id.sound_wave_action_play).performClick();
		waitFor(() -> series.getItemCount() > 0);
		assertEquals(1024, series.getItemCount());					// one frame of samples, time in ms
		// The last of 1024 samples lies at 1023·1000/11025 ≈ 92.79 ms.
		assertEquals(1023 * 1000.0 / RATE, series.getX(1023), 1e-9);
		assertEquals(0.5, series.getMaxY(), 0.01);

		page.findViewById(R.id.sound_wave_action_domain).performClick();	// frequency domain
		page.findViewById(R.id.sound_wave_action_options).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.sound_wave_action_peak_detection));
		// 257 points are bins 0..256 of a 512-sample transform. The peak text is awaited too,
		// because peak detection fills it separately.
		waitFor(() -> series.getItemCount() == 257 && chart.textnoti_text.length() > 0);
		int peak = 0;
		// Plain argmax; on a tie the first bin wins.
		for (int k = 1; k < series.getItemCount(); k++) if (series.getY(k) > series.getY(peak)) peak = k;
		// The bin width is 11025/512 ≈ 21.533 Hz, and 1000/21.533 ≈ 46.44 rounds down to bin 46.
		// That bin lies at 46·21.533 ≈ 990.5 Hz, matching the peak text.
		assertEquals(46, peak);									// 1000 Hz / (11025 / 512 Hz)
		assertEquals(46.0 * RATE / 512, series.getX(peak), 1e-9);
		assertEquals(-9, series.getY(peak), 0.5);					// a half-scale sine (-6 dB) 0.44 bin off the bin (-3 dB)
		assertTrue(chart.textnoti_text, chart.textnoti_text.startsWith("Peak 990.5 Hz"));
	}

	/** The settings dialog's new sample rate takes effect when it closes: frames of 2 x 1024 samples at 22050 Hz. */
	@Test
	public void settingsDialogChangesTheRecording() throws Exception
	{
		// The controller is kept because nightMode needs it at the end.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity activity = host.get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		fragment = new SoundWaveFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ViewGroup root = (ViewGroup) fragment.getView();
		XYSeries series = ((GraphicalView) root.getChildAt(root.getChildCount() - 1)).getChartDataset().getSeriesAt(0);
		root.findViewById(R.id.sound_wave_action_play).performClick();

		root.findViewById(R.id.sound_wave_action_options).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.sound_wave_action_settings));
		ShadowLooper.idleMainLooper();
		// The settings dialog lives in the fragment's child manager under this tag.
		DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("soundwave_setting");
		dialog.getView().findViewById(com.renritro.soundwave.R.id.rb_sampling_rate_22050).performClick();
		dialog.getView().findViewById(com.renritro.soundwave.R.id.imageButton_sound_exit).performClick();
		ShadowLooper.idleMainLooper();
		// At 22050 Hz, 2048 = 2·1024 samples, and the last one lies at 2047·1000/22050 ≈ 92.83 ms.
		waitFor(() -> series.getItemCount() == 2048);
		assertEquals(2047 * 1000.0 / 22050, series.getX(2047), 1e-9);

		// the dialog, made again with its page, closes: the page that would take its settings is gone
		((CompoundButton) root.findViewById(R.id.sound_wave_action_play)).setChecked(false);
		ShadowLooper.idleMainLooper();
		root.findViewById(R.id.sound_wave_action_options).performClick();
		// Reuses the listener of the popup captured earlier rather than fetching the latest popup.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.sound_wave_action_settings));
		ShadowLooper.idleMainLooper();
		AppLauncher.nightMode(host);
		// Recreation replaces the fragment, so the new instance is taken from the new activity and
		// its child manager is checked.
		fragment = (SoundWaveFragment) host.get().getSupportFragmentManager().getFragments().get(0);
		assertNull(fragment.getChildFragmentManager().findFragmentByTag("soundwave_setting"));
	}

	/** "Copy to chart" on the sound page of the main pager adds the shown wave as a new chart of the experiment page. */
	@Test
	public void copyToChartAddsTheWaveToTheExperimentCharts() throws Exception
	{
		// Set before the activity is built. stop() clears it again.
		ProgramSetting.getInstance()._showSoundWave = true;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Pages 1 then 2 are selected in turn, each followed by 500 ms of looper time.
		for (int page = 1; page <= 2; page++) {	// the user swipes to the sound page
			activity._mainViewPager.setCurrentItem(page);
			AppLauncher.run(500, () -> false);
		}
		fragment = activity.getPageAdapter()._soundWaveViewFragment;
		ViewGroup root = (ViewGroup) fragment.getView();
		XYSeries shown = ((GraphicalView) root.getChildAt(root.getChildCount() - 1)).getChartDataset().getSeriesAt(0);
		root.findViewById(R.id.sound_wave_action_play).performClick();
		waitFor(() -> shown.getItemCount() > 0);
		// The experiment page's chart area, counted before and after the copy.
		ViewGroup charts = activity.getPageAdapter()._experimentFragment.mChartFragment.getView().findViewById(R.id.chartviewfrag_layout_chart_area);
		int before = charts.getChildCount();

		root.findViewById(com.renritro.soundwave.R.id.textview_sound_out_wave).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(before + 2, charts.getChildCount());		// the chart and its table
		GraphicalView chart = (GraphicalView) charts.getChildAt(before);
		XYSeries copied = chart.getChartDataset().getSeriesAt(0);
		// The copy holds one full frame and the same y values as the shown series.
		assertEquals(1024, copied.getItemCount());
		assertEquals(shown.getY(100), copied.getY(100), 0);
		assertEquals("Time (ms)", chart.getRenderOption().getXTitle());
		assertEquals("copy to chart", ShadowToast.getTextOfLatestToast());
		AppLauncher.run(500, () -> false);
		assertTrue(chart.getWidth() + "x" + chart.getHeight(), chart.getHeight() > 0 && chart.getGlobalVisibleRect(new android.graphics.Rect()));	// laid out on page 0
	}

	/**
	 * Up to 500 rounds of 10 ms sleep plus a looper idle, about 5 s. Unlike AppLauncher.run, a
	 * timeout fails here with the final assertTrue.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}
}
