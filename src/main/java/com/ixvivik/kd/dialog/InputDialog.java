/*
 * Asks the user for one value in a dialog with a caller-given title, hint and input type, and
 * returns the result through the InputDialogResult callback. Callers build it with all three
 * values and register the callback with setInputDialogResult before either button is pressed;
 * without a callback both buttons do nothing and the dialog stays open. OK delivers the field's
 * text, which may be empty, and Cancel delivers null, each then closing the dialog.
 */
package com.ixvivik.kd.dialog;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.main.kdtesla.R;

public class InputDialog extends DialogFragment {
    // TEXT   --->  edittext type text
    // NUMBER --->  edittext type number
    public enum InputDialogType
    {
        TEXT,
        NUMBER
    }

    private EditText et_input_value;
    /**
     * Receives the typed string on OK or null on Cancel, so a null argument means the user
     * cancelled.
     */
    public interface InputDialogResult {
        public void dialogResult(String value);
    }
    private InputDialogResult mDialogResult;
    private String mTitleText;
    private String mHintText;
    private InputDialogType mDialogType;

    public InputDialog(String titleText, String hintText, InputDialogType dialogType) {
        this.mTitleText = titleText;
        this.mHintText = hintText;
        this.mDialogType = dialogType;
    }

    // 시스템이 다시 만든 창: 결과를 받을 곳이 없으니 닫는다
    public InputDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mDialogType == null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when the type is missing, so a dialog built without title, hint or type
        // never builds its layout.
        if (mDialogType == null)
            return null;

        Log.d("sjh", "InputDialog create");
        View view = inflater.inflate(R.layout.input_value_dialog, container, false);
        TextView tv_dialogTitle = (TextView) view.findViewById(R.id.tv_title);
        et_input_value = (EditText) view.findViewById(R.id.et_input_value);
        Button bt_dialog_ok = (Button) view.findViewById(R.id.bt_dialog_ok);
        Button bt_dialog_cancel = (Button) view.findViewById(R.id.bt_dialog_cancel);


        tv_dialogTitle.setText(mTitleText);
        et_input_value.setHint(mHintText);
        switch (mDialogType) {
            case TEXT:
                et_input_value.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case NUMBER:
                // Plain number class without decimal or sign flags, so the keyboard offers whole
                // digits only; the value still arrives as a String for the caller to parse.
                et_input_value.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }

        bt_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialogResult==null) return;
                mDialogResult.dialogResult(et_input_value.getText().toString());
                dismiss();
            }
        });
        bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialogResult==null) return;
                mDialogResult.dialogResult(null);
                dismiss();
            }
        });
        return view;
    }

    public void setInputDialogResult(InputDialogResult dialogResult) {
        this.mDialogResult = dialogResult;
    }
}
