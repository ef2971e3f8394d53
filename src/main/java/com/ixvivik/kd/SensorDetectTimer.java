/*
 * Polls the sensor SDK from a background timer that ticks every 100 ms, and counts ticks down to
 * decide when to call SMTDetectSensor. Each recognised result is handed to a listener on the
 * activity's UI thread. __start sets the countdowns and schedules the task, while __stop cancels
 * the timer and clears bRun, which the task checks on every tick. Each SDK call locks on the SDK
 * object itself, so other code that locks the same object is serialised with the polling.
 */
package com.ixvivik.kd;

import android.app.Activity;
import android.util.Log;

import com.welsano.WELSANO;

import java.util.Timer;
import java.util.TimerTask;

public class SensorDetectTimer {
    private final WELSANO mSDK;
    private final Activity mParentActivity;
    private final SensorDetectTimerTaskListener mListener;
    private Timer mTimer;
    /**
     * Ticks left before the next sensor check, where one tick is 100 ms.
     */
    private int mtimecount = 0 ;
    /**
     * Checks left at the short interval before the task switches to the long one.
     */
    private int mfastmodecount = 0 ;
    private boolean bRun = false ;

    SensorDetectTimer(Activity parent, WELSANO sdk, SensorDetectTimerTaskListener listener) {
        mSDK = sdk;
        mListener = listener;
        mParentActivity = parent;
    }

    public void __start() {
        mTimer = new Timer();
        // The first check happens on the second tick: the tick at 0 ms takes 2 to 1, and the tick
        // at 100 ms takes it to 0.
        mtimecount = 2;
        mfastmodecount = 8;
        mTimer.schedule(createTimerTask(), 0, 100);
        bRun = true ;
        Log.d("kbm", "============== SMTDetectSensor : start = " + mtimecount);
    }

    public void __stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        bRun = false ;
    }

    private TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {

                if(bRun) {

                    mtimecount-- ;

                    if(mtimecount <= 0) {

                        // poll more often for the first few checks, then slow down
                        mfastmodecount-- ;
                        // With the starting value 8, checks one to seven set 4 ticks (400 ms), and
                        // every later check sets 10 ticks (1 s).
                        if( mfastmodecount > 0) mtimecount = 4;
                        else {
                            mtimecount = 10;
                        }

                        final int detectflg;
                        synchronized (mSDK) {
                            detectflg = mSDK.SMTDetectSensor();
                        }
                        // Skip notifying when the SDK reports it is closed.
                        if (mSDK.isClosed()) return;
                        mParentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only 1, -1 and -2 reach the listener, and any other result is
                                // dropped.
                                switch (detectflg) {
                                    case 1:
                                        mListener.onConnectedSensor();
                                        break;

                                    case -1:
                                        mListener.onConnectedInterface();
                                        break;

                                    case -2:
                                        mListener.onNotConnectedStatus();
                                        break;

                                }
                            }
                        });

                    }

                }
            }
        };
    }

    public interface SensorDetectTimerTaskListener {
        public abstract void onConnectedSensor();
        public abstract void onConnectedInterface();
        public abstract void onNotConnectedStatus();
    }
}
