/*
 * Shows a small popup with three menu buttons and reports the choice to the host activity, which
 * must implement SelectionPopmenuDialogListener. Each button passes this dialog and the pressed
 * view to the listener, then dismisses the dialog. When the fragment is destroyed, the listener is
 * called again with two nulls, unlike the non-null pair a button sends.
 */
package com.ixvivik.kd.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.main.kdtesla.R;

/**
 *  기능 : 최근 데이터 / 분석 / 통계 메뉴 선택 팝업
 */

public class SelectionPopmenuDialog extends DialogFragment {
    public static final int MEASURE_SET_NEW_ACTIVITY_NEW_CHART = 0;
    public static final int MEASURE_SET_NEW_ACTIVITY_CUR_CHART = 1;
    public static final int MEASURE_SET_OVERWRITE_DATA_CUR_CHART = 2;
    public static final int MEASURE_SET_APPEND_DATA_CUR_CHART = 3;

    private View myView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("kbm", "SelectionPopmenuDialog onDestroy");
        // The cast throws ClassCastException if the host activity does not implement the listener.
        SelectionPopmenuDialogListener activity = (SelectionPopmenuDialogListener) getActivity();
        activity.SelectionPopmenuDialogResult(null, null);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.selectionpopmenudialog, container, false);
        // Tapping outside closes the popup without any button callback.
        getDialog().setCanceledOnTouchOutside(true);
        Button bt = (Button) myView.findViewById(R.id.btn_selesction_menu_recent);
        bt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                SelectionPopmenuDialogListener activity = (SelectionPopmenuDialogListener) getActivity();
                // The listener tells the buttons apart by the view passed in; the dismiss comes
                // after the callback, so the activity can still use the dialog during the call.
                activity.SelectionPopmenuDialogResult(SelectionPopmenuDialog.this, v);
                SelectionPopmenuDialog.this.getDialog().dismiss();
            }
        });
        bt = (Button) myView.findViewById(R.id.btn_selesction_menu_analyze);
        bt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                SelectionPopmenuDialogListener activity = (SelectionPopmenuDialogListener) getActivity();
                activity.SelectionPopmenuDialogResult(SelectionPopmenuDialog.this, v);
                SelectionPopmenuDialog.this.getDialog().dismiss();
            }
        });
        bt = (Button) myView.findViewById(R.id.btn_selesction_menu_statistics);
        bt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                SelectionPopmenuDialogListener activity = (SelectionPopmenuDialogListener) getActivity();
                activity.SelectionPopmenuDialogResult(SelectionPopmenuDialog.this, v);
                SelectionPopmenuDialog.this.getDialog().dismiss();
            }
        });
        return myView;
    }

    public interface SelectionPopmenuDialogListener {
        /**
         * dlg and button are both null when the call comes from onDestroy.
         */
        public void SelectionPopmenuDialogResult(SelectionPopmenuDialog dlg, View button);
    }


}
