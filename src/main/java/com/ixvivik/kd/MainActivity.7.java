package com.ixvivik.kd;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;
import com.gaugeview.GaugeviewMain;
import com.kd.util.PermissionUtil;
import com.main.kdtesla.R;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welsano.SMBLInternalDevice;
import com.welsano.WELSANO;
import com.welsano.WirelessDevice;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SENSOR_ID_CODE;
import com.ixvivik.kd.dialog.BluetoothScanDialog;
import com.ixvivik.kd.dialog.DeveloperModeDialog;
import com.ixvivik.kd.dialog.MeasureRunSetupDialog;
import com.ixvivik.kd.dialog.MeasureSettingDialog;
import com.ixvivik.kd.dialog.PendulumMotionSensorSetupDialog;
import com.ixvivik.kd.dialog.SelectionPopmenuDialog;
import com.ixvivik.kd.dialog.SensorCalibrationDialog;
import com.ixvivik.kd.dialog.SensorSetupDialog;
import com.ixvivik.kd.dialog.SensorZerosetDialog;
import java.io.File;
import java.util.EnumSet;
import java.util.List;

public class MainActivity extends SlidingFragmentActivity implements MeasureSettingDialog.MeasureSettingDialogListener,
        SensorZerosetDialog.ZeroSettingDialogListener,
        SensorSetupDialog.SensorSetupDialogListener,
        MeasureRunSetupDialog.MeasureRunSetupDialogListener,
        SelectionPopmenuDialog.SelectionPopmenuDialogListener, BluetoothScanDialog.BluetoothScanDialogListener,
        ContentViewPage.ContentViewURLHandler, ExperimentFragment.ExperimentFragmentSnapshotDoubleTapListener,
        SensorDetectTimer.SensorDetectTimerTaskListener {

    public WELSANO mSDK;
    public MainPagerAdapter _mainPageAdapter;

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

    private InterfaceType mSelectedInterfaceType;
    private MeasureStatus mMeasureStatus;
    private MeasureEnabled mMeasureEnabled;
    private final boolean[] mSensorBoxInnerSensorChecked;

    private BluetoothScanDialog mBluetoothScandialog;
    private ContentViewPage mContentWebViewPage;

    public void sensor_manual(View view) {
        if (null == AppGlobalVar.DIR_EXT_SENSOR_MANUAL) {
            return;
        }

        int position;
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
            if (null == manual_url || manual_url.equals("null") || manual_url.isEmpty())
                manual_url = "preparing.html";
            manual_url = "file:///" + AppGlobalVar.DIR_EXT_SENSOR_MANUAL.getPath() + File.separator + manual_url;
        }

        mContentWebViewPage.loadUrl(manual_url);

        getSlidingMenu().toggle();
        Log.i("kbm", "main sensor_manual=");
    }

    SensorZerosetDialog Dlg_setZero;

    public void sensor_zeroset(View v) {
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

            Dlg_setZero = new SensorZerosetDialog();
            Dlg_setZero.init(si[no].BasicInfo.fullname, no, si[no].BasicInfo.UnitList.size());

            Dlg_setZero.setStyle(1, 0);

            Dlg_setZero.show(getFragmentManager(), "dialog");

        } else {
            showToastMsg(R.string.message_no_setup);
        }

    }

    SensorCalibrationDialog dlgSensorCals;

    public void sensor_calibration(View v) {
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

        dlgSensorCals = new SensorCalibrationDialog();
        dlgSensorCals.init(mSDK, scSensorInfo[sensorId], scSensorInfo[sensorId].BasicInfo.fullname, sensorId);
        dlgSensorCals.setStyle(1, 0);
        dlgSensorCals.show(getFragmentManager(), "dialog");
    }

    public void onCheckedSensorChanged(View v) {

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

    private GaugeviewMain myGageview;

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

                if (mSDK.mInterface.InterfaceDevice.getDeviceType() != InterfaceType.WIRELESSSENSOR) {
                    Log.e("sjh", "무선센서가 아닌데 무선센서 전용 버튼을 들어왔다 ???");
                    throw new IllegalArgumentException();
                }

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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permisison.add(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_BLUETOOTH_CONNECT);
                    permisison.add(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_BLUETOOTH_SCAN);
                }
                boolean permissionGranted = PermissionUtil.checkPermissionAndRequest(MainActivity.this, permisison, 4868);

                if (!permissionGranted) {
                    return;
                }

                mBluetoothScandialog = new BluetoothScanDialog(mSDK);
                mBluetoothScandialog.setBluetoothScanDialogListener(MainActivity.this);
                mBluetoothScandialog.setStyle(1, 0);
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

        if (mMeasureStatus == MeasureStatus.STOP) {
            LayoutInflater li = LayoutInflater.from(MainActivity.this);
            View promptsView = li.inflate(id, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setView(promptsView);

            final CheckBox[] checkBoxes = new CheckBox[innerSensorCheckBoxes.length];
            int count = 0;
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
                            mMeasureEnabled = MeasureEnabled.DISABLED;
                            _mainPageAdapter._experimentFragment.setProgressBarVisibility(View.VISIBLE);

                            int select_except_unknown = 0;
                            int select_sensor_count = 0;

                            for (int i = 0; i < checkBoxes.length; i++) {
                                mSensorBoxInnerSensorChecked[i] = false;
                                if (checkBoxes[i].isChecked() == true) {
                                    mSensorBoxInnerSensorChecked[i] = true;
                                    select_except_unknown |= (1 << i);
                                    ++select_sensor_count;
                                    if (4 < select_sensor_count) {
                                        showToastMsg(String.format(getString(R.string.message_only_4_sensor), 4));
                                        break;
                                    }
                                }
                            }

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


}
