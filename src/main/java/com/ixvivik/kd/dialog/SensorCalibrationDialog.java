/*
 * Dialog that calibrates one sensor channel against up to three reference points. init must run
 * before the view is created: it copies the sensor's reference values, or, when the sensor gives
 * none, sizes an empty array from the first calibration function's point count, capped at three.
 * updateSnapshotValue keeps the latest reading and ADC value. Pressing a point's button pairs the
 * typed reference with that reading and applies it by sensor type: the amplifier sensor's in-app
 * calibration, one SMTSetCalibration call after all SMBL points are taken, or one call per point
 * otherwise. The reset button undoes calibration for each of these paths.
 */
package com.ixvivik.kd.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.main.kdtesla.R;
import com.renritro.common.Misc;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.SENSOR_ID_CODE;

public class SensorCalibrationDialog extends DialogFragment {
    /**
     * These four arrays are parallel and indexed by point number; their length of three caps the
     * number of points.
     */
    private static final int[] POINT_LAYOUTS = {R.id.layout_calibration_point1, R.id.layout_calibration_point2, R.id.layout_calibration_point3};
    private static final int[] POINT_EDITS = {R.id.editText_calibration_point1, R.id.editText_calibration_point2, R.id.editText_calibration_point3};
    private static final int[] POINT_BUTTONS = {R.id.btn_calibration_point1, R.id.btn_calibration_point2, R.id.btn_calibration_point3};
    private static final int[] POINT_VALUES = {R.id.textView_calibration_value_point1, R.id.textView_calibration_value_point2, R.id.textView_calibration_value_point3};

    public int mTargetChannel;
    private WELSANO mSDK;
    private ScSensorInfo mSensorInfo;
    private String mSensorName;
    private double[] mCalibrationPoints;        // 교정 기준값 (pH 4/7/10 등)
    /**
     * One row per point holds reference, measured value and ADC; only the first
     * mCalibrationPoints.length rows are filled, and the point count is passed along with the
     * array.
     */
    private double[][] mCalibrationData = new double[7][3];   // K-type: 기준값, 측정값, ADC
    /**
     * Bit mask of points taken on the SMBL path: bit i is set once point i has been recorded.
     */
    private int mTakenPoints;
    private double mLastValue, mLastADC;
    View myView;

    public void init(WELSANO sdk, ScSensorInfo sensorInfo, String sensorname, int channel) {
        mSDK = sdk;
        mSensorInfo = sensorInfo;
        mSensorName = sensorname;
        mTargetChannel = channel;

        double[] params = sensorInfo.getUserCalibrableMBLSensorParams();
        if (params != null) {
            // A separate array, so references typed below change only this copy.
            mCalibrationPoints = params.clone();
        } else {    // SMBL K-type : 센서의 교정 포인트 수, 기준값은 사용자가 입력
            // ncalpoint 5 gives three points and 2 gives two; the references start at 0.0 for the
            // user to fill in.
            mCalibrationPoints = new double[Math.min(sensorInfo.CalibrationInfo.calFuncList.get(0).ncalpoint, POINT_BUTTONS.length)];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.sensorcalibrationdialog, container, false);
        ((TextView) myView.findViewById(R.id.textView_calibrations_sensorname)).setText(mSensorName);

        for (int i = 0; i < POINT_BUTTONS.length; i++) {
            // Rows beyond the point count are hidden and get no click listener.
            if (i >= mCalibrationPoints.length) {
                myView.findViewById(POINT_LAYOUTS[i]).setVisibility(View.GONE);
                continue;
            }
            ((EditText) myView.findViewById(POINT_EDITS[i])).setText(Misc.toFixedFloatPointString(mCalibrationPoints[i], 1));
            final int point = i;
            myView.findViewById(POINT_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takeCalibrationPoint(point);
                }
            });
        }

        ((CheckBox) myView.findViewById(R.id.checkBox_edit_calibration_point_value)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the edit fields of visible points are toggled.
                for (int i = 0; i < mCalibrationPoints.length; i++)
                    myView.findViewById(POINT_EDITS[i]).setEnabled(isChecked);
            }
        });

        myView.findViewById(R.id.btn_calibration_factory_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSensorInfo.uid_code == SENSOR_ID_CODE.MBL_ELECTORDE_AMPLIFIER_061) {
                    mSensorInfo.resetInternalCalibration();
                } else {
                    // Sends empty data with count 0 to the channel for every sensor except the
                    // amplifier.
                    mSDK.SMTSetCalibration(mTargetChannel, new double[0][], 0);
                }
                // After a reset, the SMBL path needs every point taken again before anything is
                // sent.
                mTakenPoints = 0;
                for (int i = 0; i < mCalibrationPoints.length; i++)
                    ((TextView) myView.findViewById(POINT_VALUES[i])).setText("");
                Toast.makeText(getActivity(), R.string.calsetup_reset_msg, Toast.LENGTH_SHORT).show();
            }
        });
        myView.findViewById(R.id.btn_calibration_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorCalibrationDialog.this.getDialog().dismiss();
            }
        });
        return myView;
    }

    // 현재 센서값을 point 번째 기준값으로 교정
    private void takeCalibrationPoint(int point) {
        String input = ((EditText) myView.findViewById(POINT_EDITS[point])).getText().toString();
        try {
            // Text that does not parse ends the click: nothing is shown, stored or sent.
            mCalibrationPoints[point] = Double.parseDouble(input);
        } catch (NumberFormatException e) {
            return;
        }
        ((TextView) myView.findViewById(POINT_VALUES[point])).setText(Misc.toFixedFloatPointString(mLastValue, 3));

        // Uses the reading last passed to updateSnapshotValue, which is 0 if none has arrived yet.
        double[] data = new double[]{mCalibrationPoints[point], mLastValue, mLastADC};
        if (mSensorInfo.uid_code == SENSOR_ID_CODE.MBL_ELECTORDE_AMPLIFIER_061) {
            // 앱 내부 교정 (2점)
            mSensorInfo.setInternalCalibration(point, mCalibrationPoints[point], mLastValue);
        } else if (mSensorInfo.isSMBLSensor()) {
            // K-type 센서는 모든 포인트를 모아 한번에 쓴다
            mCalibrationData[point] = data;
            // With three points the target mask is (1 << 3) - 1 = 7; taking points 0 and 2 gives
            // 5, and nothing is sent until point 1 brings it to 7.
            mTakenPoints |= (1 << point);
            // Once complete, taking any point again overwrites its row and sends all rows again.
            if (mTakenPoints == (1 << mCalibrationPoints.length) - 1) {
                mSDK.SMTSetCalibration(mTargetChannel, mCalibrationData, mCalibrationPoints.length);
            }
        } else {
            // MBL, 무선 센서 : 포인트마다 보낸다
            mSDK.SMTSetCalibration(mTargetChannel, new double[][]{data}, 1);
        }
    }

    public void updateSnapshotValue(String value, double[] values, double adcValue) {
        // Only the first unit's value is used as the measured value.
        mLastValue = values[0];
        mLastADC = adcValue;
        TextView tv = (TextView) myView.findViewById(R.id.textView_calibrations_sensorvalue);
        // The ADC value is shown cut to a whole number by the long cast.
        tv.setText(value + "  (ADC " + (long) adcValue + ")");
    }
}
