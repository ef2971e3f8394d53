/*
 * Dialog for zeroing one sensor channel: it shows the sensor name and the live values passed to
 * UpdateSensorvalue, and reports each button press to the hosting activity. All three buttons
 * share one listener that passes the pressed view and an offset of 0.0; the activity tells them
 * apart by view id, and only the OK button also closes the dialog.
 */
package com.ixvivik.kd.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.main.kdtesla.R;

public class SensorZerosetDialog extends DialogFragment {
    public int connectchannel;      // 영점을 맞출 센서 채널
    public int sensor_multicount;   // 센서의 unit 개수
    private String mSensorName;
    View myView;

    public void init(String sensorname, int channel, int unitcount) {
        mSensorName = sensorname;
        connectchannel = channel;
        sensor_multicount = unitcount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.sensorzerosetdialog, container, false);
        ((TextView) myView.findViewById(R.id.textview_zeroset_sensorname)).setText(mSensorName);

        // 영점(현재값을 0으로), 초기화, 확인 : 오프셋 적용은 MainActivity가 한다
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZeroSettingDialogListener) getActivity()).ZeroSettingDialogResult(v, 0.0);
                if (v.getId() == R.id.btn_zerosetdlg_ok) {
                    SensorZerosetDialog.this.getDialog().dismiss();
                }
            }
        };
        myView.findViewById(R.id.btn_zeroset_zero).setOnClickListener(listener);
        myView.findViewById(R.id.btn_zeroset_reset).setOnClickListener(listener);
        myView.findViewById(R.id.btn_zerosetdlg_ok).setOnClickListener(listener);
        return myView;
    }

    public void UpdateSensorvalue(String keyvalue) {
        // myView is set in onCreateView, so this must only be called once the view exists.
        TextView tv = (TextView) myView.findViewById(R.id.textview_zeroset_sensorvalues);
        tv.setText(keyvalue);
    }

    public interface ZeroSettingDialogListener {
        public void ZeroSettingDialogResult(View button, double offset_value);
    }
}
