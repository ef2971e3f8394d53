/*
 * Builds and drives a four-channel snapshot screen, channels A to D, for the host experiment
 * screen through the SnapshotView callbacks. onCreateView looks up each channel's title, name,
 * four unit rows, check boxes and buttons from parallel id tables and wraps them in a
 * SnapshotLargeView, so it must run before any other method here. onChangeSensor then shows or
 * hides each channel and its buttons from the sensor info array, resets and presets the per-unit
 * measure check boxes, and picks the message and image shown over the panel. updateSnapshotValue
 * pushes newline-separated readings into a channel's unit rows, and getVisibledMeasureByUnit reads
 * back which unit check boxes are ticked.
 */
package com.ixvivik.kd;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.main.kdtesla.R;
import com.welsano.WELSANO;
import com.welsano.WirelessDevice;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.InterfaceType;

public class SnapshotLargeFragment extends Fragment implements ExperimentFragment.SnapshotView {
    /**
     * Each id table is indexed by channel, 0 to 3 for A to D, and onCreateView reads every table
     * at the same index, so all of them must keep the same length as mSnapshotLargeViews.
     */
    private static final int[] textViewTitleIds = {R.id.textView_A_title, R.id.textView_B_title, R.id.textView_C_title, R.id.textView_D_title};
    private static final int[] textViewNameIds = {R.id.textView_A_name, R.id.textView_B_name, R.id.textView_C_name, R.id.textView_D_name};
    private static final int[] linearLayoutIds = {R.id.layout_channel_A, R.id.layout_channel_B, R.id.layout_channel_C, R.id.layout_channel_D};
    private static final int[] calibrationButtonIds = {R.id.snapshot_btn_calibration_a, R.id.snapshot_btn_calibration_b, R.id.snapshot_btn_calibration_c, R.id.snapshot_btn_calibration_d};
    private static final int[] zeroSetButtonIds = {R.id.snapshot_btn_zeroset_a, R.id.snapshot_btn_zeroset_b, R.id.snapshot_btn_zeroset_c, R.id.snapshot_btn_zeroset_d};
    private static final int[] manualButtonIds = {R.id.snapshot_btn_manual_a, R.id.snapshot_btn_manual_b, R.id.snapshot_btn_manual_c, R.id.snapshot_btn_manual_d};
    private static final int[] sensorSetButtonIds = {R.id.snapshot_btn_setting_a, R.id.snapshot_btn_setting_b, R.id.snapshot_btn_setting_c, R.id.snapshot_btn_setting_d};
    private static final int[] gageViewButtonIds = {R.id.snapshot_btn_gauge_a, R.id.snapshot_btn_gauge_b, R.id.snapshot_btn_gauge_c, R.id.snapshot_btn_gauge_d};
    private static final int[] changeSensorCBIds = {R.id.cb_change_sensor_A, R.id.cb_change_sensor_B, R.id.cb_change_sensor_C, R.id.cb_change_sensor_D};
    private static final int[] btnSensorIndividualDisconnectIds = {R.id.btn_disconnect_A, R.id.btn_disconnect_B, R.id.btn_disconnect_C, R.id.btn_disconnect_D };
    private static final int[] btnDevelopModeIds = { R.id.snapshot_btn_develop_a, R.id.snapshot_btn_develop_b, R.id.snapshot_btn_develop_c, R.id.snapshot_btn_develop_d };

    /**
     * Rows are channels and columns are unit rows 1 to 4; the row length sets how many UnitViews
     * each channel gets, which bounds setUnitText and getVisibledMeasureByUnit.
     */
    private static final int[][] unitViewIds = {
            {R.id.view_channel_A_unit1, R.id.view_channel_A_unit2, R.id.view_channel_A_unit3, R.id.view_channel_A_unit4},
            {R.id.view_channel_B_unit1, R.id.view_channel_B_unit2, R.id.view_channel_B_unit3, R.id.view_channel_B_unit4},
            {R.id.view_channel_C_unit1, R.id.view_channel_C_unit2, R.id.view_channel_C_unit3, R.id.view_channel_C_unit4},
            {R.id.view_channel_D_unit1, R.id.view_channel_D_unit2, R.id.view_channel_D_unit3, R.id.view_channel_D_unit4}
    };

    /**
     * Null until onCreateView inflates the layout; onChangeSensor checks it to detect calls that
     * arrive before the view exists.
     */
    private View mView;
    private Button mBtnAddWirelessSensor;
    /**
     * Message overlay whose image and text onChangeSensor chooses from the sharing mode, the
     * connection state and whether any sensor is present.
     */
    private FrameLayout mLinearLayoutLargeMsg;
    private TextView mLargeTextView;
    private ImageView mLargeImageView;
    private LinearLayout mLinearLayoutDevice;
    /**
     * Visible only while a device is connected and onChangeSensor is told isSpecial; the
     * disconnect panel below takes its place otherwise.
     */
    private LinearLayout mLinearLayoutSL2InnerPanel;
    private LinearLayout mLinearLayoutDeviceDisconnect;
    private ProgressBar mProgressBar;

    private TextView mdeviceinfoTextView;
    private TextView mdeviceinfoTextView2;
    private Button mdevicedisconnectbutton;

    /**
     * Created by the first setGestureListener call only; later calls log an error and keep the
     * first listener.
     */
    private GestureDetector mGestureDetector;

    /**
     * One entry per channel, filled in onCreateView; entries are null before that, so the loops
     * over them would throw NullPointerException if called earlier.
     */
    private SnapshotLargeView[] mSnapshotLargeViews = new SnapshotLargeView[4];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.snapshotlargefragment, container, false);
        for (int i = 0; i < mSnapshotLargeViews.length; i++) {
            LinearLayout[] uViews = new LinearLayout[unitViewIds[i].length];
            for (int j = 0; j < uViews.length; j++) {
                uViews[j] = mView.findViewById(unitViewIds[i][j]);
            }

            // Argument order must match the constructor, where the manual button comes before the
            // calibration button even though the id tables are declared in a different order.
            mSnapshotLargeViews[i] = new SnapshotLargeView(
                    mView.findViewById(textViewTitleIds[i]),
                    mView.findViewById(textViewNameIds[i]),
                    uViews,
                    mView.findViewById(linearLayoutIds[i]),
                    mView.findViewById(changeSensorCBIds[i]),
                    mView.findViewById(manualButtonIds[i]),
                    mView.findViewById(calibrationButtonIds[i]),
                    mView.findViewById(zeroSetButtonIds[i]),
                    mView.findViewById(sensorSetButtonIds[i]),
                    mView.findViewById(gageViewButtonIds[i]),
                    mView.findViewById(btnSensorIndividualDisconnectIds[i]),
                    mView.findViewById(btnDevelopModeIds[i])
            );
        }

        mLinearLayoutDevice = mView.findViewById(R.id.layout_snapshot_device);
        mLinearLayoutSL2InnerPanel = mView.findViewById(R.id.layout_snapshot_sl2_inner);
        mLinearLayoutDeviceDisconnect = mView.findViewById(R.id.layout_device_disconnect);

        mdeviceinfoTextView = mView.findViewById(R.id.layout_device_info_text);
        mdeviceinfoTextView2 = mView.findViewById(R.id.layout_device_info_text2);
        mdevicedisconnectbutton = mView.findViewById(R.id.button_interface_disconnect);

        mBtnAddWirelessSensor = mView.findViewById(R.id.button_add_wireless_sensor_large_snapshot);

        mLinearLayoutLargeMsg = mView.findViewById(R.id.layout_snapshot_lmsg);
        mLargeTextView = mView.findViewById(R.id.textView_snapshot_large_msg);
        mLargeImageView = mView.findViewById(R.id.imageView_snapshot_large_msg);

        mProgressBar = mView.findViewById(R.id.progressbar_snapshot_large);

        return mView;
    }

    /**
     * Returns a [channel][unit] copy of the check box states; for example, after onChangeSensor
     * sees WIRELESS_FORCE_105 on channel A and the user changes nothing, result[0] is {true,
     * false, false, false}.
     */
    public boolean[][] getVisibledMeasureByUnit() {
        boolean[][] result = new boolean[mSnapshotLargeViews.length][];
        for (int i = 0; i < result.length; i++) {
            result[i] = mSnapshotLargeViews[i].getVisibledMeasureByUnit();
        }
        return result;

    }

    /**
     * A NullPointerException from entries not yet created by onCreateView is caught and logged,
     * and the loop stops at that entry.
     */
    public void setCheckBoxEnabled(boolean b){
        try {
            for (SnapshotLargeView c : mSnapshotLargeViews) {
                c.mSensorChangeCheckBox.setEnabled(b);
            }
        }catch(NullPointerException e){
            Log.e("SnapshotLargeFragment","NullPointerException");
        }
    }

    /**
     * Per-channel disconnect buttons collapse with GONE, while the add button uses INVISIBLE so it
     * keeps its space in the layout when hidden.
     */
    public void setAddSensorButtonEnabled(boolean b)
    {
        for (int i =0; i < mSnapshotLargeViews.length; i++)
            mSnapshotLargeViews[i].mSensorIndividualDisconnectButton.setVisibility(b ? View.VISIBLE:View.GONE);

        mBtnAddWirelessSensor.setVisibility(b ? View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public void setGestureListener(final GestureDetector.SimpleOnGestureListener listener) {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getActivity(), listener);
            mView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mGestureDetector.onTouchEvent(event);
                }
            });
        } else {
            Log.e("Critical", "setGestureListener 가 두번 호출 되었다! 버그일 가능성이 높다!");
        }
    }

    @Override
    public void setProgressBarVisibility(int val) {
        switch (val) {
            case View.VISIBLE:
                mProgressBar.setVisibility(View.VISIBLE);
                // Each VISIBLE call starts its own timer thread and none are cancelled, so calls
                // at 0 s and 0.5 s hide the bar at 1 s and again at 1.5 s.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            // The hide is posted to the UI thread because views may only be
                            // changed there; if the fragment is detached by then, getActivity()
                            // returns null and the resulting exception is swallowed by the empty
                            // catch, leaving the bar as it was.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }).start();
                break;
            case View.INVISIBLE:
            case View.GONE:
                mProgressBar.setVisibility(View.GONE);
                break;
            default :
                throw new IllegalArgumentException("잘못된 값이 들어왔습니다.");
        }
    }

    @Override
    public void updateSnapshotValue(int index, String unitStr) {
        if (index >= 0 && index < mSnapshotLargeViews.length)
            mSnapshotLargeViews[index].setUnitText(unitStr.trim());
    }

    @Override
    public void onChangeSensor(ScSensorInfo[] si, boolean isDeviceConnected, boolean isSpecial, WELSANO welsano) {
        boolean haveSensor = false;
        if (mView == null){
            Log.e("kbm", "아직 View 가 만들어지지 않았는데, 이 함수부터 호출되었다!");
            return;
        }

        // Every unit check box goes back to checked first, so the per-sensor rules further down
        // start from a known state and selections for a previous sensor don't carry over.
        for (SnapshotLargeView c : mSnapshotLargeViews) {
            c.clearCheckBoxs();
        }

        // Three states: connected and special shows the inner panel, connected otherwise shows the
        // disconnect panel, and not connected hides both.
        if (isDeviceConnected) {
            if (isSpecial) {
                mLinearLayoutSL2InnerPanel.setVisibility(View.VISIBLE);
                mLinearLayoutDeviceDisconnect.setVisibility(View.GONE);
            } else {
                mLinearLayoutSL2InnerPanel.setVisibility(View.GONE);
                mLinearLayoutDeviceDisconnect.setVisibility(View.VISIBLE);
            }
        } else {
            mLinearLayoutSL2InnerPanel.setVisibility(View.GONE);
            mLinearLayoutDeviceDisconnect.setVisibility(View.GONE);
        }


        // The same interface text fills both info views; when it contains "USB" the interface
        // disconnect button is hidden.
        if (welsano != null) {
            String text = welsano.mInterfacesimpleinfo;

            if (text.contains("USB")) {
                mdevicedisconnectbutton.setVisibility(View.GONE);
            } else {
                mdevicedisconnectbutton.setVisibility(View.VISIBLE);
            }

            mdeviceinfoTextView.setText(text);
            mdeviceinfoTextView2.setText(text);
        }

        // si is indexed 0 to 3 directly, so a non-null array needs at least four entries; a null
        // entry means that channel has no sensor.
        if (si != null) {
            for (int i = 0; i < 4; i++) { // SL2채널 총 4개
                LinearLayout mLinearLayout = mSnapshotLargeViews[i].mLinearLayout;
                TextView mTextTitleView = mSnapshotLargeViews[i].mTextTitleView;
                TextView mTextNameView = mSnapshotLargeViews[i].mTextNameView;
                ImageButton mManualButton = mSnapshotLargeViews[i].mManualButton;
                ImageButton mCalibrationButton = mSnapshotLargeViews[i].mCalibrationButton;
                ImageButton mZeroSetButton = mSnapshotLargeViews[i].mZeroSetButton;
                ImageButton mSensorSetButton = mSnapshotLargeViews[i].mSensorSetButton;
                ImageButton mGageViewButton = mSnapshotLargeViews[i].mGageViewButton;
                ImageButton mDevelopModeButton = mSnapshotLargeViews[i].mDevelopModeButton;

                if (si[i] == null) {
                    mLinearLayout.setVisibility(View.GONE);
                } else {
                    mLinearLayout.setVisibility(View.VISIBLE);

                    String fullName = si[i].BasicInfo.fullname;

                    // For a wireless interface, the part of connection i's device name after the
                    // first '-' is appended to the title and the name view is cleared; e.g. device
                    // name "X-12" splits to {"X", "12"} and fullname "Force" becomes "Force-12",
                    // while a name without '-' leaves both views as they were.
                    if (welsano != null && welsano.mInterface.InterfaceDevice.getDeviceType() == InterfaceType.WIRELESSSENSOR) {
                        String[] strFullNameList  = ((WirelessDevice) welsano.mInterface.InterfaceDevice).getWirelessConnections()[i].getDevicename().split("-");

                        if (strFullNameList.length > 1 && strFullNameList[1] != null) {
                            mTextNameView.setText("");
                            fullName = fullName + "-" + strFullNameList[1] ;
                        }
                    }

                    mTextTitleView.setText(fullName);
                    // The manual button shows only when a manual file name is set and doesn't
                    // contain the text "null".
                    if (si[i].BasicInfo.manual_file != null && !si[i].BasicInfo.manual_file.contains("null")) {
                        mManualButton.setVisibility(View.VISIBLE);
                    } else {
                        mManualButton.setVisibility(View.GONE);
                    }
                    // Each button shows only when its matching flag is positive; zero or negative
                    // hides it.
                    if (si[i].CalibrationInfo.isUserCalibration > 0)
                        mCalibrationButton.setVisibility(View.VISIBLE);
                    else
                        mCalibrationButton.setVisibility(View.GONE);
                    if (si[i].CalibrationInfo.isZeroSet > 0)
                        mZeroSetButton.setVisibility(View.VISIBLE);
                    else
                        mZeroSetButton.setVisibility(View.GONE);
                    // The setting button is shown when either the setting flag or the
                    // special-function flag is positive.
                    if (si[i].CalibrationInfo.isSetting > 0)
                        mSensorSetButton.setVisibility(View.VISIBLE);
                    else if (si[i].CalibrationInfo.isSpecialFucntion > 0)
                        mSensorSetButton.setVisibility(View.VISIBLE);
                    else
                        mSensorSetButton.setVisibility(View.GONE);
                    if (si[i].CalibrationInfo.isGaugeView > 0)
                        mGageViewButton.setVisibility(View.VISIBLE);
                    else
                        mGageViewButton.setVisibility(View.GONE);

                    // This only ever makes the develop button visible; nothing in this method
                    // hides it again, so it keeps whatever visibility it had before.
                    if (welsano != null && AppGlobalVar.isCheckDeveloper) {
                        if (welsano.mInterface.InterfaceDevice.getDeviceType() == InterfaceType.WIRELESSSENSOR)
                            mDevelopModeButton.setVisibility(View.VISIBLE);
                    }

                    // 센서스와치 체크박스가 필요한 센서를 체크한다.

                    mSnapshotLargeViews[i].mSensorChangeCheckBox.setVisibility(View.GONE);

                    // Sensor-switch check box is hidden just above, so only the two pressure cases
                    // show it; the other cases untick unit rows on top of the reset, which
                    // requires four unit rows per channel.
                    switch (si[i].uid_code)
                    {
                        // 압력 수위 센서는, 센서스위치 가능
                        case MBL_PRESSURE_099:
                            // 099 shows the switch check box already ticked, while 032 shows it
                            // unticked.
                            mSnapshotLargeViews[i].mSensorChangeCheckBox.setVisibility(View.VISIBLE);
                            mSnapshotLargeViews[i].mSensorChangeCheckBox.setChecked(true);
                            break;
                        // 고급형 수위센서는, 센서스위치 가능
                        case MBL_PRESSURE_032:
                            mSnapshotLargeViews[i].mSensorChangeCheckBox.setVisibility(View.VISIBLE);
                            mSnapshotLargeViews[i].mSensorChangeCheckBox.setChecked(false);
                            break;
                        // 힘센서는 첫 번째 단위만 켠다.
                        case WIRELESS_FORCE_105:
                            // Force keeps only unit 1 ticked.
                            mSnapshotLargeViews[i].mUnitViews[1].mEnabledMeasureCheckBox.setChecked(false);
                            mSnapshotLargeViews[i].mUnitViews[2].mEnabledMeasureCheckBox.setChecked(false);
                            mSnapshotLargeViews[i].mUnitViews[3].mEnabledMeasureCheckBox.setChecked(false);
                            break;
                        case WIRELESS_MAGNETIC_FIELD_108:
                        case WIRELESS_MAGNETIC_FIELD_108_50:
                            // Units 2 and 3 are unticked, so units 1 and 4 stay ticked from the
                            // reset.
                            mSnapshotLargeViews[i].mUnitViews[1].mEnabledMeasureCheckBox.setChecked(false);
                            mSnapshotLargeViews[i].mUnitViews[2].mEnabledMeasureCheckBox.setChecked(false);
                            break;
                        case WIRELESS_MOTION_106:
                            mSnapshotLargeViews[i].mUnitViews[1].mEnabledMeasureCheckBox.setChecked(false);
                            mSnapshotLargeViews[i].mUnitViews[2].mEnabledMeasureCheckBox.setChecked(false);
                            break;

                        // 그외 센서들은 센서스위치 불가
                        default:
                            mSnapshotLargeViews[i].mSensorChangeCheckBox.setVisibility(View.GONE);
                    }
                    // Any non-null channel makes the overlay below show the double-click hint
                    // instead of the connect-sensor prompt.
                    haveSensor = true;
                }
            }
        } else {
            // With no sensor array at all, every channel panel is hidden.
            for (int i = 0; i < 4; i++) {
                mSnapshotLargeViews[i].mLinearLayout.setVisibility(View.GONE);
            }
        }

        MainActivity mainActivity = (MainActivity)getActivity();

        // Sharing mode (main_master_slave_check == 2) wins over the connection state; this branch
        // leaves the overlay's visibility unchanged and only sets its text and image.
        if (mainActivity != null && mainActivity.main_master_slave_check == 2) {
            mLargeTextView.setText(getText(R.string.experiment_Sharing));
            mLinearLayoutDevice.setVisibility(View.GONE);
            mLargeImageView.setImageResource(R.drawable.doubleclick);
        } else if (isDeviceConnected) {
            mLinearLayoutDevice.setVisibility(View.GONE);
            mLinearLayoutLargeMsg.setVisibility(View.VISIBLE);
            if (haveSensor) {
                mLargeImageView.setImageResource(R.drawable.doubleclick);
                mLargeTextView.setText(getText(R.string.message_change_doubleclick));
            } else {
                mLargeImageView.setImageResource(R.drawable.sensor_connect);

                mLargeTextView.setText(getText(R.string.message_connect_sensor));
            }
        } else {
            // Not connected: both the device layout and the overlay show, prompting to connect an
            // interface.
            mLinearLayoutDevice.setVisibility(View.VISIBLE);
            mLinearLayoutLargeMsg.setVisibility(View.VISIBLE);

            mLargeImageView.setImageResource(R.drawable.interface_connect);
            mLargeTextView.setText(getText(R.string.message_connect_interface));
        }
    }

    /**
     * Holds one channel's views so the fragment can address a channel by index; as an inner class
     * each instance is tied to its fragment.
     */
    class SnapshotLargeView {
        private final TextView mTextTitleView;
        private final TextView mTextNameView;
        private final UnitView[] mUnitViews;
        private final LinearLayout mLinearLayout;
        private final CheckBox mSensorChangeCheckBox;
        private final ImageButton mCalibrationButton;
        private final ImageButton mManualButton;
        private final ImageButton mZeroSetButton;
        private final ImageButton mSensorSetButton;
        private final ImageButton mGageViewButton;
        private final ImageButton mSensorIndividualDisconnectButton;
        private final ImageButton mDevelopModeButton;

        /**
         * Each unit row's text and check box are looked up inside that row, so all rows can reuse
         * the same child ids without clashing.
         */
        SnapshotLargeView(TextView textTitleView, TextView textNameView, LinearLayout[] unitViews,
                          LinearLayout mainLinearLayout, CheckBox sensorChangeCheckBox,
                          ImageButton ib_manual,
                          ImageButton ib_calibration,
                          ImageButton ib_zeroset,
                          ImageButton ib_setting,
                          ImageButton ib_gauge,
                          ImageButton btnIndividualDisconnect,
                          ImageButton ib_develop_mode){

            mTextTitleView = textTitleView;
            mTextNameView = textNameView;
            mUnitViews = new UnitView[unitViews.length];

            for (int i = 0; i < unitViews.length; i++)
                mUnitViews[i] = new UnitView(unitViews[i],
                        unitViews[i].findViewById(R.id.unit_text_view),
                        unitViews[i].findViewById(R.id.unit_enabled_checkbox));
            mLinearLayout = mainLinearLayout;
            mSensorChangeCheckBox = sensorChangeCheckBox;
            mCalibrationButton = ib_calibration;
            mManualButton = ib_manual;
            mZeroSetButton = ib_zeroset;
            mSensorSetButton = ib_setting;
            mGageViewButton = ib_gauge;
            mSensorIndividualDisconnectButton = btnIndividualDisconnect;
            mDevelopModeButton = ib_develop_mode;
        }

        /**
         * Line i of the text goes to unit row i and rows without a line become INVISIBLE, keeping
         * their space; e.g. "a\nb" fills rows 1 and 2 and hides rows 3 and 4, and any lines past
         * the fourth are dropped.
         */
        public void setUnitText(String unitStr) {
            String[] units = unitStr.split("\n");
            for (int i = 0; i < mUnitViews.length; i++) {
                if (i < units.length) {
                    mUnitViews[i].mView.setVisibility(View.VISIBLE);
                    mUnitViews[i].mUnitTextView.setText(units[i]);
                } else {
                    mUnitViews[i].mView.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Unit order matches unitViewIds columns, which is the order the fragment-level method
         * reports.
         */
        public boolean[] getVisibledMeasureByUnit() {
            boolean[] result = new boolean[mUnitViews.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = mUnitViews[i].mEnabledMeasureCheckBox.isChecked();
            }
            return result;
        }

        /**
         * Called by onChangeSensor before the per-sensor rules untick any rows.
         */
        public void clearCheckBoxs() {
            for (UnitView v : mUnitViews) {
                v.mEnabledMeasureCheckBox.setChecked(true);
            }
        }

        /**
         * Groups one unit row's container, its reading text and its measure check box.
         */
        class UnitView {
            private final View mView;
            private final TextView mUnitTextView;
            private final CheckBox mEnabledMeasureCheckBox;

            UnitView(View view, TextView textView, CheckBox checkBox) {
                mView = view;
                mUnitTextView = textView;
                mEnabledMeasureCheckBox = checkBox;
            }
        }
    }
}
