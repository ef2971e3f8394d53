/*
 * Small UI and utility helpers: toasts that can be posted from any thread, a validated text-input
 * dialog, fixed-decimal number formatting, lookup of a saved web page's resource folder, scraping
 * a version name from a store page, and formatting a second count as elapsed time. For the dialog,
 * showInputDialog builds and shows an AlertDialog, then attaches one OnClickCancelListener both as
 * the text watcher and as the click handler of both buttons. After each edit, the positive button
 * is enabled only when the text parses for the chosen InputDialogType. On a positive click, the
 * parsed value goes to the caller's InputDialogResultListener, whose return value decides whether
 * the dialog closes.
 */
package com.ixvivik.kd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kd.util.FileUtil;
import com.kd.util.WebUtil;
import com.main.kdtesla.R;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Misc {
	/**
	 * Going through runOnUiThread lets code running off the main thread show a toast.
	 */
	public static void showToastMsgOnUiThread(final Activity activity, final int messageResId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToastMsg(activity, messageResId);
			}
		});
	}

	public static void showToastMsgOnUiThread(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToastMsg(activity, message);
			}
		});
	}

	public static void showToastMsg(Context context, int messageResId) {
		// getText returns a CharSequence, so this cast expects the resource to be plain, unstyled
		// text.
		showToastMsg(context, (String) context.getText(messageResId));
	}

	public static void showToastMsg(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Each constant holds the string resource toasted when input fails to parse or the listener
	 * rejects it; TEXT holds 0 because it has no such message.
	 */
	public enum InputDialogType {
		NUMBER_POSITIVE_INTEGER_EXCEPT_ZERO(R.string.input_dialog_invalid_format_integer_except_zero),
		NUMBER_POSITIVE_INTEGER(R.string.input_dialog_invalid_format_positive_integer),
		NUMBER_INTEGER(R.string.input_dialog_invalid_format_integer),
		NUMBER_FLOAT(R.string.input_dialog_invalid_format_float),
		TEXT_EXCEPT_EMPTY(R.string.input_dialog_invalid_format_text_except_empty),
		TEXT(0);
		private final int mErrMsg;

		InputDialogType(int errMsg) {
			mErrMsg = errMsg;
		}
	}

	public interface InputDialogResultListener {
		/**
		 *
		 * @param type InputDialogType
		 * @param retObj Integer, Float, String 중 하나
		 * @return true : 정상, false : InputDialogType에 맞게 변환되지 않음
		 */
		public boolean onPositiveButtonClick(InputDialogType type, Object retObj);

		public void onNegativeButtonClick();
	}

	/**
	 * Null title, type and default value are replaced with an empty title, TEXT and an empty
	 * string; resultListener is used without a null check.
	 */
	public static void showInputDialog(Context context, 
									   String title,
									   InputDialogType type,
									   boolean cancelable,
									   String message,
									   Object defaultValue,
									   InputDialogResultListener resultListener) {

		if (title == null) title = "";
		if(type == null) type = InputDialogType.TEXT;

        if(defaultValue == null) {
            defaultValue = "";
        }

		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.textinputdialog, null);
		AlertDialog.Builder alertClear = new AlertDialog.Builder(context);
		alertClear.setView(textEntryView);
		alertClear.setTitle(title);
		alertClear.setCancelable(cancelable);

		TextView tv = (TextView)textEntryView.findViewById(R.id.textView_input);
		if(message != null) {
			tv.setText(message);
		}
		else {
			tv.setVisibility(View.GONE);
		}
		
		EditText editText = (EditText)textEntryView.findViewById(R.id.editTextDialogUserInput);
		// Selecting the whole default value makes the first keystroke replace it.
		editText.setText(defaultValue.toString());
		editText.selectAll();

		// The input type only shapes the soft keyboard; the real validation is parse in the
		// listener. The positive-integer types leave out the signed flag, so the keyboard offers
		// no minus sign.
		switch (type) {
			case NUMBER_POSITIVE_INTEGER_EXCEPT_ZERO:
			case NUMBER_POSITIVE_INTEGER:	/* Integer 0이상 */
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
			case NUMBER_INTEGER: 			/* Integer (음수 허용) */
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				break;
			case NUMBER_FLOAT: 				/* Float */
				editText.setInputType(InputType.TYPE_CLASS_NUMBER |  InputType.TYPE_NUMBER_FLAG_DECIMAL);
				break;
			case TEXT_EXCEPT_EMPTY: 		/* String 빈내용을 허용하지 않음 */
			case TEXT:          			/* String */
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
				break;
			default:
				editText.setInputType(InputType.TYPE_NULL);
				break;
		}

		// Null listeners still create the buttons; the real handlers are attached after show(),
		// because getButton returns null before then. Replacing the button's own click handler
		// also stops AlertDialog from dismissing on every click.
		alertClear.setPositiveButton(android.R.string.ok, null);
		alertClear.setNegativeButton(android.R.string.cancel, null);

		final AlertDialog alertDialog = alertClear.create();
		alertDialog.show();

		// The constructor reads both buttons from the dialog, so it must run after show().
		OnClickCancelListener clickListener =
				new OnClickCancelListener(type, defaultValue, resultListener, editText, alertDialog);

		editText.addTextChangedListener(clickListener);
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(clickListener);
		alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(clickListener);

		Window window = alertDialog.getWindow();
		if(window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * One object serves as the TextWatcher and as the click handler for both buttons, and tells
	 * the buttons apart by view id.
	 */
	static class OnClickCancelListener implements View.OnClickListener, TextWatcher {
		private final Object mDefaultValue;
		private final InputDialogResultListener mResultListener;
		private final InputDialogType mDialogType;
		private final EditText mInputBox;
		private final AlertDialog mDialog;
		private final Button mPositiveBtn;
		private final Button mNegativeBtn;

		public OnClickCancelListener(InputDialogType type, Object defaultValue,
									 InputDialogResultListener resultListener, EditText inputBox,
									 AlertDialog dialog) {
			mDialogType = type;
			mDefaultValue = defaultValue;
			mResultListener = resultListener;
			mInputBox = inputBox;
			mDialog = dialog;

			mPositiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			mNegativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(mNegativeBtn.getId() == id) {
				mResultListener.onNegativeButtonClick();
				mDialog.dismiss();
			}
			else if(mPositiveBtn.getId() == id) {
				Object retVal = parse(mInputBox.getText().toString());
				// A null result means the text did not parse. Resetting the box to the default
				// value also fires afterTextChanged, which re-evaluates the button.
				if (retVal == null) {
					Log.e("Critical", "Input 의 값이 변할때마다 확인했는데!!, Parse 결과가 잘못 나오면 안된다!");
					showToastMsg(mDialog.getContext(), mDialogType.mErrMsg);
					mInputBox.setText(mDefaultValue.toString());
					return ;
				}

				// When the listener rejects the value, the dialog stays open and the positive
				// button remains disabled until the next edit re-enables it.
				if (mResultListener.onPositiveButtonClick(mDialogType, retVal)) {
					mDialog.dismiss();
				}
				else {
					mPositiveBtn.setEnabled(false);
					showToastMsg(mDialog.getContext(), mDialogType.mErrMsg);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 입력된 값이 원하는 타입으로 파싱될때만 버튼 활성화
			mPositiveBtn.setEnabled(parse(s.toString()) != null);
		}

		/**
		 * 입력을 mDialogType에 맞게 변환한다.
		 *
		 * @param input 입력
		 * @return Integer, Float, String 중 하나, 변환 실패 시 null 반환
		 */
		private Object parse(String input) {
			// Any exception, such as a NumberFormatException for "" or "-" under NUMBER_INTEGER,
			// is turned into a null result.
			try {
				Object retVal = null;
				Integer _val;
				switch (mDialogType) {
					case NUMBER_POSITIVE_INTEGER_EXCEPT_ZERO:	/* Integer 0 초과 */
						_val = Integer.parseInt(input);
						if (_val > 0) {
							retVal = _val;
						}
						break;
					case NUMBER_POSITIVE_INTEGER:	/* Integer 0이상 */
						_val = Integer.parseInt(input);
						if (_val >= 0) {
							retVal = _val;
						}
						break;
					case NUMBER_INTEGER: 			/* Integer */
						retVal = Integer.parseInt(input);
						break;
					case NUMBER_FLOAT: 				/* Float */
						// Float.parseFloat also accepts forms such as "1e3", which parses to
						// 1000.0.
						retVal = Float.parseFloat(input);
						break;
					case TEXT_EXCEPT_EMPTY: 		/* String 빈내용을 허용하지 않음 */
						if (input == null) {
							retVal = null;
						}
						else {
							// The trimmed text is returned, so " ab " yields "ab" and
							// whitespace-only input is rejected.
							String text = input.trim();
							if (text.isEmpty()) {
								retVal = null;
							}
							else {
								retVal = text;
							}
						}
						break;
					case TEXT:
					default: 						/* String */
						// Plain TEXT accepts anything, including an empty string.
						retVal = (input == null) ? "" : input;
						break;
				}
				return retVal;
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * With fixlen 0 the cast truncates toward zero, so 2.7 gives "2" and -2.7 gives "-2". Values 1
	 * to 6 round to that many decimals, and any other value falls back to %f, which shows six. The
	 * default locale sets the decimal separator.
	 */
	public static String toFixedFloatPointString(double value, int fixlen) {
		String s;
		switch(fixlen) {
			case 0:
				s = String.format("%d", (int)value);
				break;
			case 1:
				s = String.format("%.1f", value);
				break;
			case 2:
				s = String.format("%.2f", value);
				break;
			case 3:
				s = String.format("%.3f", value);
				break;
			case 4:
				s = String.format("%.4f", value);
				break;
			case 5:
				s = String.format("%.5f", value);
				break;
			case 6:
				s = String.format("%.6f", value);
				break;
			default:
				s = String.format("%f", value);
				break;
		}
		return s;
	}

	/**
	 * 웹페이지자원을 저장하기위한 폴더명을 반환한다.
	 * 파일명이 1234.htm 인경우는 1234_files 를 반환하거나 1234.files 폴더를 반환한다.
	 *
	 * @param webFile 웹페이지파일
	 * @return 폴더가 없는경우는 null을 반환
	 */
	public static File getHtmlResDirectory(File webFile) {
		// Throws InvalidParameterException when the path is missing, is not a regular file, or is
		// not HTML according to FileUtil.
		if(!webFile.exists() || !webFile.isFile() || !FileUtil.isHtmlFile(webFile)) {
			throw new InvalidParameterException("파일이 존재하지 않거나, HTML 파일이 아닙니다!");
		}

		String fName = FileUtil.getFilePathWithoutExtention(webFile.getName());
		File webFile_parent = webFile.getParentFile();
		if(webFile_parent == null) throw new InvalidParameterException("Parent Directory is null!!!");

		// The "_files" name is checked before ".files"; for a base name "1234" this looks for
		// "1234_files" and then "1234.files".
		File resFolderRet = new File(webFile_parent.getPath() + File.separator + fName + "_files");
		if(resFolderRet.exists()) return resFolderRet;

		resFolderRet = new File(webFile_parent.getPath() + File.separator + fName + ".files");
		if(resFolderRet.exists()) return resFolderRet;

		// exists() also matches a plain file with that name, and null is returned only when
		// neither name exists.
		return null;
	}

	/**
	 * Returns null when the fetch yields null or when zero or several softwareVersion divs match;
	 * only a single match gives a version string.
	 */
	public static String getAppStoreVersionName(String pageUrl) {
		// 웹페이지 파싱 결과로 얻은 버전 이름
		String curVersion = null;

		// HTTP 웹페이지 소스 가져오기
		String html = WebUtil.getWebPageAsString(pageUrl);

		// 성공
		if(html != null) {
			Document doc = Jsoup.parse(html);

			// 버전은 div 태그에서 itemprop="softwareVersion" 를 가지고 있는 태그의
			// text 값을 읽어오면 된다.
			Elements els = doc.select("div[itemprop=softwareVersion]");
			if (1 == els.size()) {
				// 선언해둔 curVersion 변수에 버전 이름을 문자열로 저장한다.
				curVersion = els.first().text().trim();
			}
		}

		return curVersion;
	}

	public static String getTimeText(Context context, int timeInSec) {
		String msg = null;
		// The input is broken into days, hours, minutes and seconds by division and remainder. For
		// example, 90061 gives d=1, leaves 3661, then h=1 and 61, so m=1 and s=1.
		if(86400 <= timeInSec) {
			// 1일 이상
			int d = timeInSec / 86400;
			timeInSec %= 86400;

			int h = timeInSec / 3600;
			timeInSec %= 3600;

			int m = timeInSec / 60;
			int s = timeInSec % 60;

			msg = String.format(Locale.getDefault(),
							context.getString(R.string.experiment_progress_message_more_than_day),
							d, h, m, s);
		}
		else if (3600 <= timeInSec) {
			// 1시간 이상
			int h = timeInSec / 3600;
			timeInSec %= 3600;

			int m = timeInSec / 60;
			int s = timeInSec % 60;

			msg = String.format(Locale.getDefault(),
							context.getString(R.string.experiment_progress_message_more_than_hour),
							h, m, s);
		}
		else {
			// Under one hour only minutes and seconds are shown, so 3599 gives 59 and 59. A
			// negative input also lands here and yields negative parts, so -61 gives m=-1 and
			// s=-1.
			int m = timeInSec / 60;
			timeInSec %= 60;

			int s = timeInSec;
			msg = String.format(Locale.getDefault(),
							context.getString(R.string.experiment_progress_message),
							m, s);
		}

		return msg;
	}

}
