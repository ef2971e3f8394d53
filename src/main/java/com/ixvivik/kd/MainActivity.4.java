package com.ixvivik.kd;
import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.contentsauthoring.SharpURL;
import com.kd.util.FileUtil;
import com.lamerman.FileDialog;
import com.main.kdtesla.R;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;
import com.ixvivik.kd.dialog.BluetoothScanDialog;
import com.ixvivik.kd.dialog.MeasureRunSetupDialog;
import com.ixvivik.kd.dialog.MeasureSettingDialog;
import com.ixvivik.kd.dialog.SelectionPopmenuDialog;
import com.ixvivik.kd.dialog.SensorSetupDialog;
import com.ixvivik.kd.dialog.SensorZerosetDialog;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.achartengine.chart.PointStyle;

public class MainActivity extends SlidingFragmentActivity implements MeasureSettingDialog.MeasureSettingDialogListener,
		SensorZerosetDialog.ZeroSettingDialogListener, SensorSetupDialog.SensorSetupDialogListener,MeasureRunSetupDialog.MeasureRunSetupDialogListener,
		BluetoothScanDialog.BluetoothScanDialogListener,SelectionPopmenuDialog.SelectionPopmenuDialogListener,
		ContentViewPage.ContentViewURLHandler,ExperimentFragment.ExperimentFragmentSnapshotDoubleTapListener,SensorDetectTimer.SensorDetectTimerTaskListener{

	public AppGlobalVar _appGlobal;

	public MainPagerAdapter _mainPageAdapter;

	public ViewPager _mainViewPager;
	public TeslaProject mMainProject;
	private ContentViewPage mContentWebViewPage;
	public WELSANO mSDK;
	public boolean is_exporting_by_report;
	private boolean mProjectValueChangedFlag;

    public enum MeasureStatus {READY,STOP,RUN };

	private MeasureSetting mMeasureRunSetting;
	private BluetoothScanDialog mBluetoothScandialog;
	private MeasureStatus mMeasureStatus;
    private double measure_append_offset;
    private PointStyle mPointStyle;
	private boolean is_program_exit;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i("kbm", "onRequestPermissionsResult requestCode= " + requestCode);

		boolean all_granted = false;
		if(grantResults != null && grantResults.length != 0) {
			all_granted = true;
			for (int res = 0; res < grantResults.length; res++) {
				if (grantResults[res] == PackageManager.PERMISSION_GRANTED) {
					switch (permissions[res]) {
						case Manifest.permission.READ_EXTERNAL_STORAGE:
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

	private final Handler confirmHandler;

    @Override
    public void onSpecialUrlLoading(SharpURL result)
    {
        if(result.mBaseSMP != null) {
			mMeasureRunSetting.event_type = MeasureSetting.MEASURE_EVENT_TYPE.TIMEBASED;
			mMeasureRunSetting.setSamplingRateInHz(result.mBaseSMP.sampling_hz);
			mMeasureRunSetting.setTotalTimeInSec(result.mBaseSMP.measure_time_sec);
			updateUI_ExpToolbar();
			_mainPageAdapter._experimentFragment.createChart(result.mBaseSMP.graphtype_num);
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
		getSlidingMenu().toggle();
		_mainViewPager.setCurrentItem(1);
		_mainPageAdapter._reportViewFragment.OpenReportFile(result);
	}



	private void showFileDialog_ProjectSave(boolean is_program_exit)
	{
		FileDialog.saveFileDialogIntent(this, 1301, ".mprj");
		this.is_program_exit = is_program_exit;
	}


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
				_appGlobal._lastProjectOpenPath  = projectFilePath;

				try {
					if(importProjectUri != null)
					{
						InputStream inputStream = getContentResolver().openInputStream(importProjectUri);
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
					progDialog.dismiss();
					return;
				}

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

				Message confirm = Message.obtain( confirmHandler, 1201, 0, 0 );
				confirmHandler.sendMessage(confirm);
				progDialog.dismiss();
			}
		}).start();
	}

	public void exportProject2CSV_ZIP_and_Progress(final boolean iscomma , final boolean is_exporting_by_report,final String csv_full_filepath, final Uri exportProjectUri)
	{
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

	SensorZerosetDialog Dlg_setZero;

	private final double[][] snapshot_values;

	@Override
	public void ZeroSettingDialogResult(View v, double offset_value) {
		Log.i("kbm", "ZeroSettingDialogResult v= " + v.getId());
		if(Dlg_setZero != null)
		{
			int channel = Dlg_setZero.connectchannel;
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
					sinfo.CalibrationInfo.ZeroOffset[i] = cur_zerooffset + ((snapshot_values[channel][i] * -1.0f) + offset_value);
				}


			}
			else if (v.getId() == R.id.btn_zeroset_reset)
			{
				for(int i = 0; i < Dlg_setZero.sensor_multicount;i++)
				{
					sinfo.CalibrationInfo.ZeroOffset[i] = 0.0;
				}

			}
			else if (v.getId() == R.id.btn_zerosetdlg_ok)
			{
				Dlg_setZero = null;
			}
		}
	}

	@Override
	public void onMeasureRunSetupDialogResult(MeasureRunSetupDialog dialog,View v) {
		Log.i("kbm", "onMeasureRunSetupDialogResult v= ");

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
			int share_send_new = 0; //! 1 new chart, 2 rewritten chart

			switch (v.getId()) {
				case R.id.btn_new_chart: {
					v_set = MeasureRunSetupDialog.MeasureChartSet.NEW_CHART;
					share_send_new = 1;

					measure_append_offset = 0.0;
					mMainProject.newActivity();
				}
				break;


				case R.id.btn_rewrite_chart: {

					v_set = MeasureRunSetupDialog.MeasureChartSet.NEW_CHART;
					share_send_new = 2;

					_mainPageAdapter._experimentFragment.deleteLastChart();

					measure_append_offset = 0.0;
					mMainProject.newActivity();
				}
				break;

				case R.id.btn_append_chart: {

					v_set = MeasureRunSetupDialog.MeasureChartSet.APPEND;
				}
				break;

				case R.id.btn_overwrite_chart: {

					v_set = MeasureRunSetupDialog.MeasureChartSet.OVERWRITE;
					share_send_new = 3;

					measure_append_offset = 0.0;
					mMainProject.newActivity();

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


		mProjectValueChangedFlag = true;

		updateUI_ExpToolbar();
	}

	@Override
	public void MeasureSettingDialogResult(MeasureSetting setting) {
		Log.i("kbm", "MeasureSettingDialogResult v= ");

		if(setting != null) {
			mMeasureRunSetting.setValues(setting);
			Log.i("kbm", "MeasureSettingDialogResult ok= ");

			updateUI_ExpToolbar();
		}

		if(mMeasureStatus == MeasureStatus.READY)
		{
			mMeasureStatus = MeasureStatus.STOP;
		}
	}

	@Override
	public void SelectionPopmenuDialogResult(SelectionPopmenuDialog dlg,View v) {
		Log.i("kbm", "SelectionPopmenuDialogResult vvvv= ");
	}

}
