/*
 * Shows a dialog that sets up a pendulum motion sensor from a value typed as 0.000 to 4.000. The
 * setting lives in controloption of the sensor's first unit and first range. The field is seeded
 * from the last four digits of that number. Ready writes 10000 and sends the sensor info to the
 * SDK, and Start writes 20000 plus the value in thousandths and sends it again. A TextWatcher
 * decides when Start is enabled and caps the input at 4. init must run before the view is created,
 * since setupView reads the sensor info at once.
 */
package com.ixvivik.kd.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.main.kdtesla.R;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;
import com.ixvivik.kd.AppGlobalVar;

public class PendulumMotionSensorSetupDialog extends DialogFragment {

	private Button mBtnReady;
	private Button mBtnStart;
	private EditText mEditTextNum;
	private View mMyView;
	private WELSANO mMainsdk;
	private ScSensorInfo mSensorinfo;
	private int mSelectChannel;
	private InputMethodManager mImm;
	/**
	 * Text of the field just before each edit, captured in beforeTextChanged so afterTextChanged
	 * can tell a first keystroke into an empty field from later ones.
	 */
	private String mStrTemp;

	/**
	 * Must be called before onCreateView, because setupView reads mSensorinfo and the click
	 * handlers use mMainsdk and mSelectChannel.
	 */
	public void init(WELSANO sdk, ScSensorInfo info, int selectChannel) {
		mMainsdk = sdk;
		mSensorinfo = info;
		mSelectChannel = selectChannel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mMyView = inflater.inflate(R.layout.pendulummotionsensorsetupdialog,
				container, false);

		mMyView.findViewById(R.id.btn_sensorsetup_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getDialog().dismiss();
					}
				});

		setupView();

		return mMyView;
	}

	private void setupView() {

		// The input method service comes from the application-wide AppGlobalVar instance, not from
		// the hosting activity.
		mImm = (InputMethodManager) AppGlobalVar.getInstance()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);

		mBtnReady = (Button) mMyView.findViewById(R.id.btnPendulumReady);
		mBtnStart = (Button) mMyView.findViewById(R.id.btnPendulumStart);
		mEditTextNum = (EditText) mMyView
				.findViewById(R.id.etPendulumSampling);

		// 처음에는 입력확인을 비활성화한다.
		mEditTextNum.setEnabled(false);
		// Start stays disabled until the watcher has accepted a parsable value.
		mBtnStart.setEnabled(false);

		mEditTextNum.setHint("0.000 ~ 4.000");
		int ret = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(0).controloption;

		// Only the last four digits carry the value in thousandths. For example, 21500 % 10000 =
		// 1500, shown as 1.500. A remainder of zero, as after Ready writes 10000, leaves the field
		// empty so the hint shows.
		ret = ret % 10000;

		if (ret != 0) {
			mEditTextNum.setText(String.format("%d.%03d", ret / 1000, ret % 1000));
		}

		mEditTextNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				mStrTemp = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each replace call below edits the Editable in place, which makes Android call
				// this watcher again with the new text. That second pass sees "0." or "4.000" and
				// goes on to enable Start.
				int len = s.toString().length();

				if (len == 0) {
					mBtnStart.setEnabled(false);
					return;
				}

				try {
					// Text that is not a float, such as a lone ".", keeps Start disabled and skips
					// the range checks.
					Float.parseFloat(s.toString());
				} catch (NumberFormatException e) {
					mBtnStart.setEnabled(false);
					return;
				}

				// 들어오는 입력 길이에 따라 처리한다.
				if (1 == len && s.toString().equals("0")
						&& mStrTemp.equals("")) {
					// 맨 처음에 들어오는 입력값을 처리한다. 앞에 문자에 0.을 붙인다.
					s.replace(0, len, "0.");
				} else if (5 == len) {
					// With five characters, for example 1.250, any value other than exactly 4
					// shows the range-check message; the value is still accepted.
					if (4 != Float.parseFloat(s.toString()))
						Toast.makeText(AppGlobalVar.getInstance(),
								getResources().getString(R.string.message_range_check),
								Toast.LENGTH_SHORT).show();
				}

				// A value above 4, for example 5, shows the range-over message and is replaced by
				// 4.000.
				if (4 < Float.parseFloat(s.toString())) {
					Toast.makeText(
							AppGlobalVar.getInstance(),
							getResources().getString(R.string.message_range_over),
							Toast.LENGTH_SHORT).show();
					s.replace(0, len, "4.000");
				}

				mBtnStart.setEnabled(true);
			}
		});

		mBtnReady.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mEditTextNum.setEnabled(true);
				// The field is enabled and focused first so the delayed showSoftInput has a
				// focused target.
				mEditTextNum.requestFocus();

				// 딜레이시간을 줘서 안드로이드 에서 제공된 메소드를 사용해준다.
				mEditTextNum.postDelayed(new Runnable() {
					@Override
					public void run() {
						mImm.showSoftInput(mEditTextNum, 0);
					}
				}, 200);

				// 초기화한다.
				mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(0).controloption = 10000;
				// 10000 leaves a zero remainder mod 10000, so the sensor is sent a reset value
				// before a new one is entered and sent with Start.
				mMainsdk.SMTSensorControl(mSensorinfo, mSelectChannel);
			}
		});

		mBtnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// 키보드를 감춘다.
					mImm.hideSoftInputFromWindow(
							mEditTextNum.getWindowToken(), 0);
					// For example, 1.25 gives 20000 + 1250 = 21500. The int cast drops anything
					// finer than a thousandth.
					int num = 20000 + (int) (Float.parseFloat(mEditTextNum
							.getText().toString()) * 1000);
					mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(0).controloption = num;
					mMainsdk.SMTSensorControl(mSensorinfo, mSelectChannel);

					mEditTextNum.clearFocus();
					// Clearing the text runs the watcher with length zero, which also disables
					// Start.
					mEditTextNum.setText("");
					mEditTextNum.setHint("0.000 ~ 4.000");
					mBtnStart.setEnabled(false);
				} catch (NumberFormatException e) {
					// Start is only enabled after the watcher has parsed the text, so this branch
					// is not expected to run.
					Log.e("PendulumMotionSensorSetupDialog", "발행하면 안되는 Exception 인데!!!!");
				}

			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
