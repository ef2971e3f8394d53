/*
 * Hosts a large and a small snapshot panel and a chart as child fragments from its layout, and
 * shows one panel at a time, swapping them on a double tap. Whenever the visible panel changes or
 * a panel's height first becomes known, the chart is resized to the height the panel leaves.
 * Sensor changes that arrive before the view exists are kept in the init fields and replayed in
 * onCreateView. Chart calls such as load, save, create and invalidate go straight to the chart
 * fragment.
 */
package com.ixvivik.kd;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.main.kdtesla.R;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;
import com.ixvivik.kd.dialog.MeasureRunSetupDialog;

public class ExperimentFragment extends Fragment {

    /**
     * updateGraphHeight and onAndroidDeviceRotated write its full_screen_height before each
     * resizeView call.
     */
    public ChartViewFragment mChartFragment;


    private SnapshotSmallFragment mSmallFragment;
    private SnapshotLargeFragment mLargeFragment;

    /**
     * True while the large panel is shown; it starts false, but onCreateView switches to large
     * before any user action.
     */
    private boolean mLargeViewShow = false;

    private LinearLayout mSmallLayout;
    private LinearLayout mLargeLayout;


    /**
     * Last non-zero heights seen by the layout listeners, used when a panel reports height 0 at
     * resize time.
     */
    private int mSmallLayoutHeight;
    private int mLargeLayoutHeight;

    public interface SnapshotView {
        void updateSnapshotValue(int index, String value);
        void setProgressBarVisibility(int visibility);
        void onChangeSensor(ScSensorInfo[] sensors, boolean isSl2,boolean isSl2InnerSensorShow,WELSANO sdk);
        void setGestureListener(GestureDetector.SimpleOnGestureListener gestureListener);
    }

    /**
     * It is told the new size on every showSnapShotFragment call, including the initial large
     * display in onCreateView, so it must be set before then to see that call.
     */
    public interface ExperimentFragmentSnapshotDoubleTapListener {
        void onSnapshotDoubleTap(boolean isInLargeSize);
    }

    private ExperimentFragmentSnapshotDoubleTapListener mDoubleTapListener = null;

    public void setSnapshotDoubleTapListener(ExperimentFragmentSnapshotDoubleTapListener listener) {
        mDoubleTapListener = listener;
    }

    private View mView = null;
    /**
     * Holds a sensor change received while mView is null; onCreateView replays it, and
     * onSensorChanged then resets it.
     */
    ScSensorInfo[] initSensors = null;
    boolean initInterfaceConnected = false;
    boolean initIsSL2InnerSensorShow = false;
    WELSANO initSDK = null;

    public MeasureSetting.ChartType getCurrentChartType() {
        return mChartFragment.getCurrentChartType();
    }

    public void deleteLastChart() {
        mChartFragment.deleteLastChart();
    }


    @SuppressWarnings("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.experimentfragment, container, false);

        // Both panels share this listener, so a double tap on either switches to the other size.
        final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap (MotionEvent e) {
                showSnapShotFragment(!mLargeViewShow);
                return true;
            }
        };

        mLargeLayout = mView.findViewById(R.id.layout_top_snapshot_large);
        mLargeFragment = (SnapshotLargeFragment)getChildFragmentManager().findFragmentById(R.id.expfrag_top_snapshot_large);
        if(mLargeFragment!=null) mLargeFragment.setGestureListener(gestureListener);

        mSmallLayout = mView.findViewById(R.id.layout_top_snapshot_small);
        mSmallFragment = (SnapshotSmallFragment)getChildFragmentManager().findFragmentById(R.id.expfrag_top_snapshot_small);
        if(mSmallFragment!=null) mSmallFragment.setGestureListener(gestureListener);

        mChartFragment = (ChartViewFragment)getChildFragmentManager().findFragmentById(R.id.expfrag_bottom_chart);

        // Initial Setting
        this.showSnapShotFragment(true);
        onSensorChanged(initSensors, initInterfaceConnected ,initIsSL2InnerSensorShow,initSDK);

        return mView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Heights are 0 until layout has run, so each listener waits for a non-zero height,
        // resizes the chart once and removes itself; they are added again on every resume.
        mLargeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mLargeLayoutHeight = (mLargeLayout.getHeight() != 0) ? mLargeLayout.getHeight() : mLargeLayoutHeight;
                if(mLargeLayoutHeight!=0){
                    updateGraphHeight();
                    mLargeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        mSmallLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mSmallLayoutHeight = (mSmallLayout.getHeight() != 0) ? mSmallLayout.getHeight() : mSmallLayoutHeight;
                if (mSmallLayoutHeight != 0) {
                    updateGraphHeight();
                    mSmallLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });


    }

    /**
     * The flag is set before updateGraphHeight runs, so the resize measures the panel that was
     * just made visible.
     */
    private void showSnapShotFragment(boolean isUseLarge) {

        mLargeViewShow = isUseLarge;

        mLargeLayout.setVisibility(isUseLarge ? View.VISIBLE : View.GONE);
        mSmallLayout.setVisibility(isUseLarge ? View.GONE : View.VISIBLE);

        if (mDoubleTapListener != null)
            mDoubleTapListener.onSnapshotDoubleTap(isUseLarge);

        // update chart if snapshot layout gets bigger
        updateGraphHeight();
    }

    /**
     * Gives the chart the fragment's height minus the visible panel's, falling back to the cached
     * height when the panel reports 0; a 1200 px view with a 400 px large panel leaves 800 px.
     */
    public void updateGraphHeight() {
        LinearLayout layout = (mLargeViewShow ? mLargeLayout : mSmallLayout);

        int snapShotHeight = layout.getHeight();
        if (snapShotHeight == 0) {
            snapShotHeight = (mLargeViewShow) ? mLargeLayoutHeight : mSmallLayoutHeight;
        }

        int layoutHeight = mView.getHeight();
        mChartFragment.full_screen_height = layoutHeight - snapShotHeight;

        mChartFragment.resizeView(mChartFragment.full_screen_height);
    }

    /**
     * Uses the display height instead of the view height, minus the action bar and the visible
     * panel: 1080 - (112 + 300) = 668. It returns without resizing when the panels, activity,
     * window manager or action bar are missing.
     */
    public void onAndroidDeviceRotated (){
        if (mSmallLayout == null || mLargeLayout == null){
            return;
        }

        int snapShotHeight = (mLargeViewShow) ? mLargeLayout.getHeight() : mSmallLayout.getHeight();

        if(getActivity()==null)
            return;

        if(getActivity().getWindowManager()==null)
            return;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        if(getActivity().getActionBar() == null)
            return;

        int actionbar = getActivity().getActionBar().getHeight();
        mChartFragment.full_screen_height = height - (actionbar + snapShotHeight);
        mChartFragment.resizeView(mChartFragment.full_screen_height);
    }

    public boolean isSnapshotSizeLarge() {
        return mLargeViewShow;
    }

    /**
     * Reads from the large panel whichever panel is visible.
     */
    public boolean[][] getVisibleMeasureByUnit() {
        return mLargeFragment.getVisibledMeasureByUnit();
    }

    public void setSnapshotCheckBoxEnabled(boolean enable) {
        if (mLargeFragment != null)
            mLargeFragment.setCheckBoxEnabled(enable);
    }
    public void setAddSensorButtonEnabled(boolean enable) {
        if (mLargeFragment != null)
            mLargeFragment.setAddSensorButtonEnabled(enable);

        if(mSmallFragment!=null)
            mSmallFragment.setAddSensorButtonEnabled(enable);
    }

    /**
     * Before the view exists, the arguments are only stored; afterward both panels get the change,
     * visible or not, and the stored values are cleared.
     */
    public void onSensorChanged(ScSensorInfo[] sensors, boolean isSl2 ,boolean isSl2InnerSensorShow,WELSANO sdk) {
        if(mView == null){
            Log.e("kbm", "View 가 초기화 되지 않았는데 change_sensors 가 호출되었다!");
            initSensors = sensors;
            initInterfaceConnected = isSl2;
            initIsSL2InnerSensorShow = isSl2InnerSensorShow;
            initSDK = sdk;
            return;
        }

        if (mLargeFragment != null)
            mLargeFragment.onChangeSensor(sensors, isSl2,isSl2InnerSensorShow,sdk);

        if (mSmallFragment != null)
            mSmallFragment.onChangeSensor(sensors, isSl2,isSl2InnerSensorShow,sdk);

        if(mView != null){
            initSensors = null;
            initInterfaceConnected = false;
            initIsSL2InnerSensorShow = false;
            initSDK = null;
        }
    }

    public void setProgressBarVisibility(int visibility) {
        if (mLargeFragment != null)
            mLargeFragment.setProgressBarVisibility(visibility);

        if (mSmallFragment != null)
            mSmallFragment.setProgressBarVisibility(visibility);
    }

    /**
     * Only the visible panel is updated, the large one with changed and the small one with origin;
     * the hidden panel is not touched by this call.
     */
    public void updateSnapshotValue(int color, String origin, String changed) {
        if(mView==null){
            Log.e("Critical", "View 가 초기화 되지 않았는데 change_sensors 가 호출되었다!");
            return;
        }

        if (mLargeViewShow) {
            mLargeFragment.updateSnapshotValue(color, changed);
        } else {
            mSmallFragment.updateSnapshotValue(color, origin);
        }
    }

    public boolean loadChart(TeslaProject project) {
        return mChartFragment.LoadChartviewFromProject(project);
    }

    /**
     * The one chart delegate here that checks for a missing chart fragment, returning false
     * instead of saving.
     */
    public boolean saveChart(TeslaProject project) {
        if (mChartFragment != null)
            return mChartFragment.GetChartViewinfomation(project);

        return false;
    }

    public void invalidateChart() {
        mChartFragment.Invalidatechart(true);
    }

    public void createChart(int Chart_position) {
        mChartFragment.createChartView(Chart_position);
    }

    public void onUpdateFinished() {
        mChartFragment.Updatafinish();
    }

    public boolean initChart(TeslaProject project, MeasureRunSetupDialog.MeasureChartSet cartchartset, boolean bnewproject, MeasureSetting measureSetting) {
        return mChartFragment.updatechartByActivity(project, cartchartset, bnewproject, measureSetting);
    }

    public boolean isBlankChartExistOrNoChart(){
        return mChartFragment.isBlankChartExistOrNochart();
    }
}
