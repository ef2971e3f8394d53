/*
 * Asks the user for an integer and reports it through OnMyDialogResult, which is set with
 * setDialogResult. OK parses the field and delivers the value only when parsing succeeds. Cancel
 * delivers -1. Either button closes the dialog only after delivering a result.
 */
package com.ixvivik.kd.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.main.kdtesla.R;

public class InputNumDialog extends DialogFragment
{
    private EditText et_input_number;
    public interface OnMyDialogResult {
        void finish(int result);
    }
    /**
     * While this is null, both buttons just log and leave the dialog open.
     */
    private OnMyDialogResult mDialogResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        Log.d("sjh", "InputDialog create");
        View view = inflater.inflate(R.layout.input_dialog, container, false);
        et_input_number = (EditText) view.findViewById(R.id.et_input_number);
        Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
        Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((et_input_number.getText().toString())==null) return;

                // empty or non-numeric input is ignored
                int result;
                try {
                    // For example "42" gives 42, while "", "4.2" or a number out of int range
                    // throw and keep the dialog open with no callback.
                    result = Integer.parseInt(et_input_number.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }

                if(mDialogResult==null) {
                    Log.d("sjh", "mDialogResult null");
                    return;
                }
                mDialogResult.finish(result);
                dismiss();
            }
        });
        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialogResult==null) {
                    Log.d("sjh", "cancle mDialogResult null");
                    return;
                }

                // -1 is the cancel value sent to the listener.
                mDialogResult.finish(-1);
                dismiss();
            }
        });
        return view;
    }

    public void setDialogResult(OnMyDialogResult dialogResult){
        this.mDialogResult = dialogResult;
    }
}
