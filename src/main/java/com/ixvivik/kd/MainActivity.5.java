package com.ixvivik.kd;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.core.app.NotificationCompat;
import com.main.kdtesla.R;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welsano.BatteryNotifier;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;
import com.welsano.data.SensorUnit;
import com.welsano.data.UnitRange;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.InterfaceType;
import com.ixvivik.kd.dialog.BluetoothScanDialog;
import com.ixvivik.kd.dialog.MeasureRunSetupDialog;
import com.ixvivik.kd.dialog.MeasureRunSetupDialog.MeasureChartSet;
import com.ixvivik.kd.dialog.MeasureSettingDialog;
import com.ixvivik.kd.dialog.SelectionPopmenuDialog;
import com.ixvivik.kd.dialog.SensorSetupDialog;
import com.ixvivik.kd.dialog.SensorZerosetDialog;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYSeries;

public class MainActivity extends SlidingFragmentActivity
        implements MeasureSettingDialog.MeasureSettingDialogListener,
        SensorZerosetDialog.ZeroSettingDialogListener,
        BluetoothScanDialog.BluetoothScanDialogListener,
        SensorSetupDialog.SensorSetupDialogListener,
        MeasureRunSetupDialog.MeasureRunSetupDialogListener,
        ExperimentFragment.ExperimentFragmentSnapshotDoubleTapListener,
        SensorDetectTimer.SensorDetectTimerTaskListener,
        SelectionPopmenuDialog.SelectionPopmenuDialogListener,
        ContentViewPage.ContentViewURLHandler {

    public enum MeasureStatus {
        READY,
        STOP,
        RUN
    }

    private MeasureSetting mMeasureRunSetting;

    @Override         //자동호출 - 검색목록에서 클릭시
    public void bluetoothScanDialogResult(BluetoothScanDialog dialog, BluetoothType type, String btname, String btaddress) {
        // 선택한 블루투스의 정보를 이용해서 SDK의 인터페이스를 변경 (사실상 연결)
        Log.d("kbm", "bluetoothScanDialogResult btname=" + btname + ",btaddress= " + btaddress);
        _sensorDetectTimer.__stop();
        _mainPageAdapter._experimentFragment.setAddSensorButtonEnabled(false);

        //실제 어뎁터에 연결 되는 부분
        final BluetoothType bluetoothType = type;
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
                if (mSDK.changeInterface(MainActivity.this, 3, bluetoothType.Value, btaddress_tmp, btname_tmp) == true) {
                    final ProgramSetting ps = ProgramSetting.getInstance();

                    ps._lastConnectedBTDeviceAddress = btaddress_tmp;
                    ps.flushToFile();
                }
                _sensorDetectTimer.__start();
            }
        })).start();
    }



    private void updateUI_ExpToolbar() { //이게 물음표에 꼬릴붙은 툴바
        if (mIsLoadedActionBar == true) {
            try {
                switch (mMeasureStatus) {
                    case RUN: // 측정 run 모드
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
                            mMenuBtnConnectInterface.setVisibility(View.GONE);
                        } else {
                            if (mSelectedInterfaceType == InterfaceType.MAX_CUBE_TAB_PLUS)
                                ;// Do Nothing
                            else
                                mMenuBtnConnectInterface.setVisibility(View.VISIBLE);

                        }

                        if (_mainPageAdapter._experimentFragment != null)
                            _mainPageAdapter._experimentFragment.setSnapshotCheckBoxEnabled(false);

                        break;

                    default: // 대부분 이경우


                        mMenuBtn_MeasureSetting.setVisibility(View.VISIBLE);
                        mMenuBtn_MeasureRunStop.setImageResource(R.drawable.image_start_measure);

                        // 여기서 인터페이스 버튼
                        if (InterfaceType.NONE == mSelectedInterfaceType) { // 접속된 인터페이스 없을때
                            mMenuBtn_BuiltInSensor.setVisibility(View.GONE);
                            mMenuBtnConnectInterface.setVisibility(_mainPageAdapter._experimentFragment.isSnapshotSizeLarge() ? View.GONE : View.VISIBLE);
                        } else { // 인터페이스 접속된 상태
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

    private void updateUI_ExpProgress(int time) {  //이게 물음표 꼬리문 아닌 측정시간표시 측정준비시
        String total_time_text = "";
        if (time != 0) {
            total_time_text = Misc.getTimeText(this, time) + "\n";
        } else
            total_time_text = "\n";// (without time)

        int m1 = MeasureSettingDialog.SamplingRateUnitText[mMeasureRunSetting.sampling_rate_unit.ordinal()];
        total_time_text = total_time_text + "" + mMeasureRunSetting.sampling_rate + " " + getString(m1);

        int m2 = MeasureSettingDialog.ExperimentPeriodUnitText[mMeasureRunSetting.total_time_unit.ordinal()];
        total_time_text = total_time_text + ", " + mMeasureRunSetting.total_time + " " + getString(m2);

        mMenuText_MeasureTimeAndHz.setText(total_time_text);

    }

    private boolean initMentorSDK() {
        Log.i("kbm", "SMTOpen = ");

        mSDK = new WELSANO();
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        PendingIntent permintent = PendingIntent.getBroadcast(this, 0, new Intent("com.kd.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        if (!mSDK.SMTOpen(this, manager, permintent, sensorManager)) {   //연결시도

            Log.e("kbm", "SMTOpen fail.. ");
            return false;
        } else {


            Log.i("kbm", "SMTOpen sucess..= ");
        }

        //배터리 노티피케이션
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

                        if (percent < 8) b_icon_id_dis = R.drawable.ic_battery_0;
                        else if (percent < 15) b_icon_id_dis = R.drawable.ic_battery_10;
                        else if (percent < 30) b_icon_id_dis = R.drawable.ic_battery_20;
                        else if (percent < 50) b_icon_id_dis = R.drawable.ic_battery_40;
                        else if (percent < 70) b_icon_id_dis = R.drawable.ic_battery_60;
                        else if (percent < 90) b_icon_id_dis = R.drawable.ic_battery_80;
                        else b_icon_id_dis = R.drawable.ic_battery_100;

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(MainActivity.this);
                        builder.setContentTitle(String.format(getString(R.string.battery_state_remains), mSDK.mInterface.InterfaceDevice.getDeviceName()));
                        builder.setContentText(percent + " %");
                        builder.setSmallIcon(b_icon_id_dis);
                        builder.setOngoing(true);

                        Notification notification = builder.build();
                        mNotificationManager.notify(65537, notification);

                        break;

                    case Charge:

                        int b_icon_id_charge = R.drawable.ic_battery_charge_100;
                        if (percent < 15) b_icon_id_charge = R.drawable.ic_battery_charge_10;
                        else if (percent < 30) b_icon_id_charge = R.drawable.ic_battery_charge_20;
                        else if (percent < 50)
                            b_icon_id_charge = R.drawable.ic_battery_charge_40;
                        else if (percent < 70)
                            b_icon_id_charge = R.drawable.ic_battery_charge_60;
                        else if (percent < 90)
                            b_icon_id_charge = R.drawable.ic_battery_charge_80;

                        NotificationCompat.Builder builder2 = new NotificationCompat.Builder(MainActivity.this);
                        builder2.setTicker(getString(R.string.battery_state_in_charge_msg));
                        builder2.setContentTitle(String.format(getString(R.string.battery_state_in_charge), mSDK.mInterface.InterfaceDevice.getDeviceName()));
                        builder2.setContentText(percent + " %");
                        builder2.setSmallIcon(b_icon_id_charge);
                        builder2.setOngoing(true);

                        Notification notification2 = builder2.build();
                        mNotificationManager.notify(65537, notification2);
                        break;

                    case FullCharged:

                        NotificationCompat.Builder builder3 = new NotificationCompat.Builder(MainActivity.this);
                        builder3.setContentTitle(String.format(getString(R.string.battery_state_full_charged), mSDK.mInterface.InterfaceDevice.getDeviceName()));
                        builder3.setContentText(getString(R.string.battery_state_full_charged_msg));
                        builder3.setSmallIcon(R.drawable.ic_battery_charge_100);
                        builder3.setOngoing(true);

                        Notification notification3 = builder3.build();
                        mNotificationManager.notify(65537, notification3);
                        break;

                    case LowAlert:

                        int b_icon_id = R.drawable.ic_battery_0;
                        if (percent < 8) b_icon_id = R.drawable.ic_battery_0;
                        else b_icon_id = R.drawable.ic_battery_10;

                        NotificationCompat.Builder builder4 = new NotificationCompat.Builder(MainActivity.this);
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

    public WELSANO mSDK;
    private boolean mIsLoadedActionBar;
    private InterfaceType mSelectedInterfaceType; // 현재 선택된 인터페이스 Type
    public int main_master_slave_check;

    //-------- 측정 상태
    private MeasureStatus mMeasureStatus;

    private double measure_append_offset;
    //-------- 메인 메뉴  (메인페이지의 물음표 4개 )
    private ImageButton mMenuBtn_MeasureSetting;
    private ImageButton mMenuBtn_MeasureRunStop;
    private ImageButton mMenuBtnConnectInterface;
    private ImageButton mMenuBtn_BuiltInSensor; // 빌트센서 & 인터페이스 통합

    //-------- 메인 메뉴 에 있는 이벤트 기반 측정용 메뉴
    private FrameLayout mMenuContainer_measureTime;
    private ImageButton mMenuBtn_MeasureEvent;
    private TextView mMenuText_MeasureTimeAndHz;    //상단 Current Time

    private PointStyle mPointStyle;

    public TeslaProject mMainProject;
    private boolean measure_run_event_flg;
    private int measure_run_event_count;

    public MainPagerAdapter _mainPageAdapter;

    private final int[][] linecolorforgraph;
    private final int[][] measure_series_index;

    private SensorDetectTimer _sensorDetectTimer;

    /**
     * 배터리 상태, interface 상황을 NotificationBar에 출력하기 위한 Manager
     */
    private NotificationManager mNotificationManager;

    private synchronized void startMeasure_1(MeasureChartSet omeasure_run_setup_dtype, boolean[][] unit_graph_check) {
        mMainProject.getCurrentActivity().mSetting.setValues(mMeasureRunSetting); //여기서 그래프 설정됨

        if (omeasure_run_setup_dtype != MeasureRunSetupDialog.MeasureChartSet.APPEND) {
            measure_append_offset = 0;
        }

        if (omeasure_run_setup_dtype == MeasureRunSetupDialog.MeasureChartSet.REWRITE) { //데이터만 삭감
            mMainProject.getCurrentActivity().clearDataOnly();
        }

        ScSensorInfo[] connected_sensors = mSDK.getSensorList(); //mSDK 정보를 connected_sensors로 가져옴
        boolean is_new_series = false;
        int measure_series_count = 0;

        for (int i = 0; i < 4; i++) {
            if (connected_sensors[i] != null) {
                String xtitlestring = (String) getText(R.string.chart_create_time);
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

                if (mMeasureRunSetting.event_type == MeasureSetting.MEASURE_EVENT_TYPE.PHOTOGATE_EVENTDRIVEN) {
                    if (mMeasureRunSetting.photocate_type == MeasureSetting.MEASURE_PHOTOCATE_TYPE.TIME) {
                        xtitlestring = getString(R.string.measuresetting_number); //번호
                        xdigit = 0;
                    }
                }

                int unit_count = connected_sensors[i].BasicInfo.UnitList.size();


                for (int j = 0; j < unit_count; j++) {
                    SensorUnit su = connected_sensors[i].BasicInfo.UnitList.get(j);

                    UnitRange selected_range = su.Ranges.get(su.uRangeSelectedIndex);
                    double min = selected_range.min;
                    double max = selected_range.max;
                    int digit = selected_range.digit;
                    double auto_range_margin = selected_range.auto_range_margin;
                    String unit_uid = selected_range.unit_uid;

                    String unitshortstring = selected_range.unitInfo.display_text;
                    String unitstring = selected_range.unitInfo.unit_name + " (" + unitshortstring + ")";

                    String sensorname;
                    if (unit_count > 1) {
                        sensorname = su.unit_subname;
                    } else {
                        sensorname = connected_sensors[i].BasicInfo.name;
                    }

                    XYSeries itser = null;
                    if (omeasure_run_setup_dtype == MeasureChartSet.APPEND || omeasure_run_setup_dtype == MeasureChartSet.REWRITE) {
                        if (mMainProject.getCurrentActivity().mSensorDatas.size() > measure_series_count) {
                            itser = mMainProject.getCurrentActivity().mSensorDatas.get(measure_series_count);
                            Log.i("kbm", " measure_set_activity_and_run old =");
                        }
                    }

                    if (itser == null) {
                        int cline = linecolorforgraph[i][j]; //그래프 색 i, j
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

                        itser.setScaleNumber(measure_series_count);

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

        if (!_mainPageAdapter._experimentFragment.initChart(mMainProject, omeasure_run_setup_dtype, is_new_series, mMeasureRunSetting)) {
            Log.i("kbm", " initChart error..");
        }

        if (!startMeasure_2()) { //SDK
            mMeasureStatus = MeasureStatus.STOP;
            measure_run_event_flg = false;
            measure_run_event_count = 0;
        }
        _mainPageAdapter._experimentFragment.updateGraphHeight();

    }

}
