package com.ixvivik.kd;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.viewpager.widget.ViewPager;
import com.main.kdtesla.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welsano.WELSANO;
import com.ixvivik.kd.dialog.BluetoothScanDialog;
import com.ixvivik.kd.dialog.MeasureRunSetupDialog;
import com.ixvivik.kd.dialog.MeasureSettingDialog;
import com.ixvivik.kd.dialog.SelectionPopmenuDialog;
import com.ixvivik.kd.dialog.SensorSetupDialog;
import com.ixvivik.kd.dialog.SensorZerosetDialog;
import java.io.File;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class MainActivity extends SlidingFragmentActivity implements MeasureSettingDialog.MeasureSettingDialogListener, SensorZerosetDialog.ZeroSettingDialogListener,
		SensorSetupDialog.SensorSetupDialogListener, MeasureRunSetupDialog.MeasureRunSetupDialogListener, SelectionPopmenuDialog.SelectionPopmenuDialogListener, BluetoothScanDialog.BluetoothScanDialogListener,ContentViewPage.ContentViewURLHandler, ExperimentFragment.ExperimentFragmentSnapshotDoubleTapListener,SensorDetectTimer.SensorDetectTimerTaskListener {

	public AppGlobalVar _appGlobal;
	public String mSensorValueInfText;

	private MeasureSetting mMeasureRunSetting;

	public MainPagerAdapter _mainPageAdapter;
	public ViewPager _mainViewPager;

	public ProgramSetting _programSetting;
	public TeslaProject mMainProject;
	private SensorSnapshotTimer _sensorSnapshotTimer;
	private SensorMeasureTimer _sensorMeasureTimer;
	private SensorDetectTimer _sensorDetectTimer;
	private BroadcastReceiver mBTReceiver;

	private ContentViewPage mContentWebViewPage;
	private NotificationManager mNotificationManager;

	private TextToSpeech mTTS;
	public WELSANO mSDK;
	private UsbBroadcastReceiver mUsbReceiver;

	private LinearLayout myToolbarlayout;

	class SensorMeasureTimer extends CountDownTimer {
		private boolean bRun;

		public SensorMeasureTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		synchronized public void __start() {
			if (bRun == false) {
				bRun = true;
				super.start();
			}
		}

		synchronized public void __cancel() {
			bRun = false;
			super.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (!bRun)
				return;

			if (mMeasureStatus == MeasureStatus.RUN) {
				readMeasureData((float) mMeasureRunSetting.getSamplingRateInSecond());
				updateMeasurePerUnitTime();

				if (measure_run_time_sec > mMainProject.getCurrentActivity().mSetting.getTotalTimeInSec()) {
					stopMeasure();
				}
			}
		}
		@Override
		public void onFinish() {
		}
	}

	class TTSInitListener implements TextToSpeech.OnInitListener {
		@Override
		public void onInit(int status) {
			if (status == TextToSpeech.SUCCESS) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						long starttime = System.currentTimeMillis();
						Log.i("kbm", "init TTS");
						if (mTTS != null) {
							int result = mTTS.setLanguage(Locale.ENGLISH);
							if (result == TextToSpeech.LANG_MISSING_DATA	|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
								Log.e("TTS", "This Language is not supported");
							} else {
								long time = System.currentTimeMillis()	- starttime;
								Log.i("kbm", "init TTS = " + time);

								mTTSHasInitialized = true;
							}
						} else {
							Log.e("TTS", "This Language is not supported");
						}
					}
				}).start();
			} else {
				Log.e("TTS", "Initilization Failed!");
				mTTS = null;
			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
		} catch (Exception e) {
			// フラグメント復元に失敗したときは保存状態なしでリトライ
			android.util.Log.e("MainActivity", "Fragment restoration failed, starting fresh: " + e.getMessage(), e);
			super.onCreate(null);
		}
		Log.d("kbm", "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);

		AppGlobalVar g = AppGlobalVar.getInstance();
		if (g == null) {
			android.util.Log.e("MainActivity", "AppGlobalVar.getInstance() is null; restart launcher.");
			NEED_TO_RESET = true;
			super.resetApplication();
			return;
		}
		if (g.xml_language == null) {
			// 言語設定が未初期化の場合はここで初期化する
			android.util.Log.w("MainActivity", "xml_language unset (e.g. skipped IntroActivity); initLocale()");
			g.initLocale();
		}
		if (g.xml_language == null) {
			NEED_TO_RESET = true;
			super.resetApplication();
			return;
		}

		NEED_TO_RESET = false;

		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());

		_appGlobal = (AppGlobalVar) this.getApplicationContext();
        // Chromiumのみステータスバー非表示
        if (AppGlobalVar.isChromium()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN                  // ステータスバーを隠す
                  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);            // ナビゲーションバーを隠す
        }

		mMeasureRunSetting = new MeasureSetting();

		_programSetting = ProgramSetting.getInstance();
		mMainProject = new TeslaProject();

		mTTS = new TextToSpeech(this, new TTSInitListener());

		mBTReceiver = new BluetoothBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		mUsbReceiver = new UsbBroadcastReceiver();
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.kd.USB_PERMISSION");
		intent.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
		intent.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
		intent.addAction("device");
		intent.addAction("permission");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mUsbReceiver, intent, RECEIVER_EXPORTED);
			registerReceiver(mBTReceiver, filter, RECEIVER_EXPORTED);
		} else {
			registerReceiver(mUsbReceiver, intent);
			registerReceiver(mBTReceiver, filter);
		}

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
		}

        // コードで固定 id を付与
        _mainViewPager = new ViewPager(this);
        _mainViewPager.setId("VP".hashCode());

		_mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				Log.i("kbm", "onPageSelected position=........" + position);
				switch (position) {
				case 0:
					if (myToolbarlayout != null) {
						myToolbarlayout.setVisibility(View.VISIBLE);
					}
					// slidebar有効
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

					break;
				case 1:
					if (myToolbarlayout != null) {
						myToolbarlayout.setVisibility(View.VISIBLE);
					}

					_mainPageAdapter._reportViewFragment.ViewChanged_show();

					// slidebar有効
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

					break;
				case 2:

					if (myToolbarlayout != null) {
						myToolbarlayout.setVisibility(View.GONE);
					}

					break;

				default:
					if (myToolbarlayout != null) {
						myToolbarlayout.setVisibility(View.VISIBLE);

					}

					// slidebar有効
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

					break;
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

        _mainPageAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        _mainViewPager.setAdapter(_mainPageAdapter);

		/* ContentWebViewの生成(View) */
		mContentWebViewPage = new ContentViewPage(this);
		mContentWebViewPage.init(this, this);

		setContentView(_mainViewPager);
		setBehindContentView(mContentWebViewPage);

		// SlidingMenuを生成
		SlidingMenu menu = getSlidingMenu();

		// slidebarの影の幅
		menu.setShadowWidthRes(R.dimen.shadow_width);

		// slidebar開いた時の余白の幅
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

		// alphaの設定
		menu.setFadeDegree(0.35f);

		// slidebar有効
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				/* ここに設定するイベントはSlidingMenuが開きしだい処理される */
				mContentWebViewPage.onOpenEvent();
			}
		});

		if (initMentorSDK()) {
			_sensorSnapshotTimer = new SensorSnapshotTimer(Long.MAX_VALUE, 300);
			_sensorMeasureTimer = new SensorMeasureTimer(Long.MAX_VALUE, 200);

			_sensorDetectTimer = new SensorDetectTimer(this, mSDK, this);
			_sensorDetectTimer.__start();
		}

		Intent filepathget = getIntent();
		String projectFilePath = filepathget.getStringExtra("project_file_path");
		if (projectFilePath != null) {
			Project_Open(projectFilePath, null);
		} else {
			// 一時保存ファイルのチェック
			File temp_file_read = new File(AppGlobalVar.DIR_CACHE.getPath(), "check_temp.txt");
			Log.d("sjh","temp_file_read.length()" + temp_file_read.length());
			if (temp_file_read.exists() && (temp_file_read.length() == 5)) {
				new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.temporary_storage_load_msg)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						file_proj_load("temporary_chart_file.txt");
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {

					}
				})
				.show();
				file_check_write("check_temp.txt", "true");
			}
		}
		// 現在値テキスト(ヘッダー部分)の初期化
		mSensorValueInfText = getString(R.string.snapshot_infinite_text);
	}

	/** 最小幅600dp以上（タブレット）ではインセットを手動で適用する */
	private boolean useManualNavigationBarInsetPadding() {
		// 7インチタブレットは smallestSW=600 が多いため >= 600 でタブレット扱い
		return getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/**
	 * ルートビューにナビゲーションバー・IME のインセットをパディングとして適用する。
	 */
	private void applyNavigationBarInsetsFromRoot(View rootView, String label) {
		if (rootView == null) {
			return;
		}
		if (!useManualNavigationBarInsetPadding()) {
			// 電話ではパディングをクリアする
			rootView.setPadding(0, 0, 0, 0);
			Log.d("NavInset", "applyNavInset phone: clear padding smallestSW="
					+ getResources().getConfiguration().smallestScreenWidthDp + " (" + label + ")");
			return;
		}
		WindowInsetsCompat in = ViewCompat.getRootWindowInsets(rootView);
		if (in == null) {
			Log.d("NavInset", "applyNavInset skip (" + label + "): getRootWindowInsets=null");
			return;
		}
		Insets nav = in.getInsets(WindowInsetsCompat.Type.navigationBars());
		Insets tap = in.getInsets(WindowInsetsCompat.Type.tappableElement());
		// ナビゲーションバーとタップ可能要素の大きい方を採用
		int padL = Math.max(nav.left, tap.left);
		int padR = Math.max(nav.right, tap.right);
		int padB = Math.max(nav.bottom, tap.bottom);
		// 上端にはパディングを付けない
		int padT = 0;
		// IME の高さも考慮する
		int ime = in.getInsets(WindowInsetsCompat.Type.ime()).bottom;
		int padBtotal = Math.max(padB, ime);
		rootView.setPadding(padL, padT, padR, padBtotal);
		Log.d("NavInset", "applyNavInset (" + label + ") nav LTRB=" + nav.left + "," + nav.top + "," + nav.right + "," + nav.bottom
				+ " tap LTRB=" + tap.left + "," + tap.top + "," + tap.right + "," + tap.bottom
				+ " imeB=" + ime + " → pad LTRB=" + padL + "," + padT + "," + padR + "," + padBtotal + " (top=0 ignore tap.top=" + tap.top + " nav.top=" + nav.top + ")"
				+ " wh=" + rootView.getWidth() + "x" + rootView.getHeight()
				+ " visNav=" + in.isVisible(WindowInsetsCompat.Type.navigationBars()));
	}

	/**
	 * タブレットではナビゲーションバー用のパディングを補い、システムバーを表示する。
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Chromium ではコンテンツへのインセット適用を行わない
		if (AppGlobalVar.isChromium()) {
			Log.d("NavInset", "onPostCreate: Chromium → decorFits=true only, skip content insets");
			WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
			return;
		}
		Log.d("NavInset", "onPostCreate: SDK_INT=" + Build.VERSION.SDK_INT
				+ " targetSdk=" + getApplicationInfo().targetSdkVersion);
		WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
		Log.d("NavInset", "setDecorFitsSystemWindows(true) applied");
		View rootView = findViewById(android.R.id.content);
		if (rootView == null) {
			// content が取れない場合のフォールバックは SlidingMenu
			rootView = getSlidingMenu();
			Log.w("NavInset", "android.R.id.content was null → fallback SlidingMenu="
					+ (rootView != null ? rootView.getClass().getSimpleName() : "null"));
		} else {
			Log.d("NavInset", "android.R.id.content=" + rootView.getClass().getName()
					+ " w=" + rootView.getWidth() + " h=" + rootView.getHeight()
					+ " sameAsSlidingMenu=" + (rootView == getSlidingMenu()));
		}
		View decorView = getWindow().getDecorView();
		if (decorView instanceof ViewGroup) {
			ViewGroup decor = (ViewGroup) decorView;
			Log.d("NavInset", "decor childCount=" + decor.getChildCount()
					+ " decorClass=" + decor.getClass().getSimpleName());
		}
		if (rootView != null) {
			if (useManualNavigationBarInsetPadding()) {
				final View insetRoot = rootView;
				// インセットが届いたらパディングを再計算
				ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
					Insets nav = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
					Insets tap = windowInsets.getInsets(WindowInsetsCompat.Type.tappableElement());
					boolean vis = windowInsets.isVisible(WindowInsetsCompat.Type.navigationBars());
					Log.d("NavInset", "onApplyWindowInsets(pass-through) wh=" + v.getWidth() + "x" + v.getHeight()
							+ " nav LTRB=" + nav.left + "," + nav.top + "," + nav.right + "," + nav.bottom
							+ " visNav=" + vis);
					applyNavigationBarInsetsFromRoot(insetRoot, "listener");
					return windowInsets;   // 子には消費させない
				});
				ViewCompat.requestApplyInsets(rootView);
				Log.d("NavInset", "requestApplyInsets(" + rootView.getClass().getSimpleName() + ") tablet");
				// post 直後・50ms 後・200ms 後に再計測
				rootView.post(() -> applyNavigationBarInsetsFromRoot(insetRoot, "post"));
				rootView.postDelayed(() -> applyNavigationBarInsetsFromRoot(insetRoot, "postDelayed50ms"), 50);
				rootView.postDelayed(() -> applyNavigationBarInsetsFromRoot(insetRoot, "postDelayed200ms"), 200);
				// 幅・高さが変わったときだけ再計測
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					private int mStableW;
					private int mStableH;
					@Override
					public void onGlobalLayout() {
						int w = insetRoot.getWidth();
						int h = insetRoot.getHeight();
						if (w <= 0 || h <= 0) {
							return;
						}
						if (w == mStableW && h == mStableH) {
							return;
						}
						mStableW = w;
						mStableH = h;
						applyNavigationBarInsetsFromRoot(insetRoot, "globalLayout " + w + "x" + h);
					}
				});
			} else {
				rootView.setPadding(0, 0, 0, 0);
				Log.d("NavInset", "manual nav inset disabled (phone) smallestSW="
						+ getResources().getConfiguration().smallestScreenWidthDp);
			}
		} else {
			Log.e("NavInset", "rootView still null: no insets listener attached");
		}
		View toShowOn = rootView != null ? rootView : getWindow().getDecorView();
		WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), toShowOn);
		if (controller != null) {
			controller.show(WindowInsetsCompat.Type.statusBars());
			controller.show(WindowInsetsCompat.Type.navigationBars());
			Log.d("NavInset", "WindowInsetsControllerCompat.show(statusBars|navigationBars)");
		} else {
			Log.w("NavInset", "WindowInsetsControllerCompat is null");
		}
	}

    class UsbBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.kd.USB_PERMISSION".equals(action)) {
                Log.i("kbm", "ACTION_USB_PERMISSION..");
            } else if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                Log.i("kbm", "ACTION_USB_DEVICE_ATTACHED..");
            } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                Log.i("kbm", "ACTION_USB_DEVICE_DETACHED..");
                // SDKにUSB切断を通知
                mSDK.SMTSetInterfaceDisconnect();

                // センサー表示を更新
                _mainPageAdapter._experimentFragment.onSensorChanged(mSDK.getSensorList(), false, false, mSDK);
            }
        }
    }

}
