package com.ixvivik.kd;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.main.kdtesla.R;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;
import com.welsano.data.SensorUnit;
import com.ixvivik.kd.dialog.BluetoothScanDialog;
import com.ixvivik.kd.dialog.MeasureRunSetupDialog;
import com.ixvivik.kd.dialog.MeasureSettingDialog;
import com.ixvivik.kd.dialog.SelectionPopmenuDialog;
import com.ixvivik.kd.dialog.SensorSetupDialog;
import com.ixvivik.kd.dialog.SensorZerosetDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import org.achartengine.model.XYSeries;
import org.apache.commons.lang3.SerializationUtils;

public class MainActivity extends SlidingFragmentActivity implements MeasureSettingDialog.MeasureSettingDialogListener,
        SensorZerosetDialog.ZeroSettingDialogListener, SensorSetupDialog.SensorSetupDialogListener,
        MeasureRunSetupDialog.MeasureRunSetupDialogListener, SelectionPopmenuDialog.SelectionPopmenuDialogListener,
        BluetoothScanDialog.BluetoothScanDialogListener, ContentViewPage.ContentViewURLHandler,
        ExperimentFragment.ExperimentFragmentSnapshotDoubleTapListener, SensorDetectTimer.SensorDetectTimerTaskListener {

    public MainPagerAdapter _mainPageAdapter; //프레그먼트 오버 페이지 화면 어댑터
    private ImageButton mMenuBtn_MeasureEvent; //크롬 툴바 버튼 인스턴스
    private ProgressBar mMenuProgress_Measure; //크롬 툴바 프로그레스 인스턴스
    public TeslaProject mMainProject;  //프로젝트 관리 클래스
    public WELSANO mSDK;  //블루투스 모듈과 센서 통신을 위한 클래스
    public String mSensorValueInfText; //센서 값 표시용 텍스트
    private MeasureStatus mMeasureStatus; //측정 상태
    private MeasureEnabled mMeasureEnabled; //측정을 위한 센서 데이터가 준비 되었나에 대한 값
    private MeasureSetting mMeasureRunSetting; //측정에 대한 세팅값 저장한 인스턴스
    private boolean mProjectValueChangedFlag; //프로젝트 값 변경 여부
    private SensorMeasureTimer _sensorMeasureTimer; //센서 측정 타이머 클래스
    private SensorSnapshotTimer _sensorSnapshotTimer; //센서 측정 스냅샷 클래스

    private boolean measure_run_event_flg; //측정 실행중인가에 대한 플래그
    private int measure_run_event_count; //이벤트 카운팅
    private double measure_run_time_sec; //측정 실행 시간
    private double measure_append_offset; //이전 측정까지 누적된 시간 오프셋
    private final double[][] snapshot_values; //센서 값 갱신용 버퍼
    private final int[][] measure_series_index; //센서 값 갱신용 버퍼
    private final double[] measure_temp_values; //센서 값 갱신용 버퍼
    private final double[] measure_temp_times; //센서 값 갱신용 버퍼

    public ServerSocket main_serversocket; //서버 및 클라이언트 소켓 호스팅 서버소켓
    public int main_master_slave_check; //서버는 0 클라이언트는 1
    public ArrayList<Socket> main_socket_list; //소켓을 전송할때 참조
    public ArrayList<Boolean> init_proj_check; //각 접속마다 초기 프로젝트 전송 여부 확인용

    byte[] startheadder, end_test; //바이트를 전송할때 array_combine 메소드를 이용해서 데이터 앞뒤에 붙여서 전송

    public enum MeasureStatus {
        READY,
        STOP,
        RUN
    }

    public enum MeasureEnabled {
        ENABLED,
        DISABLED
    }

    private boolean startMeasure_2() { //측정 시작

        if (mSDK == null) {
            return false;
        }

        //1. Prepare sensor list for sensor buffer.
        ScSensorInfo[] sensorList = mSDK.getSensorList(); //블루투스 모듈에 접속된 센서의 리스트

        long selectSensorMask = 0;
        for (int i = 0; i < 4; i++) {
            if (sensorList[i] != null) {
                selectSensorMask |= (1 << i);
            }
        }

        Log.i("kbm", " SMTMeasureStart  ="  );
        MeasureSetting setting = mMainProject.getCurrentActivity().mSetting;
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

        double at =  1.0 / setting.getSamplingRateInHz() * 1E06; //us

        double dblTotalTimeMs =  setting.getTotalTimeInSec() * 1000.0; //ms
        double deleteratms = 0.0;
        boolean ope = false;
        mMeasureStatus = MeasureStatus.RUN;

        _sensorSnapshotTimer.__cancel();
        if(mSDK.SMTMeasureStart(selectSensorMask, at, dblTotalTimeMs, ope , deleteratms, false)) {

            mMenuProgress_Measure.setMax((int) (setting.getTotalTimeInSec() + measure_append_offset)); //진행바 최대값(측정 시간 영역)
            measure_run_time_sec = 0.0;
            updateUI_ExpToolbar();
            _sensorSnapshotTimer.__cancel();
            _sensorMeasureTimer.__start();
            Log.i("kbm", "SensorMeasureTimer start........");
            return true;
        }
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
            measure_append_offset += measure_run_time_sec;
            mMeasureStatus = MeasureStatus.STOP;
            updateUI_ExpToolbar();

            measure_run_event_flg = false;
            measure_run_event_count = 0;

            if(mMainProject.getCurrentActivity() != null) {
                if (MeasureSetting.MEASURE_EVENT_TYPE.TOUCH != mMainProject.getCurrentActivity().mSetting.event_type) {
                    _sensorMeasureTimer.__cancel();
                    _sensorSnapshotTimer.__start();
                }
            }

            _mainPageAdapter._experimentFragment.onUpdateFinished();
        }
    }

    private void updateMeasurePerUnitTime() {
        //update progressbar
        int progress = (int) (measure_append_offset + measure_run_time_sec);
        mMenuProgress_Measure.setProgress(progress);
        updateUI_ExpProgress(progress);
    }

    private void readMeasureData(float wait) { //측정된 센서 데이터를 읽어 차트 시리즈에 추가
        if (mSDK == null) {
            Log.e("Critical", "mSDK 이 null 인데 measuredataread 가 호출 될 수 있나?");
            return;
        }

        ScSensorInfo[] sensorList = mSDK.getSensorList(); //블루투스 모듈에 접속된 센서의 어레이
        MeasureDatasforNetwork data_json = null;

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

                measuredTempCount = mSDK.SMTMeasureReadDatas(j,  measure_temp_values,measure_temp_times, 16384, wait);

                // 버퍼 크기 초과 검증.
                if(measuredTempCount > 16384){
                    Log.e("MainActivity", "dataCount exceeds buffer size: " + measuredTempCount + " > 0x4000");
                    measuredTempCount = 16384;
                }

                if (measuredTempCount > 0 && unit_size > 0) {

                    if (data_json != null) {
                        for (int k = 0; k < unit_size; k++) {
                            int unit_index = measure_series_index[j][k];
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

                            if (activity != null && activity.mSensorDatas != null) {
                                if (unit_index >= 0 && unit_index < activity.mSensorDatas.size()) {
                                    XYSeries series = activity.mSensorDatas.get(unit_index); //mSensorDatas = series 모음
                                    if (series != null) {
                                        series.add(measure_temp_times[newIndex], measure_temp_values[newIndex]);
                                    }
                                }
                            }
                            snapshot_values[j][k] = measure_temp_values[newIndex];

                        }
                    }
                    isAddSeries = true;
                }

                updateUI_SnapshotValue(j,
                        sensorInfo.dataFormat(snapshot_values[j], true, mSensorValueInfText),
                        sensorInfo.dataFormat(snapshot_values[j], false, mSensorValueInfText)
                );
            }
        }
        if(data_json != null) { //클라일때만 쓰는 변수
            share_send(data_json, 2);
        }
        if (isAddSeries) {
            _mainPageAdapter._experimentFragment.invalidateChart();
        }
    }

    private void readMeasureData_ForEvent(double x, String x_text, double[][] values) {
        if (mSDK == null) {
            Log.e("Critical", "mSDK 이 null 인데 measuredataread 가 호출 될 수 있나?");
            return;
        }

        boolean isAddSeries = false;
        boolean isReplace;

        if (x_text != null) isReplace = true;
        else isReplace = false;
        double xvalue;
        if (mMeasureRunSetting.touch_event_options == MeasureSetting.MEASURE_TOUCH_EVENT_OPTION.NUMBER) {
            xvalue = x;
        } else {
            xvalue = measure_run_time_sec + 1.0;
        }
        measure_run_event_count++;

        ScSensorInfo[] sensorList = mSDK.getSensorList(); //블루투스 모듈에 접속된 센서의 어레이
        for (int j = 0; j < 4; j++) {
            ScSensorInfo sensorInfo = sensorList[j];
            if (sensorInfo != null) {
                int read_count = sensorInfo.BasicInfo.UnitList.size();

                for (int i = 0; i < read_count; i++) {
                    measure_temp_times[i] = xvalue;
                    measure_temp_values[i] = values[j][i];
                }

                boolean isReplaced = false; //기존 x 값의 데이터를 덮어썼는지 여부
                for (int i = 0; i < read_count; i++) {
                    int unit_index = measure_series_index[j][i];
                    XYSeries series = mMainProject.getCurrentActivity().mSensorDatas.get(unit_index); //mSensorDatas = series 모음
                    if (series != null) {
                        measure_run_time_sec = measure_temp_times[i];
                        measure_temp_times[i] = measure_run_time_sec + measure_append_offset;
                        int change_index;
                        if( isReplace ) {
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

        if ( _mainPageAdapter == null || _mainPageAdapter._experimentFragment == null ) {
            Log.e("kbm", "onClick_MeasureStartStopButton: _mainPageAdapter or _experimentFragment is null");
            showToastMsg("화면 초기화 중입니다. 잠시 후 다시 시도해주세요.");
            return;
        }

        if (main_serversocket != null) {
            try {
                for (int i = 0; i < main_socket_list.size(); i++) {

                    if (main_socket_list.get(i) != null && main_socket_list.get(i).isConnected() && !main_socket_list.get(i).isClosed()) {

                        if (init_proj_check.get(i) != null && init_proj_check.get(i) == false) {

                            int fragment_null_check = _mainPageAdapter._experimentFragment.mChartFragment.getCurrentChartIndex();

                            if (fragment_null_check == -1) {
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

        if (mSDK.SMTGetConnectSensorCount() == 0) { //연결된 센서가 없으면
            showToastMsg(R.string.message_check_interface_or_sensor_connection); //출력하고 나감
            return;
        } else if (mMeasureEnabled == MeasureEnabled.DISABLED) { //센서 정보를 아직 불러오는 중이면
            showToastMsg(getString(R.string.intro_msg_loading_sensor_info)); //출력하고 나감
            return;
        }

        if (mMeasureStatus == MeasureStatus.STOP) {
            mMeasureStatus = MeasureStatus.READY;

            //Create new activity.
            MeasureRunSetupDialog dlg;
            boolean[][] visablemeasurebyunit = _mainPageAdapter._experimentFragment.getVisibleMeasureByUnit(); //각 센서 단위별 표시 여부

            if( mMainProject.mActiveActivityIndex < 0 ) {
                mMainProject.newActivity(); //프로젝트가 없으면 액티비티 생성
                mProjectValueChangedFlag = true;
                startMeasure_1(MeasureRunSetupDialog.MeasureChartSet.NEW_CHART,visablemeasurebyunit);
                _mainPageAdapter._experimentFragment.saveChart( mMainProject );

                share_send(mMainProject.getCurrentActivity(), 1);

            } else {
                if ( _mainPageAdapter._experimentFragment.isBlankChartExistOrNoChart() ) {
                    mMainProject.newActivity(); //빈 차트가 있거나 차트가 없으면 액티비티 생성
                    mProjectValueChangedFlag = true;
                    startMeasure_1(MeasureRunSetupDialog.MeasureChartSet.NEW_CHART,visablemeasurebyunit);

                    share_send(mMainProject.getCurrentActivity(), 1);

                } else {
                    //Alert user about the measurement setting.
                    dlg = new MeasureRunSetupDialog();
                    dlg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    dlg.show(getFragmentManager(), "dialog");
                }
            }
        } else {
            //Stop measurement.
            stopMeasure();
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
            file_check_write("check_temp.txt", "false");
        }

        updateUI_ExpToolbar();
    }

    private void onClick_MeasureSettingButton(View view) {
        if (mMeasureStatus != MeasureStatus.STOP) {
            showToastMsg(R.string.message_no_setup);
        } else {
            ScSensorInfo[] sensors = mSDK.getSensorList();
            Float sampling_rate_hz = null;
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
        if( mMeasureStatus == MeasureStatus.STOP ) return;
        if( mMeasureRunSetting.touch_event_options == MeasureSetting.MEASURE_TOUCH_EVENT_OPTION.COUNT ) {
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
            userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED); //숫자는 12290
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

                                if( !input.isEmpty() ){
                                    if( isnumber ) {
                                        readMeasureData_ForEvent(Double.valueOf(input), null, snapshotValueCache);
                                    } else {
                                        readMeasureData_ForEvent(0, input, snapshotValueCache);
                                    }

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
}
