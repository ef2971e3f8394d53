/*
 * Shows a dialog where the user picks the measuring range of each unit of a sensor and, for
 * photogate and drop-counter sensors, edits control options and calibration values. init must be
 * called before the view is built, because onCreateView reads the SDK, sensor info and channel it
 * stores. Radio buttons, a spinner and text boxes all write straight into the shared ScSensorInfo:
 * each unit's uRangeSelectedIndex, and the controloption and calibration FunctionParams reached
 * through unit 0's Ranges. updateUI_forPhotogate reads those same values back to choose which
 * panel to show and which buttons to check. When the fragment is destroyed, a photogate's settings
 * are sent to the device and a result code goes to the host activity.
 */
package com.ixvivik.kd.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.renritro.common.ArrayUtil;
import com.main.kdtesla.R;
import com.welsano.WELSANO;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.SENSOR_ID_CODE;

import java.util.Locale;

/**
 * The host activity must implement SensorSetupDialogListener, because onDestroy casts
 * getActivity() to it.
 */
public class SensorSetupDialog extends DialogFragment {
    /**
     * Result codes passed to SensorSetupDialogResult; onDestroy in this class only ever sends
     * NONE, TIME or NUMBER.
     */
    public final static int SENSORSETUP_OPTION_NONE = 0;
    public final static int SENSORSETUP_OPTION_PHOTOGATE_TIME = 1;
    public final static int SENSORSETUP_OPTION_PHOTOGATE_NUMBER = 2;
    public final static int SENSORSETUP_OPTION_PHOTOGATE_SPEED = 3;

    /**
     * Callback the hosting activity gets once, from onDestroy, with one of the SENSORSETUP_OPTION
     * codes.
     */
    public interface SensorSetupDialogListener {
        void SensorSetupDialogResult(int option);
    }

    /**
     * Number of unit rows the layout provides; the display loop in initForAllSensor stops at this
     * count, matching the four entries in each ID array below.
     */
    public final static int MAX_MULTI_UNIT_COUNT = 4;
    /**
     * Marks a unit that gets its own radio group instead of following an earlier unit's range
     * choice.
     */
    private final static int UNIT_DEPENDENCY_UNDEFINED = -1;
    /**
     * The three arrays are parallel and indexed by unit position; the range listener uses
     * RADIOGROUP_ID_CHANNEL to turn a group's view id back into a unit index.
     */
    private final static int LAYOUT_ID_CHANNEL[] = new int[] { R.id.layout_sensorsetup_unit_a, R.id.layout_sensorsetup_unit_b, R.id.layout_sensorsetup_unit_c, R.id.layout_sensorsetup_unit_d};
    private final static int TEXTVIEW_ID_CHANNEL[] = new int[] { R.id.text_sensorsetup_unitname_a, R.id.text_sensorsetup_unitname_b, R.id.text_sensorsetup_unitname_c, R.id.text_sensorsetup_unitname_d};
    private final static int RADIOGROUP_ID_CHANNEL[] = new int[] { R.id.radiobtngruop_sensorsetup_unit_a, R.id.radiobtngruop_sensorsetup_unit_b, R.id.radiobtngruop_sensorsetup_unit_c, R.id.radiobtngruop_sensorsetup_unit_d};
    /**
     * Sensors whose new range is pushed to the device at once with SMTSensorControl, instead of
     * waiting for onDestroy.
     */
    private final static SENSOR_ID_CODE NEED_TO_WRITE_DATA_WHEN_RANGE_CHANGED[] = new SENSOR_ID_CODE[] { SENSOR_ID_CODE.SMBL_TRIAXIALACCELERATION,
    SENSOR_ID_CODE.SMBL_LIGHT, SENSOR_ID_CODE.SMBL_LIGHT_EEPROM, SENSOR_ID_CODE.MBL_ILLUMINATION_033, SENSOR_ID_CODE.MBL_GALVANOMETER_035};

    private View myView;
    private int multiUnitCount;
    /**
     * For each unit, the index of the earlier unit with the same rangeListIndex, or
     * UNIT_DEPENDENCY_UNDEFINED; for rangeListIndex values [0, 1, 0] it becomes [-1, -1, 0].
     */
    private int[] multiUnitDependancy = new int[MAX_MULTI_UNIT_COUNT];
    private WELSANO mMainsdk = null;
    private ScSensorInfo mSensorinfo = null;
    private int mSelectChannel;
    /**
     * Fence slot spinner position, shared by the spinner listener, the time radio listener and
     * updateUI_forPhotogate; position p means p + 2 slots.
     */
    private int spinner_slot_selposition = 0;

    /**
     * True when the photogate firmware version is 300 or more, which adds the single/multi choice
     * to range 3.
     */
    private boolean wlphotogateisover300 = false;

    /**
     * Must run before the dialog is shown; if it is skipped mSensorinfo stays null, so no controls
     * are built and onDestroy reports nothing.
     */
    public void init(WELSANO sdk, ScSensorInfo sensorinfo, int selectChnnel) {
        wlphotogateisover300 = false;
        mMainsdk = sdk;
        mSensorinfo = sensorinfo;
        mSelectChannel = selectChnnel;
    }

    public SensorSetupDialog() {

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.sensorsetupdialog, container, false);
        // Keeps the soft keyboard hidden until the user taps one of the number boxes.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        myView.findViewById(R.id.btn_sensorsetup_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing leads to onDestroy, which is where a photogate's final settings are
                // sent and the result reported.
                SensorSetupDialog.this.getDialog().dismiss();
            }
        });

        // Every optional panel starts hidden; updateUI_forPhotogate and updateUI_forDropcounter
        // later show only the one that fits.
        myView.findViewById(R.id.textview_sensor_control).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_time).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_dropcount).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_velocity).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_speed).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_analog).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_single_multi).setVisibility(View.GONE);
        if (mSensorinfo != null) {
            initForAllSensor();
            if (mSensorinfo.isPhotoGateSensor()) {

                // The firmware version is read per channel; only values of 300 or more turn on
                // wlphotogateisover300.
                int infiirm = mMainsdk.SMTGetFrimwareVersionWLsensor(mSelectChannel);
                Log.d("kbm", "wl sensor  chfver =" + infiirm);
                if (infiirm >= 300)
                    wlphotogateisover300 = true;

                // updateUI_forPhotogate runs before initForPhotogate attaches its listeners, so
                // this first round of check() and setText() calls does not write anything back
                // into the sensor info.
                updateUI_forPhotogate();
                initForPhotogate();
            }

            if (mSensorinfo.isDropcounterSensor()) {
                updateUI_forDropcounter();
            }
        }
        return myView;
    }

    private void initForAllSensor() {
        // Reset every slot, since the dependency pass below only ever writes parent indices and
        // relies on the rest being undefined.
        ArrayUtil.fill(multiUnitDependancy, 0, multiUnitDependancy.length, UNIT_DEPENDENCY_UNDEFINED);
        multiUnitCount = mSensorinfo.BasicInfo.UnitList.size();
        // Dependency pass: the first unit with a given rangeListIndex becomes the parent of every
        // later unit sharing it, and units already marked as dependents are skipped as parents;
        // with a single unit every entry stays undefined.
        if (multiUnitCount > 1) {
            for (int unitIndex = 0; unitIndex < multiUnitCount; unitIndex++) {
                // There is a dependency unResolved
                if (UNIT_DEPENDENCY_UNDEFINED == multiUnitDependancy[unitIndex]) {
                    int targetRangeListIndex = mSensorinfo.BasicInfo.UnitList.get(unitIndex).rangeListIndex;
                    for (int testIndex = unitIndex + 1; testIndex < multiUnitCount; testIndex++) {
                        if (targetRangeListIndex == mSensorinfo.BasicInfo.UnitList.get(testIndex).rangeListIndex) {
                            multiUnitDependancy[testIndex] = unitIndex;
                        }
                    }
                }
            }
        }

        // Dependents get no radio group of their own; only units whose entry is undefined get a
        // row with range buttons.
        for (int channelIndex = 0; channelIndex < multiUnitCount && channelIndex < MAX_MULTI_UNIT_COUNT; channelIndex++) {
            // Need dependent view
            int parantIndex = multiUnitDependancy[channelIndex];
            if (UNIT_DEPENDENCY_UNDEFINED != parantIndex) {
                // A dependent unit adds its subname to its parent's label, so three units sharing
                // one range list show as "a, b, c" in a single row.
                TextView unittextview = (TextView) myView.findViewById(TEXTVIEW_ID_CHANNEL[parantIndex]);
                unittextview.setText(unittextview.getText() + ", " + mSensorinfo.BasicInfo.UnitList.get(channelIndex).unit_subname);
            }
            // Need independent view
            else {
                LinearLayout unitLayout = (LinearLayout) myView.findViewById(LAYOUT_ID_CHANNEL[channelIndex]);
                unitLayout.setVisibility(View.VISIBLE);
                TextView unittextview = (TextView) myView.findViewById(TEXTVIEW_ID_CHANNEL[channelIndex]);
                unittextview.setText(mSensorinfo.BasicInfo.UnitList.get(channelIndex).unit_subname);
                RadioGroup unitRadioGoup = (RadioGroup) myView.findViewById(RADIOGROUP_ID_CHANNEL[channelIndex]);
                // Clear any earlier buttons so rebuilding the view does not add duplicates.
                unitRadioGoup.removeAllViews();
                int rangeListSize = mSensorinfo.BasicInfo.UnitList.get(channelIndex).Ranges.size();
                for (int rangeIndex = 0; rangeIndex < rangeListSize; rangeIndex++) {
                    RadioButton newRadioButton = new RadioButton(getActivity());
                    newRadioButton.setText(mSensorinfo.BasicInfo.UnitList.get(channelIndex).Ranges.get(rangeIndex).description);
                    // Each button's id is its range index, so checkedId in the listener is the new
                    // range index with no lookup.
                    newRadioButton.setId(rangeIndex);
                    unitRadioGoup.addView(newRadioButton);
                }
                // Preselect the stored range before the listener is attached, so this check does
                // not trigger a device write.
                unitRadioGoup.check(mSensorinfo.BasicInfo.UnitList.get(channelIndex).uRangeSelectedIndex);
                unitRadioGoup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // group.getId() is one of RADIOGROUP_ID_CHANNEL, so its position is the
                        // unit index of this row.
                        int selectedunit = ArrayUtil.indexOf(RADIOGROUP_ID_CHANNEL, group.getId());
                        mSensorinfo.BasicInfo.UnitList.get(selectedunit).uRangeSelectedIndex = checkedId;
                        // Dependent units follow their parent, so every unit sharing the range
                        // list gets the same index.
                        if (multiUnitCount > 1) {
                            for (int unitIndex = 0; unitIndex < multiUnitCount; unitIndex++) {
                                if (selectedunit == multiUnitDependancy[unitIndex]) {
                                    mSensorinfo.BasicInfo.UnitList.get(unitIndex).uRangeSelectedIndex = checkedId;
                                }
                            }
                        }
                        // For listed sensors the setting is sent up to five times, stopping at the
                        // first success; attempts are 200 ms apart, so five failures spend 1000 ms
                        // sleeping on the thread that delivered the click.
                        if (ArrayUtil.contains(NEED_TO_WRITE_DATA_WHEN_RANGE_CHANGED, mSensorinfo.uid_code)) {
                            for (int k = 0; k < 5; k++) {
                                if (mMainsdk.SMTSensorControl(mSensorinfo, mSelectChannel)) {
                                    break;
                                }
                                try {
                                    Thread.sleep(200);
                                } catch (Exception e) {

                                }
                            }
                        } else if (mSensorinfo.isPhotoGateSensor()) {
                            // A photogate's range decides which option panel is shown, so the
                            // panels are redrawn after each change.
                            updateUI_forPhotogate();
                        }
                    }
                });
            }
        }
    }

    /**
     * Wires the photogate panels: the time controls write range 1's controloption, the velocity
     * and speed controls write range 3's controloption and calibration, and the drop-count box
     * writes range 2's calibration.
     */
    private void initForPhotogate() {
        myView.findViewById(R.id.textview_sensor_control).setVisibility(View.VISIBLE);
        final Spinner spinner_slotSize = (Spinner) myView.findViewById(R.id.spinner_fence_slot);
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_slotSize.setAdapter(spinnerArrayAdapter);
        // Entries are "2" to "10", so spinner position 0 means 2 slots and position 8 means 10.
        for (int k = 2; k <= 10; k++)
            spinnerArrayAdapter.add(Integer.toString(k));
        // Restores the slot position kept from the last fence selection or decoded by
        // updateUI_forPhotogate.
        spinner_slotSize.setSelection(spinner_slot_selposition);
        spinner_slotSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // updateUI_forPhotogate enables the spinner only in fence mode, so selections made
                // while it is disabled leave the control option alone.
                if (!spinner_slotSize.isEnabled()) return;
                Log.e("routes", "route selected position=" + position);

                spinner_slot_selposition = position;
                // fence mode: 3 in the ones digit, slot position in the hundreds
                int controlopt = 3 + spinner_slot_selposition * 100;
                mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(1).controloption = controlopt;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                Log.e("routes", "nothing selected");
            }
        });

        RadioGroup radiogropu_time_btnT123fence = (RadioGroup) myView.findViewById(R.id.radiobtngruop_photogate_time);
        radiogropu_time_btnT123fence.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // T1 maps to 0, T2 to 1 and T3 to 2; fence packs the slot position in the
                // hundreds, and an unknown id stays 0, the same as T1.
                int controlopt = 0;
                switch (checkedId) {
                    case R.id.radioButton_photogate_time_T1:
                        break;
                    case R.id.radioButton_photogate_time_T2:
                        controlopt = 1;
                        break;
                    case R.id.radioButton_photogate_time_T3:
                        controlopt = 2;
                        break;
                    case R.id.radioButton_photogate_time_fence:
                        controlopt = 3 + spinner_slot_selposition * 100;
                        break;
                }
                mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(1).controloption = controlopt;
                // Redraw so the slot spinner is enabled only when the fence code was just stored.
                updateUI_forPhotogate();
                Log.e("kbm", "photogate time control =" + controlopt);
            }
        });

        RadioGroup radiogropu_velocity = (RadioGroup) myView.findViewById(R.id.layout_sensorsetup_photogate_velocity);
        radiogropu_velocity.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int controlopt = 0;
                // Both number boxes are disabled first, and each case enables only the box that
                // belongs to the chosen mode.
                myView.findViewById(R.id.editText_photogate_velocity).setEnabled(false);
                myView.findViewById(R.id.editText_photogate_velocity_length).setEnabled(false);
                switch (checkedId) {
                    case R.id.radioButton_photogate_velocity_user: {
                        // User mode shows the range 3 calibration value to three decimals, sets
                        // FunctionParams[1] to 0 and leaves controlopt at 0.
                        int cal_fun_inedx = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).cal_func_index;
                        CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(cal_fun_inedx);
                        EditText editText_velocity = (EditText) myView.findViewById(R.id.editText_photogate_velocity);
                        editText_velocity.setEnabled(true);
                        editText_velocity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        editText_velocity.setText(String.format(Locale.US, "%.3f", (float) func.FunctionParams[0]));
                        func.FunctionParams[1] = 0;

                    }
                    break;
                    case R.id.radioButton_photogate_velocity_length: {
                        int cal_fun_inedx = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).cal_func_index;
                        CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(cal_fun_inedx);
                        EditText editText_length = (EditText) myView.findViewById(R.id.editText_photogate_velocity_length);
                        editText_length.setEnabled(true);
                        editText_length.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        editText_length.setText(String.format(Locale.US, "%.3f", (float) func.FunctionParams[0]));
                        // Length mode stores code 2 both as FunctionParams[1] and as the range 3
                        // control option.
                        func.FunctionParams[1] = 2;
                        controlopt = 2;
                    }
                    break;
                    case R.id.radioButton_photogate_velocity_pulley: {
                        int cal_fun_inedx = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).cal_func_index;
                        CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(cal_fun_inedx);
                        // Pulley mode has no box: it sets the calibration value to 0.02 and stores
                        // code 1 in both places.
                        func.FunctionParams[0] = 0.02;
                        func.FunctionParams[1] = 1;
                        controlopt = 1;

                    }
                    break;
                }
                mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).controloption = controlopt;
                Log.e("kbm", "photogate velocity control =" + controlopt + ",checkedId=" + checkedId);
            }
        });

        // Both velocity boxes feed the same FunctionParams[0] of range 3's calibration function,
        // so editing either one changes the value the other shows.
        EditText editText_velocity = (EditText) myView.findViewById(R.id.editText_photogate_velocity);
        editText_velocity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText_velocity.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int cal_fun_inedx = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).cal_func_index;
                CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(cal_fun_inedx);
                // Empty text sets 1, text that does not parse leaves the value unchanged, and
                // values under 0.0001 (such as "0" or "-5") are raised to 0.0001; setText also
                // runs this watcher, so a shown 0.12345 is stored back as 0.123.
                if (arg0.length() > 0) {
                    try {
                        func.FunctionParams[0] = Double.valueOf(arg0.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (func.FunctionParams[0] < 0.0001)
                        func.FunctionParams[0] = 0.0001;

                } else {
                    func.FunctionParams[0] = 1;
                }
            }
        });

        EditText editText_length = (EditText) myView.findViewById(R.id.editText_photogate_velocity_length);
        editText_length.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText_length.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Same rules as the velocity box, written to the same parameter: empty gives 1,
                // bad input is ignored and the minimum is 0.0001.
                int cal_fun_inedx = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).cal_func_index;
                CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(cal_fun_inedx);
                if (arg0.length() > 0) {
                    try {
                        func.FunctionParams[0] = Double.valueOf(arg0.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (func.FunctionParams[0] < 0.0001)
                        func.FunctionParams[0] = 0.0001;

                } else {
                    func.FunctionParams[0] = 1;
                }
            }
        });

        RadioGroup radiogropu_speed = (RadioGroup) myView.findViewById(R.id.layout_sensorsetup_photogate_speed);
        radiogropu_speed.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A to B maps to 4 and B to A maps to 5, any other id to 0; the code is stored
                // both as FunctionParams[1] and as range 3's control option.
                int controlopt = 0;

                int cal_fun_inedx = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).cal_func_index;
                CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(cal_fun_inedx);
                switch (checkedId) {
                    case R.id.radioButton_photogate_speed_AtoB:
                        controlopt = 4;
                        break;
                    case R.id.radioButton_photogate_speed_BtoA:
                        controlopt = 5;
                        break;
                }
                func.FunctionParams[1] = controlopt;
                mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).controloption = controlopt;
                Log.e("kbm", "photogate speed control =" + controlopt + ",checkedId=" + checkedId);
            }
        });

        RadioGroup radiogroup_single_multi = (RadioGroup) myView.findViewById(R.id.layout_sensorsetup_photogate_single_multi);
        radiogroup_single_multi.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Multi shows the velocity modes and single shows the direction choice; any other
                // id leaves both panels hidden.
                myView.findViewById(R.id.layout_sensorsetup_photogate_speed).setVisibility(View.GONE);
                myView.findViewById(R.id.layout_sensorsetup_photogate_velocity).setVisibility(View.GONE);
                switch (checkedId) {
                    case R.id.radioButton_photogate_speed_multi:
                        myView.findViewById(R.id.layout_sensorsetup_photogate_velocity).setVisibility(View.VISIBLE);
                        break;
                    case R.id.radioButton_photogate_speed_single:
                        myView.findViewById(R.id.layout_sensorsetup_photogate_speed).setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // The drop-count box writes range 2's calibration value; its minimum is 0.001 instead of
        // the 0.0001 used for the velocity boxes.
        EditText editText_dropcount = (EditText) myView.findViewById(R.id.editText_photogate_dropcount);
        editText_dropcount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText_dropcount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                Log.e("kbm", "photogate onTextChanged =" + arg0);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Empty text gives 1, bad input is ignored and values under 0.001 are raised to
                // 0.001.
                int cal_fun_inedx = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(2).cal_func_index;
                CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(cal_fun_inedx);
                if (arg0.length() > 0) {
                    try {
                        func.FunctionParams[0] = Double.valueOf(arg0.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (func.FunctionParams[0] < 0.001)
                        func.FunctionParams[0] = 0.001;

                } else {
                    func.FunctionParams[0] = 1;
                }
            }
        });
    }

    /**
     * For a drop-counter sensor the count factor lives in range 0's calibration function, not
     * range 2's as it does for a photogate.
     */
    private void updateUI_forDropcounter() {
        myView.findViewById(R.id.layout_sensorsetup_photogate_dropcount).setVisibility(View.VISIBLE);

        int cal_fun_inedx = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(0).cal_func_index;
        CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(cal_fun_inedx);
        EditText editText_dropcount = (EditText) myView.findViewById(R.id.editText_photogate_dropcount);
        // The text is set before the watcher is added, so showing the three-decimal value does not
        // write a rounded copy back.
        editText_dropcount.setText(String.format(Locale.US, "%.3f", (float) func.FunctionParams[0]));

        EditText editText_dropcount1 = (EditText) myView.findViewById(R.id.editText_photogate_dropcount);
        // A second lookup of the same box as above; the watcher gets the same empty, bad-input and
        // 0.001-minimum rules used for range 2.
        editText_dropcount1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText_dropcount1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int cal_fun_inedx = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(0).cal_func_index;
                CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(cal_fun_inedx);
                if (arg0.length() > 0) {
                    try {
                        func.FunctionParams[0] = Double.valueOf(arg0.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (func.FunctionParams[0] < 0.001)
                        func.FunctionParams[0] = 0.001;

                } else {
                    func.FunctionParams[0] = 1;
                }
            }
        });
    }

    /**
     * Hides every panel, then shows the one for unit 0's range: 0 analog, 1 time, 2 drop count, 3
     * velocity or speed; any other index leaves all hidden.
     */
    private void updateUI_forPhotogate() {
        myView.findViewById(R.id.layout_sensorsetup_photogate_time).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_dropcount).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_velocity).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_speed).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_analog).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_single_multi).setVisibility(View.GONE);
        int uRangeSelectedIndex = mSensorinfo.BasicInfo.UnitList.get(0).uRangeSelectedIndex;
        if (uRangeSelectedIndex == 0) {
            myView.findViewById(R.id.layout_sensorsetup_photogate_analog).setVisibility(View.VISIBLE);
            return;
        }
        if (uRangeSelectedIndex == 1) {
            myView.findViewById(R.id.layout_sensorsetup_photogate_time).setVisibility(View.VISIBLE);
            Spinner spinner_slot = (Spinner) myView.findViewById(R.id.spinner_fence_slot);
            // Disabled by default so the spinner listener ignores it; only the fence case below
            // enables it.
            spinner_slot.setEnabled(false);
            int controlnum = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(1).controloption;
            RadioGroup radiogroup_time = (RadioGroup) myView.findViewById(R.id.radiobtngruop_photogate_time);
            // The ones digit picks the mode; for 203 it is 3, so fence is checked and the spinner
            // moves to position 203 / 100 = 2, which is 4 slots.
            if (controlnum % 10 == 0) {
                radiogroup_time.check(R.id.radioButton_photogate_time_T1);
            } else if (controlnum % 10 == 1) {
                radiogroup_time.check(R.id.radioButton_photogate_time_T2);
            } else if (controlnum % 10 == 2) {
                radiogroup_time.check(R.id.radioButton_photogate_time_T3);
            } else if (controlnum % 10 == 3) {
                spinner_slot_selposition = controlnum / 100;
                spinner_slot.setSelection(spinner_slot_selposition);
                radiogroup_time.check(R.id.radioButton_photogate_time_fence);
                spinner_slot.setEnabled(true);
            }
            return;
        }
        if (uRangeSelectedIndex == 2) {
            myView.findViewById(R.id.layout_sensorsetup_photogate_dropcount).setVisibility(View.VISIBLE);
            int cal_fun_inedx = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(2).cal_func_index;
            CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(cal_fun_inedx);
            EditText editText_dropcount = (EditText) myView.findViewById(R.id.editText_photogate_dropcount);

            // Unlike the other boxes this uses "%f", which shows six decimals.
            editText_dropcount.setText(String.format(Locale.US, "%f", (float) func.FunctionParams[0]));
            return;
        }
        if (uRangeSelectedIndex == 3) {

            // Firmware of 300 or more gets the single/multi selector, and code 4 or 5 picks the
            // single A-to-B or B-to-A panel.
            if (wlphotogateisover300) {
                RadioGroup radiogroup_single_multi = (RadioGroup) myView.findViewById(R.id.layout_sensorsetup_photogate_single_multi);

                radiogroup_single_multi.setVisibility(View.VISIBLE);
                RadioGroup radiogroup_speed = (RadioGroup) myView.findViewById(R.id.layout_sensorsetup_photogate_speed);
                radiogroup_speed.setVisibility(View.GONE);
                RadioGroup radiogroup_velocity = (RadioGroup) myView.findViewById(R.id.layout_sensorsetup_photogate_velocity);
                radiogroup_velocity.setVisibility(View.GONE);

                int controlnum = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).controloption;

                Log.i("kbm", "wlphotogateisover300 controlnum=" + controlnum);
                // Codes 0 to 2 show the velocity modes under multi, and 4, 5 or any other code
                // show the direction panel under single, with A to B as the default; once the
                // listeners exist, these check() calls can run them and store the matching codes.
                switch (controlnum) {
                    case 0:// user
                        radiogroup_velocity.setVisibility(View.VISIBLE);
                        radiogroup_single_multi.check(R.id.radioButton_photogate_speed_multi);
                        radiogroup_velocity.check(R.id.radioButton_photogate_velocity_user);

                        break;
                    case 1:// PULLEY
                        radiogroup_velocity.setVisibility(View.VISIBLE);
                        radiogroup_single_multi.check(R.id.radioButton_photogate_speed_multi);
                        radiogroup_velocity.check(R.id.radioButton_photogate_velocity_pulley);
                        break;
                    case 2:// length
                        radiogroup_velocity.setVisibility(View.VISIBLE);
                        radiogroup_single_multi.check(R.id.radioButton_photogate_speed_multi);
                        radiogroup_velocity.check(R.id.radioButton_photogate_velocity_length);
                        break;
                    case 4:
                        radiogroup_speed.setVisibility(View.VISIBLE);
                        radiogroup_speed.check(R.id.radioButton_photogate_speed_AtoB);
                        radiogroup_single_multi.check(R.id.radioButton_photogate_speed_single);
                        break;
                    case 5:
                        radiogroup_speed.setVisibility(View.VISIBLE);
                        radiogroup_speed.check(R.id.radioButton_photogate_speed_BtoA);
                        radiogroup_single_multi.check(R.id.radioButton_photogate_speed_single);
                        break;
                    default:
                        radiogroup_speed.setVisibility(View.VISIBLE);
                        radiogroup_speed.check(R.id.radioButton_photogate_speed_AtoB);
                        radiogroup_single_multi.check(R.id.radioButton_photogate_speed_single);
                        break;
                }


            } else {
                // Older firmware has only the velocity panel; a code other than 0, 1 or 2 leaves
                // its radio buttons unchanged.
                myView.findViewById(R.id.layout_sensorsetup_photogate_velocity).setVisibility(View.VISIBLE);
                int controlnum = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).controloption;
                RadioGroup radiogroup_velocity = (RadioGroup) myView.findViewById(R.id.layout_sensorsetup_photogate_velocity);
                switch (controlnum) {
                    case 0:// user
                        radiogroup_velocity.check(R.id.radioButton_photogate_velocity_user);
                        break;
                    case 1:// PULLEY
                        radiogroup_velocity.check(R.id.radioButton_photogate_velocity_pulley);
                        break;
                    case 2:// length
                        radiogroup_velocity.check(R.id.radioButton_photogate_velocity_length);
                        break;
                }

                int cal_fun_inedx = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).cal_func_index;
                CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(cal_fun_inedx);
                EditText editText_velocity = (EditText) myView.findViewById(R.id.editText_photogate_velocity);
                // Both boxes show the same calibration parameter, rounded to three decimals.
                editText_velocity.setText(String.format(Locale.US, "%.3f", (float) func.FunctionParams[0]));
                EditText editText_length = (EditText) myView.findViewById(R.id.editText_photogate_velocity_length);
                editText_length.setText(String.format(Locale.US, "%.3f", (float) func.FunctionParams[0]));
            }
        }
    }

    /**
     * Runs only when init supplied both the SDK and the sensor info; for a photogate the current
     * settings are sent once, with no retry, before the result is reported.
     */
    public void onDestroy() {
        SensorSetupDialogListener dialogResultLinstenr = (SensorSetupDialogListener) getActivity();
        if (mSensorinfo != null && mMainsdk != null) {
            if (mSensorinfo.isPhotoGateSensor()) {
                mMainsdk.SMTSensorControl(mSensorinfo, mSelectChannel);

                // Range 1 reports NUMBER, ranges 2 and 3 report TIME, and any other range, or a
                // sensor that is not a photogate, reports NONE.
                int uRangeSelectedIndex = mSensorinfo.BasicInfo.UnitList.get(0).uRangeSelectedIndex;
                if (uRangeSelectedIndex == 1) {
                    dialogResultLinstenr.SensorSetupDialogResult(SENSORSETUP_OPTION_PHOTOGATE_NUMBER);
                } else if (uRangeSelectedIndex == 2 || uRangeSelectedIndex == 3) {
                    dialogResultLinstenr.SensorSetupDialogResult(SENSORSETUP_OPTION_PHOTOGATE_TIME);

                } else {
                    dialogResultLinstenr.SensorSetupDialogResult(SENSORSETUP_OPTION_NONE);
                }
            } else {
                dialogResultLinstenr.SensorSetupDialogResult(SENSORSETUP_OPTION_NONE);
            }
        }
        Log.i("kbm", "onDestroy=");
        super.onDestroy();
    }
}
