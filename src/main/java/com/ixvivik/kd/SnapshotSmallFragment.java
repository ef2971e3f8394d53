/*
 * A fragment that shows up to four sensor rows, a status message, a progress bar that hides itself
 * after a short time, and an add-sensor button that starts hidden. onCreateView must run first,
 * because it inflates the layout and caches every child view that the other methods use.
 * onChangeSensor decides which rows are visible and labels them with sensor names,
 * updateSnapshotValue then writes live values into the same text views by index, and
 * setGestureListener attaches a single gesture detector to the root view.
 */
package com.ixvivik.kd;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.main.kdtesla.R;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;

public class SnapshotSmallFragment extends Fragment implements ExperimentFragment.SnapshotView{
	
	/**
	 * Entry i of linearLayoutIds belongs with entry i of textViewValueIds, and that same i is the
	 * sensor index used by onChangeSensor and updateSnapshotValue.
	 */
	private static final int[] linearLayoutIds  = new int[]{R.id.layout_snapshot_sa, R.id.layout_snapshot_sb, R.id.layout_snapshot_sc, R.id.layout_snapshot_sd};
	private static final int[] textViewValueIds = new int[]{R.id.textView_snapshot_values_sa, R.id.textView_snapshot_values_sb, R.id.textView_snapshot_values_sc, R.id.textView_snapshot_values_sd};

	private GestureDetector mGestureDetector;
	private View mView;
	/**
	 * The entries stay null until onCreateView fills them from the inflated layout.
	 */
	private final LinearLayout[] mLinearLayouts = new LinearLayout[linearLayoutIds.length];
	private final TextView[]     mTextViews     = new TextView[textViewValueIds.length];
	private TextView mTextViewMsg;
	private ProgressBar mProgressBar;
	private ImageButton mBtnAddWirelessSensor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mView also serves as the "view exists" flag that updateSnapshotValue and onChangeSensor
		// check before touching any cached view.
		mView = inflater.inflate(R.layout.snapshotsmallfragment, container, false);
		
		int i;
		
		for(i=0; i<linearLayoutIds.length; i++)
			mLinearLayouts[i] = (LinearLayout) mView.findViewById(linearLayoutIds[i]);
		
		for(i=0; i<textViewValueIds.length; i++)
			mTextViews[i] = (TextView) mView.findViewById(textViewValueIds[i]);
		
		mTextViewMsg = (TextView) mView.findViewById(R.id.textView_snapshot_small_msg);
		
		mProgressBar = (ProgressBar) mView.findViewById(R.id.progressbar_snapshot_small);
		
		mBtnAddWirelessSensor = (ImageButton)mView.findViewById(R.id.button_add_wireless_sensor_small_snapshot);
		// The button starts hidden, and only setAddSensorButtonEnabled(true) shows it.
		mBtnAddWirelessSensor.setVisibility(View.GONE);
		
		return mView;
	}
	
	@Override
	public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
		// Only the first listener is kept, and later calls only log. mView must already be
		// inflated, or the touch listener cannot be attached.
		if(mGestureDetector == null) {
			mGestureDetector = new GestureDetector(getActivity(), listener);
			mView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning the detector's result lets the view report the touch as consumed
					// only when a gesture handled it.
					return mGestureDetector.onTouchEvent(event);
				}
			});
		} else {
			Log.e("Critical", "SnapshotSmallFragment.setGestureListener // 가 두번 호출 되었다! 버그일 가능성이 높다!");
		}
	}
	
	@Override
	public void setProgressBarVisibility (int visible) {
	    switch (visible) {
	    case View.VISIBLE:
	        // Showing the bar is never permanent: a background thread sleeps one second and then
	        // hides it on the UI thread, so a second VISIBLE call starts a second timer.
	        mProgressBar.setVisibility(View.VISIBLE);

	        new Thread(new Runnable() {
	            public void run() {
	                try {
	                    Thread.sleep(1 * 1000);//1초 뒤에 멈추게 한다.

	                    getActivity().runOnUiThread(new Runnable() {
	                        public void run() {
	                            mProgressBar.setVisibility(View.GONE);
	                        } 
	                    });  
	                } catch (Exception e) {  }  
	            }  
	        }).start(); 

	        break;
	    case View.INVISIBLE:
	    // INVISIBLE is treated as GONE, so a hidden bar takes no layout space. Any other value
	    // throws.
	    case View.GONE:
	        mProgressBar.setVisibility(View.GONE);
	        break;

	    default:
	        throw new IllegalArgumentException("잘못된 값이 들어왔습니다.");
	    }
	}

    /**
     * 무선 MPM 추가 버튼을 활성/비활성 시킨다.
     */
    public void setAddSensorButtonEnabled(boolean enable){
        mBtnAddWirelessSensor.setVisibility(enable ? View.VISIBLE : View.GONE );
    }
	
	@Override
	public void updateSnapshotValue(int index, String value) {
		if(mView ==  null) {
			Log.e("Critical", "SnapshotSmallFragment.updateSnapshotValue // 아직 View 가 만들어지지 않았는데, 이 함수부터 호출되었다!");
			return;
		}
		
		// index must be 0 to 3, and anything else throws ArrayIndexOutOfBoundsException. The value
		// replaces the sensor name that onChangeSensor wrote into the same view.
		mTextViews[index].setText(value);
	}
	
	@Override
	public void onChangeSensor(ScSensorInfo[] sensors, boolean suportABD, boolean mSnapshotTimerChecked, WELSANO welsaNo) {
		if(mView ==  null) {
			Log.e("Critical", "SnapshotSmallFragment.onChangeSensor // 아직 View 가 만들어지지 않았는데, 이 함수부터 호출되었다!");
			return; //여기는 호출되지 않도록 하자.
		}
		
		boolean nothingConnected = true;
		
		// A null array hides all four rows, and nothingConnected stays true, so the message falls
		// through to the connect-sensor text unless the shared mode or suportABD decides first.
		if(sensors == null) {
			for(int i=0; i<linearLayoutIds.length; i++) {
				mLinearLayouts[i].setVisibility(View.GONE);
			}
		} else {
			for(int i=0; i<linearLayoutIds.length; i++) {
				LinearLayout linearLayout = mLinearLayouts[i];
				TextView     textView     = mTextViews[i];
				
				// Only indexes 0 to 3 are read, so extra entries are ignored and a shorter array
				// throws.
				if(sensors[i] == null) {
					linearLayout.setVisibility(View.GONE);
				} else {
					linearLayout.setVisibility(View.VISIBLE);
					// The row first shows the sensor's name until updateSnapshotValue overwrites
					// it with a reading.
					textView.setText(sensors[i].BasicInfo.name);
					nothingConnected = false;
				}
			}
		}
		
		MainActivity mainActivity = (MainActivity)this.getActivity();
		// Shared mode (value 2) overrides everything else. Otherwise, for example, suportABD true
		// with sensors[1] non-null gives the double-click message, and suportABD false always
		// gives the connect-interface message.
		if(mainActivity != null && mainActivity.main_master_slave_check == 2){
			mTextViewMsg.setText("공유중입니다.");
		}else{
	        if(suportABD == false) {
	            mTextViewMsg.setText(getText(R.string.message_connect_interface));
	        } else if(nothingConnected == false) {
	            mTextViewMsg.setText(getText(R.string.message_change_doubleclick));
	        } else {
	            mTextViewMsg.setText(getText(R.string.message_connect_sensor));
	        }		    
		}
	}
}
