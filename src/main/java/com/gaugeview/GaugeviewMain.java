/*
 * Shows one sensor channel's live value on a GaugeView dial inside a dialog fragment. The creator
 * passes the sensor info and the channel. onCreateView builds one radio button per unit when the
 * sensor has several units. selectUnit sets the dial's scale from the chosen unit's selected range
 * and records that unit's index. UpdateSensorvalue then passes the value at that index to the
 * dial, but only for calls on the matching channel.
 */
package com.gaugeview;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.main.kdtesla.R;
import com.welsano.data.ScSensorInfo;
import com.welsano.data.SensorUnit;
import com.welsano.data.UnitRange;

/// 센서값 게이지 창 : 센서의 unit 중 하나를 선택된 range 눈금으로 보여준다
public class GaugeviewMain extends DialogFragment {
    private final ScSensorInfo mSensorInfo;
    private final int mChannel;
    /**
     * Index into UnitList and into every values array given to UpdateSensorvalue; selectUnit keeps
     * it in step with the radio choice.
     */
    private int mUnitIndex = 0;
    private GaugeView mGaugeView;

    public GaugeviewMain(ScSensorInfo sensorInfo, int channel) {
        mSensorInfo = sensorInfo;
        mChannel = channel;
    }

    /// 시스템이 다시 만든 창: 센서를 받지 못했고 값도 오지 않으니 닫는다
    public GaugeviewMain() {
        this(null, -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mSensorInfo == null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mSensorInfo == null)
            return null;
        View myView = inflater.inflate(R.layout.gaugeviewmain, container, false);
        mGaugeView = (GaugeView) myView.findViewById(R.id.gauge_view1);

        // unit이 여럿인 센서는 게이지에 보일 unit을 고른다
        RadioGroup rg = (RadioGroup) myView.findViewById(R.id.radiobtngruop_gauge_range);
        int count = mSensorInfo.BasicInfo.UnitList.size();
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                RadioButton rb = new RadioButton(getActivity());
                // Ids start at 1 so the listener's checkedId minus one is the list index, e.g. id
                // 3 picks UnitList.get(2).
                rb.setId(i + 1);
                rb.setText(mSensorInfo.BasicInfo.UnitList.get(i).unit_abbreviation);
                rg.addView(rb);
            }
            rg.check(1);
        }
        // Set after check(1), so that first check does not reach selectUnit; the explicit
        // selectUnit(0) below covers it.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectUnit(checkedId - 1);
            }
        });
        // Runs even for a single unit, where no buttons exist; UnitList needs at least one entry
        // or get(0) throws.
        selectUnit(0);

        myView.findViewById(R.id.button_gaugeview_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaugeviewMain.this.getDialog().dismiss();
            }
        });
        return myView;
    }

    private void selectUnit(int index) {
        mUnitIndex = index;
        SensorUnit unit = mSensorInfo.BasicInfo.UnitList.get(index);
        UnitRange range = unit.Ranges.get(unit.uRangeSelectedIndex);
        mGaugeView.setScale(range.min, range.max, range.digit, range.unitInfo.display_text);
    }

    public void UpdateSensorvalue(int channel, double[] values) {
        // Other channels, calls before the view exists and infinite readings leave the dial as it
        // was; with mUnitIndex 1 and values {20.5, 68.9} the target becomes 68.9.
        if (channel != mChannel || mGaugeView == null || Double.isInfinite(values[mUnitIndex]))
            return;
        mGaugeView.setTargetValue(values[mUnitIndex]);
    }
}
