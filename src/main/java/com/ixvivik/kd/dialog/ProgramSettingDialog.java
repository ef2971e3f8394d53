/*
 * Edits a ProgramSetting through check boxes and a font-size radio group, writing each change into
 * the setting object as soon as it is made. When the view is built it takes a snapshot of the
 * current values. Apply writes the setting to file and restarts the app at IntroActivity if any of
 * the four update or visibility boxes changed. Cancel puts the snapshot back and writes that to
 * file. Graph inversion and font size are saved by Apply without a restart. init must be called
 * before the view is created.
 */
package com.ixvivik.kd.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.main.kdtesla.R;
import com.ixvivik.kd.IntroActivity;
import com.ixvivik.kd.ProgramSetting;

public class ProgramSettingDialog extends DialogFragment {

	/**
	 * Must run before onCreateView, which reads _programSetting straight away.
	 */
	public void init(ProgramSetting programSetting) {
		_programSetting = programSetting;
	}

	private ProgramSetting _programSetting = null;
	private CheckBox checkBox_contents_update;
	private CheckBox checkBox_CalculatorVisible;
	private CheckBox checkBox_CameraViewVisible;
	private CheckBox checkBox_SoundWaveVisible;
	
	/**
	 * Values at the time the view was built. Cancel restores all six, while Apply compares only
	 * the four visibility and update flags against the boxes.
	 */
	private boolean preUpdateVisible;
	private boolean preCalcVisible;
	private boolean preCameraVisible;
	private boolean preSoundWaveVisible;
	private boolean preGraphInvert;
	private int preFontOption;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.programsettings, container, false);

		// 기본 설정값을 읽어들인다. ( 취소할 때 값을 되돌리는 용도로 사용한다.
		preUpdateVisible = _programSetting._onStart_CheckContentUpdate;
		preCalcVisible = _programSetting._showCalculator;
		preCameraVisible = _programSetting._showCamera;
		preSoundWaveVisible = _programSetting._showSoundWave;
		preGraphInvert = _programSetting._graphBackgroundColorInvert;
		// Font size is kept as a radio button id, the same form setFontSizeByRadioButtonId takes
		// back on Cancel.
		preFontOption = _programSetting.getRadioButtonIdFromFontSize();
		
		checkBox_contents_update = ((CheckBox) view
				.findViewById(R.id.programabout_allow_content_auto_update));

		// Each box is checked before its listener is attached, so setting the initial state
		// doesn't write back into the setting.
		checkBox_contents_update
				.setChecked(_programSetting._onStart_CheckContentUpdate);
		checkBox_contents_update
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// The change takes effect on the setting at once, before Apply; only
						// Cancel undoes it.
						_programSetting._onStart_CheckContentUpdate = isChecked;
					}
				});
		
		checkBox_CalculatorVisible = ((CheckBox) view.findViewById(R.id.checkBox_calculatorViewVisible));
		checkBox_CalculatorVisible.setChecked(_programSetting._showCalculator);
		checkBox_CalculatorVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_programSetting._showCalculator = isChecked;
			}
		});

		checkBox_CameraViewVisible = ((CheckBox) view.findViewById(R.id.checkBox_cameraViewVisible));
		checkBox_CameraViewVisible.setChecked(_programSetting._showCamera);
		checkBox_CameraViewVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_programSetting._showCamera = isChecked;
			}
		});
		
		checkBox_SoundWaveVisible = ((CheckBox) view.findViewById(R.id.checkBox_SoundWaveVisible));
		checkBox_SoundWaveVisible.setChecked(_programSetting._showSoundWave);
		checkBox_SoundWaveVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_programSetting._showSoundWave = isChecked;
			}
		});
		
		
		CheckBox chk = ((CheckBox) view.findViewById(R.id.checkBox_graph_background_invert));
		chk.setChecked(_programSetting._graphBackgroundColorInvert);
		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_programSetting._graphBackgroundColorInvert = isChecked;
			}
		});
		
		RadioGroup radioGroup_graph_fontsize = (RadioGroup) view.findViewById(R.id.radiobtngruop_graph_font_size);
		// Checking before the listener is set keeps the initial selection from calling
		// setFontSizeByRadioButtonId.
		radioGroup_graph_fontsize.check(_programSetting.getRadioButtonIdFromFontSize());
		radioGroup_graph_fontsize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				_programSetting.setFontSizeByRadioButtonId(checkedId);
			}
		});

		Button btn_apply = (Button) view.findViewById(R.id.btn_setting_apply);
		btn_apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Written before the restart check, so the new values are on file when
				// IntroActivity starts again.
				_programSetting.flushToFile();
				// Graph inversion and font size are left out of this test, so changing only those
				// saves without a restart.
				if (preUpdateVisible != checkBox_contents_update.isChecked()
				 || preCalcVisible != checkBox_CalculatorVisible.isChecked()
				 || preCameraVisible != checkBox_CameraViewVisible.isChecked()
				 || preSoundWaveVisible != checkBox_SoundWaveVisible.isChecked()) { // 변경된 것이 있을때만 더 강제종료한다.

					// 여기서 강제종료한다.
					restartProcess(getActivity());
				}
				
				// 해당 다이알로그를 닫는다.
				dismiss();
			}
		});

		ImageButton btn_cancel = (ImageButton) view.findViewById(R.id.btn_setting_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The live edits made by the listeners are undone field by field from the
				// snapshot.
				_programSetting._onStart_CheckContentUpdate = preUpdateVisible;
				_programSetting._showCalculator = preCalcVisible;
				_programSetting._showCamera = preCameraVisible;
				_programSetting._showSoundWave = preSoundWaveVisible;
				_programSetting._graphBackgroundColorInvert = preGraphInvert;
				_programSetting.setFontSizeByRadioButtonId(preFontOption);
				// Written even if nothing changed, so the file matches the restored values after
				// any live edits.
				_programSetting.flushToFile();
				
				dismiss();
			}
		});

		return view;
	}

	/**
	 * Starts IntroActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above it when
	 * it is already in the task. It then dismisses this dialog and finishes the calling activity.
	 */
	private void restartProcess(Activity curActivity) {

		Intent intent = new Intent(curActivity, IntroActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		curActivity.startActivity(intent);
		dismiss();
		// Finishing the current activity after starting IntroActivity leaves IntroActivity as the
		// screen the user returns to.
		curActivity.finish();
	}
	
}
