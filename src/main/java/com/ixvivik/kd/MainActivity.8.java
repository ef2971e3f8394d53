package com.ixvivik.kd;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import com.gaugeview.GaugeviewMain;
import com.kd.util.PermissionUtil;
import com.main.kdtesla.R;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welsano.SMBLBluetoothDevice;
import com.welsano.WELSANO;
import com.welsano.WirelessDevice;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SENSOR_ID_CODE;
import com.ixvivik.kd.dialog.BluetoothScanDialog;
import com.ixvivik.kd.dialog.InputNumDialog;
import com.ixvivik.kd.dialog.MeasureRunSetupDialog;
import com.ixvivik.kd.dialog.MeasureSettingDialog;
import com.ixvivik.kd.dialog.SelectionPopmenuDialog;
import com.ixvivik.kd.dialog.SensorSetupDialog;
import com.ixvivik.kd.dialog.SensorZerosetDialog;
import java.io.InputStream;
import java.util.EnumSet;

public class MainActivity extends SlidingFragmentActivity
		implements MeasureSettingDialog.MeasureSettingDialogListener, SensorZerosetDialog.ZeroSettingDialogListener,
		SensorSetupDialog.SensorSetupDialogListener, MeasureRunSetupDialog.MeasureRunSetupDialogListener,
		SelectionPopmenuDialog.SelectionPopmenuDialogListener, BluetoothScanDialog.BluetoothScanDialogListener,
		ContentViewPage.ContentViewURLHandler, ExperimentFragment.ExperimentFragmentSnapshotDoubleTapListener,
		SensorDetectTimer.SensorDetectTimerTaskListener {

	public enum MeasureStatus {
		READY, STOP, RUN
	}

	public enum MeasureEnabled {
		ENABLED, DISABLED
	}

	private MeasureStatus mMeasureStatus;
	private MeasureEnabled mMeasureEnabled;
	private InterfaceType mSelectedInterfaceType;

	// refer to new API calls GetTeslaProject() - MainActivity.java.
	public TeslaProject mMainProject;
	public MainPagerAdapter _mainPageAdapter;

	private MeasureSetting mMeasureRunSetting;
	/*-----------------------------------------------------------------------------------------
	 * SDK
	 *-----------------------------------------------------------------------------------------*/
	public WELSANO mSDK;

	private SensorDetectTimer		_sensorDetectTimer;

	public TeslaProject GetTeslaProject(){
		return mMainProject;
	}
	/*-----------------------------------------------------------------------------------------
	 * 	TTS
	 *-----------------------------------------------------------------------------------------*/
	// Text-to-speech
	private TextToSpeech mTTS;
	private boolean mTTSHasInitialized;
	private final String tts_string[];

	private void speakOut(String val) {
		if (mTTS != null && mTTSHasInitialized) {
			mTTS.speak(val, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/*-----------------------------------------------------------------------------------------
	 *	버튼 enter, exit
	 *-----------------------------------------------------------------------------------------*/
	private ImageButton mMenuBtnConnectInterface;

	/*-----------------------------------------------------------------------------------------
	 * Handler
	 *-----------------------------------------------------------------------------------------*/
	private final Handler confirmHandler;
	/*-----------------------------------------------------------------------------------------
	 * Timer
	 *-----------------------------------------------------------------------------------------*/
	private SensorSnapshotTimer _sensorSnapshotTimer;

	/*-----------------------------------------------------------------------------------------
	 * Snapshot
	 *-----------------------------------------------------------------------------------------*/
	private final double snapshot_values[][];

	private void updateUI_SnapshotValue(int index, String values_0, String values_1) {

		try {
			_mainPageAdapter._experimentFragment.updateSnapshotValue(index, values_0, values_1);
		} catch (NullPointerException ex) {}
		if(_mainPageAdapter._cameraViewFragment != null)
		{
			ScSensorInfo[] sensorList = mSDK.getSensorList();
			_mainPageAdapter._cameraViewFragment.update_snapshotvalue(index, sensorList[index].BasicInfo.name, values_0, values_1);
		}

		if(myGageview != null)
		{
			myGageview.UpdateSensorvalue(index, snapshot_values[index]);
		}
	}

	// sb2 연결여부 설정
	private boolean mIsSL2Connected;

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

					if ((SENSOR_ID_CODE.MBL_HGH_076 == sensorList[i].uid_code) ||
							(SENSOR_ID_CODE.SMBL_HERTRATE_INNER == sensorList[i].uid_code) || // Heart rate
							(SENSOR_ID_CODE.MBL_PRESSURE_099 == sensorList[i].uid_code)) {// Pressure
						mMeasureRunSetting.sampling_rate_unit = MeasureSetting.SAMPLING_RATE_UNIT.Hz;
						mMeasureRunSetting.sampling_rate = 25;
					}

					if (!tts_string[i].equals(sensorList[i].BasicInfo.tts_text))
					{
						tts_string[i] = sensorList[i].BasicInfo.tts_text;
						speakOut(tts_string[i]);
					}
				}
				else
				{
					tts_string[i] = "";
				}
			}

			// photogate 센서가 연결되지 않았으나, 이벤트는 photogate 기반이라면
			// 이벤트 설정을 초기화 한다.
			if (mMeasureRunSetting.event_type == MeasureSetting.MEASURE_EVENT_TYPE.PHOTOGATE_EVENTDRIVEN &&
					!photoGateFound)
			{
				mMeasureRunSetting.event_type = MeasureSetting.MEASURE_EVENT_TYPE.TIMEBASED;
				mMeasureRunSetting.sampling_rate = 20;
				mMeasureRunSetting.sampling_rate_unit = MeasureSetting.SAMPLING_RATE_UNIT.Hz;
				mMeasureRunSetting.total_time = 5;
				mMeasureRunSetting.total_time_unit = MeasureSetting.EXPERIMENT_TIME_UNIT.Minute;
			}

			// re-initialise snapshot timer
			if (bAny) {
				_sensorSnapshotTimer.__start();
			}

			if (_mainPageAdapter._experimentFragment != null) {
				_mainPageAdapter._experimentFragment.onSensorChanged(sensorList, bBLE, mIsSL2Connected, mSDK);
			}


			if (mMenuBtnConnectInterface != null) {
				if (bBLE) {
					mMenuBtnConnectInterface.setImageResource(R.drawable.image_disconnect_interface);
					mMenuBtnConnectInterface.setTag(true);
				} else {
					mMenuBtnConnectInterface.setImageResource(R.drawable.image_connect_interface);
					mMenuBtnConnectInterface.setTag(false);
				}

				if (null != mSDK.mInterface) {
					if (InterfaceType.MAX_CUBE_TAB_PLUS == mSDK.mInterface.InterfaceDevice.getDeviceType()) {
						mMenuBtnConnectInterface.setVisibility(View.GONE);
					}
				}else {
					Log.d("sjh","mSDK.mInterface == null");
				}
			}
		}
	}

	private BluetoothScanDialog mBluetoothScandialog;

	InputNumDialog myinputdlg; //  freelinker bt 이름변경용 인풋다이얼로그
	boolean update_success;
	byte[] binbuffers;

	private GaugeviewMain myGageview;

	public void addWirelessSensor(View view) {
		if (mMeasureStatus == MeasureStatus.RUN) {
			showToastMsg(getString(R.string.message_no_setup));
			return;
		}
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
		if (!PermissionUtil.checkPermissionAndRequest(this, permissions, 4868)) {
			Toast.makeText(this, "블루투스 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
			return;
		}

		mBluetoothScandialog = new BluetoothScanDialog(mSDK);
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
							SMBLBluetoothDevice.ConnectState state =
									SMBLBluetoothDevice.ConnectState.valueOf(mSDK.checkSensorConnected(sensorIndex));
							Log.d("MainActivity", "main - state : " + state);
							switch (state) {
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
		mBluetoothScandialog.setConnectedSensorAddressList(mSDK.getConnectedSensorAddressList());
		mBluetoothScandialog.show(getSupportFragmentManager(), "dialog");
	}

	public void device_disconnect_click(View view) {
		if (mMeasureStatus == MeasureStatus.RUN) {
			stopMeasure();
			Toast.makeText(this, getString(R.string.message_interface_disconn_while_running), Toast.LENGTH_SHORT).show();
		}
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
					if(mSDK.mInterface.isnewInterface_for_update())
					{
						if(DistOption.FirmwareFilenamefornewinterface.length() > 2)
						{
							fileName = DistOption.FirmwareFilenamefornewinterface;
							Log.d("kbm","firmwaee file  = "+fileName);
							InputStream dbStream = getAssets().open(fileName);
							binbuffers = new byte[dbStream.available()];
							dbStream.read(binbuffers);
							dbStream.close();
							boolean checked = true;
							if(DistOption.isnumberupdate)
							{
								Log.d("kbm","오류가 생긴 펌웨어 버전의 이름을 변경해주는 코드");
								checked = checkNeedFreelinkerNameChange();
							}

							if(checked == true)
							{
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
					update_success = false;
					ex.toString();
				}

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
				Message msg = Message.obtain(confirmHandler, 1201, 0, 0);
				confirmHandler.sendMessage(msg);
				dialog.dismiss();
			}
		});
		t1.start();
	}

	int dioal_ack; //  freelinker bt 이름변경용

	private boolean checkNeedFreelinkerNameChange() {
		dioal_ack = 0;
		myinputdlg = new InputNumDialog();
		myinputdlg.setCancelable(false);
		myinputdlg.setStyle(1, 0);

		myinputdlg.show(getFragmentManager(), "input_dialog");
		myinputdlg.setDialogResult(new InputNumDialog.OnMyDialogResult() {

			@Override
			public void finish(int ack) {
				dioal_ack = ack;
			}
		});

		// wait until the input dialog delivers a result
		while(true)
		{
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
				isnew = DistOption.IsUpdate(devicetype ,interface_firmware_version, mSDK.mInterface.InterfaceDevice);

			if(isnew == true)
			{
				if(devicetype == InterfaceType.WIRELESSSENSOR)
				{
					Log.d("sjh","FirmWare_V : 업데이트 필요");
					int last_sensor_id;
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
		mIsSL2Connected =(InterfaceType.SMARTSENSORBOX == devicetype)
				|| InterfaceType.SMARTCART == devicetype
				|| InterfaceType.KD_WEATHER == devicetype;

		onSensorChange(true);
	}

	@Override
	public void onConnectedSensor()
	{
		Log.d("kbm", "onConnectedSensor");

		if(_sensorSnapshotTimer != null)
		{
			_sensorSnapshotTimer.__cancel();
		}

		try {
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

		mMeasureEnabled = MeasureEnabled.DISABLED;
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

		if(mBluetoothScandialog != null)
		{
			mBluetoothScandialog.dismissAllowingStateLoss();
			updateUI_ExpToolbar();
		}

		// 인터페이스 펌웨어 업데이트
		if(InterfaceType.WIRELESSSENSOR != this.mSDK.mInterface.InterfaceDevice.getDeviceType()) {// 무선센서는 연결시가 아니라 센서연결할 때 펌웨어 업뎃 체크함
			InterfaceFirmwareUpdate();
			mSelectedInterfaceType = mSDK.mInterface.InterfaceDevice.getDeviceType();
		}
		onSensorChange(true);
	}	


}
