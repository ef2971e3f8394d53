/*
 * Asks how a measurement run should treat its chart, offering four buttons whose clicks go to the
 * hosting activity. The host must implement MeasureRunSetupDialogListener, because each handler
 * casts getActivity() to it. A button click reports this dialog and the clicked view, then
 * dismisses. onDestroy reports (null, null) again, so a click produces two callbacks, while
 * closing by an outside touch produces only the null one.
 */
package com.ixvivik.kd.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.main.kdtesla.R;

public class MeasureRunSetupDialog extends DialogFragment
{
    public enum MeasureChartSet {
        /**
         * Each constant carries a fixed int Value from 0 to 3, in declaration order.
         */
        NEW_CHART(0), OVERWRITE(1), REWRITE(2), APPEND(3);

        public final int Value;

        MeasureChartSet(int v) {
            Value = v;
        }
    };

    static MeasureRunSetupDialog newInstance(int num)
    {
        // The num argument is not stored; the new dialog has no arguments set.
        MeasureRunSetupDialog f = new MeasureRunSetupDialog();
        return f;
    }

    private View myView;
    /**
     * Holds this dialog so the anonymous click handlers can pass it to the listener.
     */
    MeasureRunSetupDialog mythisdlg;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Log.e("kbm","MeasureRunSetupDialog onDestroy");
        ((MeasureRunSetupDialogListener)getActivity()).onMeasureRunSetupDialogResult(null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myView = inflater.inflate(R.layout.measurerunsetupdialog, container, false);

        mythisdlg = this;

        // With this set, an outside tap closes the dialog with no button callback, leaving only
        // the onDestroy null report.
        getDialog().setCanceledOnTouchOutside(true);

        myView.findViewById(R.id.btn_rewrite_chart).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                ((MeasureRunSetupDialogListener)getActivity()).onMeasureRunSetupDialogResult(mythisdlg,v);
                getDialog().dismiss();
            }
        });

        myView.findViewById(R.id.btn_append_chart).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                ((MeasureRunSetupDialogListener)getActivity()).onMeasureRunSetupDialogResult(mythisdlg,v);
                getDialog().dismiss();
            }
        });

        myView.findViewById(R.id.btn_new_chart).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                ((MeasureRunSetupDialogListener)getActivity()).onMeasureRunSetupDialogResult(mythisdlg,v);
                getDialog().dismiss();
            }
        });

        myView.findViewById(R.id.btn_overwrite_chart).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                ((MeasureRunSetupDialogListener)getActivity()).onMeasureRunSetupDialogResult(mythisdlg,v);
                getDialog().dismiss();
            }
        });

        return myView;
    }

    /**
     * Implemented by the hosting activity; a host that does not implement it makes the casts above
     * throw ClassCastException.
     */
    public interface MeasureRunSetupDialogListener
    {
        void onMeasureRunSetupDialogResult(MeasureRunSetupDialog mdlg, View v);
    }
}
