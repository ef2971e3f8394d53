package com.ixvivik.kd;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.InterfaceType;
import com.soundwaveview.SoundWaveFragment;
import com.ixvivik.kd.dialog.BluetoothScanDialog;
import com.ixvivik.kd.dialog.MeasureRunSetupDialog;
import com.ixvivik.kd.dialog.MeasureSettingDialog;
import com.ixvivik.kd.dialog.SelectionPopmenuDialog;
import com.ixvivik.kd.dialog.SensorCalibrationDialog;
import com.ixvivik.kd.dialog.SensorSetupDialog;
import com.ixvivik.kd.dialog.SensorZerosetDialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class MainActivity extends SlidingFragmentActivity implements 
		MeasureSettingDialog.MeasureSettingDialogListener, 
		SensorZerosetDialog.ZeroSettingDialogListener,
		SensorSetupDialog.SensorSetupDialogListener,
		MeasureRunSetupDialog.MeasureRunSetupDialogListener,
		SelectionPopmenuDialog.SelectionPopmenuDialogListener,
		BluetoothScanDialog.BluetoothScanDialogListener,
		ContentViewPage.ContentViewURLHandler,
		ExperimentFragment.ExperimentFragmentSnapshotDoubleTapListener,
		SensorDetectTimer.SensorDetectTimerTaskListener {
	
	/******************************************************************************
	 * Enums and public members
	 ******************************************************************************/

	public static enum MeasureStatus
	{
		READY, STOP, RUN;
	}

	public static enum MeasureEnabled
	{
		ENABLED, DISABLED;
	}



	public WELSANO mSDK;


	public ProgramSetting _programSetting;
    // Status / Settings
    private MeasureStatus mMeasureStatus;   // 0: ready, 1: stop, 2: run, ..    
    private MeasureEnabled mMeasureEnabled; // 0: enabled, 1: disabled, ..

    private MeasureSetting mMeasureRunSetting;	
    private double measure_run_time_sec;
	private boolean measure_run_event_flg;
	
	// data
	private final double[][] snapshot_values;


	public String mSensorValueInfText;


	public MainPagerAdapter _mainPageAdapter;
	public ViewPager _mainViewPager;

	
	public boolean is_exporting_by_report;		//ReportviewFragment 에서 파일익스포트

	private boolean is_program_exit;
	
	
	/******************************************************************************
	 * Private members
	 *****************************************************************************/

	private TextToSpeech mTTS;

	private InterfaceType mSelectedInterfaceType;
	private boolean mIsSL2Connected;
	public TeslaProject mMainProject;
	
	
	// Dialogs
	private BluetoothScanDialog mBluetoothScandialog;
	
	private NotificationManager mNotificationManager;

	// Timers
	private SensorMeasureTimer _sensorMeasureTimer;


	private boolean mTTSHasInitialized;



	SensorZerosetDialog Dlg_setZero;                 // "Sensor Zero Setting"
	SensorCalibrationDialog dlgSensorCals;
	@Override
    public void onNotConnectedStatus() {
	    mMeasureEnabled = MeasureEnabled.DISABLED;
	    
	    try
	    {
		    _mainPageAdapter._experimentFragment.setProgressBarVisibility(ProgressBar.GONE);
		    _mainPageAdapter._experimentFragment.setAddSensorButtonEnabled(false);    // Disable button        
		
		  
		    onSensorChange(false);   
		    


		    if ( mBluetoothScandialog != null)
			    mBluetoothScandialog.checkconnect(-2);
	    
		    if ( mNotificationManager != null )
			    mNotificationManager.cancel(65537);

		    mSelectedInterfaceType = InterfaceType.NONE;
		    mIsSL2Connected = false;
		    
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
    	public final ExperimentFragment _experimentFragment;
    	public final ReportViewFragment _reportViewFragment;
    	public final CalculatorFragment _calculatorFragment;
    	public final CameraViewFragment _cameraViewFragment;
    	public final SoundWaveFragment _soundWaveViewFragment;
    	
    	
    	private final ArrayList<Fragment> _fragments = new ArrayList<Fragment>();
    	    	
		public MainPagerAdapter(FragmentManager fm, MainActivity parent) {
			super(fm);

			ProgramSetting pset = parent._programSetting;
			Log.d("sjh", "MainPagerAdapter 생성");
			
			_experimentFragment = new ExperimentFragment();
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
	
	
	class UsbBroadcastReceiver extends BroadcastReceiver
	{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if("com.kd.USB_PERMISSION".equals(action))
			{
				Log.i("kbm", "ACTION_USB_PERMISSION..");
			}
			else if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
			{
				Log.i("kbm", "ACTION_USB_DEVICE_ATTACHED..");
			}
			else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
			{
				Log.i("kbm", "ACTION_USB_DEVICE_DETACHED..");
				mSDK.SMTSetInterfaceDisconnect();

				_mainPageAdapter._experimentFragment.onSensorChanged(mSDK.getSensorList(), false, false, mSDK);
			}
		}
		
	}
	//bluetooth
	class BluetoothBroadcastReceiver extends BroadcastReceiver
	{
	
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
	class TTSInitListener implements TextToSpeech.OnInitListener
    {
		

		@Override
		public void onInit(int status) {
			if(status == TextToSpeech.SUCCESS)
			{
				 Thread mThread = new Thread(new Runnable(){
					 public void run(){
							long start = System.currentTimeMillis();
							Log.i("kbm", "init TTS");
							

							int result = -1;
							
							if(mTTS != null)
							{
								result = mTTS.setLanguage(Locale.ENGLISH);
							}
							
							if(result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
	       	               	{
								Log.e("TTS", "This Language is not supported");
	       	               	}
	       	               	else
	       	               	{
								long end = System.currentTimeMillis();
								
								Log.i("kbm", "init TTS = " + (end - start));
	
	       	               	mTTSHasInitialized = true;
	       	               	}
						}
					});
				 mThread.start();				
			}
			else {
               Log.e("TTS", "Initilization Failed!");
	       		mTTS = null;			  
			}
		}
    }
	
	
	class SensorSnapshotTimer extends CountDownTimer
	{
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
			if ( !bRun ) return;
			
			try{
				if ( mMeasureStatus == MeasureStatus.STOP || measure_run_event_flg)
				{
					_sensorMeasureTimer.__cancel();
				
					ScSensorInfo[] list = mSDK.getSensorList();
					int channels = 0;
					for ( int ch = 0; ch < 4; ch++ )
					{
						if ( list[ch] != null )
							channels |= (1 << ch);
					}
					
					if ( mSDK.SMTOneShot_multichannel(channels, snapshot_values, 0.3f) )
					{
						for ( int ch = 0; ch < 4; ch++ )
						{
							if ( list[ch] != null )
							{
								String value = list[ch].dataFormat(snapshot_values[ch], true, mSensorValueInfText);
								String maxformat= list[ch].dataFormat(snapshot_values[ch], false, mSensorValueInfText);

																
								
								updateUI_SnapshotValue(ch, value, maxformat);
								if (Dlg_setZero != null  ) {								
									if (Dlg_setZero.connectchannel == ch && Dlg_setZero.isVisible()) {
											Dlg_setZero.UpdateSensorvalue(maxformat);
									}
								}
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
	
	class SensorMeasureTimer extends CountDownTimer
	{
		private boolean bRun = false;
											
		public SensorMeasureTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
		}
		
		public synchronized void __start()
		{
			if ( !bRun )
			{
				bRun = true;
				start();
			}
		}
		
		public synchronized void __cancel()
		{
			bRun = false;
			cancel();
		}
		
		@Override
		public void onTick(long millisUntilFinished) {			
			if ( !bRun ) return;
			
			if ( mMeasureStatus == MeasureStatus.RUN )
			{
				readMeasureData((float)mMeasureRunSetting.getSamplingRateInSecond());				
				updateMeasurePerUnitTime();
				
				if ( measure_run_time_sec > mMainProject.getCurrentActivity().mSetting.getTotalTimeInSec() )
				{
					stopMeasure();
				}
			}
				
			
		}

		@Override
		public void onFinish() {
			
		}

	}
	
	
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
	        throw new IllegalArgumentException("Failed to serialize arry to object: " + mMainProject.getClass(), ex);
		}
	
	}
	
	private void file_proj_save(String filename) {		//프로젝트 로컬에 저장
		
				File file = new File(AppGlobalVar.DIR_CACHE.getPath(), filename);
		
		        try(FileOutputStream fos = new FileOutputStream(file)) {
		            try(ObjectOutputStream oos = new ObjectOutputStream(fos)) {
		            	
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
            		project_set_from_newtwork(obj_proj);
                }
            }        
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
	}
   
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
	
	public byte[] array_combine_2(byte[] data_1, byte[] data_2){
		byte[] combined = new byte[data_1.length + data_2.length];

		System.arraycopy(data_1, 0, combined, 0, data_1.length);
		System.arraycopy(data_2, 0, combined, data_1.length, data_2.length);
		
		return combined;
	}
	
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
		byte[] divide = new byte[data_1.length - 16];
		
		System.arraycopy(data_1, 8, divide, 0, data_1.length - 16);//8개의 값 빼고 뒤어서 잘라줌
		
		return divide;
	}
	
	public byte[] array_divide(byte[] data_1, int offset, int lenth){
		
		int len = lenth - offset;
		byte[] divide = new byte[len];
		
		System.arraycopy(data_1, offset, divide, 0, len);
		
		return divide;
	}
	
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
   class ConfirmHandler extends Handler {
       @Override
       public void handleMessage(Message msg) {
           if(msg.what == 1201 || msg.what == 1401) {
              if(is_exporting_by_report) {
                  _mainPageAdapter._reportViewFragment.add_report_csv_receiveFromActivity();
              }
           }
           if(msg.what == 1302) {  //loadChart
               try {
            	   _mainPageAdapter._experimentFragment.loadChart(mMainProject);
               } catch (Exception e) {
                   String str = "error: " + e;
                   showToastMsg(str);
               }
            }
           if(msg.what == 1301) {
              file_check_write("check_temp.txt", "true");
              if(is_program_exit)
                 finish(); //프로그램 종료.
           }
       }
   }


}
