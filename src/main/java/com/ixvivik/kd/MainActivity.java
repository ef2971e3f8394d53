package com.ixvivik.kd;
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
	public MainPagerAdapter _mainPageAdapter;
	public AppGlobalVar _appGlobal; //전역변수
	private ContentViewPage mContentWebViewPage;
	public ProgramSetting _programSetting;
	public WELSANO mSDK;
	public TeslaProject mMainProject;
	
	public String mSensorValueInfText; // 외부에서 사용하기 위함
	
	public static final String PARAM_PROJECT_FILE = "project_file_path";
	
	private static final int FILE_DIALOG_REQUEST_PROJECT_SAVE = 1301; 
	private static final int FILE_DIALOG_REQUEST_CSV_SAVE = 1201; 
	private static final int FILE_DIALOG_REQUEST_PROJECT_OPEN = 1302;
	public static final int FILE_DIALOG_REQUEST_CONTENTS_OPEN_FILE = 1311;
	
	private static final int FILE_DIALOG_REQUEST_CSV_ZIP_SAVE = 1401;
	private static final int FILE_DIALOG_REQUEST_CSVEU_ZIP_SAVE = 1402;
	
	private boolean mTTSHasInitialized;
	private TextToSpeech mTTS;

	private SensorDetectTimer _sensorDetectTimer;
	private static final int SNAPSHOT_TIMER_INTERVAL_MS = 300;
	
	int dioal_ack;
    byte[] binbuffers;

	//share
	public Socket main_client_socket; //share data
	public ServerSocket main_serversocket; //share data
	public int main_master_slave_check = 0; //share data
	public ArrayList<Socket> main_socket_list = new ArrayList<>(); //share data
    public boolean is_exporting_by_report = false;
	//share

	//// share 구현위한 변수들 /////
	ShareExperimentDialog mySharedlg;
	InputNumDialog myinputdlg;

	String header_string = "start_pr";
	byte[] startheadder = header_string.getBytes();
	String end_test_str = "end_data";
	byte[] end_test = end_test_str.getBytes();
	boolean update_success;

	//// share 구현위한 변수들 /////

	
    ////////////////////////////////////// ** ZERO_SET_STATE_MACHINE** /////////////////////////////////////////
    SensorZerosetDialog Dlg_setZero = null;
    ////////////////////////////////////// ** ZERO_SET_STATE_MACHINE** /////////////////////////////////////////
    
    ////////////////////////////////////// ** CALIBURATE_STATE_MACHINE** /////////////////////////////////////////
    SensorCalibrationDialog dlgSensorCals = null;

    private static final int INTERFACE_BATTERY_NOTIFICATION = (0x0001 << 16) | 0x0001;
    
    ////////////////////////////////////// ** CALIBURATE_STATE_MACHINE** /////////////////////////////////////////
           
    public enum MeasureStatus { READY, STOP, RUN }
    public enum MeasureEnabled { ENABLED, DISABLED }

    private SensorMeasureTimer _sensorMeasureTimer;
    private SensorSnapshotTimer _sensorSnapshotTimer;
    
    class SensorMeasureTimer extends CountDownTimer
    {
        private boolean bRun;

        public SensorMeasureTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        // starts only once until __cancel() is called
        public synchronized void __start()
        {
            if(!bRun)
            {
                bRun = true;
                super.start();
            }
        }

        public synchronized void __cancel()
        {
            bRun = false;
            super.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            if(bRun && mMeasureStatus == MeasureStatus.RUN)
            {
                readMeasureData((float)mMeasureRunSetting.getSamplingRateInSecond());
                updateMeasurePerUnitTime();
                if(measure_run_time_sec > mMainProject.getCurrentActivity().mSetting.getTotalTimeInSec())
                    stopMeasure();
            }
        }

        @Override
        public void onFinish()
        {
        }
    }

    class ConfirmHandler extends Handler
    {
        public void handleMessage(Message msg)
        {      		
        	   if(msg.what == FILE_DIALOG_REQUEST_CSV_SAVE || msg.what == FILE_DIALOG_REQUEST_CSV_ZIP_SAVE)
        	   {
        		   if(is_exporting_by_report)
        		   {
        			   _mainPageAdapter._reportViewFragment.add_report_csv_receiveFromActivity();
        		   }
        	   }
        	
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
                    
                    if(is_program_exit){
                        finish();
                    }
                }
        }
    }

    private final Handler confirmHandler = new ConfirmHandler();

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

    private static final String ACTION_USB_PERMISSION = "com.kd.USB_PERMISSION";
    private UsbBroadcastReceiver mUsbReceiver;

    private NotificationManager mNotificationManager;
    private BroadcastReceiver mBTReceiver;
    private boolean mIsSL2Connected = false;
    private final boolean[] mSensorBoxInnerSensorChecked = new boolean[SENSORBOX_INNER_SENSORS.values().length];

    // 샘플링 주기 설정
    private MeasureSetting mMeasureRunSetting = null;
    // 성작 컨트롤 버튼
    private ImageButton mMenuBtn_MeasureRunStop = null;
    private ImageButton mMenuBtn_MeasureEvent = null;
    private ImageButton mMenuBtn_BuiltInSensor;
    private FrameLayout mMenuContainer_measureTime;
    private ProgressBar mMenuProgress_Measure;
    private TextView mMenuText_MeasureTimeAndHz;
    private ImageButton mMenuBtn_MeasureSetting;
    private ImageButton mMenuBtnFunctionListPopup;
    private ImageButton mMenuBtnConnectInterface;
    private boolean mIsLoadedActionBar = false;
    private PointStyle mPointStyle = PointStyle.LINE;
    private MeasureStatus mMeasureStatus = MeasureStatus.STOP;
    private MeasureEnabled mMeasureEnabled = MeasureEnabled.DISABLED;
    private double measure_run_time_sec = 0;
    private double measure_append_offset = 0;
    private boolean measure_run_event_flg = false;
    private int measure_run_event_count = 0;
    private BluetoothScanDialog mBluetoothScandialog = null;
    private InterfaceType mSelectedInterfaceType = InterfaceType.NONE;
    private boolean mProjectValueChangedFlag = false;
    private boolean is_program_exit = false;
    private final double[][] snapshot_values = new double[8][256];
    private final int[][] measure_series_index = new int[8][256];
    private final double[] measure_temp_values = new double[16384];
    private final double[] measure_temp_times = new double[16384];
    private final int[][] linecolorforgraph = new int[][]{
    		{-15778643, -65401, -6716617, -10497706},
    		{-2158592, -43008, -4472320, -14764652},
    		{-19935, -9032943, -9947, -11364077},
    		{-15511753, -15778643, -19935, -2158592}
    		};
    private final String[] tts_string = new String[8];

    private GaugeviewMain myGageview = null;

    private LinearLayout myToolbarlayout;

    public ArrayList<Boolean> init_proj_check = new ArrayList<>(Arrays.asList(false, false, false, false, false, false));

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
    synchronized public void share_send(final Object object, final int proj_check){
		new Thread(new Runnable() {
			@Override
			public void run() {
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
					byte[] temp = SerializationUtils.serialize(new ShareData(message, object));
					byte[] message_send = array_combine(startheadder,temp,end_test);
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
    private int ParserByshareaddata(byte[] shared_data, int readbytes) throws IOException {
        int endpository = byte_array_search(shared_data,readbytes,0,end_test);
        int headarpository = byte_array_search(shared_data,readbytes,0,startheadder);
		if(headarpository >=0 && endpository >=0){
			Log.d("kbm", "데이터가 팻킷 : "+(endpository - headarpository));
			ShareData read;
			read = (ShareData) SerializationUtils.deserialize(array_divide(shared_data, headarpository+startheadder.length,endpository));
			Log.d("kbm", "share_read read msg :" + read.getmessage()+ " complete");
			switch (read.getmessage()){
				case "server_close":
					Share_ClientDisconnect();
					break;
				case "init_project":
					project_set_from_newtwork(read.getdata());
					break;
				case "add_graph":
					mMainProject.setActivity(read.getdata());
					new Handler(getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							startMeasure_1(MeasureRunSetupDialog.MeasureChartSet.NEW_CHART,_mainPageAdapter._experimentFragment.getVisibleMeasureByUnit());
						}
					}, 0);
					break;
				case "add_graph_data":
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
							_mainPageAdapter._experimentFragment.deleteLastChart();
							mMainProject.setActivity(read.getdata());
							startMeasure_1(MeasureRunSetupDialog.MeasureChartSet.NEW_CHART,_mainPageAdapter._experimentFragment.getVisibleMeasureByUnit());
						}
					}, 0);
					break;
				case "graph_overwrite":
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
		if(endpository >=0){
			int new_index = endpository + end_test.length;
			int result = readbytes - new_index;
			for(int i=0;i<result;i++)
				shared_data[i] = shared_data[i+new_index];
			return result;
		}else{
		    return -1;
        }

	}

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
							int readbytes = main_client_socket.getInputStream().read(shared_data, shared_read_ptr, shared_data.length - shared_read_ptr);
							if (readbytes > 0) {
								Log.d("kbm", "share_clint_thread  readsize:"+readbytes + " ,readindex: "+shared_read_ptr);
								shared_read_ptr += readbytes;
								int count = 0;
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
							break;
						}
					} catch (InterruptedException e) {
						Log.e(TAG, "run: "+e.toString());
					} catch (IOException ignored) {
						break;
					}
				}
			}
		}).start();

	}

    public MainPagerAdapter getPageAdapter(){
        return _mainPageAdapter;
    }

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
                if(series.getX(i) == fValueX)
                    return i;
            }
        }
        return -1;
    }
}
