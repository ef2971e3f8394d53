/*
 * Shows a dialog listing the HTML tags given to init, with each tag's text and edit and delete
 * buttons on its row, plus an exit button that dismisses it. init must run before onCreateView,
 * because both the adapter's list and the report fragment used on clicks come from it. Edits and
 * deletes are not done here: each button passes its row position and this dialog to the report
 * fragment's htmledit_by_listview, with true meaning delete.
 */
package com.ixvivik.kd;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.main.kdtesla.R;

import java.util.ArrayList;

public class HtmlEditListfragment extends DialogFragment {

    private View myView;
	private ArrayList<HtmltagInfo> mTagList;

    private ListView       mList;
    private CustomAdapter  mAdapter;

	private ReportViewFragment mReportFrag;

	public void init(ReportViewFragment fragment, ArrayList<HtmltagInfo> htmltaglist)
	{
        mReportFrag = fragment;
		mTagList = htmltaglist;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("SK", "HtmlEditListfragment - onCreateView");

        myView = inflater.inflate(R.layout.htmleditlistfragment, container, false);

        mList = (ListView)myView.findViewById(R.id.list_html_edit);

        View exit = myView.findViewById(R.id.button_htmledit_exit);
        exit.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                HtmlEditListfragment.this.getDialog().dismiss();
            }
        });

        // The adapter is built over the list passed to init, not over a copy.
        mAdapter = new CustomAdapter(getActivity(), R.layout.htmleditlistview, mTagList);
        mList.setAdapter(mAdapter);

        return myView;
    }

    class CustomAdapter extends ArrayAdapter<HtmltagInfo> {

        private ArrayList<HtmltagInfo> mList;
        private int                 mResource;
        private LayoutInflater      mInflater;

        public CustomAdapter(Context context, int resource, ArrayList<HtmltagInfo> objects){
            super(context, resource, objects);
            this.mResource = resource;
            this.mList = objects;
            this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HtmltagInfo chartItem = mList.get(position);

            // Rows may be recycled; for each non-null item, the text and both click listeners are
            // set again, so a reused row shows current data.
            if (convertView==null) {
                convertView = mInflater.inflate(mResource, null);
            }

            if (chartItem != null) {
                TextView tv_htmltag = (TextView) convertView.findViewById(R.id.list_view_row_htmltext);
                tv_htmltag.setText(chartItem.getHtmltagstr());

                Button button_edit = (Button) convertView.findViewById(R.id.button_htmllist_edit);
                // The position is read back from the tag at click time, so it matches the item
                // this row was last bound to.
                button_edit.setTag(position);
                button_edit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        edittag((Integer) v.getTag());
                    }
                });

                Button button_delete = (Button) convertView.findViewById(R.id.button_htmllist_delete);
                button_delete.setTag(position);
                button_delete.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        deletetag((Integer) v.getTag());
                    }
                });
            }
            return convertView;
        }

        /**
         * Passes false here and true in deletetag, along with the row position and this dialog.
         */
        public void edittag(int pos){
            Log.i("kbm","edittag position= " +pos);
            mReportFrag.htmledit_by_listview(false, pos, HtmlEditListfragment.this);
        }

        public void deletetag(int pos){
            Log.i("kbm","deletetag position= " +pos);
            mReportFrag.htmledit_by_listview(true, pos, HtmlEditListfragment.this);
        }
    }
}
