/*
 * Runs the main measurement screen. A ViewPager of fragments sits over a sliding web-content page,
 * and a toolbar is built from the action bar's first menu item. The SDK handle mSDK talks to USB,
 * Bluetooth or built-in sensor interfaces. Timers drive the work: the snapshot timer polls
 * one-shot readings while stopped, and the measure timer pulls buffered samples into the XYSeries
 * of mMainProject's current activity while mMeasureStatus is RUN. A run goes STOP, READY (setup
 * dialog open), RUN through startMeasure_1 and startMeasure_2, and back to STOP through
 * stopMeasure, which also autosaves to the cache directory. As a share server it writes framed
 * ShareData packets to every socket; as a client, a reader thread parses the frames and replays
 * them. Project files, CSV export and firmware updates run on worker threads and report back
 * through confirmHandler.
 */
package com.ixvivik.kd;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.gaugeview.GaugeviewMain;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welsano.WELSANO;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SENSORBOX_INNER_SENSORS;
import com.ixvivik.kd.dialog.BluetoothScanDialog;
import com.ixvivik.kd.dialog.InputNumDialog;
import com.ixvivik.kd.dialog.MeasureRunSetupDialog;
import com.ixvivik.kd.dialog.MeasureSettingDialog;
import com.ixvivik.kd.dialog.SelectionPopmenuDialog;
import com.ixvivik.kd.dialog.SensorCalibrationDialog;
import com.ixvivik.kd.dialog.SensorSetupDialog;
import com.ixvivik.kd.dialog.SensorZerosetDialog;
import com.ixvivik.kd.dialog.ShareExperimentDialog;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYSeries;
import org.apache.commons.lang3.SerializationUtils;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import com.main.kdtesla.R;
import com.slidingmenu.lib.SlidingMenu;
import java.io.File;
import java.util.Locale;
import java.util.Objects;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.LocaleList;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import com.kd.util.FileUtil;
import com.kd.util.PermissionUtil;
import com.kd.util.ZipUtil;
import com.lamerman.FileDialog;
import com.welsano.Consts;
import com.ixvivik.kd.dialog.ProgramAboutDialog;
import com.ixvivik.kd.dialog.ProgramSettingDialog;
import java.text.DecimalFormatSymbols;
import java.util.EnumSet;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.ParcelFileDescriptor;
import com.contentsauthoring.SharpURL;
import com.welsano.data.ScSensorInfo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Color;
import android.hardware.SensorManager;
import androidx.core.app.NotificationCompat;
import com.welsano.BatteryNotifier;
import com.welsano.data.SensorUnit;
import com.welsano.data.UnitRange;
import com.welsano.enums.BluetoothType;
import com.ixvivik.kd.dialog.MeasureRunSetupDialog.MeasureChartSet;
import org.achartengine.model.TimeSeries;
import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.EditText;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import android.hardware.Sensor;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import com.welsano.SMBLInternalDevice;
import com.welsano.WirelessDevice;
import com.welsano.enums.SENSOR_ID_CODE;
import com.ixvivik.kd.dialog.DeveloperModeDialog;
import com.ixvivik.kd.dialog.PendulumMotionSensorSetupDialog;
import java.util.List;
import com.welsano.SMBLBluetoothDevice;
import android.os.Looper;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import com.soundwaveview.SoundWaveFragment;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Single activity that owns the measurement state, the SDK handle, the timers and the share
 * sockets. Besides the dialog-listener callbacks in the implements list, many public methods take
 * a View and switch on its id to pick sensor channel 0–3 (A–D). They check mMeasureStatus first,
 * so sensor setup is refused while a run is active.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends SlidingFragmentActivity implements
                        MeasureSettingDialog.MeasureSettingDialogListener,
                        SensorZerosetDialog.ZeroSettingDialogListener,
                        SensorSetupDialog.SensorSetupDialogListener,
                        MeasureRunSetupDialog.MeasureRunSetupDialogListener,
                        SelectionPopmenuDialog.SelectionPopmenuDialogListener,
                        BluetoothScanDialog.BluetoothScanDialogListener,
                        ContentViewPage.ContentViewURLHandler,
                        ExperimentFragment.ExperimentFragmentSnapshotDoubleTapListener,
                        SensorDetectTimer.SensorDetectTimerTaskListener
{
    private static final String NAV_INSET_LOG = "NavInset";
	private static final String TAG = "MainActivity";
    public ViewPager _mainViewPager;
    /**
     * Built in onCreate. Nearly every UI path dereferences its _experimentFragment without a null
     * check, so code that can run before onCreate finishes must guard it the way
     * onClick_MeasureStartStopButton does.
     */
    public MainPagerAdapter _mainPageAdapter; //프레그먼트 오버 페이지 화면 어댑터
	/**
	 * Assigned in onCreate by casting the application context, so it requires the application
	 * object to be an AppGlobalVar. It holds the last open/export paths that the file dialogs
	 * reuse.
	 */
	public AppGlobalVar _appGlobal; //전역변수
	private ContentViewPage mContentWebViewPage;
	public ProgramSetting _programSetting;
    /**
     * Created in initMentorSDK and closed and nulled in onDestroy. Timer callbacks and click
     * handlers use it without a null check, apart from startMeasure_2, stopMeasure and the two
     * readMeasureData methods.
     */
    public WELSANO mSDK;  //블루투스 모듈과 센서 통신을 위한 클래스
	// refer to new API calls GetTeslaProject() - MainActivity.java.
	public TeslaProject mMainProject;
	
	/**
	 * Passed to every ScSensorInfo.dataFormat call as the text shown when a value is unavailable.
	 * It stays null until the last line of onCreate assigns the snapshot_infinite_text string.
	 */
	public String mSensorValueInfText; // 외부에서 사용하기 위함
	
	/**
	 * The same key string that onCreate reads with getStringExtra to open a project file at
	 * launch.
	 */
	public static final String PARAM_PROJECT_FILE = "project_file_path";
	
	/**
	 * These request codes come back in onActivityResult, which compares them as the literal
	 * numbers (1301, 1201, 1302, 1311, 1401, 1402). They are also the Message.what values that
	 * worker threads post to confirmHandler, so a change here must be matched in both places.
	 */
	private static final int FILE_DIALOG_REQUEST_PROJECT_SAVE = 1301; 
	private static final int FILE_DIALOG_REQUEST_CSV_SAVE = 1201; 
	private static final int FILE_DIALOG_REQUEST_PROJECT_OPEN = 1302;
	public static final int FILE_DIALOG_REQUEST_CONTENTS_OPEN_FILE = 1311;
	
	private static final int FILE_DIALOG_REQUEST_CSV_ZIP_SAVE = 1401;
	private static final int FILE_DIALOG_REQUEST_CSVEU_ZIP_SAVE = 1402;
	
	/**
	 * Set only by the worker thread that TTSInitListener starts, once setLanguage accepts English.
	 * speakOut stays silent until it is true.
	 */
	private boolean mTTSHasInitialized;
	// Text-to-speech
	private TextToSpeech mTTS;

	/**
	 * Exists only when initMentorSDK succeeds. Connection paths call __stop/__start on it while a
	 * connect is in progress so that detection polling does not run alongside it.
	 */
	private SensorDetectTimer _sensorDetectTimer;
	private static final int SNAPSHOT_TIMER_INTERVAL_MS = 300;
	
	/**
	 * Volatile because the InputNumDialog result callback writes it while the firmware worker
	 * thread polls it in checkNeedFreelinkerNameChange. Zero means no answer yet and -1 means
	 * abort; any other value is handed to the firmware-name patch.
	 */
	volatile int dioal_ack; //  freelinker bt 이름변경용
    /**
     * The firmware image read from assets on the new-interface update path.
     * checkNeedFreelinkerNameChange patches this same array in place before it is flashed.
     */
    byte[] binbuffers;

	//share
	public Socket main_client_socket; //share data
    /**
     * A non-null value marks this instance as the share host. share_send returns without sending
     * while it is null, and the start button only pushes the initial project when it is set.
     */
    public ServerSocket main_serversocket; //서버 및 클라이언트 소켓 호스팅 서버소켓
	/**
	 * A value of 0 is restored by Share_ClientDisconnect. With 1, readMeasureData packages samples
	 * for the network and touch events resend the whole activity. With 2, updateUI_ExpToolbar
	 * hides the run, setting, event and connect buttons.
	 */
	public int main_master_slave_check = 0; //share data
	/**
	 * share_send walks this list on a background thread, and onClick_MeasureStartStopButton walks
	 * it on the UI thread. Socket i pairs with init_proj_check entry i.
	 */
	public ArrayList<Socket> main_socket_list = new ArrayList<>(); //share data
    /**
     * Set by the export methods. ConfirmHandler reads it when a 1201 or 1401 message arrives to
     * decide whether the report fragment should attach the CSV.
     */
    public boolean is_exporting_by_report = false;
	//share

	//// share 구현위한 변수들 /////
	ShareExperimentDialog mySharedlg;
	/**
	 * The dialog that checkNeedFreelinkerNameChange shows; its result callback writes dioal_ack.
	 */
	InputNumDialog myinputdlg; //  freelinker bt 이름변경용 인풋다이얼로그

	/**
	 * Each share packet is startheadder, then a serialized ShareData, then end_test. Both markers
	 * are 8 ASCII bytes, which is what the one-argument array_divide's fixed 8-byte trim at each
	 * end matches.
	 */
	String header_string = "start_pr";
	byte[] startheadder = header_string.getBytes();
	String end_test_str = "end_data";
	byte[] end_test = end_test_str.getBytes();
	/**
	 * Written by the firmware worker thread and read by InterfaceFirmwareUpdate. A successful
	 * update in this session suppresses the next update prompt for non-wireless interfaces.
	 */
	boolean update_success;

	//// share 구현위한 변수들 /////

	
    ////////////////////////////////////// ** ZERO_SET_STATE_MACHINE** /////////////////////////////////////////
    SensorZerosetDialog Dlg_setZero = null;
    ////////////////////////////////////// ** ZERO_SET_STATE_MACHINE** /////////////////////////////////////////
    
    ////////////////////////////////////// ** CALIBURATE_STATE_MACHINE** /////////////////////////////////////////
    SensorCalibrationDialog dlgSensorCals = null;

    /**
     * 0x0001 << 16 | 0x0001 is 65537. That is the notification id that the battery notifier,
     * onDestroy and onNotConnectedStatus use as a literal, so all battery states replace one
     * another in a single notification.
     */
    private static final int INTERFACE_BATTERY_NOTIFICATION = (0x0001 << 16) | 0x0001;
    
    ////////////////////////////////////// ** CALIBURATE_STATE_MACHINE** /////////////////////////////////////////
           
    /**
     * 측정 상태 열거형.
     */
    public enum MeasureStatus {

        /**
         * 준비 상태
         */
        READY,
        /**
         * 중지 상태
         */
        STOP,
        /**
         * 진행 상태
         */
        RUN
    }
    /**
     * 측정상태 중지 가능 여부.
     */
    public enum MeasureEnabled {
        /**
         * 중지 가능 여부 ENABLED==가능
         */
        ENABLED,
        /**
         * 중지 가능 여부 DISABLED==불가능
         */
        DISABLED
    }

    /**
     * Created in onCreate with a 200 ms tick; it only works while bRun is set and the status is
     * RUN.
     */
    private SensorMeasureTimer _sensorMeasureTimer; //센서 측정 타이머 클래스
    /**
     * Created in onCreate with a 300 ms tick. It is restarted whenever sensors appear and
     * cancelled while sample streaming runs.
     */
    private SensorSnapshotTimer _sensorSnapshotTimer; //센서 측정 스냅샷 클래스
    
    /**
     * Given Long.MAX_VALUE as duration, so onFinish is never reached in practice and the timer
     * acts as a periodic ticker until __cancel. onTick runs on the thread that started it, which
     * is the UI thread for every caller here.
     */
    class SensorMeasureTimer extends CountDownTimer
    {
        /**
         * Guards against a second __start calling CountDownTimer.start again while this timer is
         * already running.
         */
        private boolean bRun;

        public SensorMeasureTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        // starts only once until __cancel() is called
        public synchronized void __start()
        {
            // A start is ignored while bRun is already true. Only __cancel clears the flag, so a
            // start after a cancel runs again.
            if(!bRun)
            {
                bRun = true;
                super.start();
            }
        }

        public synchronized void __cancel()
        {
            // bRun is cleared before cancel so that a tick already queued sees false and does
            // nothing.
            bRun = false;
            super.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Each tick reads samples only while RUN. The measure wait passed to the SDK is the
            // sampling period from mMeasureRunSetting.getSamplingRateInSecond.
            if(bRun && mMeasureStatus == MeasureStatus.RUN)
            {
                readMeasureData((float)mMeasureRunSetting.getSamplingRateInSecond());
                updateMeasurePerUnitTime();
                // measure_run_time_sec is the last sample time of this run, without the append
                // offset. With a 10 s total, a sample at 10.05 s stops the run; a sample at
                // exactly 10.0 s does not, because the test is strict.
                if(measure_run_time_sec > mMainProject.getCurrentActivity().mSetting.getTotalTimeInSec())
                    stopMeasure();
            }
        }

        @Override
        public void onFinish()
        {
        }
    }

    /**
     * Receives completion messages posted by worker threads. The no-argument Handler constructor
     * binds it to the looper of the thread that builds the activity, so handleMessage runs on the
     * UI thread and may touch fragments.
     */
    class ConfirmHandler extends Handler
    {
        public void handleMessage(Message msg)
        {      		
        	   // Both export methods and the firmware update thread post 1201. The report fragment
        	   // is notified whenever is_exporting_by_report is still true at that moment.
        	   if(msg.what == FILE_DIALOG_REQUEST_CSV_SAVE || msg.what == FILE_DIALOG_REQUEST_CSV_ZIP_SAVE)
        	   {
        		   if(is_exporting_by_report)
        		   {
        			   _mainPageAdapter._reportViewFragment.add_report_csv_receiveFromActivity();
        		   }
        	   }
        	
                // Project_Open replaced mMainProject on a worker thread; the charts are rebuilt
                // from it here on the UI thread. A load failure only shows a toast.
                if(msg.what == FILE_DIALOG_REQUEST_PROJECT_OPEN)
                {
                    try{
                        _mainPageAdapter._experimentFragment.loadChart(mMainProject);
                    }catch (Exception e){
                    	String strt = "error: " + e;
                        showToastMsg(strt);
                    }
                }
                
                // 종료 시퀀스와 관련된 부분
                if(msg.what == FILE_DIALOG_REQUEST_PROJECT_SAVE)
                {
                    // 종료 시퀀스 임시값 변경
                    file_check_write("check_temp.txt","true");
                    
                    // The save path has just overwritten check_temp.txt with "true" (4 bytes), so
                    // the next launch's 5-byte check will not offer autosave recovery. The
                    // activity finishes only when the save was started from the back-key exit
                    // dialog.
                    if(is_program_exit){
                        finish();
                    }
                }
        }
    }

    /**
     * Single instance that all worker threads post to; Message.obtain(confirmHandler, code, 0, 0)
     * sets the target, and sendMessage queues it.
     */
    private final Handler confirmHandler = new ConfirmHandler();

    /**
     * Only detach acts: the interface is marked disconnected, and the experiment fragment gets the
     * new sensor list with bBLE false so it clears the channel views.
     */
    class UsbBroadcastReceiver extends BroadcastReceiver{
		public void onReceive(Context context,Intent intent){
			String action = intent.getAction();
			if(ACTION_USB_PERMISSION.equals(action)){
				Log.i("kbm","ACTION_USB_PERMISSION..");
			}else if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)){
				Log.i("kbm","ACTION_USB_DEVICE_ATTACHED..");
			}else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){
				Log.i("kbm","ACTION_USB_DEVICE_DETACHED..");
				mSDK.SMTSetInterfaceDisconnect();
				_mainPageAdapter._experimentFragment.onSensorChanged(mSDK.getSensorList(), false, false, mSDK);
			}
		}
	}

    /**
     * The same action string is used for the PendingIntent in initMentorSDK and for the
     * IntentFilter in onCreate, so USB permission replies reach mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.kd.USB_PERMISSION";
    private UsbBroadcastReceiver mUsbReceiver;

    /**
     * 배터리 상태, interface 상황을 NotificationBar에 출력하기 위한 Manager
     */
    private NotificationManager mNotificationManager;
    /**
     * Registered in onCreate for found, bond-change and discovery-finished broadcasts, and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mBTReceiver;
    /**
     * Set by InterfaceFirmwareUpdate to true for sensor-box, cart and weather interfaces, and
     * cleared by onNotConnectedStatus. It is only passed on to the experiment fragment.
     */
    private boolean mIsSL2Connected = false;
    /**
     * Remembers which inner-sensor checkboxes were ticked, indexed by checkbox position in
     * selectInnerSensor. The array is shared by the sensor-box, cart and weather lists and is
     * sized to the sensor-box enum.
     */
    private final boolean[] mSensorBoxInnerSensorChecked = new boolean[SENSORBOX_INNER_SENSORS.values().length];

    // 샘플링 주기 설정
    private MeasureSetting mMeasureRunSetting = null;
    // 성작 컨트롤 버튼
    private ImageButton mMenuBtn_MeasureRunStop = null;
    private ImageButton mMenuBtn_MeasureEvent = null;
    private ImageButton mMenuBtn_BuiltInSensor; // 빌트센서 & 인터페이스 통합
    private FrameLayout mMenuContainer_measureTime;
    private ProgressBar mMenuProgress_Measure; //크롬 툴바 프로그레스 인스턴스
    private TextView mMenuText_MeasureTimeAndHz;    //상단 Current Time
    private ImageButton mMenuBtn_MeasureSetting;
    private ImageButton mMenuBtnFunctionListPopup;
    private ImageButton mMenuBtnConnectInterface;
    /**
     * updateUI_ExpToolbar does nothing until onCreateOptionsMenu has bound the toolbar views and
     * set this flag.
     */
    private boolean mIsLoadedActionBar = false;
    /**
     * Applied to new series. An overwrite advances it so overlaid runs differ, and touch-event
     * runs change LINE to SQUARE so single points are visible.
     */
    private PointStyle mPointStyle = PointStyle.LINE;
    /**
     * STOP means idle. READY is set while the start press waits for the run-setup dialog. RUN
     * covers both sample streaming and touch-event collection.
     */
    private MeasureStatus mMeasureStatus = MeasureStatus.STOP;
    /**
     * ENABLED only after SMTRecognizeSensor succeeds or a wireless add fails back to idle. The
     * start button refuses to run while it is DISABLED.
     */
    private MeasureEnabled mMeasureEnabled = MeasureEnabled.DISABLED;
    /**
     * In time-based runs this is the device time of the last sample, excluding the append offset.
     * In touch-event and photogate-time runs it counts events instead.
     */
    private double measure_run_time_sec = 0;
    /**
     * Accumulated by stopMeasure and added to sample times so that an appended run continues the x
     * axis. For example, a first run that stops at 10 s makes the append run's sample at 0.5 s
     * plot at 10.5 s. It is zeroed for any non-append start.
     */
    private double measure_append_offset = 0;
    /**
     * True during a touch-event run. It keeps the snapshot timer polling during RUN so that the
     * event button records live values.
     */
    private boolean measure_run_event_flg = false;
    /**
     * Number of recorded touch events. It indexes the user_param arrays used to prefill the event
     * input dialog.
     */
    private int measure_run_event_count = 0;
    private BluetoothScanDialog mBluetoothScandialog = null;
    private InterfaceType mSelectedInterfaceType = InterfaceType.NONE;
    /**
     * Set after a run is started. The back key then offers save, exit or cancel instead of a plain
     * exit prompt.
     */
    private boolean mProjectValueChangedFlag = false;
    /**
     * Recorded by showFileDialog_ProjectSave; ConfirmHandler finishes the activity after a
     * successful save when it is set.
     */
    private boolean is_program_exit = false;
    /**
     * Latest reading per channel (row) and unit (column). It is written by the snapshot timer and
     * by both readMeasureData methods, and read by zero-set, gauges and event capture. Only rows
     * 0–3 are used here.
     */
    private final double[][] snapshot_values = new double[8][256];
    /**
     * Maps channel j and unit k to the series position in the current activity's mSensorDatas. For
     * example, if A has one unit and B has three, then [0][0]=0, [1][0]=1, [1][1]=2 and [1][2]=3.
     */
    private final int[][] measure_series_index = new int[8][256];
    /**
     * Scratch buffers of 16384 values and times that SMTMeasureReadDatas fills on each tick.
     * readMeasureData rewrites the times in place with the offset applied before plotting.
     */
    private final double[] measure_temp_values = new double[16384];
    private final double[] measure_temp_times = new double[16384];
    /**
     * Default line color per channel (row) and unit (column). startMeasure_1 indexes it as [i][j],
     * so a channel with more than four units would go past a row.
     */
    private final int[][] linecolorforgraph = new int[][]{
    		{-15778643, -65401, -6716617, -10497706},
    		{-2158592, -43008, -4472320, -14764652},
    		{-19935, -9032943, -9947, -11364077},
    		{-15511753, -15778643, -19935, -2158592}
    		};
    /**
     * Last spoken text per channel; onSensorChange speaks only when a channel's text changes.
     */
    private final String[] tts_string = new String[8];

    /**
     * The last opened gauge dialog; updateUI_SnapshotValue pushes readings to it while it is set.
     */
    private GaugeviewMain myGageview = null;

    /**
     * The toolbar root inside the action view. onPageSelected hides it on page 2 and shows it
     * elsewhere.
     */
    private LinearLayout myToolbarlayout;

    /**
     * One flag per socket slot, paired by index with main_socket_list. The start button checks a
     * slot's flag before deciding whether to push the initial project to that socket, so a list
     * with more than six sockets would go past these entries.
     */
    public ArrayList<Boolean> init_proj_check = new ArrayList<>(Arrays.asList(false, false, false, false, false, false));

    /**
     * Resets main_master_slave_check to 0 and closes the client socket. The reader thread started
     * by share_client_thread then fails its read or sees isClosed and leaves its loop.
     */
    public void Share_ClientDisconnect(){
		if(main_client_socket!=null){
			main_master_slave_check = 0; // client is disconnnect
			try {
				this.main_client_socket.close();
			} catch (IOException e) {
	        	Log.d(TAG, "Share_ClientDisconnect: error");
			}
		}
    }
    /**
     * Maps proj_check to a message name (0 init_project to 10 server_close). A new thread builds
     * the frame and writes it to every open socket. Callers pass 1 for a new chart, 2 for sample
     * data, 3 for append, 4 for rewrite and 5 for overwrite.
     */
    synchronized public void share_send(final Object object, final int proj_check){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the host has a server socket, so client and standalone instances return
				// here without sending.
				if(main_serversocket != null){
				    String message = "";
					switch(proj_check){
					    case 0: message = "init_project"; break;
					    case 1: message = "add_graph"; break;
					    case 2: message = "add_graph_data"; break;
					    case 3: message = "graph_append"; break;
					    case 4: message = "graph_rewrite"; break;
					    case 5: message = "graph_overwrite"; break;
					    case 6: message = "context_menu_graph_add_line"; break;
					    case 7: message = "context_menu_graph_add_bar"; break;
					    case 8: message = "context_menu_graph_add_xy"; break;
					    case 9: message = "graph_measureSetting"; break;
						case 10: message = "server_close"; break;
						default: Log.d("sjh", "send check 번호 오류 : ");
					}
					// The ShareData wrapper and the object inside it must be Serializable.
					// SerializationUtils throws an unchecked SerializationException otherwise,
					// which this thread does not catch.
					byte[] temp = SerializationUtils.serialize(new ShareData(message, object));
					byte[] message_send = array_combine(startheadder,temp,end_test);
					// Sockets that are closed or not connected are skipped but stay in the list. A
					// write failure on one socket is logged and the loop goes on to the next.
					for(Socket socket : main_socket_list){
						if(socket.isConnected() && !socket.isClosed()){
							try {
								socket.getOutputStream().write(message_send);
								Log.d("kbm", "서버 : "+ socket.getInetAddress().toString()+" 에게 "+message + " " + message_send.length +" 만큼 보냄");
							} catch (IOException e) {
								Log.e("sjh", "데이터 byte 변환 오류거나 송신 오류이다 : "+e.toString());
							}
						}
					}

				}
			}
		}).start();
	}

    // Parses one packet framed by startheadder ... end_test, shifts the remaining bytes to the
    // front of the buffer and returns their count, or -1 when no packet end was found.
    private int ParserByshareaddata(byte[] shared_data, int readbytes) throws IOException, ClassNotFoundException {
        // Both markers are searched from position 0 over only the filled part of the buffer. A
        // frame is decoded only when both are present.
        int endpository = byte_array_search(shared_data,readbytes,0,end_test);
        int headarpository = byte_array_search(shared_data,readbytes,0,startheadder);
		if(headarpository >=0 && endpository >=0){
			Log.d("kbm", "데이터가 팻킷 : "+(endpository - headarpository));
			ShareData read;
			// The payload is the bytes from the end of the header up to the start of the end
			// marker. array_divide treats its third argument as the end index. For example, a
			// header at 0 and an end marker at 22 give payload bytes 8 to 21, which is 14 bytes.
			read = (ShareData) FileUtil.readObjectDump(new ByteArrayInputStream(array_divide(shared_data, headarpository+startheadder.length,endpository)));
			Log.d("kbm", "share_read read msg :" + read.getmessage()+ " complete");
			// This runs on the reader thread. Branches that touch views or start a run are posted
			// to the main looper with zero delay so that they run on the UI thread.
			switch (read.getmessage()){
				case "server_close":
					Share_ClientDisconnect();
					break;
				case "init_project":
					project_set_from_newtwork(read.getdata());
					break;
				case "add_graph":
					// The host's new activity is installed as current, then a NEW_CHART run is
					// started locally so the client builds matching series.
					mMainProject.setActivity(read.getdata());
					new Handler(getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							startMeasure_1(MeasureRunSetupDialog.MeasureChartSet.NEW_CHART,_mainPageAdapter._experimentFragment.getVisibleMeasureByUnit());
						}
					}, 0);
					break;
				case "add_graph_data":
					// Appends the host's samples by series index; measure_set_data skips
					// out-of-range indexes.
					measure_set_data((MeasureDatasforNetwork)read.getdata());
					_mainPageAdapter._experimentFragment.invalidateChart();
					break;
				case "graph_append":
					new Handler(getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							startMeasure_1(MeasureRunSetupDialog.MeasureChartSet.APPEND,_mainPageAdapter._experimentFragment.getVisibleMeasureByUnit());
						}}, 0);
					break;
				case "graph_rewrite":
					new Handler(getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							// Mirrors the host's rewrite: the last chart is dropped, and the
							// received activity becomes current before a NEW_CHART run is started.
							_mainPageAdapter._experimentFragment.deleteLastChart();
							mMainProject.setActivity(read.getdata());
							startMeasure_1(MeasureRunSetupDialog.MeasureChartSet.NEW_CHART,_mainPageAdapter._experimentFragment.getVisibleMeasureByUnit());
						}
					}, 0);
					break;
				case "graph_overwrite":
					// Mirrors the host's overwrite: the offset is reset and a fresh activity is
					// made, then replaced by the received one.
					measure_append_offset = 0;
					mMainProject.newActivity();
					mMainProject.setActivity(read.getdata());
					new Handler(getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							startMeasure_1(MeasureRunSetupDialog.MeasureChartSet.OVERWRITE,_mainPageAdapter._experimentFragment.getVisibleMeasureByUnit());
						}
					}, 0);
					break;

				case "context_menu_graph_add_bar":
					new Handler(getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							_mainPageAdapter._experimentFragment.mChartFragment.createChartView(false, true, MeasureSetting.ChartType.BAR_XY, null, null, -1);
						}
					}, 0);
					break;

				case "context_menu_graph_add_xy":
				    new Handler(getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							_mainPageAdapter._experimentFragment.mChartFragment.createChartView(false, true, MeasureSetting.ChartType.LINE_XY, null, null, -1);
						}
					}, 0);
					break;
				case "context_menu_graph_add_line":
					new Handler(getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							_mainPageAdapter._experimentFragment.mChartFragment.createChartView(false, true, MeasureSetting.ChartType.LINE_TIMEBASED, null, null, -1);
						}
					}, 0);
					break;
				case "graph_measureSetting":
				    final ShareData finalRead1 = read;
					new Handler(getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
                                // The received MeasureSetting is copied into the pending settings.
                                // A cast failure is only logged.
                                MeasureSetting setting = (MeasureSetting) finalRead1.getdata();
                                mMeasureRunSetting.setValues(setting);
                            } catch (Exception e) {
                                Log.d("sjh", "mMeasureRunSetting.setValues(setting) : error");
                            }
						}
					}, 0);
					break;
				default:
					Log.d("sjh", "getmessage 수신오류");
			}
		}
		// Bytes after the end marker are moved to the front. For example, a 35-byte buffer whose
		// end marker starts at 22 gives new_index 30, so the 5 trailing bytes move to 0–4 and 5 is
		// returned. With a marker but no header, the bytes before the marker are dropped unparsed.
		if(endpository >=0){
			int new_index = endpository + end_test.length;
			int result = readbytes - new_index;
			for(int i=0;i<result;i++)
				shared_data[i] = shared_data[i+new_index];
			return result;
		}else{
		    // No end marker means the frame is incomplete; the caller keeps its fill pointer so
		    // the next read appends to the buffer.
		    return -1;
        }

	}

	/**
	 * Client-side reader loop. It reads into a 4 MiB buffer at shared_read_ptr, sleeping 10 ms
	 * between reads. After each read it parses up to 20 complete frames. An IO or class-resolution
	 * error while reading or parsing ends the thread.
	 */
	private void share_client_thread(){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				int shared_read_ptr = 0;
				byte[] shared_data = new byte[4*1024*1024];
				while(true){
					try {
						Thread.sleep(10);
						Log.d("kbm", "share_clint_thread :");

						if(main_client_socket.isConnected() && !main_client_socket.isClosed()) {
							// Reads append after the bytes already buffered, so a frame split
							// across reads is rebuilt before parsing.
							int readbytes = main_client_socket.getInputStream().read(shared_data, shared_read_ptr, shared_data.length - shared_read_ptr);
							if (readbytes > 0) {
								Log.d("kbm", "share_clint_thread  readsize:"+readbytes + " ,readindex: "+shared_read_ptr);
								shared_read_ptr += readbytes;
								int count = 0;
								// For example, a read that brings frames A and B: the first parse
								// returns the bytes left after A, the second returns 0, and the
								// third returns -1, which breaks with the pointer at 0. If half a
								// frame is left, -1 keeps the pointer at its length.
								while(count<20)
								{

									int tempresult = ParserByshareaddata(shared_data,shared_read_ptr);
									if( tempresult < 0) {
										break;
									}
									count++;
									shared_read_ptr = tempresult;
								}
							}
						}else{
							// A socket that is closed or no longer connected ends the reader.
							break;
						}
					} catch (InterruptedException e) {
						// Only an interrupted sleep is ignored; the loop continues with the next
						// read.
						Log.e(TAG, "run: "+e.toString());
					} catch (IOException | ClassNotFoundException ignored) {
						break;
					}
				}
			}
		}).start();

	}

    public MainPagerAdapter getPageAdapter(){
        return _mainPageAdapter;
    }

    /**
     * Returns the first point index whose x text equals strValueX (when bSnapshot is true) or
     * whose x value equals fValueX exactly, or -1 when none matches. readMeasureData_ForEvent uses
     * it to overwrite an existing event point rather than add a duplicate.
     */
    private static int checkEventValueByX(XYSeries series, boolean bSnapshot, double fValueX, String strValueX)
    {
        int nItemCount = series.getItemCount();
        if(bSnapshot)
        {
            for(int i = 0; i< nItemCount; i++)
            {
                if(series.mXvalueText[i] != null && series.mXvalueText[i].compareTo(strValueX) == 0)
                    return i;
            }
        }
        else
        {
            for(int i = 0; i< nItemCount; i++)
            {
                // Exact double equality; for example, an entered 2.0 matches a stored 2.0, but a
                // value that reached 2.0 through arithmetic may not.
                if(series.getX(i) == fValueX)
                    return i;
            }
        }
        return -1;
    }

	/**
	 * On success, setLanguage runs on a separate thread and mTTSHasInitialized is set only if
	 * English data is available. On failure mTTS is nulled so that speakOut does nothing.
	 */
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
							// LANG_MISSING_DATA and LANG_NOT_SUPPORTED leave the flag false, so
							// speech stays off while the engine object remains.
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
        // If restoring saved fragments throws, creation is retried with no saved state, so the
        // pager starts fresh instead of crashing.
        try {
            super.onCreate(savedInstanceState);
		} catch (Exception e) {
			// フラグメント復元に失敗したときは保存状態なしでリトライ
			android.util.Log.e("MainActivity", "Fragment restoration failed, starting fresh: " + e.getMessage(), e);
			super.onCreate(null);
		}
		Log.d("kbm", "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);

		// Without the global instance or a language setting, the base class's resetApplication is
		// called and onCreate returns before any field is set. NEED_TO_RESET then makes
		// onCreateOptionsMenu return early.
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
			// Covers a launch that skipped the intro screen; if the locale still cannot be set,
			// the reset path below is taken.
			g.initLocale();
		}
		if (g.xml_language == null) {
			NEED_TO_RESET = true;
			super.resetApplication();
			return;
		}

		NEED_TO_RESET = false;

		// The new thread policy permits network calls on the UI thread.
		// onClick_MeasureStartStopButton writes the initial project to share sockets directly from
		// the click handler.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());

		_appGlobal = (AppGlobalVar) this.getApplicationContext();
        // Chromiumのみステータスバー非表示
        if (AppGlobalVar.isChromium()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN                  // ステータスバーを隠す
                  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);            // ナビゲーションバーを隠す
        }

		// Pending run settings that the toolbar and dialogs edit. startMeasure_1 copies them into
		// the current activity when a run starts.
		mMeasureRunSetting = new MeasureSetting();

		_programSetting = ProgramSetting.getInstance();
		mMainProject = new TeslaProject();

		// Initialization finishes asynchronously in TTSInitListener; speakOut stays silent until
		// then.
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
		// From API 33 the overload that takes RECEIVER_EXPORTED is used; older versions use the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mUsbReceiver, intent, RECEIVER_EXPORTED);
			registerReceiver(mBTReceiver, filter, RECEIVER_EXPORTED);
		} else {
			registerReceiver(mUsbReceiver, intent);
			registerReceiver(mBTReceiver, filter);
		}

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Home-as-up shows the icon that onOptionsItemSelected turns into a sliding-menu toggle.
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
		}

        // コードで固定 id を付与
        _mainViewPager = new ViewPager(this);
        // A fixed id derived from a constant string. FragmentPagerAdapter tags its fragments with
        // the container's view id, so the id must stay the same across recreation for fragments to
        // be found again.
        _mainViewPager.setId("VP".hashCode());

		_mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				Log.i("kbm", "onPageSelected position=........" + position);
				// Pages laid out while hidden are laid out again on selection. The switch then
				// sets toolbar visibility and how the sliding menu may be dragged open.
				_mainViewPager.requestLayout(); // 보이지 않는 동안 배치되지 않은 페이지를 다시 배치
				switch (position) {
				// On page 0 (experiment) the menu opens by dragging anywhere. Other pages, except
				// page 2, allow it only from the edge margin.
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

					// Page 1 is always the report fragment, the second fragment the adapter adds.
					_mainPageAdapter._reportViewFragment.ViewChanged_show();

					// slidebar有効
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

					break;
				// Page 2 is the first optional fragment enabled in ProgramSetting (calculator,
				// camera or sound wave). The toolbar is hidden there, and the drag mode stays
				// whatever the previous page set.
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

        // The adapter constructor creates the fragments and registers this activity as the
        // snapshot double-tap listener.
        _mainPageAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        _mainViewPager.setAdapter(_mainPageAdapter);

		/* ContentWebViewの生成(View) */
		mContentWebViewPage = new ContentViewPage(this);
		mContentWebViewPage.init(this, this);

		// The pager is the main content and the web page is the view behind it, which the sliding
		// menu reveals.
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
		// Each time the menu finishes opening, the web page is told so that it can react to
		// becoming visible.
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				/* ここに設定するイベントはSlidingMenuが開きしだい処理される */
				mContentWebViewPage.onOpenEvent();
			}
		});

		// Timers and sensor detection exist only when the SDK opened. With a failed open they stay
		// null, and later calls on them would fail.
		if (initMentorSDK()) {
			_sensorSnapshotTimer = new SensorSnapshotTimer(Long.MAX_VALUE, 300);
			_sensorMeasureTimer = new SensorMeasureTimer(Long.MAX_VALUE, 200);

			// Detection starts right away and reports through the connection callbacks this
			// activity implements.
			_sensorDetectTimer = new SensorDetectTimer(this, mSDK, this);
			_sensorDetectTimer.__start();
		}

		// A launch intent with a project path opens that project. Otherwise the autosave flag
		// decides whether to offer recovery of the last measurement.
		Intent filepathget = getIntent();
		String projectFilePath = filepathget.getStringExtra("project_file_path");
		if (projectFilePath != null) {
			Project_Open(projectFilePath, null);
		} else {
			// 一時保存ファイルのチェック
			File temp_file_read = new File(AppGlobalVar.DIR_CACHE.getPath(), "check_temp.txt");
			Log.d("sjh","temp_file_read.length()" + temp_file_read.length());
			// The stop path writes "false" (5 bytes) after autosaving; a save or an earlier prompt
			// writes "true" (4 bytes). So length 5 means an autosave exists that was never saved
			// or declined.
			if (temp_file_read.exists() && (temp_file_read.length() == 5)) {
				new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.temporary_storage_load_msg)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Deserializes the cached project and rebuilds the charts through
						// project_set_from_newtwork.
						file_proj_load("temporary_chart_file.txt");
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {

					}
				})
				.show();
				// Runs as soon as the dialog is shown, whatever the answer, so recovery is offered
				// only once per autosave.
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
		// A null root is tolerated because onPostCreate may fall back to a null SlidingMenu.
		if (rootView == null) {
			return;
		}
		// On phones the padding is reset to zero, leaving insets to the window's decor fitting.
		if (!useManualNavigationBarInsetPadding()) {
			// 電話ではパディングをクリアする
			rootView.setPadding(0, 0, 0, 0);
			Log.d("NavInset", "applyNavInset phone: clear padding smallestSW="
					+ getResources().getConfiguration().smallestScreenWidthDp + " (" + label + ")");
			return;
		}
		// Insets are null until the view is attached, which is why onPostCreate retries after
		// posting and at delays.
		WindowInsetsCompat in = ViewCompat.getRootWindowInsets(rootView);
		if (in == null) {
			Log.d("NavInset", "applyNavInset skip (" + label + "): getRootWindowInsets=null");
			return;
		}
		// Each side uses the larger of the navigation-bar and tappable-element insets. For
		// example, nav bottom 48 and tappable bottom 0 give 48.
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
		// A visible keyboard overrides a smaller bar inset. For example, nav 48 and IME 300 give a
		// bottom padding of 300, so the content stays above the keyboard.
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
			// On the isChromium path only decor fitting is enabled, and no inset padding is
			// applied.
			Log.d("NavInset", "onPostCreate: Chromium → decorFits=true only, skip content insets");
			WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
			return;
		}
		Log.d("NavInset", "onPostCreate: SDK_INT=" + Build.VERSION.SDK_INT
				+ " targetSdk=" + getApplicationInfo().targetSdkVersion);
		// Decor fitting is turned on so the window itself avoids the system bars; the manual
		// padding below covers tablets.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
		Log.d("NavInset", "setDecorFitsSystemWindows(true) applied");
		View rootView = findViewById(android.R.id.content);
		// If the content view is missing, the SlidingMenu is padded instead.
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
		// Tablets get an insets listener, explicit requests, delayed retries and a size watcher.
		// Phones get zero padding.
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
					// Insets are returned unconsumed so child views still receive them.
					return windowInsets;   // 子には消費させない
				});
				ViewCompat.requestApplyInsets(rootView);
				Log.d("NavInset", "requestApplyInsets(" + rootView.getClass().getSimpleName() + ") tablet");
				// post 直後・50ms 後・200ms 後に再計測
				rootView.post(() -> applyNavigationBarInsetsFromRoot(insetRoot, "post"));
				// Retries at 50 ms and 200 ms cover layouts in which insets are not yet available
				// at the first post.
				rootView.postDelayed(() -> applyNavigationBarInsetsFromRoot(insetRoot, "postDelayed50ms"), 50);
				rootView.postDelayed(() -> applyNavigationBarInsetsFromRoot(insetRoot, "postDelayed200ms"), 200);
				// 幅・高さが変わったときだけ再計測
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					// The last width and height applied. Padding is recalculated only when the
					// size changes, which keeps the padding change itself from retriggering on
					// every layout pass.
					private int mStableW;
					private int mStableH;
					@Override
					public void onGlobalLayout() {
						int w = insetRoot.getWidth();
						int h = insetRoot.getHeight();
						// Layout passes made before the view has a size are skipped.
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
		// The status and navigation bars are shown again, using the root view or else the decor
		// view, which undoes any earlier fullscreen flags.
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


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void onSnapshotDoubleTap(boolean is_multi_mode){
        // The connect-button field is bound only in onCreateOptionsMenu, so before the toolbar
        // exists the refresh is skipped. The multi-mode flag is not used.
        if( mMenuBtnConnectInterface == null ) return;
        updateUI_ExpToolbar();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // After a reset request in onCreate no views were built, so the menu is left uninflated.
        if( NEED_TO_RESET ) return true;
        getMenuInflater().inflate(R.menu.activity_main, menu);

        Log.i("Menu", "onCreateOptionsMenu= " + menu);
        // The whole toolbar lives in the action view of the first menu item; all button fields are
        // bound from it.
        View aview = menu.getItem(0).getActionView();
        if( aview != null ) {

            myToolbarlayout = aview.findViewById(R.id.layout_main_exptoolbar);
            mMenuContainer_measureTime = aview.findViewById(R.id.measure_time_container);
            mMenuProgress_Measure = aview.findViewById(R.id.measure_run_progressbar);
            mMenuText_MeasureTimeAndHz = aview.findViewById(R.id.measure_run_text);

            mMenuBtn_MeasureRunStop = aview.findViewById(R.id.btn_measure_run);
            if( mMenuBtn_MeasureRunStop != null ) {
                mMenuBtn_MeasureRunStop.setImageResource(R.drawable.image_start_measure);
                mMenuBtn_MeasureRunStop.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                onClick_MeasureStartStopButton(view);
                            }
                        }
                );
            }

            mMenuBtn_BuiltInSensor = aview.findViewById(R.id.btn_built_in_sensor);
            mMenuBtn_BuiltInSensor.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            // The built-in sensor button only opens inner-sensor selection after
                            // an interface has been selected.
                            if( InterfaceType.NONE != mSelectedInterfaceType ) {
                                selectInnerSensor(null);
                            }
                        }
                    }
            );

            mMenuBtn_MeasureEvent = aview.findViewById(R.id.btn_measure_event);
            if( mMenuBtn_MeasureEvent != null ) {
                // Hidden until a touch-event run starts; updateUI_ExpToolbar shows it then.
                mMenuBtn_MeasureEvent.setVisibility(View.GONE);
                mMenuBtn_MeasureEvent.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                onClick_MeasureEventButton();
                            }
                        }
                );
            }
            mMenuBtn_MeasureSetting = aview.findViewById(R.id.btn_measure_setting);
            if( mMenuBtn_MeasureSetting != null ) {
                mMenuBtn_MeasureSetting.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                onClick_MeasureSettingButton(view);
                            }
                        }
                );
            }

            mMenuBtnFunctionListPopup = aview.findViewById(R.id.btn_menu_function_list);
            if( mMenuBtnFunctionListPopup != null ){
                mMenuBtnFunctionListPopup.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                PopupMenu popup = new PopupMenu(MainActivity.this, mMenuBtnFunctionListPopup );
                                MenuInflater inflater = popup.getMenuInflater();
                                inflater.inflate(R.menu.activity_main_function_list, popup.getMenu());

                                // 유럽 지역 확인 (소수점 구분자가 ','인지)
                                boolean isEuropeanLocale = false;
                                Resources resources = getResources();
                                LocaleList localeList = resources.getConfiguration().getLocales();
                                Locale currentLocale = localeList.get(0);
                                if (currentLocale != null) {
                                    DecimalFormatSymbols symbols = new DecimalFormatSymbols(currentLocale);
                                    if (symbols.getDecimalSeparator() == ',') {
                                        isEuropeanLocale = true;
                                    }
                                }
                                Log.i("kbm", "Current locale: " + currentLocale + ", isEU=" + isEuropeanLocale);

                                MenuItem euMenuItem = popup.getMenu().findItem(R.id.menu_save_csveu_zip);
                                if (euMenuItem != null) {
                                    Log.i("kbm", "menu_save_csv_zip item found. Setting visibility to: " + isEuropeanLocale);
                                    euMenuItem.setVisible(isEuropeanLocale);
                                }

                                popup.setOnMenuItemClickListener(
                                        new PopupMenu.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                switch (item.getItemId()) {
                                                    case R.id.menu_settings:{
                                                        ProgramSettingDialog pdialog = new ProgramSettingDialog();
                                                        pdialog.setCancelable(false);
                                                        pdialog.init(_programSetting);
                                                        pdialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                                                        pdialog.show(getFragmentManager(), "dialog");
                                                        return true;
                                                    }
                                                    case R.id.menu_about: {
                                                        ProgramAboutDialog dlg = new ProgramAboutDialog();
                                                        dlg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                                                        dlg.show(getSupportFragmentManager(), "dialog");
                                                        return true;
                                                    }
                                                    case R.id.menu_share:

                                                        //크롬 기반의 디바이스에서는 공유를 지원하지 않음
                                                        if (Consts.IsChromium) {
                                                            // When the platform flag checked just above is set,
                                                            // sharing is refused with a toast instead of opening
                                                            // the dialog.
                                                            Toast.makeText(MainActivity.this, getString(R.string.message_not_supported), Toast.LENGTH_SHORT).show();

                                                        } else {
                                                            mySharedlg = new ShareExperimentDialog();
                                                            mySharedlg.SetActivity(MainActivity.this);
                                                            mySharedlg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                                                            // When the share dialog closes with a client socket
                                                            // set, the local interface is dropped and the reader
                                                            // thread is started. This instance then runs from
                                                            // the host's packets.
                                                            mySharedlg.setOnDialogCloseListener(() ->
                                                            {
                                                                if (main_client_socket != null) {
                                                                    device_disconnect_click(null);
                                                                    share_client_thread();
                                                                }
                                                            });

                                                            mySharedlg.show(getFragmentManager(), "dialog");
                                                            break;
                                                        }
                                                        return false;
                                                    case R.id.menu_prj_save:
                                                        // checkPermissionAndRequest returns true when the
                                                        // permission is already granted. Otherwise
                                                        // onRequestPermissionsResult with the same code
                                                        // (4865) resumes with the same empty-chart check.
                                                        if( PermissionUtil.checkPermissionAndRequest(MainActivity.this, EnumSet.of(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE), 4865) ) {
                                                            if( _mainPageAdapter._experimentFragment.mChartFragment.getCurrentChartIndex() == -1 ){
                                                                showToastMsg(R.string.message_exp_empty);
                                                            } else {
                                                                showFileDialog_ProjectSave(false);
                                                            }
                                                        }
                                                        return true;
                                                    case R.id.menu_prj_open:
                                                        // When permission has to be requested first, code
                                                        // 4866 is resumed by onRequestPermissionsResult,
                                                        // which opens the project file dialog at the last
                                                        // open path.
                                                        if( PermissionUtil.checkPermissionAndRequest(MainActivity.this, EnumSet.of(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE), 4866) ) {
                                                            // 1302: project open request
                                                            FileDialog.openFileDialogIntent(MainActivity.this, 1302);
                                                        }
                                                        return true;
                                                    case R.id.menu_save_csveu_zip:
                                                        // Both zip items request with 4872; the resumed path
                                                        // in onRequestPermissionsResult for 4872 opens the
                                                        // plain CSV save dialog (1201).
                                                        if( PermissionUtil.checkPermissionAndRequest(MainActivity.this, EnumSet.of(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE), 4872) ) {
                                                            if( mMainProject.GetActivityCount() <= 0 ) {
                                                                showToastMsg( R.string.message_exp_empty );
                                                            } else {
                                                                // 1402: CSV zip export with comma decimal separator
                                                                FileDialog.saveFileDialogIntent(MainActivity.this, 1402, ".zip");
                                                            }
                                                        }
                                                        return true;
                                                    case R.id.menu_save_csv_zip:
                                                        if( PermissionUtil.checkPermissionAndRequest(MainActivity.this, EnumSet.of(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE), 4872) ) {
                                                            if( mMainProject.GetActivityCount() <= 0 ) {
                                                                showToastMsg( R.string.message_exp_empty );
                                                            }else {
                                                                // 1401: CSV zip export
                                                                FileDialog.saveFileDialogIntent(MainActivity.this, 1401, ".zip");
                                                            }
                                                        }

                                                        return true;
                                                    case R.id.menu_help:
                                                        // The bundled manual opens in the sliding web page,
                                                        // which is then toggled into view.
                                                        if( AppGlobalVar.DIR_EXT_MANUAL != null ){
                                                            String command = "file:///"+ AppGlobalVar.DIR_EXT_MANUAL.getAbsolutePath()+"/main.html";
                                                            mContentWebViewPage.loadUrl(command);
                                                        }
                                                        else{
                                                            showToastMsg(R.string.message_no_manual_resource);
                                                        }
                                                        getSlidingMenu().toggle();
                                                        return true;
                                                    default:
                                                        Log.d("kbm", "default.. ");
                                                        break;
                                                }
                                                return false;
                                            }
                                        }
                                );
                                popup.show();
                            }
                        }
                );
            }

            mMenuBtnConnectInterface = aview.findViewById(R.id.btn_connect_interface);
            // The Boolean tag holds the connection state. onSensorChange sets it true on connect
            // and false on disconnect, and the click handler reads it to choose between
            // disconnecting and showing the connect popup.
            mMenuBtnConnectInterface.setTag(false);
            mMenuBtnConnectInterface.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            if( (Boolean) view.getTag() ) {
                                // While a run is active and main_master_slave_check is 1,
                                // disconnecting is refused with a toast; in every other case the
                                // interface is dropped.
                                if( mMeasureStatus == MeasureStatus.RUN ) {
                                    if( main_master_slave_check == 1 ){
                                        Toast.makeText(MainActivity.this,"실험을 중지시키고 나서 인터페이스를 끊을 수 있습니다.",Toast.LENGTH_SHORT).show();
                                    }else{
                                        device_disconnect_click(null);
                                    }
                                }
                                else{
                                    device_disconnect_click(null);
                                }
                            }
                            else{
                                PopupMenu popup = new PopupMenu(MainActivity.this, mMenuBtnConnectInterface );
                                popup.setOnMenuItemClickListener(
                                        new PopupMenu.OnMenuItemClickListener() {
                                            public boolean onMenuItemClick(MenuItem menu) {
                                                switch (menu.getItemId()) {
                                                    case R.id.btn_connect_interface_internal:
                                                        // The internal choice opens the built-in sensor
                                                        // picker, and the Bluetooth choice opens the scan
                                                        // dialog once permissions are granted.
                                                        selectInterfaceMode(false);
                                                        break;
                                                    case R.id.btn_connect_interface_bluetooth:
                                                        selectInterfaceMode(true);
                                                        break;
                                                }
                                                return false;
                                            }
                                        }
                                );
                                MenuInflater inflater = popup.getMenuInflater();
                                inflater.inflate(R.menu.activity_main_connect_interface, popup.getMenu());
                                popup.show();
                            }
                        }
                    }
            );
        }

        // The toolbar views now exist, so the first refresh can set button visibility.
        mIsLoadedActionBar=true;
        updateUI_ExpToolbar();
        return true;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("Menu","onOptionsItemSelecteditemv= " + item.getItemId());
        switch(item.getItemId()){
            case android.R.id.home:
                toggle();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("kbm", "onActivityResult main resultCode= " + resultCode + ",requestCode=" + requestCode);
        // A cancelled file dialog or picker leaves everything unchanged.
        if( resultCode != RESULT_CANCELED){

            if( requestCode == 1302 ){// project open
                Uri uri = data.getData();
                // The returned URI is resolved to a path for display and for the last-path memory.
                // The URI itself is used to read the file.
                String filePath = FileUtil.getUriPath(this, uri);
                Project_Open( filePath, uri );
            }
            else if( requestCode == 1301 ) {// project save
                final ProgressDialog chartSaveProgressDialog = new ProgressDialog(MainActivity.this);
                chartSaveProgressDialog.setTitle(R.string.save);
                chartSaveProgressDialog.setIcon(R.drawable.tesla_main_icon);
                chartSaveProgressDialog.setMessage( getText(R.string.project_saving) );
                chartSaveProgressDialog.setIndeterminate(true);
                chartSaveProgressDialog.setCancelable(false);
                chartSaveProgressDialog.show();

                // The web page's URL and scroll position are stored in the project before it is
                // serialized; Project_Open restores them.
                mMainProject.mContentFileUrl = mContentWebViewPage.getLoadUrl();
                mMainProject.mContentFileScroll = mContentWebViewPage.getScrollPos();

                final Uri uri = data.getData();
                String filePath = FileUtil.getUriPath(this, uri );

                // Serialization and writing run off the UI thread. Success posts 1301 so that
                // ConfirmHandler updates the autosave flag and may finish the activity. The
                // progress dialog is dismissed either way.
                Thread save_thd = new Thread(new Runnable() {
                    public void run() {
                        if( Project_Save(filePath, uri) ){
                            boolean isReportEmpty = _mainPageAdapter._reportViewFragment.is_report_blank;
                            Message msg = Message.obtain(confirmHandler, 1301, 0, 0);
                            confirmHandler.sendMessage(msg);
                        }
                        chartSaveProgressDialog.dismiss();
                    }
                });
                save_thd.start();
            }
            else if( requestCode == 1201 ) {// CSV export

                Uri uri = data.getData();
                exportProject2CSV_and_Progress( false, FileUtil.getUriPath(this, uri), uri);

            }
            else if( requestCode == 1401
                    || requestCode == 1402 ) {// CSV zip export (1402: comma decimal separator)

                Uri uri = data.getData();
                // 1402 is the comma-decimal variant, so iscomma is true; 1401 writes with the
                // default separator.
                if(requestCode == 1402) {
                    exportProject2CSV_ZIP_and_Progress( true,  false, FileUtil.getUriPath(this, uri), uri );
                }else {
                    exportProject2CSV_ZIP_and_Progress( false,  false, FileUtil.getUriPath(this, uri), uri );
                }
            }
            else if( requestCode == 1311 ){
                String filePath = FileUtil.getUriPath(this, data.getData());
                String command = "file:///"+filePath;
                mContentWebViewPage.loadUrl(command);
            }
            else if( requestCode == 2400
                    || requestCode == 1403
                    || requestCode == 1404
                    || requestCode == 1405
                    || requestCode == 1406
                    || requestCode == 1408
                    || requestCode == 1407 ) {// report requests
                // These codes come from the report fragment's own pickers and are passed back to
                // it unchanged.
                _mainPageAdapter._reportViewFragment.onActivityResult(requestCode, resultCode, data);
            }
            else if(requestCode == 36116){// content list
                Log.e("kbm", "REQUEST_ID_CONTENT_LIST...");
                ContentDescriptor cd = (ContentDescriptor) data.getSerializableExtra("result");

                if(cd != null) {

                    File tempDir = cd.getUnpackDirectory(ContentDescriptor.Type.Content);

                    // The content zip is unpacked only when its directory does not exist yet, so
                    // later opens reuse the unpacked files. An unzip failure returns without
                    // loading anything.
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                        // Unzip the content package.
                        File zipFile = cd.getZipFile(ContentDescriptor.Type.Content);
                        try {
                            ZipUtil.unzipFile
                                    (zipFile, tempDir, // The output directory of unzip operation.
                                            true,
                                            null,
                                            null,
                                            null);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    // Every content package is entered through its main.html.
                    String command = "file:///" + tempDir.getAbsolutePath() + File.separator +"main.html";
                    Log.e("SK", command);
                    mContentWebViewPage.loadUrl(command);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("kbm", "onKeyDown =" + mContentWebViewPage.getWebView().isSelected() + mContentWebViewPage.getWebView().isEnabled() + mContentWebViewPage.getWebView().isFocused() + ",mainviewpager=" + _mainViewPager.getCurrentItem());

                // While the web view has focus, false is returned and no exit dialog is shown.
                if(mContentWebViewPage.getWebView().isFocused()==true)
                {
                    return false;
                }
                else{
                        // Unsaved changes lead to save, exit or cancel. Choosing save sets
                        // is_program_exit, so ConfirmHandler finishes after the save completes.
                        if(mProjectValueChangedFlag)
                        {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(R.string.app_name)
                                    .setMessage(R.string.message_experiemnt_save)
                                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            showFileDialog_ProjectSave(true);
                                        }
                                    })
                                    .setNeutralButton(R.string.exit, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .show();
                            return true;
                        }
                        else
                        {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(R.string.app_name)
                                    .setMessage(R.string.message_program_exit)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, null).show();
                            return true;
                        }

                }
        }
        // Keys other than back are not consumed.
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override protected void onDestroy() {
        super.onDestroy();
        // Each timer is stopped before the SDK is closed, so no tick touches a closed SDK.
        if( _sensorDetectTimer != null ) {
            _sensorDetectTimer.__stop();
            _sensorDetectTimer = null;
        }
        if( _sensorSnapshotTimer != null ) {
            _sensorSnapshotTimer.__cancel();
            _sensorSnapshotTimer = null;
        }
        if( _sensorMeasureTimer != null ) {
            _sensorMeasureTimer.__cancel();
            _sensorMeasureTimer = null;
        }
        if( mSDK != null ){
            mSDK.SMTClose();
            mSDK = null;
        }
        if( mTTS != null ){
            mTTS.stop();
            mTTS.shutdown();
            mTTS = null;
        }
        // Nulling the project and settings means any callback still queued afterwards finds null
        // references.
        mMeasureRunSetting = null;
        mMainProject = null;
        mContentWebViewPage = null;

        try {
            // Both receivers were registered in onCreate. An exception in this block is printed,
            // and the remaining cleanup in the block is skipped.
            unregisterReceiver(mBTReceiver);
            unregisterReceiver(mUsbReceiver);
            if( mNotificationManager != null ){
                // measure status notification
                mNotificationManager.cancel(65537);
            }
            _programSetting.flushToFile();
        }catch(Exception e){
            e.printStackTrace();
        }
        // finish is called after teardown.
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override public void onConfigurationChanged(Configuration newConfig) {
        // Rotation is handled in place; the experiment fragment relays out its charts.
        super.onConfigurationChanged(newConfig);
        _mainPageAdapter._experimentFragment.onAndroidDeviceRotated();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i("kbm", "onRequestPermissionsResult requestCode= " + requestCode);

		// True only when there is at least one result and every result is granted. For example,
		// [GRANTED, DENIED] stops the loop at the denial with the value false.
		boolean all_granted = false;
		if(grantResults != null && grantResults.length != 0) {
			all_granted = true;
			for (int res = 0; res < grantResults.length; res++) {
				if (grantResults[res] == PackageManager.PERMISSION_GRANTED) {
					switch (permissions[res]) {
						case Manifest.permission.READ_EXTERNAL_STORAGE:
							// Granting storage access also creates the ScienceCube directory under
							// the external root if it is missing.
							File ScienceCubeRoot =
									new File(AppGlobalVar.DIR_EXT_ROOT.getAbsolutePath() + File.separator +
											"ScienceCube" + File.separator);
							if (!ScienceCubeRoot.exists()) {
								ScienceCubeRoot.mkdir();
							}
							break;
					}
				} else {
					all_granted = false;
					break;
				}
			}
		}

		//! nothing to handle without results
		if (grantResults == null || grantResults.length == 0) {
			return;
		}

		switch (requestCode) {
			// 4866 resumes opening a project after the request made in the function menu; a denial
			// shows an explanation dialog.
			case 4866: {
				if (all_granted == false) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.message_permission_denied_title);
					builder.setMessage(R.string.message_permission_denied_message);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				} else {
					FileDialog.sendFileDialogIntent(this, _appGlobal._lastProjectOpenPath,
							3, 1302);
				}
			}
			break;


			// 4865 resumes a project save and repeats the empty-chart check from the menu path.
			case 4865: {
				if (all_granted == false) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.message_permission_denied_title);
					builder.setMessage(R.string.message_permission_denied_message);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				} else {
					if (_mainPageAdapter._experimentFragment.mChartFragment.getCurrentChartIndex() == -1) {
						showToastMsg(R.string.message_exp_empty);
					} else {
						showFileDialog_ProjectSave(false);
					}
				}
			}
			break;


			// 4867 and 4872 open the CSV save dialog only when the project has at least one
			// activity.
			case 4867:
			case 4872: {
				if (all_granted == false) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.message_permission_denied_title);
					builder.setMessage(R.string.message_permission_denied_message);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				} else {
					if(mMainProject.GetActivityCount() > 0) {
						FileDialog.sendFileDialogIntent(this, _appGlobal._lastExportCSVFilePath,
								2, 1201);
					}
				}
			}
			break;


			// 4868 follows the Bluetooth permission request. The scan dialog opens with its
			// default scan mode only when the first result and all others are granted.
			case 4868: {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d("MainActivity", "permission granted: " + permissions[0]);
				} else {
					Log.d("MainActivity", "permission grant failed: " + permissions[0]);
					all_granted = false;
				}
				if(all_granted) {
					mBluetoothScandialog = new BluetoothScanDialog(mSDK);
					mBluetoothScandialog.setBluetoothScanDialogListener(this);
					mBluetoothScandialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
					mBluetoothScandialog.show(getSupportFragmentManager(), "dialog");
				}
			}
			break;

			// These codes only report a denial; a grant needs no follow-up here.
			case 4869:
			case 4870:
			case 4871: {
				if (all_granted == false) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.message_permission_denied_title);
					builder.setMessage(R.string.message_permission_denied_message);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			}
			break;

			default:
				break;

		}
	}

    /**
     * Called by the web content page with parsed measurement parameters. Time-based parameters set
     * rate and duration, and touch-event parameters set the event options. Either way the toolbar
     * is refreshed and a chart of the requested type is created.
     */
    @Override
    public void onSpecialUrlLoading(SharpURL result)
    {
        if(result.mBaseSMP != null) {
			mMeasureRunSetting.event_type = MeasureSetting.MEASURE_EVENT_TYPE.TIMEBASED;
			mMeasureRunSetting.setSamplingRateInHz(result.mBaseSMP.sampling_hz);
			mMeasureRunSetting.setTotalTimeInSec(result.mBaseSMP.measure_time_sec);
			updateUI_ExpToolbar();
			_mainPageAdapter._experimentFragment.createChart(result.mBaseSMP.graphtype_num);
			// For example, 10 Hz and 60 s produce the applied-setting text followed by "10Hz" and
			// "60 sec".
			showToastMsg((String) getText(R.string.message_setting_applied) +
					getText(R.string.message_setting_time_interval) + result.mBaseSMP.sampling_hz + "Hz" +
					getText(R.string.message_setting_time_measure) + result.mBaseSMP.measure_time_sec + " sec");
        }
        else if(result.mBasicEvent != null)
        {
			mMeasureRunSetting.event_type = MeasureSetting.MEASURE_EVENT_TYPE.TOUCH;
			mMeasureRunSetting.touch_event_options = result.mBasicEvent.event_option_num;
			mMeasureRunSetting.touch_event_xtitle = result.mBasicEvent.event_xtitle;
			updateUI_ExpToolbar();
			_mainPageAdapter._experimentFragment.createChart(result.mBasicEvent.graphtype_num);
			showToastMsg((String) getText(R.string.message_setting_applied) +
					getText(R.string.message_setting_time_event));
		}
    }

	@Override
	public void onReportUrlLoading(String result)
	{
		Log.i("kbm", "contenstview report url= " + result);
		// A report link closes the menu, switches to page 1 and opens the report there.
		getSlidingMenu().toggle();
		_mainViewPager.setCurrentItem(1);
		_mainPageAdapter._reportViewFragment.OpenReportFile(result);
	}



	private void showFileDialog_ProjectSave(boolean is_program_exit)
	{
		FileDialog.saveFileDialogIntent(this, 1301, ".mprj");
		// Records whether the save was started from the exit dialog; ConfirmHandler reads it after
		// a successful save.
		this.is_program_exit = is_program_exit;
	}


	/**
	 * Loads on a worker thread. A picked URI is read through the content resolver, and a plain
	 * path (the launch intent) is read as a file. Success posts 1302 so that the charts are
	 * rebuilt on the UI thread.
	 */
	private void Project_Open(final String projectFilePath,final Uri importProjectUri) {

		final ProgressDialog progDialog = new ProgressDialog(this);
		progDialog.setTitle(R.string.open);
		progDialog.setIcon(R.drawable.tesla_main_icon);
		progDialog.setMessage(getText(R.string.project_loading));
		progDialog.setIndeterminate(true);
		progDialog.setCancelable(false);
		progDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The path is remembered before loading, even if the load fails.
				_appGlobal._lastProjectOpenPath  = projectFilePath;

				try {
					if(importProjectUri != null)
					{
						InputStream inputStream = getContentResolver().openInputStream(importProjectUri);
						// mMainProject is replaced on this worker thread; other code reads it only
						// after the 1302 message arrives or through later UI actions.
						mMainProject = (TeslaProject) FileUtil.readObjectDump(inputStream);
						inputStream.close();
					}
					else {
						Uri.parse(projectFilePath);
						File f = new File(projectFilePath);
						mMainProject = (TeslaProject) FileUtil.readObjectDumpFile(f);
					}

					mProjectValueChangedFlag = false;
					_appGlobal._lastProjectFileSavedPath  = projectFilePath;
					showToastMsgOnUiThread(R.string.open);
				} catch (Exception e) {
					Log.e("kbm", "Project_open  error =" + e);
					showToastMsgOnUiThread(R.string.message_invalid_project);
					// A failed read shows a toast and returns without posting 1302, so the old
					// charts stay on screen.
					progDialog.dismiss();
					return;
				}

				// If the project had a web page open when saved, that page and its scroll position
				// are restored on the UI thread.
				if (mMainProject.mContentFileUrl != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mContentWebViewPage.loadUrl(mMainProject.mContentFileUrl);
							mContentWebViewPage.setScrollPos(mMainProject.mContentFileScroll);
						}
					});
				}

				Message confirm = Message.obtain(confirmHandler, 1302, 0, 0);
				confirmHandler.sendMessage(confirm);

				progDialog.dismiss();
			}
		}).start();
	}

	/**
	 * Runs on the save thread. Chart state is first written into the project, then the whole
	 * project is serialized to memory and copied to the descriptor opened with mode "w". Returns
	 * true only if every step succeeds.
	 */
	private boolean Project_Save(String projectFilePath,Uri exportProjectUri) {
		try {
			_mainPageAdapter._experimentFragment.saveChart(mMainProject);

			ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(exportProjectUri,"w");

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileUtil.writeObjectDump(mMainProject,bos);

			FileOutputStream outputStream = new FileOutputStream(pfd.getFileDescriptor());
			bos.writeTo(outputStream);
			outputStream.flush();
			outputStream.close();
			bos.close();
			pfd.close();

			// A successful save clears the unsaved flag, so the back key no longer offers to save.
			mProjectValueChangedFlag = false;
			_appGlobal._lastProjectFileSavedPath  = projectFilePath;
			Log.i("kbm", "Project_Save  success =" + projectFilePath);
			showToastMsgOnUiThread(R.string.save);

			return true;
		} catch (IOException e) {
			Log.e("kbm", "Project_Save  error =" + e);
			showToastMsgOnUiThread(R.string.message_cannot_save);
		}

		return false;
	}

	public void exportProject2CSV_and_Progress(final boolean is_exporting_by_report,final String csv_full_filepath, final Uri exportProjectUri)
	{
		// Stored so that ConfirmHandler knows whether the report fragment asked for this export.
		this.is_exporting_by_report = is_exporting_by_report;
		final ProgressDialog progDialog = new ProgressDialog(this);
		progDialog.setTitle(R.string.export);
		progDialog.setIcon(R.drawable.tesla_main_icon);
		progDialog.setMessage(getText(R.string.export_saving));
		progDialog.setIndeterminate(true);
		progDialog.setCancelable(false);
		progDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mMainProject.export2CSV(csv_full_filepath, MainActivity.this, exportProjectUri);
					showToastMsgOnUiThread(R.string.save);
				} catch (Exception e) {
					Log.e("kbm", "Project_Export_CSV  error =" + e);
					showToastMsgOnUiThread(R.string.message_cannot_export);
				}

				// 1201 is posted whether the export succeeded or failed, after the toast.
				Message confirm = Message.obtain( confirmHandler, 1201, 0, 0 );
				confirmHandler.sendMessage(confirm);
				progDialog.dismiss();
			}
		}).start();
	}

	public void exportProject2CSV_ZIP_and_Progress(final boolean iscomma , final boolean is_exporting_by_report,final String csv_full_filepath, final Uri exportProjectUri)
	{
		// Same flow as the plain CSV export, except iscomma selects the comma-decimal format
		// inside the zip.
		this.is_exporting_by_report = is_exporting_by_report;


		final ProgressDialog progDialog = new ProgressDialog(this);
		progDialog.setTitle(R.string.export);
		progDialog.setIcon(R.drawable.tesla_main_icon);
		progDialog.setMessage(getText(R.string.export_saving));
		progDialog.setIndeterminate(true);
		progDialog.setCancelable(false);
		progDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					Log.i("kbm","export2CSV_ZIP : " + csv_full_filepath);
					mMainProject.export2CSV_ZIP(iscomma,csv_full_filepath, MainActivity.this, exportProjectUri);
					showToastMsgOnUiThread(R.string.save);
				} catch (Exception e) {
					Log.e("kbm", "Project_Export_CSV  error =" + e);
					showToastMsgOnUiThread(R.string.message_cannot_export);
				}

				Message confirm = Message.obtain( confirmHandler, 1201, 0, 0 );
				confirmHandler.sendMessage(confirm);
				progDialog.dismiss();
			}
		}).start();
	}


	/**
	 * Choice 1 sets photogate analog and choice 2 sets photogate time; both use 5 Hz, a
	 * 1000-second limit and numeric touch options. Any other choice returns to time-based
	 * measurement and keeps the other settings.
	 */
	@Override
	public void SensorSetupDialogResult(int sensortype_selected) {

		Log.i("kbm", "SensorSetupDialogResult stype= " + sensortype_selected);

		if(sensortype_selected == 1){

			mMeasureRunSetting.event_type = MeasureSetting.MEASURE_EVENT_TYPE.PHOTOGATE_EVENTDRIVEN;
			mMeasureRunSetting.photocate_type = MeasureSetting.MEASURE_PHOTOCATE_TYPE.ANALOG;
			mMeasureRunSetting.sampling_rate = 5;
			mMeasureRunSetting.sampling_rate_unit = MeasureSetting.SAMPLING_RATE_UNIT.Hz;
			mMeasureRunSetting.total_time = 1000;
			mMeasureRunSetting.total_time_unit = MeasureSetting.EXPERIMENT_TIME_UNIT.Second;
			mMeasureRunSetting.touch_event_options = MeasureSetting.MEASURE_TOUCH_EVENT_OPTION.NUMBER;

		}else if(sensortype_selected == 2){
			mMeasureRunSetting.event_type = MeasureSetting.MEASURE_EVENT_TYPE.PHOTOGATE_EVENTDRIVEN;
			mMeasureRunSetting.photocate_type = MeasureSetting.MEASURE_PHOTOCATE_TYPE.TIME;
			mMeasureRunSetting.sampling_rate = 5;
			mMeasureRunSetting.sampling_rate_unit = MeasureSetting.SAMPLING_RATE_UNIT.Hz;
			mMeasureRunSetting.total_time = 1000;
			mMeasureRunSetting.total_time_unit = MeasureSetting.EXPERIMENT_TIME_UNIT.Second;
			mMeasureRunSetting.touch_event_options = MeasureSetting.MEASURE_TOUCH_EVENT_OPTION.NUMBER;
		}else{
			mMeasureRunSetting.event_type = MeasureSetting.MEASURE_EVENT_TYPE.TIMEBASED;
		}
	}

	@Override
	public void ZeroSettingDialogResult(View v, double offset_value) {
		Log.i("kbm", "ZeroSettingDialogResult v= " + v.getId());
		// Null when no zero-set dialog is active.
		if(Dlg_setZero != null)
		{
			int channel = Dlg_setZero.connectchannel;
			// An empty channel shows the not-available toast and changes nothing.
			ScSensorInfo sinfo = mSDK.getSensorList()[channel];

			if(sinfo == null)
			{
				showToastMsg(R.string.snapshot_infinite_text);
				return;
			}

			if(v.getId() == R.id.btn_zeroset_zero)
			{
				for(int i = 0; i < Dlg_setZero.sensor_multicount;i++)
				{
					double cur_zerooffset = sinfo.CalibrationInfo.ZeroOffset[i];
					// The offset is shifted so that the current reading moves to offset_value. For
					// example, a reading of 2.3, a target of 0 and an old offset of 0.1 give 0.1 +
					// (-2.3 + 0) = -2.2.
					sinfo.CalibrationInfo.ZeroOffset[i] = cur_zerooffset + ((snapshot_values[channel][i] * -1.0f) + offset_value);
				}


			}
			else if (v.getId() == R.id.btn_zeroset_reset)
			{
				// Reset zeroes every unit's offset on that channel.
				for(int i = 0; i < Dlg_setZero.sensor_multicount;i++)
				{
					sinfo.CalibrationInfo.ZeroOffset[i] = 0.0;
				}

			}
			else if (v.getId() == R.id.btn_zerosetdlg_ok)
			{
				// Clearing the dialog reference stops the snapshot timer from pushing values to
				// it.
				Dlg_setZero = null;
			}
		}
	}

	@Override
	public void onMeasureRunSetupDialogResult(MeasureRunSetupDialog dialog,View v) {
		Log.i("kbm", "onMeasureRunSetupDialogResult v= ");

		// Null dialog and view signal a cancel. READY goes back to STOP so the start button works
		// again, and nothing else changes.
		if(dialog == null && v == null)
		{
			//! cancelled...
			Log.i("kbm", "onMeasureRunSetupDialogResult exit= " + mMeasureStatus.toString());

			if(mMeasureStatus == MeasureStatus.READY) {
				mMeasureStatus = MeasureStatus.STOP;
			}
			return;
		}
		else {
			MeasureRunSetupDialog.MeasureChartSet v_set = MeasureRunSetupDialog.MeasureChartSet.NEW_CHART;
			// Share codes follow: new chart sends 1, rewrite sends 4, append sends 3 and overwrite
			// sends 5, matching share_send's message table.
			int share_send_new = 0; //! 1 new chart, 2 rewritten chart

			switch (v.getId()) {
				case R.id.btn_new_chart: {
					v_set = MeasureRunSetupDialog.MeasureChartSet.NEW_CHART;
					share_send_new = 1;

					measure_append_offset = 0.0;
					mMainProject.newActivity();
				}
				break;


				// Rewrite drops the last chart and starts a fresh activity but is run as
				// NEW_CHART; only the share message differs.
				case R.id.btn_rewrite_chart: {

					v_set = MeasureRunSetupDialog.MeasureChartSet.NEW_CHART;
					share_send_new = 2;

					_mainPageAdapter._experimentFragment.deleteLastChart();

					measure_append_offset = 0.0;
					mMainProject.newActivity();
				}
				break;

				// Append keeps the current activity and measure_append_offset, so the new samples
				// continue the earlier time axis.
				case R.id.btn_append_chart: {

					v_set = MeasureRunSetupDialog.MeasureChartSet.APPEND;
				}
				break;

				case R.id.btn_overwrite_chart: {

					v_set = MeasureRunSetupDialog.MeasureChartSet.OVERWRITE;
					share_send_new = 3;

					measure_append_offset = 0.0;
					mMainProject.newActivity();

					// Each overwrite advances the point style: LINE to SQUARE, SQUARE to CIRCLE,
					// CIRCLE to DIAMOND, DIAMOND to TRIANGLE, and TRIANGLE back to SQUARE. LINE
					// therefore returns only through other code.
					switch (mPointStyle)
					{
						case CIRCLE:
							mPointStyle = PointStyle.DIAMOND;
							break;

						case DIAMOND:
							mPointStyle = PointStyle.TRIANGLE;
							break;

						case LINE:
							mPointStyle = PointStyle.SQUARE;
							break;

						case TRIANGLE:
							mPointStyle = PointStyle.SQUARE;
							break;

						case SQUARE:
							mPointStyle = PointStyle.CIRCLE;
							break;

						default:
							Log.e("Critical","PointStyle 에 처리되지 않은 타입이 있습니다.!! [" + mPointStyle + "]");
							break;
					}
				}
				break;
			}

			// The run starts with the chosen chart mode and the current visibility of each unit.
			startMeasure_1(v_set,_mainPageAdapter._experimentFragment.getVisibleMeasureByUnit());

			if (v_set == MeasureRunSetupDialog.MeasureChartSet.NEW_CHART) {
				if (share_send_new == 1) {
					share_send(mMainProject.getCurrentActivity(), 1);
				} else {
					share_send(mMainProject.getCurrentActivity(), 4);
				}

			}

			if (v_set == MeasureRunSetupDialog.MeasureChartSet.APPEND) {
				share_send(mMainProject.getCurrentActivity(), 3);
			}

			if (v_set == MeasureRunSetupDialog.MeasureChartSet.OVERWRITE) {
				share_send(mMainProject.getCurrentActivity(), 5);
			}
		}


		// Any real choice marks the project as changed.
		mProjectValueChangedFlag = true;

		updateUI_ExpToolbar();
	}

	@Override
	public void MeasureSettingDialogResult(MeasureSetting setting) {
		Log.i("kbm", "MeasureSettingDialogResult v= ");

		// Null means the dialog was cancelled; only a non-null setting changes the pending
		// settings.
		if(setting != null) {
			mMeasureRunSetting.setValues(setting);
			Log.i("kbm", "MeasureSettingDialogResult ok= ");

			updateUI_ExpToolbar();
		}

		// READY is reset in both cases so the start button is not left blocked.
		if(mMeasureStatus == MeasureStatus.READY)
		{
			mMeasureStatus = MeasureStatus.STOP;
		}
	}

	@Override
	public void SelectionPopmenuDialogResult(SelectionPopmenuDialog dlg,View v) {
		Log.i("kbm", "SelectionPopmenuDialogResult vvvv= ");
	}


    @Override         //자동호출 - 검색목록에서 클릭시
    public void bluetoothScanDialogResult(BluetoothScanDialog dialog, BluetoothType type, String btname, String btaddress) {
        // 선택한 블루투스의 정보를 이용해서 SDK의 인터페이스를 변경 (사실상 연결)
        Log.d("kbm", "bluetoothScanDialogResult btname=" + btname + ",btaddress= " + btaddress);
        // Detection is paused while the interface changes so that it does not poll during the
        // connect; the worker thread restarts it.
        _sensorDetectTimer.__stop();
        _mainPageAdapter._experimentFragment.setAddSensorButtonEnabled(false);

        //실제 어뎁터에 연결 되는 부분
        final BluetoothType bluetoothType = type;
        // Maps the scanned device's type to the interface type that the toolbar and the
        // inner-sensor picker use. Wireless sensors enable the add-sensor button at once.
        switch (type) {
            case SENSORBOX:
                mSelectedInterfaceType = InterfaceType.SMARTSENSORBOX;
                break;
            case FREELINKER:
                mSelectedInterfaceType = InterfaceType.FREELINKER;
                break;
            case FREELINKER2:
                mSelectedInterfaceType = InterfaceType.FREELINKER2;
                break;
            case SMARTCART:
                mSelectedInterfaceType = InterfaceType.SMARTCART;
                break;
            case KD_WEATHER:
                mSelectedInterfaceType = InterfaceType.KD_WEATHER;
                break;
            case WIRELESS_SENSOR:
                mSelectedInterfaceType = InterfaceType.WIRELESSSENSOR;
                _mainPageAdapter._experimentFragment.setAddSensorButtonEnabled(true);
                break;
            case SMARTLINKER:
                mSelectedInterfaceType = InterfaceType.SMARTLINKER;
                Log.d("sjh", "스마트 링커 접속 = " + mSelectedInterfaceType);
                break;
        }
        final String btname_tmp = btname; // Storing final string value
        final String btaddress_tmp = btaddress; // Stroing final string value

        //별도로 분기되서 시작.
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // changeInterface is called with mode 3 and the Bluetooth type's value. On success
                // the address is stored in ProgramSetting and flushed to file.
                if (mSDK.changeInterface(MainActivity.this, 3, bluetoothType.Value, btaddress_tmp, btname_tmp) == true) {
                    final ProgramSetting ps = ProgramSetting.getInstance();

                    ps._lastConnectedBTDeviceAddress = btaddress_tmp;
                    ps.flushToFile();
                }
                // Detection restarts whether or not the connection succeeded.
                _sensorDetectTimer.__start();
            }
        })).start();
    }



    private void updateUI_ExpToolbar() { //이게 물음표에 꼬릴붙은 툴바
        // No-op until the toolbar views exist. A NullPointerException from a view missing in the
        // layout is printed instead of crashing.
        if (mIsLoadedActionBar == true) {
            try {
                switch (mMeasureStatus) {
                    case RUN: // 측정 run 모드
                        // In RUN the settings and built-in sensor buttons hide, the run button
                        // shows stop, and the time display or the event button appears depending
                        // on the event type.
                        mMenuBtn_MeasureSetting.setVisibility(View.GONE);
                        mMenuBtn_MeasureRunStop.setImageResource(R.drawable.image_stop_measure);


                        mMenuBtn_BuiltInSensor.setVisibility(View.GONE);
                        switch (mMeasureRunSetting.event_type) {
                            case TIMEBASED: // 시간 기반
                                mMenuContainer_measureTime.setVisibility(View.VISIBLE);
                                break;
                            case TOUCH:     // 터치 이벤트 기반
                                mMenuBtn_MeasureEvent.setVisibility(View.VISIBLE);
                                break;
                        }

                        //인터페이스 버튼
                        if (_mainPageAdapter._experimentFragment.isSnapshotSizeLarge()) {
                            // An enlarged snapshot area hides the connect button; the
                            // MAX_CUBE_TAB_PLUS interface keeps whatever visibility it already
                            // had.
                            mMenuBtnConnectInterface.setVisibility(View.GONE);
                        } else {
                            if (mSelectedInterfaceType == InterfaceType.MAX_CUBE_TAB_PLUS)
                                ;// Do Nothing
                            else
                                mMenuBtnConnectInterface.setVisibility(View.VISIBLE);

                        }

                        // Snapshot checkboxes are locked during a run and unlocked otherwise.
                        if (_mainPageAdapter._experimentFragment != null)
                            _mainPageAdapter._experimentFragment.setSnapshotCheckBoxEnabled(false);

                        break;

                    // STOP and READY share this branch: setting and start buttons show, the time
                    // and event widgets hide, and the progress text is reset.
                    default: // 대부분 이경우


                        mMenuBtn_MeasureSetting.setVisibility(View.VISIBLE);
                        mMenuBtn_MeasureRunStop.setImageResource(R.drawable.image_start_measure);

                        // 여기서 인터페이스 버튼
                        if (InterfaceType.NONE == mSelectedInterfaceType) { // 접속된 인터페이스 없을때
                            // With no interface the built-in sensor button is hidden. The connect
                            // button shows unless the snapshot area is enlarged.
                            mMenuBtn_BuiltInSensor.setVisibility(View.GONE);
                            mMenuBtnConnectInterface.setVisibility(_mainPageAdapter._experimentFragment.isSnapshotSizeLarge() ? View.GONE : View.VISIBLE);
                        } else { // 인터페이스 접속된 상태
                            // Only sensor-box, cart and weather interfaces offer the built-in
                            // sensor button; MAX_CUBE_TAB_PLUS hides the connect button.
                            switch (mSelectedInterfaceType) { //해당 segment값
                                case SMARTSENSORBOX:
                                case SMARTCART:
                                case KD_WEATHER:
                                    mMenuBtn_BuiltInSensor.setVisibility(_mainPageAdapter._experimentFragment.isSnapshotSizeLarge() ? View.GONE : View.VISIBLE);
                                    mMenuBtnConnectInterface.setVisibility(_mainPageAdapter._experimentFragment.isSnapshotSizeLarge() ? View.GONE : View.VISIBLE);
                                    break;
                                case MAX_CUBE_TAB_PLUS:
                                    mMenuBtnConnectInterface.setVisibility(View.GONE);

                                    Log.d("sjh", "MAX_CUBE_TAB_PLUS 가 연결됐으면 인터페이스 버튼 숨김");
                                    break;
                                default:
                                    mMenuBtnConnectInterface.setVisibility(_mainPageAdapter._experimentFragment.isSnapshotSizeLarge() ? View.GONE : View.VISIBLE);

                                    break;
                            }
                        }

                        mMenuContainer_measureTime.setVisibility(View.GONE);
                        mMenuBtn_MeasureEvent.setVisibility(View.GONE);


                        updateUI_ExpProgress(0);

                        if (_mainPageAdapter._experimentFragment != null)
                            _mainPageAdapter._experimentFragment.setSnapshotCheckBoxEnabled(true);

                        break;

                }

                // This block runs after the switch. With 2 the controls are hidden; with any other
                // value the run, setting and connect buttons are made visible whatever the switch
                // chose (connect is skipped only for MAX_CUBE_TAB_PLUS).
                if(main_master_slave_check==2){

                    mMenuBtn_MeasureRunStop.setVisibility(View.GONE);
                    mMenuBtnConnectInterface.setVisibility(View.GONE);
                    mMenuBtn_MeasureSetting.setVisibility(View.GONE);
                    mMenuBtn_MeasureEvent.setVisibility(View.GONE);

                }else {

                    mMenuBtn_MeasureRunStop.setVisibility(View.VISIBLE);
                    mMenuBtn_MeasureSetting.setVisibility(View.VISIBLE);
                    if (mSelectedInterfaceType == InterfaceType.MAX_CUBE_TAB_PLUS)
                        ;// Do Nothing
                    else
                        mMenuBtnConnectInterface.setVisibility(View.VISIBLE);
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the two-line toolbar text. The first line is the formatted elapsed time, or empty
     * when time is 0; the second is rate and total time with their unit labels. For example, time
     * 0, 20 Hz and 5 minutes give a newline, then 20, the Hz label, a comma, 5 and the minute
     * label.
     */
    private void updateUI_ExpProgress(int time) {  //이게 물음표 꼬리문 아닌 측정시간표시 측정준비시
        String total_time_text = "";
        if (time != 0) {
            total_time_text = Misc.getTimeText(this, time) + "\n";
        } else
            total_time_text = "\n";// (without time)

        // The unit-text arrays are indexed by enum ordinal, so their order must follow the
        // SAMPLING_RATE_UNIT and EXPERIMENT_TIME_UNIT declarations.
        int m1 = MeasureSettingDialog.SamplingRateUnitText[mMeasureRunSetting.sampling_rate_unit.ordinal()];
        total_time_text = total_time_text + "" + mMeasureRunSetting.sampling_rate + " " + getString(m1);

        int m2 = MeasureSettingDialog.ExperimentPeriodUnitText[mMeasureRunSetting.total_time_unit.ordinal()];
        total_time_text = total_time_text + ", " + mMeasureRunSetting.total_time + " " + getString(m2);

        mMenuText_MeasureTimeAndHz.setText(total_time_text);

    }

    /**
     * Creates the SDK and opens it with the USB manager, a USB-permission PendingIntent and the
     * sensor manager. Returns false, with no battery notifier, when the open fails; onCreate then
     * skips the timers.
     */
    private boolean initMentorSDK() {
        Log.i("kbm", "SMTOpen = ");

        mSDK = new WELSANO();
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // FLAG_IMMUTABLE is combined with FLAG_UPDATE_CURRENT; newer Android versions require a
        // mutability flag on PendingIntents.
        PendingIntent permintent = PendingIntent.getBroadcast(this, 0, new Intent("com.kd.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        if (!mSDK.SMTOpen(this, manager, permintent, sensorManager)) {   //연결시도

            Log.e("kbm", "SMTOpen fail.. ");
            return false;
        } else {


            Log.i("kbm", "SMTOpen sucess..= ");
        }

        //배터리 노티피케이션
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) // Android 8+ shows a notification only in a channel
            mNotificationManager.createNotificationChannel(new NotificationChannel("battery", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // Every battery state uses notification id 65537 on the "battery" channel created above,
        // so each update replaces the previous one. Unknown removes it.
        mSDK.setBatteryNotifier(new BatteryNotifier() {
            @Override
            public void onBatteryStatusChanged(final BatteryNotifier.BatteryState state, final int percent) {
                Log.d("SK", "BatteryStateChanged!!!");

                switch (state) {
                    case Unknown:
                        mNotificationManager.cancel(65537);
                        break;

                    case Discharge:

                        int b_icon_id_dis = R.drawable.ic_battery_0;

                        // Discharge icon thresholds: under 8 %, 0; under 15, 10; under 30, 20;
                        // under 50, 40; under 70, 60; under 90, 80; else 100. For example, 45 %
                        // shows the 40 icon.
                        if (percent < 8) b_icon_id_dis = R.drawable.ic_battery_0;
                        else if (percent < 15) b_icon_id_dis = R.drawable.ic_battery_10;
                        else if (percent < 30) b_icon_id_dis = R.drawable.ic_battery_20;
                        else if (percent < 50) b_icon_id_dis = R.drawable.ic_battery_40;
                        else if (percent < 70) b_icon_id_dis = R.drawable.ic_battery_60;
                        else if (percent < 90) b_icon_id_dis = R.drawable.ic_battery_80;
                        else b_icon_id_dis = R.drawable.ic_battery_100;

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(MainActivity.this, "battery");
                        builder.setContentTitle(String.format(getString(R.string.battery_state_remains), mSDK.mInterface.InterfaceDevice.getDeviceName()));
                        builder.setContentText(percent + " %");
                        builder.setSmallIcon(b_icon_id_dis);
                        builder.setOngoing(true);

                        Notification notification = builder.build();
                        mNotificationManager.notify(65537, notification);

                        break;

                    case Charge:

                        // The charge icon starts at 100 and is lowered by the thresholds. For
                        // example, 45 % gives the charge-40 icon and 95 % keeps charge-100.
                        int b_icon_id_charge = R.drawable.ic_battery_charge_100;
                        if (percent < 15) b_icon_id_charge = R.drawable.ic_battery_charge_10;
                        else if (percent < 30) b_icon_id_charge = R.drawable.ic_battery_charge_20;
                        else if (percent < 50)
                            b_icon_id_charge = R.drawable.ic_battery_charge_40;
                        else if (percent < 70)
                            b_icon_id_charge = R.drawable.ic_battery_charge_60;
                        else if (percent < 90)
                            b_icon_id_charge = R.drawable.ic_battery_charge_80;

                        NotificationCompat.Builder builder2 = new NotificationCompat.Builder(MainActivity.this, "battery");
                        builder2.setTicker(getString(R.string.battery_state_in_charge_msg));
                        builder2.setContentTitle(String.format(getString(R.string.battery_state_in_charge), mSDK.mInterface.InterfaceDevice.getDeviceName()));
                        builder2.setContentText(percent + " %");
                        builder2.setSmallIcon(b_icon_id_charge);
                        builder2.setOngoing(true);

                        Notification notification2 = builder2.build();
                        mNotificationManager.notify(65537, notification2);
                        break;

                    case FullCharged:

                        NotificationCompat.Builder builder3 = new NotificationCompat.Builder(MainActivity.this, "battery");
                        builder3.setContentTitle(String.format(getString(R.string.battery_state_full_charged), mSDK.mInterface.InterfaceDevice.getDeviceName()));
                        builder3.setContentText(getString(R.string.battery_state_full_charged_msg));
                        builder3.setSmallIcon(R.drawable.ic_battery_charge_100);
                        builder3.setOngoing(true);

                        Notification notification3 = builder3.build();
                        mNotificationManager.notify(65537, notification3);
                        break;

                    case LowAlert:

                        int b_icon_id = R.drawable.ic_battery_0;
                        // A low alert shows the empty icon under 8 % and the 10 icon otherwise.
                        if (percent < 8) b_icon_id = R.drawable.ic_battery_0;
                        else b_icon_id = R.drawable.ic_battery_10;

                        NotificationCompat.Builder builder4 = new NotificationCompat.Builder(MainActivity.this, "battery");
                        builder4.setTicker(getString(R.string.battery_state_low_alert_msg));
                        builder4.setContentTitle(String.format(getString(R.string.battery_state_remains), mSDK.mInterface.InterfaceDevice.getDeviceName()));
                        builder4.setContentText(percent + " %");
                        builder4.setSmallIcon(b_icon_id);
                        builder4.setOngoing(true);

                        Notification notification4 = builder4.build();
                        mNotificationManager.notify(65537, notification4);
                        break;
                }
            }
        });

        return true;
    }

    /**
     * Builds or reuses one XYSeries per connected unit in the current activity, initializes the
     * charts, then starts the SDK run. The caller must have made a current activity (newActivity
     * or setActivity) first, because its setting is written at once.
     */
    private synchronized void startMeasure_1(MeasureChartSet omeasure_run_setup_dtype, boolean[][] unit_graph_check) {
        // The pending settings are copied into the activity here, so later edits to
        // mMeasureRunSetting do not change a chart that is already running.
        mMainProject.getCurrentActivity().mSetting.setValues(mMeasureRunSetting); //여기서 그래프 설정됨

        // Only APPEND keeps the offset; every other mode starts the x axis at zero.
        if (omeasure_run_setup_dtype != MeasureRunSetupDialog.MeasureChartSet.APPEND) {
            measure_append_offset = 0;
        }

        if (omeasure_run_setup_dtype == MeasureRunSetupDialog.MeasureChartSet.REWRITE) { //데이터만 삭감
            mMainProject.getCurrentActivity().clearDataOnly();
        }

        ScSensorInfo[] connected_sensors = mSDK.getSensorList(); //mSDK 정보를 connected_sensors로 가져옴
        boolean is_new_series = false;
        int measure_series_count = 0;

        // Channels A–D (0–3) are scanned in order; measure_series_count numbers their units
        // consecutively, which fixes the series positions that measure_series_index records.
        for (int i = 0; i < 4; i++) {
            if (connected_sensors[i] != null) {
                String xtitlestring = (String) getText(R.string.chart_create_time);
                // X-axis digits grow with the rate: above 1000 Hz 16, above 100 Hz 13, above 10 Hz
                // 12, above 1 Hz 11, else 10. For example, 50 Hz gives 12.
                int xdigit = 16;

                if (mMeasureRunSetting.getSamplingRateInHz() > 1000) {
                    xdigit = 16;
                } else if (mMeasureRunSetting.getSamplingRateInHz() > 100) {
                    xdigit = 13;
                } else if (mMeasureRunSetting.getSamplingRateInHz() > 10) {
                    xdigit = 12;
                } else if (mMeasureRunSetting.getSamplingRateInHz() > 1) {
                    xdigit = 11;
                } else {
                    xdigit = 10;
                }

                // Touch runs label x with the user's title (NUMBER or COUNT, 1 digit) or with
                // nothing (TEXT, 0 digits).
                if (mMeasureRunSetting.event_type == MeasureSetting.MEASURE_EVENT_TYPE.TOUCH) { //터치 기반 일때
                    if (mMeasureRunSetting.touch_event_options == MeasureSetting.MEASURE_TOUCH_EVENT_OPTION.NUMBER) {
                        xtitlestring = mMeasureRunSetting.touch_event_xtitle;
                        xdigit = 1;

                    } else if (mMeasureRunSetting.touch_event_options == MeasureSetting.MEASURE_TOUCH_EVENT_OPTION.TEXT) {
                        xtitlestring = "";
                        xdigit = 0;

                    } else {
                        xtitlestring = mMeasureRunSetting.touch_event_xtitle;
                        xdigit = 1;
                    }

                    if (mPointStyle == PointStyle.LINE) { //기존 Tesla 그래프와 다름
                        mPointStyle = PointStyle.SQUARE;
                    }
                }

                // Photogate time mode numbers its events, so x uses the number label with no
                // decimals.
                if (mMeasureRunSetting.event_type == MeasureSetting.MEASURE_EVENT_TYPE.PHOTOGATE_EVENTDRIVEN) {
                    if (mMeasureRunSetting.photocate_type == MeasureSetting.MEASURE_PHOTOCATE_TYPE.TIME) {
                        xtitlestring = getString(R.string.measuresetting_number); //번호
                        xdigit = 0;
                    }
                }

                int unit_count = connected_sensors[i].BasicInfo.UnitList.size();


                for (int j = 0; j < unit_count; j++) {
                    SensorUnit su = connected_sensors[i].BasicInfo.UnitList.get(j);

                    // Axis limits, decimals, margin and unit id come from the range selected for
                    // this unit.
                    UnitRange selected_range = su.Ranges.get(su.uRangeSelectedIndex);
                    double min = selected_range.min;
                    double max = selected_range.max;
                    int digit = selected_range.digit;
                    double auto_range_margin = selected_range.auto_range_margin;
                    String unit_uid = selected_range.unit_uid;

                    String unitshortstring = selected_range.unitInfo.display_text;
                    String unitstring = selected_range.unitInfo.unit_name + " (" + unitshortstring + ")";

                    String sensorname;
                    // Multi-unit sensors name each series by unit subname; single-unit sensors use
                    // the sensor name.
                    if (unit_count > 1) {
                        sensorname = su.unit_subname;
                    } else {
                        sensorname = connected_sensors[i].BasicInfo.name;
                    }

                    XYSeries itser = null;
                    // Append and rewrite reuse the existing series at the same running position.
                    // This holds only while the sensor and unit layout matches the one the series
                    // were created with; missing positions get new series.
                    if (omeasure_run_setup_dtype == MeasureChartSet.APPEND || omeasure_run_setup_dtype == MeasureChartSet.REWRITE) {
                        if (mMainProject.getCurrentActivity().mSensorDatas.size() > measure_series_count) {
                            itser = mMainProject.getCurrentActivity().mSensorDatas.get(measure_series_count);
                            Log.i("kbm", " measure_set_activity_and_run old =");
                        }
                    }

                    if (itser == null) {
                        int cline = linecolorforgraph[i][j]; //그래프 색 i, j
                        // For the three listed unit ids, units named Red, Green or Blue take that
                        // color instead of the table color.
                        if (unit_uid.contains("unit_057") || unit_uid.contains("unit_051") || unit_uid.contains("unit_050")) {
                            switch (sensorname) {
                                case "Red":
                                    cline = Color.RED;
                                    break;
                                case "Green":
                                    cline = Color.GREEN;
                                    break;
                                case "Blue":
                                    cline = Color.BLUE;
                                    break;
                            }
                        }
                        itser = new TimeSeries(unitstring);
                        itser.setXAxisTitle(xtitlestring); //X title stirng
                        itser.setLegendTitle(sensorname); //그래프 이름
                        itser.IsShow = unit_graph_check[i][j]; //그래프 표시여부

                        itser.setLineColor(cline);
                        itser.setLineWidth(3.f);

                        // The scale number is the series position, so each series gets its own y
                        // scale slot.
                        itser.setScaleNumber(measure_series_count);

                        // The x range spans the run's total time; for example, a 5-minute setting
                        // gives 0 to 300.
                        itser.setRangeX(0, mMainProject.getCurrentActivity().mSetting.getTotalTimeInSec()); //run_total_time
                        itser.setRangeY(min, max, auto_range_margin); //addxyseries, auto_range_margin.. ex : .05

                        itser.setDigitXY(xdigit, digit); //숫자정도
                        itser.setYunitdispstring(unitshortstring);
                        itser.setYunitUID(unit_uid);

                        itser.setPointStyle(mPointStyle);
                        itser.mSensorChannel = i;
                        measure_series_index[i][j] = measure_series_count;
                        mMainProject.getCurrentActivity().mSensorDatas.add(itser); //여기서 각각의 DATA 값 넣음
                        Log.i("kbm", " measure_set_activity_and_run new =" + unitstring);
                        is_new_series = true;
                    } else if (omeasure_run_setup_dtype == MeasureChartSet.REWRITE) {
                        Log.i("kbm", " measure_set_activity_and_run overwrite =" + unitstring);
                        itser.setLineColor(linecolorforgraph[i][j]);
                        itser.setLineWidth(3.f);

                        itser.setRangeX(0, mMainProject.getCurrentActivity().mSetting.getTotalTimeInSec());
                        itser.setRangeY(min, max, auto_range_margin);
                        itser.setDigitXY(xdigit, digit);
                        itser.setYunitdispstring(unitshortstring); //왼쪽 Y축에 단위 표시
                        itser.setYunitUID(unit_uid);

                        itser.mSensorChannel = i;
                        measure_series_index[i][j] = measure_series_count;
                    }

                    measure_series_index[i][j] = measure_series_count;
                    measure_series_count++;
                }

            }
        }

        Log.i("kbm", " SMTMeasureStart omeasure_run_setup_dtype =" + omeasure_run_setup_dtype);

        // A chart init failure is only logged; the run still starts.
        if (!_mainPageAdapter._experimentFragment.initChart(mMainProject, omeasure_run_setup_dtype, is_new_series, mMeasureRunSetting)) {
            Log.i("kbm", " initChart error..");
        }

        // On a false return the status goes back to STOP and the touch-event state is cleared.
        if (!startMeasure_2()) { //SDK
            mMeasureStatus = MeasureStatus.STOP;
            measure_run_event_flg = false;
            measure_run_event_count = 0;
        }
        _mainPageAdapter._experimentFragment.updateGraphHeight();

    }


    private boolean startMeasure_2() { //측정 시작

        // Without an SDK no run can start; startMeasure_1 then resets the status.
        if (mSDK == null) {
            return false;
        }

        //1. Prepare sensor list for sensor buffer.
        ScSensorInfo[] sensorList = mSDK.getSensorList(); //블루투스 모듈에 접속된 센서의 리스트

        long selectSensorMask = 0;
        // One bit per occupied channel. For example, sensors on A and C give 0b0101, which is 5.
        for (int i = 0; i < 4; i++) {
            if (sensorList[i] != null) {
                selectSensorMask |= (1 << i);
            }
        }

        Log.i("kbm", " SMTMeasureStart  ="  );
        MeasureSetting setting = mMainProject.getCurrentActivity().mSetting;
        // Touch runs do not stream. The status becomes RUN and event mode turns on, and the
        // snapshot timer keeps polling because its tick also runs when measure_run_event_flg is
        // set.
        if(setting.event_type == MeasureSetting.MEASURE_EVENT_TYPE.TOUCH) {
            mMenuBtn_MeasureEvent.setEnabled(true);
            measure_run_time_sec = 0;
            mMeasureStatus = MeasureStatus.RUN;
            updateUI_ExpToolbar();
            measure_run_event_flg = true;
            measure_run_event_count = 0;
            return true;
        }
        //2. Start measurement.

        Log.i("kbm", " SMTMeasureStart ss ="  + setting.getSamplingRateInHz());

        // The sampling interval is in microseconds and the total time in milliseconds. For
        // example, 20 Hz gives 50000 µs and 300 s gives 300000 ms.
        double at =  1.0 / setting.getSamplingRateInHz() * 1E06; //us

        double dblTotalTimeMs =  setting.getTotalTimeInSec() * 1000.0; //ms
        double deleteratms = 0.0;
        boolean ope = false;
        // RUN is set before the start call so that measure timer ticks started below find the
        // right status.
        mMeasureStatus = MeasureStatus.RUN;

        // One-shot polling is cancelled before streaming starts so that the two kinds of read do
        // not run together.
        _sensorSnapshotTimer.__cancel();
        if(mSDK.SMTMeasureStart(selectSensorMask, at, dblTotalTimeMs, ope , deleteratms, false)) {

            // The progress maximum includes the append offset because updateMeasurePerUnitTime
            // reports offset plus run time. For example, offset 10 and total 10 give max 20, and
            // progress starts at 10.
            mMenuProgress_Measure.setMax((int) (setting.getTotalTimeInSec() + measure_append_offset)); //진행바 최대값(측정 시간 영역)
            measure_run_time_sec = 0.0;
            updateUI_ExpToolbar();
            _sensorSnapshotTimer.__cancel();
            _sensorMeasureTimer.__start();
            Log.i("kbm", "SensorMeasureTimer start........");
            return true;
        }
        // startMeasure_1 resets the status on any false return; this block also shows a toast and
        // restarts snapshots, but only when main_master_slave_check is 0.
        if( main_master_slave_check == 0 ) {
            Toast.makeText(this, "data measurement failed", Toast.LENGTH_SHORT).show();
            mMeasureStatus = MeasureStatus.STOP;
            updateUI_ExpToolbar();
            _sensorSnapshotTimer.__start();
        }
        return false;
    }

    private void stopMeasure() {
        if (mSDK != null) {
            mSDK.SMTMeasureStop();
            // The elapsed run time is added to the offset so that a later append continues from
            // where this run ended.
            measure_append_offset += measure_run_time_sec;
            mMeasureStatus = MeasureStatus.STOP;
            updateUI_ExpToolbar();

            measure_run_event_flg = false;
            measure_run_event_count = 0;

            if(mMainProject.getCurrentActivity() != null) {
                // Touch runs never started the measure timer or stopped the snapshot timer, so
                // only streamed runs switch timers back.
                if (MeasureSetting.MEASURE_EVENT_TYPE.TOUCH != mMainProject.getCurrentActivity().mSetting.event_type) {
                    _sensorMeasureTimer.__cancel();
                    _sensorSnapshotTimer.__start();
                }
            }

            // Tells the experiment fragment the run has ended so it can finish its chart updates.
            _mainPageAdapter._experimentFragment.onUpdateFinished();
        }
    }

    private void updateMeasurePerUnitTime() {
        //update progressbar
        int progress = (int) (measure_append_offset + measure_run_time_sec);
        // Progress is offset plus run time, truncated. For example, offset 10.0 and run time 3.7
        // give 13.
        mMenuProgress_Measure.setProgress(progress);
        updateUI_ExpProgress(progress);
    }

    /**
     * Called on each measure-timer tick. For each channel it drains samples from the SDK, appends
     * them to that channel's series, stores the last value as a snapshot and refreshes the
     * snapshot text. When main_master_slave_check is 1 it also packages the samples and sends
     * them.
     */
    private void readMeasureData(float wait) { //측정된 센서 데이터를 읽어 차트 시리즈에 추가
        if (mSDK == null) {
            Log.e("Critical", "mSDK 이 null 인데 measuredataread 가 호출 될 수 있나?");
            return;
        }

        ScSensorInfo[] sensorList = mSDK.getSensorList(); //블루투스 모듈에 접속된 센서의 어레이
        MeasureDatasforNetwork data_json = null;

        // Only with the value 1 are samples collected into a network packet for share_send code 2.
        if(main_master_slave_check == 1){ //클라일때
            data_json = new MeasureDatasforNetwork();
        }
        else data_json = null;

        TeslaProject.ExprimentActivity activity = mMainProject != null ? mMainProject.getCurrentActivity() : null;
        boolean isAddSeries = false;
        int measuredTempCount;
        for (int j = 0; j < 4; j++){
            ScSensorInfo sensorInfo = sensorList[j];

            if (sensorInfo != null) {
                int unit_size = sensorInfo.BasicInfo.UnitList.size();

                // Values arrive interleaved by unit, and times are stored per value. For example,
                // 3 units and 9 values give 3 samples, with values 0–2 for the first sample time.
                measuredTempCount = mSDK.SMTMeasureReadDatas(j,  measure_temp_values,measure_temp_times, 16384, wait);

                // 버퍼 크기 초과 검증.
                if(measuredTempCount > 16384){
                    // A count above the buffer size is clamped so the loops below stay inside the
                    // 16384-entry arrays.
                    Log.e("MainActivity", "dataCount exceeds buffer size: " + measuredTempCount + " > 0x4000");
                    measuredTempCount = 16384;
                }

                if (measuredTempCount > 0 && unit_size > 0) {

                    if (data_json != null) {
                        for (int k = 0; k < unit_size; k++) {
                            int unit_index = measure_series_index[j][k];
                            // Each unit slot is sized to one value per sample time, count divided
                            // by units.
                            data_json.create(unit_index, measuredTempCount / unit_size);
                        }
                    }
                    for (int i = 0; i < measuredTempCount; i += unit_size) {
                        for (int k = 0; k < unit_size; k++) {
                            int unit_index = measure_series_index[j][k];
                            int newIndex = i + k;
                            if(newIndex >= 16384){
                                Log.e("MainActivity", "newIndex out of bounds: " + newIndex + " >= 0x4000");
                                break;
                            }
                            // Photogate time runs number events, adding 1 to run time per value.
                            // Other runs take the device time and shift it by the append offset
                            // for plotting.
                            if (mMeasureRunSetting.event_type == MeasureSetting.MEASURE_EVENT_TYPE.PHOTOGATE_EVENTDRIVEN &&
                                    mMeasureRunSetting.photocate_type == MeasureSetting.MEASURE_PHOTOCATE_TYPE.TIME) {
                                measure_run_time_sec += 1.0;
                                measure_temp_times[newIndex] = measure_run_time_sec;
                            } else {
                                measure_run_time_sec = measure_temp_times[newIndex];
                                measure_temp_times[newIndex] = measure_run_time_sec + measure_append_offset; 
                            }

                            if (data_json != null) {
                                data_json.add(unit_index, measure_temp_times[newIndex], measure_temp_values[newIndex]);
                            }

                            // Series indexes outside the current activity are skipped, which
                            // covers a layout that changed after startMeasure_1.
                            if (activity != null && activity.mSensorDatas != null) {
                                if (unit_index >= 0 && unit_index < activity.mSensorDatas.size()) {
                                    XYSeries series = activity.mSensorDatas.get(unit_index); //mSensorDatas = series 모음
                                    if (series != null) {
                                        series.add(measure_temp_times[newIndex], measure_temp_values[newIndex]);
                                    }
                                }
                            }
                            // After the loop this holds the last sample of each unit, which the
                            // snapshot text and the zero-set dialog use.
                            snapshot_values[j][k] = measure_temp_values[newIndex];

                        }
                    }
                    isAddSeries = true;
                }

                // The channel's snapshot text is refreshed on every tick, even when no new data
                // arrived.
                updateUI_SnapshotValue(j,
                        sensorInfo.dataFormat(snapshot_values[j], true, mSensorValueInfText),
                        sensorInfo.dataFormat(snapshot_values[j], false, mSensorValueInfText)
                );
            }
        }
        if(data_json != null) { //클라일때만 쓰는 변수
            share_send(data_json, 2);
        }
        // The chart is redrawn once after all channels, and only if something was added.
        if (isAddSeries) {
            _mainPageAdapter._experimentFragment.invalidateChart();
        }
    }

    /**
     * Records one touch event from the given value table. The x is the entered number, or run time
     * + 1 as a counter for COUNT and TEXT. A point whose x (or x text) already exists is
     * overwritten rather than added.
     */
    private void readMeasureData_ForEvent(double x, String x_text, double[][] values) {
        if (mSDK == null) {
            Log.e("Critical", "mSDK 이 null 인데 measuredataread 가 호출 될 수 있나?");
            return;
        }

        boolean isAddSeries = false;
        boolean isReplace;

        // A non-null text means text mode: points are matched by their x label rather than their x
        // value.
        if (x_text != null) isReplace = true;
        else isReplace = false;
        double xvalue;
        if (mMeasureRunSetting.touch_event_options == MeasureSetting.MEASURE_TOUCH_EVENT_OPTION.NUMBER) {
            xvalue = x;
        } else {
            // For example, run time 0 gives x 1; after storing, run time becomes 1, so the next
            // event gets 2.
            xvalue = measure_run_time_sec + 1.0;
        }
        measure_run_event_count++;

        ScSensorInfo[] sensorList = mSDK.getSensorList(); //블루투스 모듈에 접속된 센서의 어레이
        for (int j = 0; j < 4; j++) {
            ScSensorInfo sensorInfo = sensorList[j];
            if (sensorInfo != null) {
                int read_count = sensorInfo.BasicInfo.UnitList.size();

                for (int i = 0; i < read_count; i++) {
                    // Every unit of the channel gets the same x; values come from the caller's
                    // table, which for text and number events is the copy taken at button press.
                    measure_temp_times[i] = xvalue;
                    measure_temp_values[i] = values[j][i];
                }

                boolean isReplaced = false; //기존 x 값의 데이터를 덮어썼는지 여부
                for (int i = 0; i < read_count; i++) {
                    int unit_index = measure_series_index[j][i];
                    XYSeries series = mMainProject.getCurrentActivity().mSensorDatas.get(unit_index); //mSensorDatas = series 모음
                    if (series != null) {
                        measure_run_time_sec = measure_temp_times[i];
                        // Stored x values carry the append offset, so appended event series
                        // continue after the previous run.
                        measure_temp_times[i] = measure_run_time_sec + measure_append_offset;
                        int change_index;
                        if( isReplace ) {
                            // A text match keeps the old x and replaces only y; a new label is
                            // added with its text.
                            change_index = checkEventValueByX(series, true, 0, x_text);
                            if (change_index < 0) {
                                series.addAnddXtext(measure_temp_times[i], measure_temp_values[i], x_text );
                            }
                            else {
                                 series.setXY(change_index, series.getX(change_index), measure_temp_values[i] );
                                isReplaced = true;
                            }
                            series.mEventoption = 2; //텍스트 x 값
                        }else {
                            // A numeric match needs exact equality, then both x and y are
                            // replaced.
                            change_index = checkEventValueByX(series, false, measure_temp_times[i], null);
                            if (change_index < 0) {
                                series.add(measure_temp_times[i], measure_temp_values[i] );
                            }
                            else {
                                series.setXY(change_index, measure_temp_times[i], measure_temp_values[i] );

                                isReplaced = true;
                            }
                            series.mEventoption = 1; //숫자 x 값
                        }

                        snapshot_values[j][i] = measure_temp_values[i];
                    }
                }
                // A replacement steps the event count and run time back by one, so it does not use
                // up a counter step.
                if( isReplaced ) {
                    if( measure_run_event_count > 0 ) {
                        measure_run_time_sec -= 1.0;
                        measure_run_event_count--;
                    }
                }
                updateUI_SnapshotValue(j,
                        sensorInfo.dataFormat(snapshot_values[j], true, mSensorValueInfText),
                        sensorInfo.dataFormat( snapshot_values[j], false, mSensorValueInfText)
                );
                isAddSeries = true;
            }
        }

        if (isAddSeries) {
            _mainPageAdapter._experimentFragment.invalidateChart();
        }
    }

    public void logdump() {
        try {
            // Runs logcat -d to dump the current log buffer and writes all of it to log.txt in the
            // cache directory.
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log=new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line+"\n");
            }
            file_check_write("log.txt", log.toString());
        } catch (IOException e) {
            Log.d("sjh", "로그작성에러",e);
        }
    }

    private void onClick_MeasureStartStopButton(View view) { //측정 시작 버튼 클릭시
        Log.i("kbm", " measure_run_onstart=" + mSDK.SMTGetConnectSensorCount()  );

        // The pager fragments may not exist yet during startup; a toast asks the user to retry.
        if ( _mainPageAdapter == null || _mainPageAdapter._experimentFragment == null ) {
            Log.e("kbm", "onClick_MeasureStartStopButton: _mainPageAdapter or _experimentFragment is null");
            showToastMsg("화면 초기화 중입니다. 잠시 후 다시 시도해주세요.");
            return;
        }

        // As host, each connected socket whose init flag is false receives the whole project once
        // as init_project, written from this UI thread. A socket seen while a chart already exists
        // is only marked done.
        if (main_serversocket != null) {
            try {
                for (int i = 0; i < main_socket_list.size(); i++) {

                    if (main_socket_list.get(i) != null && main_socket_list.get(i).isConnected() && !main_socket_list.get(i).isClosed()) {

                        if (init_proj_check.get(i) != null && init_proj_check.get(i) == false) {

                            int fragment_null_check = _mainPageAdapter._experimentFragment.mChartFragment.getCurrentChartIndex();

                            if (fragment_null_check == -1) {
                                // Chart state is written into the project before it is serialized,
                                // so the client receives current charts.
                                _mainPageAdapter._experimentFragment.saveChart(mMainProject);
                                TeslaProject send_data = mMainProject;
                                byte[] outdata = SerializationUtils.serialize((Serializable)
                                        new ShareData("init_project", send_data)); //직렬화 되는 부분
                                byte[] data = array_combine(startheadder, outdata, end_test);
                                main_socket_list.get(i).getOutputStream().write(data); //초기 프로젝트를 바이트로 변환하여 전송
                                Log.d("sjh", "서버 : " + (i + 1) + " 에게 init_project " + data.length + " 만큼 보냄");

                            } else {
                                init_proj_check.set(i, true);
                            }
                        }
                    }

                }

            } catch (Exception e) {
                Log.e("sjh", "server send init error", e);
            }

        }

        try{
            Thread.sleep(100);
        }catch (InterruptedException e){
            e.printStackTrace();
        }

        // Nothing starts without sensors, or while sensor information is still loading
        // (mMeasureEnabled DISABLED).
        if (mSDK.SMTGetConnectSensorCount() == 0) { //연결된 센서가 없으면
            showToastMsg(R.string.message_check_interface_or_sensor_connection); //출력하고 나감
            return;
        } else if (mMeasureEnabled == MeasureEnabled.DISABLED) { //센서 정보를 아직 불러오는 중이면
            showToastMsg(getString(R.string.intro_msg_loading_sensor_info)); //출력하고 나감
            return;
        }

        if (mMeasureStatus == MeasureStatus.STOP) {
            // READY blocks a second start while the setup dialog is open; the dialog's result or
            // cancel moves on from it.
            mMeasureStatus = MeasureStatus.READY;

            //Create new activity.
            MeasureRunSetupDialog dlg;
            boolean[][] visablemeasurebyunit = _mainPageAdapter._experimentFragment.getVisibleMeasureByUnit(); //각 센서 단위별 표시 여부

            // With no activity yet, one is created and a NEW_CHART run starts at once without the
            // setup dialog; the new activity is shared with code 1.
            if( mMainProject.mActiveActivityIndex < 0 ) {
                mMainProject.newActivity(); //프로젝트가 없으면 액티비티 생성
                mProjectValueChangedFlag = true;
                startMeasure_1(MeasureRunSetupDialog.MeasureChartSet.NEW_CHART,visablemeasurebyunit);
                _mainPageAdapter._experimentFragment.saveChart( mMainProject );

                share_send(mMainProject.getCurrentActivity(), 1);

            } else {
                // A blank chart or no chart also skips the dialog and starts a fresh activity.
                if ( _mainPageAdapter._experimentFragment.isBlankChartExistOrNoChart() ) {
                    mMainProject.newActivity(); //빈 차트가 있거나 차트가 없으면 액티비티 생성
                    mProjectValueChangedFlag = true;
                    startMeasure_1(MeasureRunSetupDialog.MeasureChartSet.NEW_CHART,visablemeasurebyunit);

                    share_send(mMainProject.getCurrentActivity(), 1);

                } else {
                    //Alert user about the measurement setting.
                    dlg = new MeasureRunSetupDialog();
                    dlg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    // Otherwise the setup dialog offers new, rewrite, append or overwrite;
                    // onMeasureRunSetupDialogResult continues.
                    dlg.show(getFragmentManager(), "dialog");
                }
            }
        } else {
            //Stop measurement.
            stopMeasure();
            // Any status other than STOP takes this path, including READY left behind by a
            // disconnect. Series are compacted and the chart state saved before autosaving.
            if(mMainProject != null){
                TeslaProject.ExprimentActivity activity = mMainProject.getCurrentActivity();
                if (activity != null && activity.mSensorDatas != null) {
                    for (int i = 0; i < activity.mSensorDatas.size(); i++) {
                        XYSeries series = activity.mSensorDatas.get(i);
                        if (series != null) series.compactsize();
                    }
                }
            }
            if (_mainPageAdapter != null && _mainPageAdapter._experimentFragment != null) {
                _mainPageAdapter._experimentFragment.saveChart( mMainProject );
            }

            //자동 백업 하기 위한 부분
            file_proj_save("temporary_chart_file.txt");
            // "false" (5 bytes) marks the autosave as unsaved, so the next launch offers recovery.
            file_check_write("check_temp.txt", "false");
        }

        updateUI_ExpToolbar();
    }

    private void onClick_MeasureSettingButton(View view) {
        // Settings can only change while stopped.
        if (mMeasureStatus != MeasureStatus.STOP) {
            showToastMsg(R.string.message_no_setup);
        } else {
            ScSensorInfo[] sensors = mSDK.getSensorList();
            Float sampling_rate_hz = null;
            // The dialog's rate limit is the lowest maximum among connected sensors, taken from
            // each sensor's first unit and its selected range. For example, 200 Hz and 50 Hz
            // sensors give 50; with no sensors the limit is 1000.
            for (ScSensorInfo sensor : sensors) {
                if (sensor != null) {
                    SensorUnit unit = sensor.BasicInfo.UnitList.get(0);
                    float sensor_rate_hz = unit.Ranges.get(unit.uRangeSelectedIndex).samplingHZMax;
                    if( sampling_rate_hz == null ) {
                        sampling_rate_hz = sensor_rate_hz;
                    } else {
                        sampling_rate_hz =  Math.min( sampling_rate_hz, sensor_rate_hz);
                    }

                }
            }
            if ( sampling_rate_hz == null) sampling_rate_hz = 1000f;
            MeasureSettingDialog dlg = new MeasureSettingDialog();
            dlg.init(mMeasureRunSetting, sampling_rate_hz);
            dlg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            dlg.show(getFragmentManager(), "dialog");
        }
    }

    private void onClick_MeasureEventButton() {
        // Events are accepted only during a run.
        if( mMeasureStatus == MeasureStatus.STOP ) return;
        if( mMeasureRunSetting.touch_event_options == MeasureSetting.MEASURE_TOUCH_EVENT_OPTION.COUNT ) {
            // COUNT records at once with the live snapshot values. When main_master_slave_check is
            // 1, the series are compacted and the whole activity is resent as a rewrite.
            readMeasureData_ForEvent(0, null, snapshot_values);
            if (main_master_slave_check == 1) {
                for (int i = 0; i < mMainProject.getCurrentActivity().mSensorDatas.size(); i++) {
                    XYSeries series = mMainProject.getCurrentActivity().mSensorDatas.get(i);
                    series.compactsize();
                }
                share_send(mMainProject.getCurrentActivity(), 4);
            }
        }
        else {
            // A deep copy is taken at button press because the snapshot timer keeps overwriting
            // snapshot_values while the input dialog is open. The recorded values are therefore
            // those at the press.
            double[][] tempvalue = new double[snapshot_values.length][];
            for (int i = 0; i < snapshot_values.length; i++) {
                tempvalue[i] = new double[snapshot_values[i].length];
                System.arraycopy(snapshot_values[i], 0, tempvalue[i], 0, snapshot_values[i].length);
            }
            if (mMeasureRunSetting.touch_event_options == MeasureSetting.MEASURE_TOUCH_EVENT_OPTION.NUMBER)
                showMeasureEvent_InputDialog(getString(R.string.measure_event_x_input_number), true,  tempvalue );
            else
                showMeasureEvent_InputDialog(getString(R.string.measure_event_x_input_text), false,  tempvalue);
        }
    }

    private void showMeasureEvent_InputDialog(String message_text,  final boolean isnumber,  //보여지는 텍스트랑 알럿 인풋 인트 텍스트 처리 변수
                                              final double[][] snapshotValueCache) {
        LayoutInflater li = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View promptsView = li.inflate(R.layout.textinputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setTitle(message_text);


        promptsView.findViewById(R.id.textView_input).setVisibility(View.GONE);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        String result;

        if(isnumber) {
            // Allows decimals and a sign, so entries such as -1.5 are accepted.
            userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED); //숫자는 12290
             // Double.MIN_VALUE in the preset table marks "no preset", so the field is left blank;
             // otherwise the preset for this event number prefills it.
             if( Double.MIN_VALUE != mMeasureRunSetting.user_param_num[measure_run_event_count] )
                result = Double.toString(mMeasureRunSetting.user_param_num[measure_run_event_count]);
            else
                result = "";
        }
        else {
            userInput.setInputType(InputType.TYPE_CLASS_TEXT );
            result = mMeasureRunSetting.user_param_string[measure_run_event_count];
        }
        userInput.setText( result );
        userInput.setHint(result);
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                String input = userInput.getText().toString();

                                // Empty input is ignored and records nothing.
                                if( !input.isEmpty() ){
                                    if( isnumber ) {
                                        readMeasureData_ForEvent(Double.valueOf(input), null, snapshotValueCache);
                                    } else {
                                        readMeasureData_ForEvent(0, input, snapshotValueCache);
                                    }

                                    // When main_master_slave_check is 1, each event is followed by
                                    // compacting the series and sending the whole activity with
                                    // code 4.
                                    if (main_master_slave_check == 1) {
                                        for (int i = 0; i < mMainProject.getCurrentActivity().mSensorDatas.size(); i++) {
                                            XYSeries series = mMainProject.getCurrentActivity().mSensorDatas.get(i);
                                            series.compactsize();
                                        }

                                        TeslaProject.ExprimentActivity activity = mMainProject.getCurrentActivity();//ExprimentActivity


                                        share_send(activity, 4);

                                    }
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    public void sensor_manual(View view) {
        if (null == AppGlobalVar.DIR_EXT_SENSOR_MANUAL) {
            return;
        }

        int position;
        // Views B–D map to channels 1–3; any other view, including A, maps to 0.
        switch (view.getId()) {
            case R.id.snapshot_btn_manual_b:
                position = 1;
                break;
            case R.id.snapshot_btn_manual_c:
                position = 2;
                break;
            case R.id.snapshot_btn_manual_d:
                position = 3;
                break;
            default:
                position = 0;
                break;
        }
        ScSensorInfo scSensorInfo = mSDK.getSensorList()[position];

        String manual_url = null;
        if (null == scSensorInfo) {
            showToastMsg(R.string.snapshot_infinite_text);
            return;
        } else {
            manual_url = scSensorInfo.BasicInfo.manual_file;
            // A missing manual name, or the literal text "null", falls back to preparing.html in
            // the same manual directory.
            if (null == manual_url || manual_url.equals("null") || manual_url.isEmpty())
                manual_url = "preparing.html";
            manual_url = "file:///" + AppGlobalVar.DIR_EXT_SENSOR_MANUAL.getPath() + File.separator + manual_url;
        }

        mContentWebViewPage.loadUrl(manual_url);

        // The manual loads into the sliding web page, which is then toggled open.
        getSlidingMenu().toggle();
        Log.i("kbm", "main sensor_manual=");
    }

    public void sensor_zeroset(View v) {
        // Zero-set is only offered while stopped. The dialog gets the sensor's full name, channel
        // and unit count, and ZeroSettingDialogResult applies its button actions.
        if (mMeasureStatus == MeasureStatus.STOP) {
            int no;
            switch (v.getId()) {
                case R.id.snapshot_btn_zeroset_b:
                    no = 1;
                    break;
                case R.id.snapshot_btn_zeroset_c:
                    no = 2;
                    break;
                case R.id.snapshot_btn_zeroset_d:
                    no = 3;
                    break;
                default:
                    no = 0;
                    break;
            }
            ScSensorInfo si[] = mSDK.getSensorList();
            if (si[no] == null) {
                showToastMsg(R.string.snapshot_infinite_text);
                return;
            }

            // Keeping the dialog in Dlg_setZero lets the snapshot timer feed it live values for
            // its channel.
            Dlg_setZero = new SensorZerosetDialog();
            Dlg_setZero.init(si[no].BasicInfo.fullname, no, si[no].BasicInfo.UnitList.size());

            Dlg_setZero.setStyle(1, 0);

            Dlg_setZero.show(getFragmentManager(), "dialog");

        } else {
            showToastMsg(R.string.message_no_setup);
        }

    }

    public void sensor_calibration(View v) {
        // Calibration is only offered while stopped.
        if (mMeasureStatus != MeasureStatus.STOP) {
            showToastMsg(R.string.message_no_setup);
            return;
        }

        int sensorId;
        switch (v.getId()) {
            case R.id.snapshot_btn_calibration_b:
                sensorId = 1;
                break;
            case R.id.snapshot_btn_calibration_c:
                sensorId = 2;
                break;
            case R.id.snapshot_btn_calibration_d:
                sensorId = 3;
                break;
            default:
                sensorId = 0;
                break;
        }

        ScSensorInfo scSensorInfo[] = mSDK.getSensorList();
        if (null == scSensorInfo[sensorId]) {
            showToastMsg(R.string.snapshot_infinite_text);
            return;
        }

        // Kept in dlgSensorCals so that the snapshot timer can feed it formatted values, raw
        // snapshot values and the one-shot ADC value for its channel.
        dlgSensorCals = new SensorCalibrationDialog();
        dlgSensorCals.init(mSDK, scSensorInfo[sensorId], scSensorInfo[sensorId].BasicInfo.fullname, sensorId);
        dlgSensorCals.setStyle(1, 0);
        dlgSensorCals.show(getFragmentManager(), "dialog");
    }

    public void onCheckedSensorChanged(View v) {

        // Checkbox changes are applied only while stopped; a change made during a run does not
        // reach the interface.
        if (mMeasureStatus == MeasureStatus.STOP) {
            int sensorId;

            switch (v.getId()) {
                case R.id.cb_change_sensor_A:
                    sensorId = 0;
                    break;

                case R.id.cb_change_sensor_B:
                    sensorId = 1;
                    break;

                case R.id.cb_change_sensor_C:
                    sensorId = 2;
                    break;

                case R.id.cb_change_sensor_D:
                    sensorId = 3;
                    break;

                default:
                    sensorId = -1;
                    break;
            }

            boolean isChecked = ((CheckBox) v).isChecked();
            // The checkbox state is sent straight to the interface for channel A–D; unmatched
            // views pass -1.
            mSDK.mInterface.updateSensor(sensorId, isChecked);
        }
    }

    public void sensor_setting(View v) {

        if (mMeasureStatus == MeasureStatus.STOP) {

            int no = -1;
            switch (v.getId()) {
                case R.id.snapshot_btn_setting_a:
                    no = 0;
                    break;
                case R.id.snapshot_btn_setting_b:
                    no = 1;
                    break;
                case R.id.snapshot_btn_setting_c:
                    no = 2;
                    break;
                case R.id.snapshot_btn_setting_d:
                    no = 3;
                    break;
            }
            if (no >= 0) {
                ScSensorInfo scSensorInfo = mSDK.getSensorList()[no];
                if (scSensorInfo != null) {
                    // The pendulum motion sensor has its own setup dialog; every other sensor gets
                    // the generic one.
                    if (scSensorInfo.uid_code == SENSOR_ID_CODE.SMBL_KTYPE_MOTION_B_PENDULUM) {
                        PendulumMotionSensorSetupDialog pms = new PendulumMotionSensorSetupDialog();
                        pms.init(mSDK, scSensorInfo, no);
                        pms.setStyle(1, 0);
                        pms.show(getFragmentManager(), "dialog");
                    } else {
                        SensorSetupDialog ssd = new SensorSetupDialog();
                        ssd.init(mSDK, scSensorInfo, no);
                        ssd.setStyle(1, 0);
                        ssd.show(getFragmentManager(), "dialog");
                    }
                }
            }


        } else {
            showToastMsg(R.string.message_no_setup);
        }
    }

    public void sensor_gauge(View v) {

        Log.i("kbm", "main sensor_gauge=" + v.getId());
        if (mMeasureStatus == MeasureStatus.STOP) {

            int run = -1;
            switch (v.getId()) {
                case R.id.snapshot_btn_gauge_a:
                    run = 0;
                    break;
                case R.id.snapshot_btn_gauge_b:
                    run = 1;
                    break;
                case R.id.snapshot_btn_gauge_c:
                    run = 2;
                    break;
                case R.id.snapshot_btn_gauge_d:
                    run = 3;
                    break;
            }
            if (run >= 0) {
                Log.e("kbm", "main sensor_gauge run=" + run);
                ScSensorInfo[] si = mSDK.getSensorList();
                if (si[run] == null) {
                    showToastMsg(R.string.snapshot_infinite_text);
                    return;
                }

                // The gauge is kept in myGageview so that updateUI_SnapshotValue can push readings
                // to it.
                myGageview = new GaugeviewMain(si[run], run);
                myGageview.setStyle(1, 0);
                myGageview.show(getFragmentManager(), "dialog");

            }

        } else {
            showToastMsg(R.string.message_no_setup);
        }
    }

    public void sensor_develop(View v) {
        Log.d("sjh", "main sensor_develop=" + v.getId());
        if (mMeasureStatus == MeasureStatus.STOP) {

            int run = -1;
            switch (v.getId()) {
                case R.id.snapshot_btn_develop_a:
                    run = 0;
                    break;
                case R.id.snapshot_btn_develop_b:
                    run = 1;
                    break;
                case R.id.snapshot_btn_develop_c:
                    run = 2;
                    break;
                case R.id.snapshot_btn_develop_d:
                    run = 3;
                    break;
            }
            if (run >= 0) {
                Log.e("sjh", "main sensor_develop run=" + run);
                ScSensorInfo[] si = mSDK.getSensorList();
                if (si[run] == null) {
                    showToastMsg(R.string.snapshot_infinite_text);
                    return;
                }

                // This button is meant for wireless interfaces; any other interface type throws
                // IllegalArgumentException.
                if (mSDK.mInterface.InterfaceDevice.getDeviceType() != InterfaceType.WIRELESSSENSOR) {
                    Log.e("sjh", "무선센서가 아닌데 무선센서 전용 버튼을 들어왔다 ???");
                    throw new IllegalArgumentException();
                }

                // The device name comes from the wireless connection at the same slot as the
                // channel.
                String deviceName = ((WirelessDevice) mSDK.mInterface.InterfaceDevice).getWirelessConnections()[run]
                        .getDevicename();

                DeveloperModeDialog developerModeDialog = new DeveloperModeDialog(mSDK, si[run], deviceName, run);
                developerModeDialog.setCancelable(false);
                developerModeDialog.setStyle(1, 0);
                developerModeDialog.show(getSupportFragmentManager(), "develop_dialog");
            }

        } else {
            showToastMsg(R.string.message_no_setup);
        }
    }

    private void selectInterfaceMode(final boolean isExternalMode) {

        if (isExternalMode == true) {
            // Devices without a Bluetooth adapter get a toast and no scan.
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                Toast.makeText(MainActivity.this,
                        MainActivity.this.getResources().getString(R.string.bluetooth_not_valiable),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (mBluetoothScandialog != null) {
                    mBluetoothScandialog = null;
                }
                // check if permissions granted
                EnumSet<PermissionUtil.PERMISSION_TYPE> permisison = EnumSet.of(
                        PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_COARSE_LOCATION,
                        PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_FINE_LOCATION
                );
                // From Android 12 (API 31) scanning also needs the Bluetooth connect and scan
                // permissions, in addition to location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permisison.add(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_BLUETOOTH_CONNECT);
                    permisison.add(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_BLUETOOTH_SCAN);
                }
                boolean permissionGranted = PermissionUtil.checkPermissionAndRequest(MainActivity.this, permisison, 4868);

                // When permissions must be requested, the scan dialog opens from
                // onRequestPermissionsResult code 4868 instead.
                if (!permissionGranted) {
                    return;
                }

                mBluetoothScandialog = new BluetoothScanDialog(mSDK);
                mBluetoothScandialog.setBluetoothScanDialogListener(MainActivity.this);
                mBluetoothScandialog.setStyle(1, 0);
                // FULL scan mode lists all supported interface types, whereas addWirelessSensor
                // uses wireless-only mode.
                mBluetoothScandialog.setScanMode(BluetoothScanDialog.ScanMode.FULL);
                mBluetoothScandialog.show(getSupportFragmentManager(), "dialog");
            }
        } else {

            LayoutInflater li = LayoutInflater.from(MainActivity.this);
            View promptsView = li.inflate(R.layout.innersensorchois, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setView(promptsView);

            CheckBox accel;
            CheckBox light;
            CheckBox gyro;
            SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // Only built-in sensor types the device reports enable their checkboxes; the rest stay
            // disabled.
            List<Integer> sensorTypes = SMBLInternalDevice.getEnabledInternalSensors(mSensorManager);

            accel = (CheckBox) promptsView
                    .findViewById(R.id.checkBox_accel);
            light = (CheckBox) promptsView
                    .findViewById(R.id.checkBox_light);
            gyro = (CheckBox) promptsView
                    .findViewById(R.id.checkBox_gyroscope);

            accel.setText("A:  " + getText(R.string.internal_sensor_accel));
            light.setText("B:  " + getText(R.string.internal_sensor_light));
            gyro.setText("C:  " + getText(R.string.internal_sensor_gyro));

            accel.setEnabled(false);
            light.setEnabled(false);
            gyro.setEnabled(false);

            for (int i = 0; i < sensorTypes.size(); i++) {
                switch (sensorTypes.get(i)) {
                    case Sensor.TYPE_ACCELEROMETER:
                        accel.setEnabled(true);
                        break;
                    case Sensor.TYPE_GYROSCOPE:
                        gyro.setEnabled(true);
                        break;
                    case Sensor.TYPE_LIGHT:
                        light.setEnabled(true);
                        break;
                }
            }

            alertDialogBuilder.setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Mask bits are 1 for the accelerometer, 2 for light and 4 for the gyroscope,
                    // ORed onto BluetoothType.NONE.Value. For example, accelerometer plus
                    // gyroscope sets bits 1 and 4.
                    int interfaceMode = BluetoothType.NONE.Value;
                    String str = "\n( ";
                    if (accel.isChecked()) {
                        interfaceMode |= 1;
                        str += "A-" + getText(R.string.internal_sensor_accel) + ", ";
                    }
                    if (light.isChecked()) {
                        interfaceMode |= 2;
                        str += "B-" + getText(R.string.internal_sensor_light) + ", ";
                    }
                    if (gyro.isChecked()) {
                        interfaceMode |= 4;
                        str += "C-" + getText(R.string.internal_sensor_gyro) + ", ";
                    }
                    str += " )";
                    str = str.replace(",  )", " )");

                    if (interfaceMode != BluetoothType.NONE.Value) {
                        // The interface changes only when at least one sensor is ticked, yet
                        // mSelectedInterfaceType becomes INTERNAL either way.
                        mSDK.changeInterface(MainActivity.this, 4, interfaceMode, null, null);
                    }
                    mSelectedInterfaceType = InterfaceType.INTERNAL;
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();

        }
    }

    /**
     * 내부 기기 연결 버튼을 클릭했을 경우. 버튼 이벤트 핸들러
     *
     * @param view 클릭된 내부 기기 연결버튼
     */
    public void connectInternalSensor(View view) {
        Log.i("MainActivity", "connectInternalSensor");
        selectInterfaceMode(false);
    }

    /**
     * 외부 기기 연결 버튼을 클릭했을 경우. 버튼 이벤트 핸들러
     *
     * @param view 클릭된 외부 기기 연결버튼
     */
    public void connectBluetoothSensor(View view) {
        Log.i("MainActivity", "connectBluetoothSensor");
        selectInterfaceMode(true);

    }

    /**
     * 무선 센서 개별 연결해제 버튼을 클릭했을 경우. 버튼 이벤트 핸들러
     *
     * @param view 클릭된 무선 센서 개별 연결해제 버튼
     */
    public void onClickDisconnectIndividualSensorButton(View view) {

        // Wireless sensors can only be removed one by one while no run is active; buttons A–D map
        // to slots 0–3.
        if (mMeasureStatus == MeasureStatus.RUN) {
            Toast.makeText(this, getString(R.string.message_no_setup), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.btn_disconnect_A:
                mSDK.disconnectIndividualSensor(0);
                break;
            case R.id.btn_disconnect_B:
                mSDK.disconnectIndividualSensor(1);
                break;
            case R.id.btn_disconnect_C:
                mSDK.disconnectIndividualSensor(2);
                break;
            case R.id.btn_disconnect_D:
                mSDK.disconnectIndividualSensor(3);
                break;
            default:
                break;

        }
    }

    /**
     * 연결된 기기의 내부 센서 선택 다이얼로그를 띄운다. 최대 4개까지 선택할 수 있다.
     */
    public void selectInnerSensor(View view) {

        int[] innerSensorCheckBoxes = null;
        int id = 0;
        // Each interface type has its own checkbox list and layout. Checkbox position i becomes
        // bit i of the selection mask and index i of mSensorBoxInnerSensorChecked.
        switch (mSelectedInterfaceType) {
            case SMARTSENSORBOX:
                innerSensorCheckBoxes = new int[]{
                        R.id.checkBox_airtemp,
                        R.id.checkBox_humidity,
                        R.id.checkBox_barometer,
                        R.id.checkBox_tri_accelation,
                        R.id.checkBox_geo_magnetic,
                        R.id.checkBox_color,
                        R.id.checkBox_light,
                        R.id.checkBox_uv,
                        R.id.checkBox_heartrate};
                id = R.layout.sensorbox_inner_sensor_select;

                break;
            case SMARTCART:
                innerSensorCheckBoxes = new int[]{
                        R.id.checkBox_cart_distance_speed,
                        R.id.checkBox_cart_force_10n,
                        R.id.checkBox_cart_tri_acceleration,
                        R.id.checkBox_cart_angular_velocity,
                        R.id.checkBox_cart_force_100n};
                id = R.layout.smartcart_inner_sensor_select;
                break;
            case KD_WEATHER:
                innerSensorCheckBoxes = new int[]{
                        R.id.checkBox_airtemp_humidity_barometer,
                        R.id.checkBox_windvane_windspeed,
                        R.id.checkBox_light_uv,
                };
                id = R.layout.kd_weather_inner_sensor_select;
                break;
            default:
                break;
        }

        // Inner sensors can only be chosen while stopped.
        if (mMeasureStatus == MeasureStatus.STOP) {
            LayoutInflater li = LayoutInflater.from(MainActivity.this);
            View promptsView = li.inflate(id, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setView(promptsView);

            final CheckBox[] checkBoxes = new CheckBox[innerSensorCheckBoxes.length];
            int count = 0;
            // Earlier choices are restored by checkbox position and counted, so the four-sensor
            // limit applies at once.
            for (int i = 0; i < innerSensorCheckBoxes.length; i++) {
                checkBoxes[i] = (CheckBox) promptsView.findViewById(innerSensorCheckBoxes[i]);
                // 전에 선택한 센서가 있었는지 체크한다.
                if (mSensorBoxInnerSensorChecked[i] == true) {
                    checkBoxes[i].setChecked(true);
                    // 선택된 센서 수를 센다
                    count++;
                }

                checkBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // After every change the checked boxes are recounted: at four, the
                        // unchecked ones are disabled; below four they are enabled again.
                        int count = 0;
                        // 체크된 센서를 센다
                        for (int i = 0; i < checkBoxes.length; i++) {
                            if (checkBoxes[i].isChecked() == true) ++count;
                        }

                        // 4개 이상 고른 경우 나머지를 비활성화 한다
                        if (4 <= count) {
                            for (CheckBox iter : checkBoxes) {
                                if (iter.isChecked() == false) {
                                    iter.setEnabled(false);
                                }
                            }

                        }
                        // 4개 미만으로 고른 경우 나머지를 체크할 수 있도록 활성화 한다
                        else {
                            for (CheckBox iter : checkBoxes) {
                                if (iter.isChecked() == false) {
                                    iter.setEnabled(true);
                                }
                            }

                            // 카트일 경우 force10n과 force100n은 중복선택할 수 없다.
                            if (mSelectedInterfaceType == InterfaceType.SMARTCART) {
                                // On the cart, the 10 N force box (index 1) and the 100 N force
                                // box (index 4) exclude each other.
                                if (checkBoxes[1].isChecked()) {
                                    checkBoxes[4].setEnabled(false);
                                }
                                if (checkBoxes[4].isChecked()) {
                                    checkBoxes[1].setEnabled(false);
                                }
                            }
                        }


                    }
                });

            }
            // 이전에 선택된 센서가 4개 이상인 경우 아직 선택이 안 된 것들을 비활성화한다.
            if (4 <= count) {
                // When four were already chosen, the dialog opens with the other boxes disabled.
                for (CheckBox iter : checkBoxes) {
                    if (iter.isChecked() == false) {
                        iter.setEnabled(false);
                    }
                }
            }
            // 이전에 선택된 센서가 4개 미만인 경우
            else {
                // 카트일 경우 force10n과 force100n은 중복선택할 수 없다.
                if (mSelectedInterfaceType == InterfaceType.SMARTCART) {
                    if (checkBoxes[1].isChecked()) {
                        checkBoxes[4].setEnabled(false);
                    }
                    if (checkBoxes[4].isChecked()) {
                        checkBoxes[1].setEnabled(false);
                    }
                }
            }

            AlertDialog alertDialog = null;

            // set dialog message
            alertDialogBuilder.setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Measuring is disabled and the progress bar shown until
                            // onConnectedSensor confirms that the chosen sensors were recognized.
                            mMeasureEnabled = MeasureEnabled.DISABLED;
                            _mainPageAdapter._experimentFragment.setProgressBarVisibility(View.VISIBLE);

                            int select_except_unknown = 0;
                            int select_sensor_count = 0;

                            for (int i = 0; i < checkBoxes.length; i++) {
                                mSensorBoxInnerSensorChecked[i] = false;
                                if (checkBoxes[i].isChecked() == true) {
                                    mSensorBoxInnerSensorChecked[i] = true;
                                    // Bit i marks checkbox i. For example, boxes 0, 2 and 5 give 1
                                    // + 4 + 32 = 37.
                                    select_except_unknown |= (1 << i);
                                    ++select_sensor_count;
                                    if (4 < select_sensor_count) {
                                        showToastMsg(String.format(getString(R.string.message_only_4_sensor), 4));
                                        break;
                                    }
                                }
                            }

                            // With nothing ticked only a toast is shown, but the progress bar and
                            // disabled state set above remain.
                            if (0 == select_sensor_count) {
                                showToastMsg("센서가 선택되지 않았습니다.");
                                return;
                            }

                            // 스마트 센서박스 내부센서 선택후 Sensor Box 인터페이스 연결
                            mSDK.mInterface.sensorBoxInnerSensorSelect(select_except_unknown);

                        }
                    })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // show it
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }
    }



	public TeslaProject GetTeslaProject(){
		return mMainProject;
	}

	private void speakOut(String val) {
		// Speaks only after TTS has initialized; QUEUE_FLUSH interrupts any sentence still being
		// spoken.
		if (mTTS != null && mTTSHasInitialized) {
			mTTS.speak(val, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * Sends one channel's formatted current and maximum-format values to the experiment fragment,
	 * the camera fragment (if enabled) and any open gauge.
	 */
	private void updateUI_SnapshotValue(int index, String values_0, String values_1) {

		try {
			// Snapshot views may not exist yet; the NullPointerException is ignored so that timer
			// ticks keep running.
			_mainPageAdapter._experimentFragment.updateSnapshotValue(index, values_0, values_1);
		} catch (NullPointerException ex) {}
		if(_mainPageAdapter._cameraViewFragment != null)
		{
			ScSensorInfo[] sensorList = mSDK.getSensorList();
			// The camera overlay also needs the sensor name, so the channel must still be occupied
			// in the SDK list.
			_mainPageAdapter._cameraViewFragment.update_snapshotvalue(index, sensorList[index].BasicInfo.name, values_0, values_1);
		}

		if(myGageview != null)
		{
			myGageview.UpdateSensorvalue(index, snapshot_values[index]);
		}
	}

	/**
	 * Re-reads the SDK sensor list after any connection change. It adjusts settings that depend on
	 * the sensors, announces new sensors, refreshes the experiment fragment and sets the connect
	 * button's image and tag from bBLE.
	 */
	private void onSensorChange(boolean bBLE) {
		ScSensorInfo[] sensorList = mSDK.getSensorList();
		boolean bAny = false;
		if(sensorList != null)
		{
			boolean photoGateFound = false;

			for (int i = 0; i < 4; ++i)
			{
				if (sensorList[i] != null)
				{
					Log.i("kbm", "SensorChange ok=" + sensorList[i].uid + " code=" + sensorList[i].uid_code);
					bAny = true;

					if (sensorList[i].isPhotoGateSensor())
					{
						photoGateFound = true;
					}

					// These three sensor codes force the pending rate to 25 Hz.
					if ((SENSOR_ID_CODE.MBL_HGH_076 == sensorList[i].uid_code) ||
							(SENSOR_ID_CODE.SMBL_HERTRATE_INNER == sensorList[i].uid_code) || // Heart rate
							(SENSOR_ID_CODE.MBL_PRESSURE_099 == sensorList[i].uid_code)) {// Pressure
						mMeasureRunSetting.sampling_rate_unit = MeasureSetting.SAMPLING_RATE_UNIT.Hz;
						mMeasureRunSetting.sampling_rate = 25;
					}

					// The text is spoken only when a channel's announcement text differs from the
					// last one, so repeated refreshes stay silent.
					if (!Objects.equals(tts_string[i], sensorList[i].BasicInfo.tts_text))
					{
						tts_string[i] = sensorList[i].BasicInfo.tts_text;
						speakOut(tts_string[i]);
					}
				}
				else
				{
					// An empty channel resets its entry, so the sensor is announced again when it
					// reconnects.
					tts_string[i] = "";
				}
			}

			// photogate 센서가 연결되지 않았으나, 이벤트는 photogate 기반이라면
			// 이벤트 설정을 초기화 한다.
			if (mMeasureRunSetting.event_type == MeasureSetting.MEASURE_EVENT_TYPE.PHOTOGATE_EVENTDRIVEN &&
					!photoGateFound)
			{
				// A photogate event setting without a photogate sensor falls back to time-based 20
				// Hz for 5 minutes.
				mMeasureRunSetting.event_type = MeasureSetting.MEASURE_EVENT_TYPE.TIMEBASED;
				mMeasureRunSetting.sampling_rate = 20;
				mMeasureRunSetting.sampling_rate_unit = MeasureSetting.SAMPLING_RATE_UNIT.Hz;
				mMeasureRunSetting.total_time = 5;
				mMeasureRunSetting.total_time_unit = MeasureSetting.EXPERIMENT_TIME_UNIT.Minute;
			}

			// re-initialise snapshot timer
			if (bAny) {
				// Snapshot polling restarts when any sensor is present; __start ignores the call
				// if it is already running.
				_sensorSnapshotTimer.__start();
			}

			if (_mainPageAdapter._experimentFragment != null) {
				_mainPageAdapter._experimentFragment.onSensorChanged(sensorList, bBLE, mIsSL2Connected, mSDK);
			}


			if (mMenuBtnConnectInterface != null) {
				// bBLE is true from the connect callbacks and false from onNotConnectedStatus. The
				// connect button's tag, read by its click handler, follows it.
				if (bBLE) {
					mMenuBtnConnectInterface.setImageResource(R.drawable.image_disconnect_interface);
					mMenuBtnConnectInterface.setTag(true);
				} else {
					mMenuBtnConnectInterface.setImageResource(R.drawable.image_connect_interface);
					mMenuBtnConnectInterface.setTag(false);
				}

				if (null != mSDK.mInterface) {
					// The MAX_CUBE_TAB_PLUS interface never shows the connect button.
					if (InterfaceType.MAX_CUBE_TAB_PLUS == mSDK.mInterface.InterfaceDevice.getDeviceType()) {
						mMenuBtnConnectInterface.setVisibility(View.GONE);
					}
				}else {
					Log.d("sjh","mSDK.mInterface == null");
				}
			}
		}
	}

	public void addWirelessSensor(View view) {
		if (mMeasureStatus == MeasureStatus.RUN) {
			showToastMsg(getString(R.string.message_no_setup));
			return;
		}
		// The SDK decides whether another wireless sensor can be added; the toast names four as
		// the limit.
		if (!mSDK.addSensorEnabled()) {
			showToastMsg(String.format(getString(R.string.message_only_4_sensor), 4));
			return;
		}

		EnumSet<PermissionUtil.PERMISSION_TYPE> permissions = EnumSet.of(
				PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_COARSE_LOCATION,
				PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
		if (Build.VERSION.SDK_INT >= 31) {
			permissions.add(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_BLUETOOTH_CONNECT);
			permissions.add(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_BLUETOOTH_SCAN);
		}
		// If permissions must be requested, a toast is shown and nothing else happens. The 4868
		// handler then opens a general scan dialog rather than this wireless-only one.
		if (!PermissionUtil.checkPermissionAndRequest(this, permissions, 4868)) {
			Toast.makeText(this, "블루투스 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
			return;
		}

		mBluetoothScandialog = new BluetoothScanDialog(mSDK);
		// This dialog gets its own listener, so picking a device adds a sensor to the current
		// wireless interface instead of changing the interface.
		mBluetoothScandialog.setBluetoothScanDialogListener(new BluetoothScanDialog.BluetoothScanDialogListener() {
			@Override
			public void bluetoothScanDialogResult(final BluetoothScanDialog dlg, BluetoothType type,
					final String btname, final String btaddress) {
				_sensorDetectTimer.__stop();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.d("MainActivity", "add wireless sensor : " + btname);
						Log.d("sjh", "add wireless sensor : " + btname);
						// -1 means the add was refused; the dialog shows a failure and detection
						// stays stopped.
						int sensorIndex = mSDK.addSensor(btaddress);
						if (sensorIndex == -1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dlg.checkconnect(-2);
								}
							});
							return;
						}
						mMeasureEnabled = MeasureEnabled.DISABLED;

						// poll the connection state once a second until it settles
						while (true) {
							// The SDK returns a state name that is parsed into ConnectState,
							// checked once a second until it settles at CONNECTED or NONE.
							SMBLBluetoothDevice.ConnectState state =
									SMBLBluetoothDevice.ConnectState.valueOf(mSDK.checkSensorConnected(sensorIndex));
							Log.d("MainActivity", "main - state : " + state);
							switch (state) {
							// On CONNECTED the dialog closes and detection resumes; measuring is
							// re-enabled later by onConnectedSensor.
							case CONNECTED:
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										_mainPageAdapter._experimentFragment.setProgressBarVisibility(View.VISIBLE);
										dlg.dismissAllowingStateLoss();
									}
								});
								_sensorDetectTimer.__start();
								return;
							// NONE means the attempt failed: the dialog shows the error, detection
							// resumes and measuring is enabled again for the sensors already
							// present.
							case NONE:
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dlg.checkconnect(-2);
									}
								});
								_sensorDetectTimer.__start();
								mMeasureEnabled = MeasureEnabled.ENABLED;
								return;
							default:
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
								}
								break;
							}
						}
					}
				}).start();
			}
		});
		mBluetoothScandialog.setStyle(1, 0);
		mBluetoothScandialog.setScanMode(BluetoothScanDialog.ScanMode.WIRELLESS_ONLY);
		// The dialog receives the addresses already connected.
		mBluetoothScandialog.setConnectedSensorAddressList(mSDK.getConnectedSensorAddressList());
		mBluetoothScandialog.show(getSupportFragmentManager(), "dialog");
	}

	public void device_disconnect_click(View view) {
		// A running measurement is stopped first, with a toast explaining why.
		if (mMeasureStatus == MeasureStatus.RUN) {
			stopMeasure();
			Toast.makeText(this, getString(R.string.message_interface_disconn_while_running), Toast.LENGTH_SHORT).show();
		}
		// After the exit the interface type is NONE and the add-sensor button is disabled; the
		// connection callbacks then refresh the views.
		mSDK.SMTSetInterfaceExit();
		mSelectedInterfaceType = InterfaceType.NONE;
		_mainPageAdapter._experimentFragment.setAddSensorButtonEnabled(false);
	}


	public void showToastMsgOnUiThread(final int msg) {
		Misc.showToastMsgOnUiThread(this, msg);
	}
	public void showToastMsg(final int msg) {
		Misc.showToastMsg(this, msg);
	}
	public void showToastMsg(final String msg) {
		Misc.showToastMsg(this, msg);
	}

	/**
	 * Flashes interface firmware on a worker thread behind a non-cancellable progress dialog.
	 * Afterwards the interface is always dropped and detection and snapshots restarted; success
	 * offers an app restart. The thread posts 1201 to confirmHandler at the end.
	 */
	public void Firmwareupdate_and_Progress(){
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(R.string.firmware_update_dialog_title); 
		dialog.setIcon(R.drawable.tesla_main_icon);
		dialog.setMessage(getText(R.string.firmware_update_processing));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();	

		Thread t1 = new Thread(new Runnable(){
			@Override
			public void run() { 
				update_success = false;
				try {
					String fileName;
					// New-style interfaces take a single image named in DistOption; older ones
					// take two images, A and B.
					if(mSDK.mInterface.isnewInterface_for_update())
					{
						// Names of two characters or fewer are treated as absent, so
						// update_success stays false and the failure toast appears.
						if(DistOption.FirmwareFilenamefornewinterface.length() > 2)
						{
							fileName = DistOption.FirmwareFilenamefornewinterface;
							Log.d("kbm","firmwaee file  = "+fileName);
							InputStream dbStream = getAssets().open(fileName);
							// The buffer is sized from available() and filled by a single read of
							// the asset.
							binbuffers = new byte[dbStream.available()];
							dbStream.read(binbuffers);
							dbStream.close();
							boolean checked = true;
							// With DistOption.isnumberupdate set, the user must enter a value that
							// is patched into the image before flashing; declining skips the
							// flash.
							if(DistOption.isnumberupdate)
							{
								Log.d("kbm","오류가 생긴 펌웨어 버전의 이름을 변경해주는 코드");
								checked = checkNeedFreelinkerNameChange();
							}

							if(checked == true)
							{
								// The progress dialog and this activity are handed to the SDK
								// along with the image.
								update_success = mSDK.SMTFrimwareUpdate(binbuffers, dialog, MainActivity.this);
							}
						}
					}
					else {
						fileName = DistOption.FirmwareFilenameA;
						InputStream dbStream = getAssets().open(fileName);
						byte[] buffersA = new byte[dbStream.available()];
						dbStream.read(buffersA);
						dbStream.close();

						fileName = DistOption.FirmwareFilenameB;
						dbStream = getAssets().open(fileName);
						byte[] buffersB = new byte[dbStream.available()];
						dbStream.read(buffersB);
						dbStream.close();

						update_success = mSDK.SMTFrimwareUpdate(buffersA, buffersB);
					}



					if (!update_success) Log.d("kbm", "update_false ");
				}catch(Exception ex)
				{
					// Any exception counts as a failed update.
					update_success = false;
					ex.toString();
				}

				// The interface is always disconnected after an attempt, so it reconnects on the
				// next detection.
				mSDK.SMTSetInterfaceExit(); // 펌웨어 업데이트가 완료되었으면 인터페이스 연결을 끊도록 함

				_sensorDetectTimer.__start();
				_sensorSnapshotTimer.__start();
				if (update_success)
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle(R.string.firmware_update_complete_dialog_title)
							.setMessage(R.string.firmware_update_complete);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.restart,
							new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int which) { 
							// Restart relaunches the launcher activity as a new task and ends the
							// process with System.exit.
							Intent i = Intent.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent());
							startActivity(i);
							System.exit(0);
						}
					});
					builder.setNegativeButton(R.string.deny,
							new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss();
						}
					});

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							builder.show();
						}
					});
				}
				else
				{
					showToastMsgOnUiThread(R.string.firmware_update_fail);
				}
				// The same 1201 code as CSV export is posted; ConfirmHandler's report path acts
				// only if is_exporting_by_report is set.
				Message msg = Message.obtain(confirmHandler, 1201, 0, 0);
				confirmHandler.sendMessage(msg);
				dialog.dismiss();
			}
		});
		t1.start();
	}

	private boolean checkNeedFreelinkerNameChange() {
		// The answer is reset to 0 ("no answer yet") before the dialog is shown.
		dioal_ack = 0;
		myinputdlg = new InputNumDialog();
		myinputdlg.setCancelable(false);
		myinputdlg.setStyle(1, 0);

		myinputdlg.show(getFragmentManager(), "input_dialog");
		// The dialog callback stores the user's value; the loop below polls it.
		myinputdlg.setDialogResult(new InputNumDialog.OnMyDialogResult() {

			@Override
			public void finish(int ack) {
				dioal_ack = ack;
			}
		});

		// wait until the input dialog delivers a result
		while(true)
		{
			// The loop spins until the dialog answers. -1 returns false; any other non-zero value
			// is applied to binbuffers, and true is returned once freelinkerbin_bt_name_change
			// accepts it.
			if(dioal_ack == -1)
				return false;
			if((dioal_ack != 0))
			{
				Log.d("sjh","인풋다이얼로그 값 = " + dioal_ack );
				if(DistOption.freelinkerbin_bt_name_change(binbuffers, dioal_ack))
				{
					return true;
				}
			}
		}


	}


	public void InterfaceFirmwareUpdate() {

		// The version string is parsed as a decimal integer; the check is skipped for a null
		// string, a "0" string and FREELINKER interfaces.
		String FirmWare_V = mSDK.SMTGetFrimwareVersion();
		int interface_firmware_version;
		boolean isnew;
		InterfaceType devicetype =  mSDK.mInterface.InterfaceDevice.getDeviceType();

		isnew = true;
		if (null != FirmWare_V && devicetype != InterfaceType.FREELINKER)
		{
			if(!FirmWare_V.equals("0"))
			{
				interface_firmware_version = Integer.parseInt(FirmWare_V);
				Log.d("kbm", "InterfaceFirmwareUpdate = "+FirmWare_V);
				Log.d("sjh","FirmWare_V : " + FirmWare_V);
				// DistOption decides from the device type, version and device whether an update
				// applies; isnew defaults to true only for the skipped path.
				isnew = DistOption.IsUpdate(devicetype ,interface_firmware_version, mSDK.mInterface.InterfaceDevice);

			if(isnew == true)
			{
				// Wireless sensors are not flashed from here. If the newest version for the last
				// connected sensor exceeds the current one, a dialog lists both versions and the
				// device name and advises a PC update.
				if(devicetype == InterfaceType.WIRELESSSENSOR)
				{
					Log.d("sjh","FirmWare_V : 업데이트 필요");
					SENSOR_ID_CODE last_sensor_id;
					WirelessDevice pp = (WirelessDevice)mSDK.mInterface.InterfaceDevice;
					last_sensor_id = pp.getWirelessSensorCodesIndex(pp.lastConnectSensorIndex);

					int newversion = DistOption.getNewWirelessVersion(last_sensor_id);

					if(newversion > interface_firmware_version)
					{
						String msgg = pp.getWirelessConnections()[pp.lastConnectSensorIndex].getDevicename()
								+ "\n" + getString(R.string.firmware_update_ver_old) + " = " + interface_firmware_version
								+ "\n" + getString(R.string.firmware_update_ver_new) + " = " + newversion + "\n";
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(R.string.firmware_update_dialog_title)
								.setMessage(getString(R.string.firmware_update_by_pc) + "\n" + msgg);

						builder.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).setCancelable(false).show();
					}
				}else {
					// Other interfaces are offered an in-app update unless one already succeeded
					// this session. Choosing update pauses detection and snapshots before
					// flashing; cancel restarts them.
					if (!update_success) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(R.string.firmware_update_dialog_title).
								setMessage(R.string.message_interface_update);
						builder.setPositiveButton(R.string.update,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										_sensorDetectTimer.__stop();
										_sensorSnapshotTimer.__cancel();
										Firmwareupdate_and_Progress();
									}
								});
						builder.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										showToastMsgOnUiThread(R.string.message_interface_update_cancel);
										_sensorDetectTimer.__start();
										_sensorSnapshotTimer.__start();
									}
								});

						builder.show();


					}
				}
			}
			}

		}

		devicetype =  mSDK.mInterface.InterfaceDevice.getDeviceType();
		Log.d("sjh","연결된 인터페이스 타입 = " + devicetype);
		// Sensor-box, cart and weather interfaces count as connected for the experiment fragment's
		// sensor view; this is recomputed after every firmware check.
		mIsSL2Connected =(InterfaceType.SMARTSENSORBOX == devicetype)
				|| InterfaceType.SMARTCART == devicetype
				|| InterfaceType.KD_WEATHER == devicetype;

		// Refreshes sensor views as connected whether or not an update prompt appeared.
		onSensorChange(true);
	}

	@Override
	public void onConnectedSensor()
	{
		Log.d("kbm", "onConnectedSensor");

		// Snapshot polling stops while sensors are recognized; onSensorChange restarts it once a
		// sensor is found.
		if(_sensorSnapshotTimer != null)
		{
			_sensorSnapshotTimer.__cancel();
		}

		try {
			// Only after recognition succeeds is measuring enabled and the loading progress
			// hidden.
			if (mSDK.SMTRecognizeSensor())
			{
				mMeasureEnabled = MeasureEnabled.ENABLED;
				try
				{
					_mainPageAdapter._experimentFragment.setProgressBarVisibility(View.GONE);
					onSensorChange(true);

					// 무선 센서 연결 시마다 펌웨어 버전 체크
					if (mSDK.mInterface.InterfaceDevice.getDeviceType() == InterfaceType.WIRELESSSENSOR) {
						WirelessDevice wl = (WirelessDevice)mSDK.mInterface.InterfaceDevice;
						Log.d("kbm ", "InterfaceFirmwareUpdate -22 : " + wl.isConnectSensorVersioncheck);
						// Wireless interfaces check firmware each time a sensor connects, gated by
						// the device's version-check flag, rather than once per interface.
						if(wl.isConnectSensorVersioncheck == true)
							InterfaceFirmwareUpdate();
					}
				} catch (NullPointerException ex) {ex.printStackTrace();}
			}
			else
			{
				Log.e("kbm", "SMTRecognizeSensor fail....=");
			}
		} catch(Exception e) { e.printStackTrace(); }		
	}

	@Override
	public void onConnectedInterface() {

		Log.d("kbm", "onConnectedInterface");

		// Measuring stays disabled until onConnectedSensor reports recognized sensors.
		mMeasureEnabled = MeasureEnabled.DISABLED;
		// Sensor-box, cart and weather interfaces show no progress here because they wait for the
		// inner-sensor selection. Wireless enables the add button and, falling through, shows
		// progress like every other type.
		switch (mSelectedInterfaceType)
		{
		case SMARTSENSORBOX:
		case SMARTCART:
		case KD_WEATHER:
			// 여기서의 추가 로직 없음.
			break;
		case WIRELESSSENSOR:
			_mainPageAdapter._experimentFragment.setAddSensorButtonEnabled(true);
			// fall through
		default:
			_mainPageAdapter._experimentFragment.setProgressBarVisibility(View.VISIBLE);
			break;
		}

		// The scan dialog is closed once the interface connects; dismissAllowingStateLoss also
		// works after state has been saved.
		if(mBluetoothScandialog != null)
		{
			mBluetoothScandialog.dismissAllowingStateLoss();
			updateUI_ExpToolbar();
		}

		// 인터페이스 펌웨어 업데이트
		if(InterfaceType.WIRELESSSENSOR != this.mSDK.mInterface.InterfaceDevice.getDeviceType()) {// 무선센서는 연결시가 아니라 센서연결할 때 펌웨어 업뎃 체크함
			// Non-wireless interfaces are checked for firmware at connect time. The selected type
			// is then replaced by the type the device reports.
			InterfaceFirmwareUpdate();
			mSelectedInterfaceType = mSDK.mInterface.InterfaceDevice.getDeviceType();
		}
		onSensorChange(true);
	}	


	@Override
    public void onNotConnectedStatus() {
	    // Called when the connection is lost: measuring is disabled, the sensor views and the
	    // battery notification are cleared, and the interface type resets to NONE.
	    mMeasureEnabled = MeasureEnabled.DISABLED;
	    
	    try
	    {
		    _mainPageAdapter._experimentFragment.setProgressBarVisibility(ProgressBar.GONE);
		    _mainPageAdapter._experimentFragment.setAddSensorButtonEnabled(false);    // Disable button        
		
		  
		    onSensorChange(false);   
		    


		    // A scan dialog still open is told the connection failed.
		    if ( mBluetoothScandialog != null)
			    mBluetoothScandialog.checkconnect(-2);
	    
		    if ( mNotificationManager != null )
			    mNotificationManager.cancel(65537);

		    mSelectedInterfaceType = InterfaceType.NONE;
		    mIsSL2Connected = false;
		    
		    // A running measurement moves to READY rather than STOP, so the next start-button
		    // press takes the stop path.
		    if ( mMeasureStatus == MeasureStatus.RUN ){
			    mMeasureStatus = MeasureStatus.READY;
		    }
    	
		    updateUI_ExpToolbar();
	    }
	    catch ( NullPointerException e )
	    {
	    	e.printStackTrace();
	    }
    }


    /******************************************************************************
     * V Showing on app
     *****************************************************************************/
    
    public class MainPagerAdapter extends FragmentPagerAdapter {
    	/**
    	 * The experiment and report fragments always exist; the other three are null unless
    	 * enabled in ProgramSetting. Callers such as updateUI_SnapshotValue check the optional
    	 * ones for null.
    	 */
    	public final ExperimentFragment _experimentFragment;
    	public final ReportViewFragment _reportViewFragment;
    	public final CalculatorFragment _calculatorFragment;
    	public final CameraViewFragment _cameraViewFragment;
    	public final SoundWaveFragment _soundWaveViewFragment;
    	
    	
    	/**
    	 * Page order is experiment (0), report (1), then calculator, camera and sound wave, each
    	 * only if enabled. The page index of an optional fragment therefore depends on the
    	 * settings.
    	 */
    	private final ArrayList<Fragment> _fragments = new ArrayList<Fragment>();
    	    	
		public MainPagerAdapter(FragmentManager fm, MainActivity parent) {
			super(fm);

			ProgramSetting pset = parent._programSetting;
			Log.d("sjh", "MainPagerAdapter 생성");
			
			_experimentFragment = new ExperimentFragment();
			// The experiment fragment reports snapshot double taps to onSnapshotDoubleTap.
			_experimentFragment.setSnapshotDoubleTapListener(MainActivity.this);
			_fragments.add(_experimentFragment);
			
			_reportViewFragment = new ReportViewFragment();
			_reportViewFragment.setMainActivity(parent);
			_fragments.add(_reportViewFragment);
			
			if (pset._showCalculator) {
				_fragments.add(_calculatorFragment = new CalculatorFragment());
			} else {
				_calculatorFragment = null;
			}
			if (pset._showCamera) {
				_fragments.add(_cameraViewFragment = new CameraViewFragment());
			} else {
				_cameraViewFragment = null;
			}
			if (pset._showSoundWave) {
				_fragments.add(_soundWaveViewFragment = new SoundWaveFragment());
			} else {
				_soundWaveViewFragment = null;
			}
		}

		@Override
		public int getCount() {
			return _fragments.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			return _fragments.get(position);
		}
		
		/**
		 * The experiment, report and sound wave fragments are never destroyed when swiped away, so
		 * they keep their state. Other fragments are removed through their own FragmentManager.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			if (_experimentFragment == object) {
				return;
			}
			if (_reportViewFragment == object) {
				return;
			} 
			if (_soundWaveViewFragment == object) {
				return;
			}
			
			// 다른 프레그먼트는 동적 조회해서 삭제하도록 한다.
			Fragment frag = (Fragment)object;
			FragmentManager fragMgr = frag.getFragmentManager();
			if (fragMgr != null) {
				FragmentTransaction trans = fragMgr.beginTransaction();
				trans.remove(frag);
				trans.commit();
			}
		}
    }
	//bluetooth
	class BluetoothBroadcastReceiver extends BroadcastReceiver
	{
	
		/**
		 * Bluetooth broadcasts go to the scan dialog only while it is showing. Found devices that
		 * are not bonded are logged only when the connect permission is granted.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(mBluetoothScandialog != null){
				if(mBluetoothScandialog.getDialog() != null){
					if(mBluetoothScandialog.getDialog().isShowing())
						mBluetoothScandialog.onBTReceive(context, intent);
						}
			}
			
			String action = intent.getAction();
			
			if(BluetoothDevice.ACTION_FOUND.equals(action))
			{
				// 디바이스 검색시마다 발생..
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				if( ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) 
					{
		 
				 if(device.getBondState() != BluetoothDevice.BOND_BONDED)
				 {
					 Log.i("kbm", "new device =" + device.getName() + "\n" + device.getAddress());
				 }
			 }                            
			}
			else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				Log.i("kbm", "BluetoothAdapter finsish");
			}
		}		
	}
	
	
	/**
	 * Polls one-shot readings every 300 ms while stopped or during a touch-event run. It fills
	 * snapshot_values, refreshes the snapshot views, and feeds an open zero-set or calibration
	 * dialog for the matching channel.
	 */
	class SensorSnapshotTimer extends CountDownTimer
	{
		/**
		 * Keeps a repeated __start from calling CountDownTimer.start again while this timer is
		 * already running.
		 */
		private boolean bRun = false;
											
		public SensorSnapshotTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
		}
		
		public synchronized void __start()
		{
			if ( !bRun )
			{
				bRun = true;
				start();
				Log.e("kbm", "SensorSnapshotTimer __start........bRun " + bRun);
			}
		}
		
		public synchronized void __cancel()
		{
			Log.e("kbm", "SensorSnapshotTimer __cancel........bRun " + bRun);
			bRun = false;
			cancel();
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// A tick already queued when __cancel ran is dropped.
			if ( !bRun ) return;
			
			try{
				if ( mMeasureStatus == MeasureStatus.STOP || measure_run_event_flg)
				{
					// Snapshot reads and streaming must not overlap, so the measure timer is
					// cancelled while snapshots run.
					_sensorMeasureTimer.__cancel();
				
					ScSensorInfo[] list = mSDK.getSensorList();
					// One bit per occupied channel. For example, channels A and D give 0b1001,
					// which is 9.
					int channels = 0;
					for ( int ch = 0; ch < 4; ch++ )
					{
						if ( list[ch] != null )
							channels |= (1 << ch);
					}
					
					// The one-shot read fills snapshot_values for all selected channels; the 0.3f
					// argument is the read wait. Views update only when the read succeeds.
					if ( mSDK.SMTOneShot_multichannel(channels, snapshot_values, 0.3f) )
					{
						for ( int ch = 0; ch < 4; ch++ )
						{
							if ( list[ch] != null )
							{
								String value = list[ch].dataFormat(snapshot_values[ch], true, mSensorValueInfText);
								String maxformat= list[ch].dataFormat(snapshot_values[ch], false, mSensorValueInfText);

																
								
								updateUI_SnapshotValue(ch, value, maxformat);
								// The zero-set dialog gets live values only for its own channel
								// and only while visible.
								if (Dlg_setZero != null  ) {								
									if (Dlg_setZero.connectchannel == ch && Dlg_setZero.isVisible()) {
											Dlg_setZero.UpdateSensorvalue(maxformat);
									}
								}
								// The calibration dialog also receives the raw ADC value for its
								// channel.
								if (dlgSensorCals != null &&dlgSensorCals.mTargetChannel == ch)
								{
									if ( dlgSensorCals.isVisible() )
										dlgSensorCals.updateSnapshotValue(
												maxformat, 
												snapshot_values[ch], 
												mSDK.SMTGetOneShotADCValue(ch));
								}
							}
							
						}						
					}
				}
			}
			catch ( NullPointerException e )
			{
				e.printStackTrace();
			}
				
		}

		@Override
		public void onFinish() {
			
		}

	}
	
	
    /**
     * Appends samples received from the host. Each of the 16 slots names a target series index and
     * a count, and that many time/value pairs are added. For example, series_index 2 with
     * data_count 5 adds 5 points to series 2.
     */
    private void measure_set_data(MeasureDatasforNetwork mDatas) {
		
    	if(mDatas == null) {
    		Log.w("MainActivity", "measure_set_data: mDatas is null");
    		return;
    	}
    	for(int i = 0; i < 16; i++) {
    		int index = mDatas.series_index[i];
    		int datacount = mDatas.data_count[i];

    		if(datacount > 0) {
    			
    			//값 복사
                TeslaProject.ExprimentActivity exp = mMainProject.getCurrentActivity();
    			if(exp != null) {
			        if(exp.mSensorDatas != null) {
			
			        	// Indexes outside the current activity's series are logged and skipped.
			        	if(index >= 0 && index < exp.mSensorDatas.size()) {
			        		XYSeries dataSeries = exp.mSensorDatas.get(index);
			        		
			        		if(dataSeries != null) {
								for ( int j = 0; j < datacount; j++ )
								{
									
									dataSeries.add(mDatas.measure_times[i][j], mDatas.measure_datas[i][j]);
									
								}
			        		}
			        	} else {
			        		Log.w("MainActivity", "measure_set_data: series_index out of range: " + index);
			        	}
			        }
    			}
    		}
    	}
    }

	/**
	 * Used both for a project received from the host and for the local autosave. The project is
	 * replaced on the calling thread, and chart reload and toolbar refresh are posted to the main
	 * looper.
	 */
	private void project_set_from_newtwork(Object obj_proj) {

		try {
			mMainProject = (TeslaProject)obj_proj;
			Handler msghandler = new Handler(Looper.getMainLooper());
            msghandler.postDelayed(new Runnable() {
				@Override
				public void run() {
			_mainPageAdapter._experimentFragment.loadChart(mMainProject);	
			updateUI_ExpToolbar();
			}
			}, 0);
		} catch (Exception ex) {
	        // An object that is not a TeslaProject fails the cast and is rethrown as
	        // IllegalArgumentException.
	        throw new IllegalArgumentException("Failed to serialize arry to object: " + mMainProject.getClass(), ex);
		}
	
	}
	
	/**
	 * Java-serializes the whole current project to the cache directory, overwriting any earlier
	 * file. Errors are printed only, so a failed autosave does not block stopping.
	 */
	private void file_proj_save(String filename) {		//프로젝트 로컬에 저장
		
				File file = new File(AppGlobalVar.DIR_CACHE.getPath(), filename);
		
		        try(FileOutputStream fos = new FileOutputStream(file)) {
		            try(ObjectOutputStream oos = new ObjectOutputStream(fos)) {
		            	
		    			// Everything reachable from the project must be Serializable; otherwise
		    			// NotSerializableException, an IOException, is caught below.
		    			oos.writeObject(mMainProject);
		            }
		        } catch (FileNotFoundException e) {
		            e.printStackTrace();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }		        
   }
	
	private void file_proj_load(String filename) {	//Proj 로컬에서 읽어옴

        try {

    		File file = new File(AppGlobalVar.DIR_CACHE.getPath(), filename);

            try (FileInputStream fis = new FileInputStream(file)){
            	
            	try (ObjectInputStream ois = new ObjectInputStream(fis)){
            		Object obj_proj = ois.readObject();
            		// The loaded object goes through the same path as a project received over the
            		// network.
            		project_set_from_newtwork(obj_proj);
                }
            }        
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
	}
   
	/**
	 * Overwrites the cache file with the string's bytes. onCreate tells the stored flag values
	 * apart by length: "true" is 4 bytes and "false" is 5.
	 */
	public void file_check_write(String fname, String value) {
        try {
            File file = new File(AppGlobalVar.DIR_CACHE.getPath(), fname);
            try (FileOutputStream os = new FileOutputStream(file)) {
                os.write(value.getBytes());
            }
        } catch (  IOException e) {
            // File write failed
            Log.d("sjh", "check 쓰기 실패");
            e.printStackTrace();
        }
    }
	
	/**
	 * Linear scan returning the first index at which every key byte matches, or -1. A match that
	 * would run past the end is not counted. For example, the key end_data found in xxend_data
	 * returns 2.
	 */
	public static int byte_array_search(byte[] data, byte[] key)
	{
		int i, j;
		int matchCnt = 0;
	    for(i = 0; i < data.length; ++ i){
	    	matchCnt = 0;
	        for(j = 0; j < key.length; ++ j){
	            if((i+j) >= data.length){
	            	break;
	            }
	            if(data[i+j] == key[j]){
	            	matchCnt++;
	            }
	        }
	        if(matchCnt == key.length){
	            return (int)i;
	        }
	    }
	    return -1;
	}
	/**
	 * Same search limited to the first data_len bytes and starting at offset; the share parser
	 * uses it on the partly filled receive buffer.
	 */
	public static int byte_array_search(byte[] data, int data_len, int offset, byte[] key)
	{
		int i, j;
		int matchCnt = 0;
	    for(i = offset; i < data_len; ++ i){
	    	matchCnt = 0;
	        for(j = 0; j < key.length; ++ j){
	            if((i+j) >= data_len){
	            	break;
	            }
	            if(data[i+j] == key[j]){
	            	matchCnt++;
	            }
	        }
	        if(matchCnt == key.length){
	            return (int)i;
	        }
	    }
	    return -1;
	}
	
	/**
	 * Concatenates two arrays into a new one, with the first array's bytes first.
	 */
	public byte[] array_combine_2(byte[] data_1, byte[] data_2){
		byte[] combined = new byte[data_1.length + data_2.length];

		System.arraycopy(data_1, 0, combined, 0, data_1.length);
		System.arraycopy(data_2, 0, combined, data_1.length, data_2.length);
		
		return combined;
	}
	
	/**
	 * Builds a share frame: header, payload, end marker, in that order.
	 */
	public byte[] array_combine(byte[] data_1, byte[] data_2, byte[] data_3){
		byte[] combined = new byte[data_1.length + data_2.length + data_3.length];

		System.arraycopy(data_1, 0, combined, 0, data_1.length);
		System.arraycopy(data_2, 0, combined, data_1.length, data_2.length);
		System.arraycopy(data_3, 0, combined, data_1.length+data_2.length, data_3.length);
		
		return combined;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public byte[] array_divide(byte[] data_1)
	{	
		// Drops 8 bytes from each end, matching the 8-byte markers. For example, 30 bytes become
		// 14; inputs shorter than 16 bytes give a negative array size.
		byte[] divide = new byte[data_1.length - 16];
		
		System.arraycopy(data_1, 8, divide, 0, data_1.length - 16);//8개의 값 빼고 뒤어서 잘라줌
		
		return divide;
	}
	
	/**
	 * Despite its name, lenth is an exclusive end index. For example, offset 8 and lenth 22 copy
	 * 14 bytes.
	 */
	public byte[] array_divide(byte[] data_1, int offset, int lenth){
		
		int len = lenth - offset;
		byte[] divide = new byte[len];
		
		System.arraycopy(data_1, offset, divide, 0, len);
		
		return divide;
	}
	
   /**
    * Switches to the experiment page, waits 200 ms on the calling thread, then creates a chart
    * view from the given renderer and dataset and confirms with a toast.
    */
   public void ExportWaveformchart(XYMultipleSeriesRenderer renderer,XYMultipleSeriesDataset dataset)
   {	
	    _mainViewPager.setCurrentItem(0);
    try {
				Thread.sleep(200);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
	   _mainPageAdapter._experimentFragment.mChartFragment.createChartView(renderer, dataset);
	   Toast.makeText(this,"copy to chart", Toast.LENGTH_SHORT).show();
   }


}
