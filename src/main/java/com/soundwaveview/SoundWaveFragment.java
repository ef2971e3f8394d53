/*
 * Shows live microphone audio as a waveform or a spectrum. The play toggle starts a MicRecordTask
 * on the thread pool with a SoundWaveUtil built from mSetConfig. The task's loop reads fixed-size
 * frames, computes an averaged dB spectrum and its peak bin, stores the newest frame under mLock,
 * and queues at most one UI update until that update has run. AsyncTaskOnGetMicData then takes the
 * frame out under the lock and fills mSeries for the current mode (mWaveType 0 for spectrum, 1 for
 * wave). The settings dialog, the domain toggle and the option menu change the axes, and a changed
 * dialog configuration restarts a running task.
 */
package com.soundwaveview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ixvivik.kd.MainActivity;
import com.main.kdtesla.R;
import com.renritro.soundwave.Profiler;
import com.renritro.soundwave.ProgressMicDataListener;
import com.renritro.soundwave.SoundWaveChartSettings;
import com.renritro.soundwave.SoundWaveDialog;
import com.renritro.soundwave.SoundWaveUtil;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 메인 페이지의 소리 파형 화면 (프로그램 설정에서 켠다).
 * 마이크 소리를 AudioRecord 로 받아 파형(시간 영역) 또는 스펙트럼(FFT, 주파수 영역)을 차트에 그린다.
 * 피크 검출, 터치 포인트/줌, 설정(SoundWaveDialog), 차트로 복사(MainActivity.ExportWaveformchart).
 */
@SuppressWarnings("deprecation")
public class SoundWaveFragment extends Fragment implements ProgressMicDataListener {

	/**
	 * Floor for dB values. It keeps the log of a zero magnitude (−∞) on the chart and is the y
	 * minimum in spectrum mode.
	 */
	private static final double MIN_DB = -120;		// 스펙트럼 아래 한계 (dB)

	/**
	 * Settings edited by the dialog. Each recording task is constructed from them when recording
	 * starts.
	 */
	private final SoundWaveUtil mSetConfig = new SoundWaveUtil();
	private int mWaveType = 1;				// SoundWaveDialog.settingswavetype: 0 = fft, 1 = wave
	private boolean mPeakDetection = false;
	private boolean mTouchPointZoom = false;	// 켜면 매 프레임 축을 되돌리지 않는다 (차트의 터치 포인트 값과 줌/이동 유지)

	private View mView;
	private ToggleButton mPlayButton;
	private ToggleButton mDomainButton;
	private GraphicalView mChartView;
	private XYMultipleSeriesRenderer mRenderer;
	private XYMultipleSeriesDataset mDataset;
	private XYSeries mSeries;

	private MicRecordTask mRecordTask;
	private final Profiler mProfiler = new Profiler();
	// 녹음 쓰레드가 만든 마지막 프레임 (mLock)
	private final Object mLock = new Object();
	private SoundWaveUtil mMicConfig;
	private short[] mMicWave;
	private double[] mMicSpectrum;		// dB, 0 ~ fftSize/2
	/**
	 * Index into mMicSpectrum of the strongest bin, chosen before the dB conversion.
	 */
	private int mMicPeakBin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.soundwave_toolbar, container, false);

		mSeries = new XYSeries("");
		mSeries.setDigitXY(SoundWaveUtil.SERIES_DIGIT, SoundWaveUtil.SERIES_DIGIT);
		mDataset = new XYMultipleSeriesDataset();
		mDataset.addSeries(mSeries);
		mRenderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setColor(Color.BLUE);
		mRenderer.addSeriesRenderer(seriesRenderer);
		mChartView = new GraphicalView(getActivity(), new TimeChart(getActivity(), mDataset, mRenderer), null);
		mChartView.mMainFrgMgr = getActivity().getFragmentManager();
		// Height 0 with weight 1 lets the chart fill whatever space the toolbar leaves.
		mChartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		((ViewGroup) mView).addView(mChartView);
		// Axes are set before the first frame, so an empty chart already shows the scales for the
		// current mode.
		applyChartSettings();

		mPlayButton = (ToggleButton) mView.findViewById(R.id.sound_wave_action_play);
		mPlayButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					startRecord();
				} else {
					stopRecord();
				}
			}
		});
		mDomainButton = (ToggleButton) mView.findViewById(R.id.sound_wave_action_domain);
		// Set before the listener is attached, so the initial state does not trigger a redraw.
		mDomainButton.setChecked(mWaveType == 0);
		mDomainButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mWaveType = isChecked ? 0 : 1;
				applyChartSettings();
				// Redraws the last stored frame in the new mode; this does nothing until a frame
				// has been recorded.
				AsyncTaskOnGetMicData();
			}
		});
		mView.findViewById(com.renritro.soundwave.R.id.textview_sound_out_wave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyToChart();
			}
		});
		mView.findViewById(R.id.sound_wave_action_options).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptionMenu(v);
			}
		});
		return mView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// If the toggle was on, this fires its listener, which stops recording when the fragment
		// leaves the foreground.
		mPlayButton.setChecked(false);
	}

	private void showOptionMenu(View anchor) {
		PopupMenu popup = new PopupMenu(getActivity(), anchor);
		popup.getMenuInflater().inflate(R.menu.soundwave_setting_option, popup.getMenu());
		popup.getMenu().findItem(R.id.sound_wave_action_peak_detection).setChecked(mPeakDetection);
		popup.getMenu().findItem(R.id.sound_wave_action_chart_touch_point_zoom).setChecked(mTouchPointZoom);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();
				if (id == R.id.sound_wave_action_peak_detection) {
					mPeakDetection = !mPeakDetection;
					// Redraws at once, so the peak text appears or disappears without waiting for
					// a new frame.
					AsyncTaskOnGetMicData();
				} else if (id == R.id.sound_wave_action_chart_touch_point_zoom) {
					mTouchPointZoom = !mTouchPointZoom;
					// Turning touch zoom off restores the default axes immediately; turning it on
					// keeps the range currently shown.
					if (!mTouchPointZoom) {
						applyChartSettings();
					}
				} else if (id == R.id.sound_wave_action_settings) {
					showSettingDialog();
				}
				return true;
			}
		});
		popup.show();
	}

	private void showSettingDialog() {
		final SoundWaveDialog dialog = new SoundWaveDialog(mSetConfig, mWaveType);
		// 대화상자가 닫히면 (fragment destroy) 바뀐 설정을 적용한다.
		dialog.getLifecycle().addObserver(new LifecycleEventObserver() {
			@Override
			public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
				// Settings are applied only once the dialog has been destroyed, that is, after
				// editing is finished.
				if (event != Lifecycle.Event.ON_DESTROY) {
					return;
				}
				// Compared before update, since both configurations match afterwards.
				boolean changed = !SoundWaveUtil.isSame(mSetConfig, dialog.mysetconfig);
				mSetConfig.update(dialog.mysetconfig);
				mWaveType = dialog.settingswavetype;
				mDomainButton.setChecked(mWaveType == 0);
				applyChartSettings();
				// Only a running task is restarted, so the new task is built from the new
				// settings. The wave type alone needs no restart, because every frame carries both
				// the wave and the spectrum.
				if (changed && mRecordTask != null) {
					stopRecord();
					startRecord();
				}
			}
		});
		dialog.show(getChildFragmentManager(), "soundwave_setting");
	}

	/** 파형/스펙트럼에 맞게 차트 제목과 축을 정한다. */
	private void applyChartSettings() {
		double xMax, yMin, yMax;
		String xTitle, yTitle;
		if (mWaveType == 0) {
			xTitle = getString(com.renritro.soundwave.R.string.frequencydomain_series_x);
			yTitle = getString(com.renritro.soundwave.R.string.frequencydomain_series_y);
			// Spectrum mode spans 0 Hz to half the sample rate (22050 Hz at 44100 Hz) and MIN_DB
			// to 0 dB.
			xMax = mSetConfig.sampleRate / 2.0;
			yMin = MIN_DB;
			yMax = 0;
		} else {
			xTitle = getString(com.renritro.soundwave.R.string.timedomain_series_x);
			yTitle = getString(com.renritro.soundwave.R.string.timedomain_series_y);
			// Wave mode spans the frame duration in milliseconds, matching the x values i × 1000 /
			// sampleRate, with samples scaled to −1..1.
			xMax = mSetConfig.frameSizeTime * 1000;
			yMin = -1;
			yMax = 1;
		}
		SoundWaveChartSettings.setChartSettings(mRenderer, getString(R.string.program_setting_sound_wave), xTitle, yTitle, 0, xMax, yMin, yMax);
		mSeries.setXAxisTitle(xTitle);
		mChartView.repaint_after_zoom();
	}

	private void startRecord() {
		// At most one task runs; starting again while one exists is ignored.
		if (mRecordTask != null) {
			return;
		}
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			// The toggle is reset because recording cannot start yet. onRequestPermissionsResult
			// checks it again once access is granted, and its listener then starts recording.
			mPlayButton.setChecked(false);
			requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, SoundWaveUtil.REQUESTCODE_RECORD_AUDIO);
			return;
		}
		mRecordTask = new MicRecordTask(new SoundWaveUtil(mSetConfig), this);
		mRecordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void stopRecord() {
		if (mRecordTask != null) {
			// cancel(false) does not interrupt the task; the loop sees isCancelled and releases
			// the recorder and the track itself.
			mRecordTask.cancel(false);
			mRecordTask = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only a granted record request checks the toggle again, and its listener starts
		// recording.
		if (requestCode == SoundWaveUtil.REQUESTCODE_RECORD_AUDIO && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			mPlayButton.setChecked(true);
		}
	}

	/** 녹음 쓰레드가 새 프레임을 만들었다 (UI 쓰레드): 파형 또는 스펙트럼을 차트에 넣는다. */
	@Override
	public void AsyncTaskOnGetMicData() {
		SoundWaveUtil config;
		short[] wave;
		double[] spectrum;
		int peakBin;
		synchronized (mLock) {
			config = mMicConfig;
			wave = mMicWave;
			spectrum = mMicSpectrum;
			peakBin = mMicPeakBin;
		}
		// wave stays null until the first frame arrives.
		if (wave == null || mView == null) {
			return;
		}
		// The spectrum has fftSize/2+1 bins, so the FFT size comes back from its length. For
		// example, 513 bins gives 1024, and bin k lies at k × sampleRate / 1024 Hz.
		int fftSize = (spectrum.length - 1) * 2;
		mSeries.clear();
		if (mWaveType == 0) {
			for (int k = 0; k < spectrum.length; k++) {
				mSeries.add((double) k * config.sampleRate / fftSize, spectrum[k]);
			}
		} else {
			for (int i = 0; i < wave.length; i++) {
				// The sample index becomes milliseconds, and 16-bit values are scaled to −1..1 by
				// dividing by 32768.
				mSeries.add(i * 1000.0 / config.sampleRate, wave[i] / 32768.0);
			}
		}
		if (mPeakDetection) {
			// The peak frequency uses the same bin-to-Hz scale as the spectrum plot, and it shows
			// that bin's dB value.
			mChartView.TextNotiAdd(getString(com.renritro.soundwave.R.string.textview_dialog_peak_text)
					+ String.format(Locale.US, " %.1f Hz (%.1f dB)", (double) peakBin * config.sampleRate / fftSize, spectrum[peakBin]));
		} else {
			mChartView.TextNotiAdd("");
		}
		if (mTouchPointZoom) {
			mChartView.repaint();	// 차트에서 줌/이동한 범위와 터치 포인트 값을 유지
		} else {
			// Resets the axes on every frame, which undoes any zoom or pan.
			applyChartSettings();
		}
	}

	/** 차트로 복사: 지금 보이는 파형(또는 스펙트럼)을 실험 화면의 새 차트로 보낸다. */
	private void copyToChart() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setColor(Color.BLUE);
		renderer.addSeriesRenderer(seriesRenderer);
		// The exported chart gets its own renderer and a point-by-point copy of mSeries, so later
		// frames that clear mSeries leave it unchanged.
		SoundWaveChartSettings.setRendercopy(renderer, mRenderer);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series = new XYSeries(mRenderer.getYTitle());
		series.setDigitXY(SoundWaveUtil.SERIES_DIGIT, SoundWaveUtil.SERIES_DIGIT);
		series.setXAxisTitle(mRenderer.getXTitle());
		for (int i = 0; i < mSeries.getItemCount(); i++) {
			series.add(mSeries.getX(i), mSeries.getY(i));
		}
		dataset.addSeries(series);
		((MainActivity) getActivity()).ExportWaveformchart(renderer, dataset);
	}

	/**
	 * 제자리 radix-2 FFT (re.length 는 2 의 거듭제곱).
	 */
	private static void fft(double[] re, double[] im) {
		int n = re.length;
		// Bit-reversal permutation. j tracks the reversed index of i by carrying from the top bit
		// down, and the i < j test swaps each pair once. For n = 8, index 1 swaps with 4 and index
		// 3 with 6.
		for (int i = 1, j = 0; i < n; i++) {		// bit reversal
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1) {
				j ^= bit;
			}
			j ^= bit;
			if (i < j) {
				double t = re[i]; re[i] = re[j]; re[j] = t;
				t = im[i]; im[i] = im[j]; im[j] = t;
			}
		}
		// Butterfly stages double len each pass. u is the twiddle factor e^(−2πik/len), advanced
		// by multiplying by w rather than calling cos and sin for each k.
		for (int len = 2; len <= n; len <<= 1) {
			double angle = -2 * Math.PI / len;
			double wRe = Math.cos(angle), wIm = Math.sin(angle);
			for (int i = 0; i < n; i += len) {
				double uRe = 1, uIm = 0;
				for (int k = 0; k < len / 2; k++) {
					int a = i + k, b = i + k + len / 2;
					double vRe = re[b] * uRe - im[b] * uIm;
					double vIm = re[b] * uIm + im[b] * uRe;
					re[b] = re[a] - vRe;
					im[b] = im[a] - vIm;
					re[a] += vRe;
					im[a] += vIm;
					double t = uRe * wRe - uIm * wIm;
					uIm = uRe * wIm + uIm * wRe;
					uRe = t;
				}
			}
		}
	}

	/** 피크: 직류(0)와 나이퀴스트 빈을 뺀 가장 큰 빈. */
	private static int peakBin(double[] spectrum) {
		// Starts at bin 1 and stops before the last bin, so DC and Nyquist are skipped. With no
		// bins between them, the result is 1.
		int peak = 1;
		for (int k = 2; k < spectrum.length - 1; k++) {
			if (spectrum[k] > spectrum[peak]) {
				peak = k;
			}
		}
		return peak;
	}

	/** FFT 크기: blockSize 이상인 가장 작은 2 의 거듭제곱 (모자라는 부분은 0). */
	static int fftSize(int blockSize) {
		// For example, 1000 gives 1024 and 1024 stays 1024; a blockSize of 0 or less gives 1.
		int n = 1;
		while (n < blockSize) {
			n <<= 1;
		}
		return n;
	}

	/** 프레임의 진폭 스펙트럼 (풀 스케일 사인 = 1): blockCount 개 블록의 평균. */
	static double[] frameSpectrum(short[] frame, SoundWaveUtil config) {
		int n = fftSize(config.blockSize);
		double[] magnitude = new double[n / 2 + 1];
		double[] re = new double[n], im = new double[n];
		// frame must hold at least blockCount × blockSize samples. Each block is zero-padded to n
		// and transformed, and its magnitudes are added with weight 1/blockCount. The factor
		// 2/blockSize makes a full-scale sine peak near 1 (0 dB).
		for (int b = 0; b < config.blockCount; b++) {
			// The arrays are reused across blocks and fft works in place, so they must be cleared;
			// the padding has to be zeros.
			Arrays.fill(re, 0);
			Arrays.fill(im, 0);
			for (int i = 0; i < config.blockSize; i++) {
				re[i] = frame[b * config.blockSize + i] / 32768.0;
			}
			fft(re, im);
			for (int k = 0; k <= n / 2; k++) {
				magnitude[k] += 2 * Math.hypot(re[k], im[k]) / config.blockSize / config.blockCount;
			}
		}
		return magnitude;
	}

	/**
	 * 마이크 녹음: 프레임(blockCount x blockSize 샘플)마다 스펙트럼을 구하고 doneMA 개 프레임으로 이동 평균해서
	 * ProgressMicDataListener 에 알린다. 스피커를 켜면 받은 소리를 그대로 내보낸다.
	 */
	private class MicRecordTask extends AsyncTask<Void, Void, Void> {
		private final SoundWaveUtil mConfig;
		private final ProgressMicDataListener mListener;
		private final AtomicBoolean mUpdatePending = new AtomicBoolean(false);	// 알린 프레임을 UI 가 아직 안 그렸다

		MicRecordTask(SoundWaveUtil config, ProgressMicDataListener listener) {
			mConfig = config;
			mListener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {
			int frameSize = mConfig.frameSize;
			// Buffers at least one frame of 16-bit samples (2 bytes each), or the device minimum
			// if that is larger.
			int bufferSize = Math.max(AudioRecord.getMinBufferSize(mConfig.sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), frameSize * 2);
			AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, mConfig.sampleRate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			// If the recorder cannot initialise, for example at an unsupported sample rate, the
			// task ends without recording and onPostExecute resets the toggle.
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				record.release();
				return null;
			}
			AudioTrack track = null;
			if (mConfig.isspeaker_enable) {
				track = new AudioTrack(AudioManager.STREAM_MUSIC, mConfig.sampleRate, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
				// Playback is optional; if the track cannot initialise, recording continues
				// without it.
				if (track.getState() != AudioTrack.STATE_INITIALIZED) {
					track.release();
					track = null;
				} else {
					track.play();
				}
			}
			ArrayList<double[]> history = new ArrayList<double[]>();
			record.startRecording();
			while (!isCancelled()) {
				// A new array for every frame, because the previous one has been handed to the UI
				// thread through mMicWave.
				short[] frame = new short[frameSize];
				int read = 0;
				while (read < frameSize && !isCancelled()) {
					int r = record.read(frame, read, frameSize - read);
					// A read of zero or less ends the frame early, and a short frame ends the
					// loop.
					if (r <= 0) {
						break;
					}
					read += r;
				}
				if (read < frameSize) {
					break;
				}
				if (track != null) {
					track.write(frame, 0, frameSize);
				}
				mProfiler.push("spectrum");
				history.add(frameSpectrum(frame, mConfig));
				// Keeps the newest doneMA spectra, and at least one, for the moving average. For
				// example, with doneMA 4 each bin is the mean of the last four frames.
				if (history.size() > Math.max(mConfig.doneMA, 1)) {
					history.remove(0);
				}
				double[] spectrum = new double[history.get(0).length];
				for (double[] magnitude : history) {
					for (int k = 0; k < spectrum.length; k++) {
						spectrum[k] += magnitude[k] / history.size();
					}
				}
				// The peak is found on the linear averages, before the values are converted and
				// clamped.
				int peak = peakBin(spectrum);
				for (int k = 0; k < spectrum.length; k++) {
					// 20·log10 turns amplitude into dB: 1 gives 0 dB and 0.001 gives −60 dB. A
					// zero magnitude would be −∞ and is held at MIN_DB.
					spectrum[k] = Math.max(20 * Math.log10(spectrum[k]), MIN_DB);
				}
				mProfiler.pop();
				// All four fields are replaced together under the lock, so the UI never pairs a
				// wave with a different frame's spectrum.
				synchronized (mLock) {
					mMicConfig = mConfig;
					mMicWave = frame;
					mMicSpectrum = spectrum;
					mMicPeakBin = peak;
				}
				// Only one update is queued at a time. Frames that arrive while the UI is busy
				// just replace the stored frame, and the UI draws the newest one.
				if (!mUpdatePending.getAndSet(true)) {
					publishProgress();
				}
			}
			// Reached on cancel or on a short read; the recorder and the track are released on the
			// background thread.
			record.stop();
			record.release();
			if (track != null) {
				track.stop();
				track.release();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// Cleared before drawing, so a frame stored during the draw queues another update.
			mUpdatePending.set(false);
			mListener.AsyncTaskOnGetMicData();
		}

		@Override
		protected void onPostExecute(Void result) {
			// 마이크를 더 읽을 수 없다
			if (mRecordTask == this) {
				mPlayButton.setChecked(false);
			}
		}
	}
}
