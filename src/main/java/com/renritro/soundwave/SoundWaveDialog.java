/*
 * Edits a SoundWaveUtil configuration built from the caller's one: the speaker switch, FFT or wave
 * display, sampling rate, block size and averaging count. onCreateView inflates the layout, seeds
 * each control from mysetconfig, then attaches listeners that write each change straight back into
 * mysetconfig and settingswavetype. The two display buttons uncheck each other and swap which
 * settings panel is visible. The sampling-rate and samples listeners both recompute blockSize as
 * the seekbar progress times SoundWaveUtil.getNearPower2(sampleRate). A fragment recreated by the
 * system through the no-argument constructor has no configuration and dismisses itself.
 */
package com.renritro.soundwave;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog showing parameters for configuration
 */
public class SoundWaveDialog extends DialogFragment {

	// group A
	private RadioButton rbtn_wave, rbtn_fft; // radio display type
	/**
	 * 0 selects the FFT display and 1 the wave display, as the radio listeners set it; any other
	 * value passed in opens with the wave panel.
	 */
	public int settingswavetype = 0; 

	// group C_FFT
	private LinearLayout layout_fft, layout_wave; // linear layout display type 
	private LinearLayout samplingRateLayout;
	private ImageView samplingRateImageView;
	/**
	 * Every listener edits this object in place; it is null only after the no-argument
	 * constructor, which onCreate and onCreateView treat as the signal to bail out.
	 */
	public SoundWaveUtil mysetconfig;                        
	
	// group C_FFT
	// - Sampling Rate 
	private RadioGroup samplingRateRadioGroup;
	private RadioButton btnSamplingRate_8000;
	private RadioButton btnSamplingRate_11025;
	private RadioButton btnSamplingRate_22050;
	private RadioButton btnSamplingRate_44100;
	// - Samples SeekBar (FFT)
	private SeekBar seekbarSamples;
	private TextView sbSamplesText;
	/**
	 * Bounds of the samples seekbar; its progress multiplies getNearPower2(sampleRate), so if that
	 * returns p, progress 3 gives blockSize 3p.
	 */
	private final int SAMPLES_MAX = 5;
	private final int SAMPLES_MIN = 1;
	// - Sampling Rate 
	private final int[] SAMPLE_RATES = new int[]{8000, 11025, 22050, 44100};
	/**
	 * Same index order as SAMPLE_RATES; the group listener maps checked ids to indexes with its
	 * own if-chain instead.
	 */
	private final int[] radioButtonIds = new int[]{
		R.id.rb_sampling_rate_8000,
		R.id.rb_sampling_rate_11025,
		R.id.rb_sampling_rate_22050,
		R.id.rb_sampling_rate_44100
	};
	
	// constructor
	public SoundWaveDialog(SoundWaveUtil setconfig, int settingswavetype) {
		this.settingswavetype = settingswavetype;
		// A new SoundWaveUtil is built from setconfig, so the listeners write to that object
		// rather than to the caller's reference.
		mysetconfig = new SoundWaveUtil(setconfig);
	}

	// 시스템이 다시 만든 창: 설정과 그것을 적용할 화면이 없으니 닫는다
	public SoundWaveDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set here because it has to be in place before the dialog itself is created.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
		// With no configuration there is nothing to show, and onCreateView returns null so no view
		// code touches the null field.
		if (mysetconfig == null)
			dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mysetconfig == null)
			return null;
		View view = inflater.inflate(R.layout.fragment_dialog, container);	// load fragment
		getDialog().setTitle(getString(R.string.dialog_title));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// group A 
		// - wave, fft 
		rbtn_fft = (RadioButton) view.findViewById(R.id.radioButton_wavesetup_fft);
		rbtn_wave = (RadioButton) view.findViewById(R.id.radioButton_wavesetup_wave);
		layout_fft = (LinearLayout) view.findViewById(R.id.layout_wavesetup_fft);
		layout_wave = (LinearLayout) view.findViewById(R.id.layout_wavesetup_wave);
		
		// group C_FFT
		layout_fft.setVisibility(View.GONE);
		// group C_WAVE
		layout_wave.setVisibility(View.GONE);
		// group none
		// - Enable speaker	
		if(mysetconfig.isspeaker_enable)
			((CheckBox)view.findViewById(R.id.checkBox_enable_speaker)).setChecked(true);  
		((CheckBox)view.findViewById(R.id.checkBox_enable_speaker)).
			setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mysetconfig.isspeaker_enable = isChecked;
				}});
				
		// exit button
		view.findViewById(R.id.imageButton_sound_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		
		// group A + group C_FFT + group C_WAVE
		// - fft
		rbtn_fft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Selecting FFT caps blockCount at SAMPLES_MAX (8 becomes 5) and unchecks the wave
				// button so only one display type stays selected; the listeners are registered
				// before the initial setChecked below, so that call also shows the matching panel.
				if (isChecked) {
                    // fft type
					settingswavetype = 0;
                    // update configuration
                    if(mysetconfig.blockCount > SAMPLES_MAX ) 
                        mysetconfig.blockCount = SAMPLES_MAX;
                    // group A 
                    rbtn_wave.setChecked(false);
                    // group C_FFT
                    layout_fft.setVisibility(View.VISIBLE);
                    // group C_WAVE
                    layout_wave.setVisibility(View.GONE);
				}				
			}
		});
		
		// group A + group C_FFT + group C_WAVE
		// - wave
		rbtn_wave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Selecting wave leaves blockCount untouched, unchecks FFT and shows only the wave
				// panel.
				if (isChecked) {
                    // wave type
					settingswavetype = 1;
                    // group A 
                    rbtn_fft.setChecked(false);
                    // group C_FFT
                    layout_fft.setVisibility(View.GONE);
                    // group C_WAVE
                    layout_wave.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// radio buttons	
		if(settingswavetype ==  0) 
             rbtn_fft.setChecked(true);
		else 
			rbtn_wave.setChecked(true);
				
		// group C_FFT
		// - Sampling Rate 
		samplingRateLayout = (LinearLayout) view.findViewById(R.id.ll_sampling_rate);
		samplingRateImageView = (ImageView) view.findViewById(R.id.iv_sampling_rate);
		samplingRateRadioGroup = (RadioGroup) view.findViewById(R.id.rg_sampling_rate);
		btnSamplingRate_8000 = (RadioButton) view.findViewById(R.id.rb_sampling_rate_8000);
		btnSamplingRate_11025 = (RadioButton) view.findViewById(R.id.rb_sampling_rate_11025);
		btnSamplingRate_22050 = (RadioButton) view.findViewById(R.id.rb_sampling_rate_22050);
		btnSamplingRate_44100 = (RadioButton) view.findViewById(R.id.rb_sampling_rate_44100);
		btnSamplingRate_8000.setText(getResources().getString(R.string.dialog_group_samplingrate_8000) + '\r' + '\n' + getResources().getString(R.string.dialog_group_samplingrate_8000_description));
		btnSamplingRate_11025.setText(getResources().getString(R.string.dialog_group_samplingrate_11025) + '\r' + '\n' + getResources().getString(R.string.dialog_group_samplingrate_11025_description));
		btnSamplingRate_22050.setText(getResources().getString(R.string.dialog_group_samplingrate_22050) + '\r' + '\n' + getResources().getString(R.string.dialog_group_samplingrate_22050_description));
		btnSamplingRate_44100.setText(getResources().getString(R.string.dialog_group_samplingrate_44100) + '\r' + '\n' + getResources().getString(R.string.dialog_group_samplingrate_44100_description));
		// A stored rate outside the four listed leaves this null, so no rate button starts
		// checked.
		RadioButton selectedSamplingRate = null;
		switch(mysetconfig.sampleRate) {
		case 8000: selectedSamplingRate = btnSamplingRate_8000; break;
		case 11025: selectedSamplingRate = btnSamplingRate_11025; break;
		case 22050: selectedSamplingRate = btnSamplingRate_22050; break;
		case 44100: selectedSamplingRate = btnSamplingRate_44100; break;
		}
		// This check happens before the group listener is registered, so seeding the button does
		// not rewrite blockSize.
		if (selectedSamplingRate != null)
			selectedSamplingRate.setChecked(true);
		samplingRateRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Defaults to index 1, so an unrecognised id falls back to 11025.
				int index = 1;
				if (checkedId == R.id.rb_sampling_rate_8000)
					index = 0;
				else if (checkedId == R.id.rb_sampling_rate_11025)
					index = 1;
				else if (checkedId == R.id.rb_sampling_rate_22050)
					index = 2;
				else if (checkedId == R.id.rb_sampling_rate_44100)
					index = 3;

				mysetconfig.sampleRate = SAMPLE_RATES[index];
				// seekbarSamples is assigned further down but before any user tap can fire this
				// listener; the current progress is kept and rescaled, so progress 2 at 44100
				// gives 2 × getNearPower2(44100).
				mysetconfig.blockSize = seekbarSamples.getProgress() * SoundWaveUtil.getNearPower2(mysetconfig.sampleRate);
				sbSamplesText.setText(getString(R.string.dialog_group_samples_seekbar) + mysetconfig.blockSize);
			}
		});
		samplingRateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header row folds or unfolds the rate list and flips the arrow icon
				// to match.
				if (samplingRateRadioGroup.getVisibility() == View.VISIBLE) {
					samplingRateRadioGroup.setVisibility(View.GONE);
					samplingRateImageView.setImageResource(R.drawable.ic_navigation_expand_more);
				} else {
					samplingRateRadioGroup.setVisibility(View.VISIBLE);
					samplingRateImageView.setImageResource(R.drawable.ic_navigation_expand_less);
				}
			} 
		});
		
		// - Samples (FFT)
		((TextView)view.findViewById(R.id.dialog_samples_seekbar_title)).setText(getString(R.string.dialog_group_samples));
		seekbarSamples = (SeekBar)view.findViewById(R.id.dialog_samples_seekbar);
		sbSamplesText = (TextView)view.findViewById(R.id.dialog_samples_seekbar_text);
		sbSamplesText.setTextColor(getResources().getColor(R.color.SKYBLUE));
		// Integer division, so a blockSize that is not a whole multiple of
		// getNearPower2(sampleRate) rounds down; the listener is attached afterwards, so this
		// initial progress is neither clamped nor written back until the bar moves.
		int samplesProgress = mysetconfig.blockSize / SoundWaveUtil.getNearPower2(mysetconfig.sampleRate);
		seekbarSamples.setProgress(samplesProgress);
		sbSamplesText.setText(getString(R.string.dialog_group_samples_seekbar) + mysetconfig.blockSize);
		
		seekbarSamples.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int samples, boolean fromUser) {
				// Clamps progress to SAMPLES_MIN..SAMPLES_MAX; calling setProgress inside the
				// callback moves the bar itself to the clamped value, e.g. dragging to 0 snaps
				// back to 1.
				if (samples <= SAMPLES_MIN) {
					samples = SAMPLES_MIN;
					seekbarSamples.setProgress(SAMPLES_MIN);
				} else if (samples >= SAMPLES_MAX) {
					samples = SAMPLES_MAX;
					seekbarSamples.setProgress(SAMPLES_MAX);
				}

				// blockSize always follows the clamped progress and the current rate, e.g.
				// progress 4 gives 4 × getNearPower2(sampleRate).
				mysetconfig.blockSize = samples * SoundWaveUtil.getNearPower2(mysetconfig.sampleRate);
				sbSamplesText.setText(getString(R.string.dialog_group_samples_seekbar) + mysetconfig.blockSize);
			}
		});
		
		// group C_FFT
		// - Averaging
		((TextView)view.findViewById(R.id.dialog_averaging_seekbar_title)).setText(getString(R.string.dialog_group_averaging));
		final SeekBar seekbarAveraging = (SeekBar)view.findViewById(R.id.dialog_averaging_seekbar);
		final TextView sbAveragingText = (TextView)view.findViewById(R.id.dialog_averaging_seekbar_text);
		// Seeded before the listener is attached, so a stored doneMA outside 1..25 is shown as is
		// until the user moves the bar.
		seekbarAveraging.setProgress(mysetconfig.doneMA);
		sbAveragingText.setTextColor(getResources().getColor(R.color.SKYBLUE));
		sbAveragingText.setText(getString(R.string.dialog_group_averaging_seekbar) + " " + mysetconfig.doneMA);
		seekbarAveraging.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int mva, boolean fromUser) {
				// Averaging count is kept within 1..25, snapping the bar back the same way as the
				// samples seekbar.
				if (mva < 1) {
					mva = 1;
					seekbarAveraging.setProgress(1);
				} else if (mva > 25) {
					mva = 25;
					seekbarAveraging.setProgress(25);
				}
				mysetconfig.doneMA = mva;
				sbAveragingText.setText(getString(R.string.dialog_group_averaging_seekbar) + " " + mva);
			}
		});
		
		// getDialog() can be null when the fragment is shown embedded rather than as a dialog,
		// hence the check; a touch outside then closes it.
		if(getDialog()!=null)
		    getDialog().setCanceledOnTouchOutside(true);		
		return view;
	}

}
