/*
 * Shows a developer dialog for one sensor channel that sends a user calibration value to the
 * WELSANO SDK or resets that channel's calibration. The constructor supplies the SDK, sensor info,
 * display name and target channel, and onCreate closes the dialog when the SDK is missing. A
 * shared click listener checks the typed value and routes it to setCalibrationData or
 * resetCalibrationData. The checkbox is read at click time and picks one channel or all sensors.
 */
package com.ixvivik.kd.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.main.kdtesla.R;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;

public class DeveloperModeDialog extends DialogFragment {
    private EditText et_input_number;
    private CheckBox cb_apply_all_sensors;
    private WELSANO mSdk;
    private ScSensorInfo mSensor;
    private String mSensorName;
    /**
     * Zero-based channel index; the toasts show it plus one, so channel 0 appears as sensor 1.
     */
    private int mTargetChannel;

    public DeveloperModeDialog(WELSANO sdk, ScSensorInfo sensor, String sensorName, int targetChannel) {
        mSdk = sdk;
        mSensor = sensor;
        mSensorName = sensorName;
        mTargetChannel = targetChannel;
    }

    // 시스템이 다시 만든 창: SDK 와 센서를 받지 못했으니 닫는다
    public DeveloperModeDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mSdk == null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("sjh", "InputDialog create");
        View view = inflater.inflate(R.layout.develop_dialog, container, false);

        // One listener serves all three buttons and dispatches on the clicked view's id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_value_setting:
                        String input = et_input_number.getText().toString();
                        // Accepts digits with at most one dot, such as "12", "1.5", "5." or ".5",
                        // which Double.valueOf reads as 12, 1.5, 5.0 and 0.5; empty text, a lone
                        // ".", signs and letters are ignored without any message, and the dialog
                        // stays open.
                        if (!input.isEmpty() && input.matches("[0-9]*\\.?[0-9]*") && !input.equals(".")) {
                            setCalibrationData(mTargetChannel, Double.valueOf(input));
                            return;
                        }
                        return;
                    case R.id.bt_value_reset:
                        resetCalibrationData();
                        return;
                    case R.id.bt_exit:
                        dismiss();
                        return;
                    default:
                        return;
                }
            }
        };

        TextView tv_sensorName = (TextView) view.findViewById(R.id.tv_sensorName);
        et_input_number = (EditText) view.findViewById(R.id.et_input_number);
        Button bt_value_setting = (Button) view.findViewById(R.id.bt_value_setting);
        Button bt_value_reset = (Button) view.findViewById(R.id.bt_value_reset);
        Button bt_exit = (Button) view.findViewById(R.id.bt_exit);

        tv_sensorName.setText(mSensorName);
        bt_value_setting.setOnClickListener(listener);
        bt_value_reset.setOnClickListener(listener);
        bt_exit.setOnClickListener(listener);
        // Bound after the listeners are attached; this works because the listener reads the
        // checkbox only when a button is clicked.
        cb_apply_all_sensors = (CheckBox) view.findViewById(R.id.cb_apply_all_sensors);

        return view;
    }

    /**
     * Wraps the single value in a 1x1 array for the SDK call and echoes the typed text, not the
     * parsed number, in a toast.
     */
    private void setCalibrationData(int channel, double setValue) {
        double[][] tmp = new double[1][1];
        tmp[0][0] = setValue;
        // When checked, -1 is sent in place of the channel; unchecked, value 2.5 on channel 0 is
        // sent with channel 0 and the toast reads "1 번 센서 2.5".
        if (cb_apply_all_sensors.isChecked()) {
            mSdk.mInterface.InterfaceDevice.userCalibrationInfo(null, -1, tmp, true);
            Toast.makeText(getContext(), "모든 센서 " + et_input_number.getText().toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        mSdk.mInterface.InterfaceDevice.userCalibrationInfo(null, channel, tmp, true);
        Toast.makeText(getContext(), (channel + 1) + " 번 센서 " + et_input_number.getText().toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the target channel's calibration by passing an empty array and 0 to
     * SMTSetCalibration; the SDK call and the "0" toast run whether or not sensor info exists.
     */
    private void resetCalibrationData() {
        mSdk.SMTSetCalibration(mTargetChannel, new double[0][], 0);
        Toast.makeText(getContext(), "0", Toast.LENGTH_SHORT).show();
        // mSensor is read only here: the input field is reset to "0" when sensor info was
        // supplied, otherwise a long warning toast appears instead.
        if (mSensor == null) {
            Toast.makeText(getContext(), "센서정보가 없습니다", Toast.LENGTH_LONG).show();
        } else {
            et_input_number.setText("0");
        }
    }
}
