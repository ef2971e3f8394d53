/*
 * Dialog that edits a copy of a MeasureSetting (touch or time-based event type, chart type,
 * touch-event option, x-axis title, sampling rate and measuring time with their units) and hands
 * the result to the host activity. init copies the given setting into the fragment's own instance
 * and stores it in the arguments, which onCreate reads back, so init has to run before the
 * fragment is created. onCreateView finds the views, attaches listeners that write each choice
 * straight into mSettingResult, then checks the controls that match the stored values. Text
 * watchers and the shared spinner listener push edits through the setting's setters, and
 * updateMeasureTimeAndCount writes the accepted values back and enables OK only when the sample
 * count is in range. OK passes the setting and Cancel or back passes null, both through
 * onDialogClose.
 */
package com.ixvivik.kd.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.main.kdtesla.R;
import com.ixvivik.kd.MainActivity;
import com.ixvivik.kd.MeasureSetting;
import com.ixvivik.kd.MeasureSetting.ChartType;
import com.ixvivik.kd.MeasureSetting.EXPERIMENT_TIME_UNIT;
import com.ixvivik.kd.MeasureSetting.SAMPLING_RATE_UNIT;
import com.ixvivik.kd.Misc;

public class MeasureSettingDialog extends DialogFragment {

	/**
	 * Implemented by the host activity; onDialogClose casts getActivity() to it, and it receives
	 * null when the dialog is cancelled.
	 */
	public interface MeasureSettingDialogListener{
		void MeasureSettingDialogResult(MeasureSetting setting);	
	}
	private View myview;
	
	/**
	 * The setting being edited; every listener writes into this one instance, and it is the object
	 * handed to the listener on OK.
	 */
	private MeasureSetting mSettingResult;
	private Button mButton_OK;
	private RadioGroup mRadioGroup_EventType;
	private RadioGroup mRgChartType;
	private RadioGroup mRadioGroup_EventOption;
	private EditText mEditText_xtitle;
	private EditText mEditText_SamplingRate;
	private Spinner mSpinner_SamplingRateUnit;
	private EditText mEditText_ExperimentPeriod;
	private Spinner mSpinner_ExperimentPeriodUnit;
	private TextView mTextView_DataCount;
	
	private OnItemSelectedListener mMeasureTimeChangeListener;
    private TextWatcher mTextWatcher_SamplingRate;
    private TextWatcher mTextWatcher_ExperimentPeriod;
	/**
	 * EditText that currently holds focus, so a change of event type can clear that focus and
	 * losing focus can hide the keyboard it raised; null when none is tracked.
	 */
	private EditText mFocusedEditText;
	
	/**
	 * Spinner positions map to SAMPLING_RATE_UNIT by ordinal in both directions, so this order
	 * must match that enum's order.
	 */
	public static int[] SamplingRateUnitText = new int[]{R.string.measuresetting_unit_hz, R.string.measuresetting_unit_second, R.string.measuresetting_unit_minute, R.string.measuresetting_unit_hour};
	/**
	 * Same rule for EXPERIMENT_TIME_UNIT: position i here is the enum value with ordinal i.
	 */
	public static int[] ExperimentPeriodUnitText = new int[]{
		R.string.measuresetting_unit_second, R.string.measuresetting_unit_minute, R.string.measuresetting_unit_hour, R.string.measuresetting_unit_day};
	
	public MeasureSettingDialog(){
		// Gives init a target to copy into; onCreate later swaps it for the instance read from the
		// arguments.
		mSettingResult = new MeasureSetting();
	}
	
	public void init(MeasureSetting setting, float max_hz){
		mSettingResult.setValues(setting);
		// Kept in the setting so setSamplingRate can check against it and the error toast can show
		// it.
		mSettingResult.max_hz = max_hz;
		Bundle args = new Bundle();
		args.putSerializable("setting", mSettingResult);	// 시스템이 다이얼로그를 다시 만들 때 onCreate 에서 되찾음
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is only set by init, so a fragment created without init has no arguments
		// to read here.
		mSettingResult = (MeasureSetting) getArguments().getSerializable("setting");
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		myview = inflater.inflate(R.layout.measuresettingdialog, container, false);
		
		// Touching outside does not close the dialog; only OK, Cancel or back (through onCancel)
		// end it.
		getDialog().setCanceledOnTouchOutside(false);	
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		mButton_OK = (Button)myview.findViewById(R.id.btn_measuredlg_ok);
		mButton_OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MeasureSetting result = mSettingResult;
				
				// Time-based: the watchers and spinner have already stored the values, so this
				// only refreshes the fields from the setting. Touch: the x title has no watcher
				// and is read only here.
				if (mRadioGroup_EventType.getCheckedRadioButtonId() != R.id.radiobtn_measuredlg_event)
					updateMeasureTimeAndCount();
				else
					result.touch_event_xtitle = mEditText_xtitle.getText().toString();
				
				onDialogClose(result);
			}
		});
		myview.findViewById(R.id.btn_measuredlg_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				onDialogClose(null);
			}
		});
		Log.i("kbm", "mSettingResult.event_type =" + mSettingResult.event_type);
		// The photogate type hides both the event-type choice and the touch-event panel; every
		// other type hides the photogate panel instead.
		if (mSettingResult.event_type==MeasureSetting.MEASURE_EVENT_TYPE.PHOTOGATE_EVENTDRIVEN)
		{
			myview.findViewById(R.id.radiobtngruop_measuredlg_event_type).setVisibility(View.GONE);
			myview.findViewById(R.id.layout_measuresetting_touchevent).setVisibility(View.GONE);	
		}
		else
			myview.findViewById(R.id.layout_photogate_event).setVisibility(View.GONE);			
		mRadioGroup_EventType = (RadioGroup)myview.findViewById(R.id.radiobtngruop_measuredlg_event_type);
		mRadioGroup_EventType.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Each branch shows one panel and hides the other, and the XY line chart is only
				// offered in time-based mode.
				switch(checkedId){
				case R.id.radiobtn_measuredlg_event:
					mSettingResult.event_type = MeasureSetting.MEASURE_EVENT_TYPE.TOUCH;
					myview.findViewById(R.id.layout_measuresetting_touchevent).setVisibility(View.VISIBLE);
					myview.findViewById(R.id.layout_measuresetting_timebased).setVisibility(View.GONE);
					myview.findViewById(R.id.rb_chart_type_line_xy).setEnabled(false);
					// Touch mode re-enables OK unconditionally, because the sample-count check in
					// updateMeasureTimeAndCount is what disables it.
					mButton_OK.setEnabled(true);
					break;
					
				case R.id.radiobtn_measuredlg_time:
					mSettingResult.event_type = MeasureSetting.MEASURE_EVENT_TYPE.TIMEBASED;
					myview.findViewById(R.id.layout_measuresetting_touchevent).setVisibility(View.GONE);
					myview.findViewById(R.id.layout_measuresetting_timebased).setVisibility(View.VISIBLE);
					myview.findViewById(R.id.rb_chart_type_line_xy).setEnabled(true);
					// Re-runs the count check so OK reflects the time-based values again after
					// leaving touch mode.
					updateMeasureTimeAndCount();
					break;
				}
			
				// Clearing focus runs the focus listener, which hides the keyboard and refills an
				// emptied field from its hint.
				if (mFocusedEditText != null) 
					mFocusedEditText.clearFocus();
				
				Log.i("kbm", "setOnCheckedChangeListener mSettingResult.event_type =" + mSettingResult.event_type);
			}
		});
		
		mRgChartType = (RadioGroup)myview.findViewById(R.id.rg_chart_type);
		mRgChartType.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.rb_chart_type_bar:
					mSettingResult.ExperimentChartType = ChartType.BAR_XY;
					break;
				case R.id.rb_chart_type_line_xy:
					mSettingResult.ExperimentChartType = ChartType.LINE_XY;
					break;
				case R.id.rb_chart_type_line_timebased:
					mSettingResult.ExperimentChartType = ChartType.LINE_TIMEBASED;
					break;
				}
			}	
		});
		
		mRadioGroup_EventOption = (RadioGroup)myview.findViewById(R.id.radiobtngruop_measuredlg_event_options);
		mRadioGroup_EventOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.radiobtn_event_options_number:
					mSettingResult.touch_event_options = MeasureSetting.MEASURE_TOUCH_EVENT_OPTION.NUMBER;
					break;
				case R.id.radiobtn_event_options_text:
					mSettingResult.touch_event_options = MeasureSetting.MEASURE_TOUCH_EVENT_OPTION.TEXT;
					break;
				case R.id.radiobtn_event_options_count:
					mSettingResult.touch_event_options = MeasureSetting.MEASURE_TOUCH_EVENT_OPTION.COUNT;
					break;
				}
				
			}
		});
		
		// One listener serves both unit spinners and tells them apart by the spinner's view id.
		mMeasureTimeChangeListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (R.id.spinner_sampling_rate_unit == parent.getId()){
					// The spinner position becomes the enum value; the number already stored is
					// kept and only the unit changes.
					SAMPLING_RATE_UNIT unit = SAMPLING_RATE_UNIT.values()[mSpinner_SamplingRateUnit.getSelectedItemPosition()];
					// A false return means the setter refused the value; in Hz the toast shows the
					// limit, max_hz truncated to an int, e.g. 200.5 appears as 200.
					if (!mSettingResult.setSamplingRate(mSettingResult.sampling_rate, unit)){
						if (SAMPLING_RATE_UNIT.Hz == unit){
							String errormsg = String.format(getString(R.string.measuresetting_sampling_max_hz_msg), (int)mSettingResult.max_hz);
							Misc.showToastMsg(getActivity(), errormsg);	
						}else						
							Misc.showToastMsg(getActivity(), R.string.measuresetting_sampling_max_value_msg);
					}
					// Runs whether or not the setter accepted, so the fields and spinner are
					// rewritten from whatever the setting now holds.
					updateMeasureTimeAndCount();
				}
				else if (R.id.spinner_experiment_time_unit == parent.getId()){
					EXPERIMENT_TIME_UNIT unit = EXPERIMENT_TIME_UNIT.values()[mSpinner_ExperimentPeriodUnit.getSelectedItemPosition()];
					if (!mSettingResult.setTotalTime(mSettingResult.total_time, unit)){
						Misc.showToastMsg(getActivity(), R.string.measuresetting_measure_time_max_value_msg);
					}
					updateMeasureTimeAndCount();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		mTextWatcher_SamplingRate = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				int sampling = mSettingResult.sampling_rate;
				try{
					// Parsed as a float and truncated, so "12.7" becomes 12; empty or unparsable
					// text throws, the catch keeps the stored value, and the check below then
					// skips any update.
					sampling = (int)Float.parseFloat(mEditText_SamplingRate.getText().toString());
				}
				catch(Exception ex){}
				// Only a changed number reaches the setter, so the rewrite in
				// updateMeasureTimeAndCount (which detaches this watcher first) does not loop.
				if (sampling != mSettingResult.sampling_rate){
					if (!mSettingResult.setSamplingRate(sampling, mSettingResult.sampling_rate_unit)){
						if (SAMPLING_RATE_UNIT.Hz == mSettingResult.sampling_rate_unit){
							String errormsg = String.format(getString(R.string.measuresetting_sampling_max_hz_msg), (int)mSettingResult.max_hz);
							Misc.showToastMsg(getActivity(), errormsg);	
						}
						else						
							Misc.showToastMsg(getActivity(), R.string.measuresetting_sampling_max_value_msg);
					}
					updateMeasureTimeAndCount();
				}
			}
		};
		mTextWatcher_ExperimentPeriod = new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							// Same flow as the sampling-rate watcher: truncate, ignore unparsable
							// text, apply only a changed value, then refresh.
							int time = mSettingResult.total_time;
							try{
								time = (int)Float.parseFloat(mEditText_ExperimentPeriod.getText().toString());
							}
							catch(Exception ex){}
							if (time != mSettingResult.total_time){
								if (!mSettingResult.setTotalTime(time, mSettingResult.total_time_unit)){
									Misc.showToastMsg(getActivity(), R.string.measuresetting_measure_time_max_value_msg);
								}
								updateMeasureTimeAndCount();
							}
						}
		};
		OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText txt = (EditText) v;
				// On losing focus a blank field gets its hint back as text; the hint holds the
				// value shown when the dialog opened.
				if (!hasFocus){
					if (txt.getText().toString().trim().length() == 0)
						txt.setText(txt.getHint());
					// The keyboard is hidden only if this field was the tracked one, so a focus
					// move between fields that has already set a new field is not undone.
					if (mFocusedEditText == txt) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(txt.getWindowToken(), 0);
						mFocusedEditText = null;
					}
				}
				else 
					mFocusedEditText = txt;
			}
		};
		
		// A missing x title falls back to the resource string before it is used as both text and
		// hint below.
		if (mSettingResult.touch_event_xtitle == null)
			mSettingResult.touch_event_xtitle = getString(R.string.measuresetting_number);
		
		// Checking a button runs the chart-type listener, which stores the same type back; a
		// ChartType value without a case here throws.
		switch(mSettingResult.ExperimentChartType){
		case LINE_XY:
			mRgChartType.check(R.id.rb_chart_type_line_xy);
			break;
		case LINE_TIMEBASED:
			mRgChartType.check(R.id.rb_chart_type_line_timebased);
			break;
		case BAR_XY:
			mRgChartType.check(R.id.rb_chart_type_bar);
			break;
		default:
			throw new IllegalArgumentException("그래프 타입이 추가되어야 합니다.");
		}
		
		mEditText_xtitle = (EditText)myview.findViewById(R.id.editText_xtitle);
		mEditText_xtitle.setText(mSettingResult.touch_event_xtitle);
		mEditText_xtitle.setHint(mSettingResult.touch_event_xtitle);
		mEditText_xtitle.setOnFocusChangeListener(focusChangeListener);
		
		mEditText_SamplingRate = (EditText)myview.findViewById(R.id.editText_sampling_rate);
		mEditText_SamplingRate.setOnFocusChangeListener(focusChangeListener);
		// The hint is the opening value, which the focus listener restores when the field is left
		// empty.
		mEditText_SamplingRate.setHint(Integer.toString(mSettingResult.sampling_rate));
		mEditText_SamplingRate.addTextChangedListener(mTextWatcher_SamplingRate);
		
		mSpinner_SamplingRateUnit = (Spinner)myview.findViewById(R.id.spinner_sampling_rate_unit);
		ArrayAdapter<String> adapter_sampling_rate = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
		adapter_sampling_rate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner_SamplingRateUnit.setAdapter(adapter_sampling_rate);
		// Items are added in the array's order, which makes position equal to the unit's ordinal.
		for(int id : SamplingRateUnitText)
			adapter_sampling_rate.add(getString(id));
		mSpinner_SamplingRateUnit.setOnItemSelectedListener(mMeasureTimeChangeListener);
		
		mEditText_ExperimentPeriod = (EditText)myview.findViewById(R.id.editText_experiment_time);
		mEditText_ExperimentPeriod.setOnFocusChangeListener(focusChangeListener);
		mEditText_ExperimentPeriod.setHint(Integer.toString(mSettingResult.total_time));
		mEditText_ExperimentPeriod.addTextChangedListener(mTextWatcher_ExperimentPeriod);
		
		mSpinner_ExperimentPeriodUnit = (Spinner)myview.findViewById(R.id.spinner_experiment_time_unit);
		ArrayAdapter<String> adapter_time = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
		adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner_ExperimentPeriodUnit.setAdapter(adapter_time);
		for(int id : ExperimentPeriodUnitText)
			adapter_time.add(getString(id));
		
		mSpinner_ExperimentPeriodUnit.setOnItemSelectedListener(mMeasureTimeChangeListener);
		
		mTextView_DataCount = (TextView)myview.findViewById(R.id.textView_measuredlg_datacount);
		// Done only after the fields, spinners and data-count view are found, because the
		// event-type listener may call updateMeasureTimeAndCount, which uses them.
		if (mSettingResult.event_type ==  MeasureSetting.MEASURE_EVENT_TYPE.TOUCH)
			mRadioGroup_EventType.check(R.id.radiobtn_measuredlg_event);
		else
			mRadioGroup_EventType.check(R.id.radiobtn_measuredlg_time);
		
		if (mSettingResult.touch_event_options == MeasureSetting.MEASURE_TOUCH_EVENT_OPTION.COUNT)
			mRadioGroup_EventOption.check(R.id.radiobtn_event_options_count);
		else if (mSettingResult.touch_event_options == MeasureSetting.MEASURE_TOUCH_EVENT_OPTION.NUMBER)
			mRadioGroup_EventOption.check(R.id.radiobtn_event_options_number);
		else // 기본값 텍스트.
			mRadioGroup_EventOption.check(R.id.radiobtn_event_options_text);
		// Fills the number fields and unit spinners from the setting and sets the first count and
		// OK state.
		updateMeasureTimeAndCount();
		return myview;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		onDialogClose(null);
		super.onCancel(dialog);
	}
	private void onDialogClose(MeasureSetting result){
		
		  MainActivity ma = (MainActivity) getActivity();
		  
		 if(ma!=null) 
		 {
			 // When this flag is 1 the result (null on cancel) is also sent through share_send
			 // with code 9; any exception there is only logged, so the listener call and dismiss
			 // still run.
			 if(ma.main_master_slave_check ==1) 
			 {
				 Object object_setting;
				 object_setting = result;
				 try {
						ma.share_send(object_setting,9);
					} catch (Exception e) {
						Log.d("sjh", "Object object_setting = setting : error");
					}
			 }
		 }
		 ((MeasureSettingDialogListener)getActivity()).MeasureSettingDialogResult(result);
		 getDialog().dismiss();
	}
	private void updateMeasureTimeAndCount(){
		
		// The watcher is detached while the text is set from the setting; otherwise setText would
		// run afterTextChanged and feed the value back into the setter.
		mEditText_SamplingRate.removeTextChangedListener(mTextWatcher_SamplingRate);
		String text = Integer.toString(mSettingResult.sampling_rate);
		mEditText_SamplingRate.setText(text);
		// Moves the cursor to the end of the rewritten text so further typing appends.
		mEditText_SamplingRate.setSelection(mEditText_SamplingRate.getText().length());
		mEditText_SamplingRate.addTextChangedListener(mTextWatcher_SamplingRate);
		// The listener is detached while the spinner is set from the stored unit, whose ordinal is
		// the matching position.
		mSpinner_SamplingRateUnit.setOnItemSelectedListener(null);
		mSpinner_SamplingRateUnit.setSelection(mSettingResult.sampling_rate_unit.ordinal());
		mSpinner_SamplingRateUnit.setOnItemSelectedListener(mMeasureTimeChangeListener);
		
		mEditText_ExperimentPeriod.removeTextChangedListener(mTextWatcher_ExperimentPeriod);
		text = Integer.toString(mSettingResult.total_time);
		mEditText_ExperimentPeriod.setText(text);
		mEditText_ExperimentPeriod.setSelection(mEditText_ExperimentPeriod.getText().length());
		mEditText_ExperimentPeriod.addTextChangedListener(mTextWatcher_ExperimentPeriod);
		mSpinner_ExperimentPeriodUnit.setOnItemSelectedListener(null);
		mSpinner_ExperimentPeriodUnit.setSelection(mSettingResult.total_time_unit.ordinal());
		mSpinner_ExperimentPeriodUnit.setOnItemSelectedListener(mMeasureTimeChangeListener);
		
		double samplingRate = mSettingResult.getSamplingRateInHz();		
		// Samples = seconds × Hz, truncated to a long: 10 Hz for 60 s gives 600, in range. If
		// getTotalTimeInSec() returns 1800 and getSamplingRateInHz() returns 1/3600.0, the product
		// is 0.5, truncated to 0.
		long measurecount = (long)(mSettingResult.getTotalTimeInSec() * samplingRate);
		mTextView_DataCount.setText(getString(R.string.measuresetting_measurecount) + " : " + measurecount);
		// The accepted range is 1 to 1048576 (2^20) samples inclusive; outside it the count turns
		// red and OK is disabled, so no such setting can be confirmed in time-based mode.
		if (1048576 < measurecount || measurecount < 1 ){
			mTextView_DataCount.setTextColor(Color.RED);
			mButton_OK.setEnabled(false);
		}
		else{
			mTextView_DataCount.setTextColor(Color.BLACK);
			mButton_OK.setEnabled(true);
		}
	}
}
