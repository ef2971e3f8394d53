/*
 * Holds one process-wide set of toolbar and text sizes, converted from dp and sp to pixels once,
 * when the instance is built. If nobody has called init, getInstance creates the instance lazily
 * from the system resources. A later init replaces that fallback with an instance built from the
 * application resources, while an instance already built from application resources is kept. Both
 * methods are synchronized, so the replacement and the lazy creation cannot interleave.
 */
package org.achartengine;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Sizes of the chart texts and toolbar icons, in pixels of the screen density.
 * init(Context) takes the application's resources; until then the system resources give the density.
 */
public class AChartRes {
	private static AChartRes sInstance;

	private Resources mResources;

	public int mToolbarVerticalMargin;
	public int mToolbarHorizontalMargin;
	public int mToolbarIconWidth;
	public int mToolbarIconHeight;
	public float mAxisTitleTextSize;
	public float mChartTitleTextSize;
	public float mLabelsTextSize;
	public float mLegendTextSize;

	private AChartRes(Resources res) {
		mResources = res;
		mToolbarVerticalMargin = (int) dp(4);
		mToolbarHorizontalMargin = (int) dp(8);
		mToolbarIconWidth = (int) dp(36);
		mToolbarIconHeight = (int) dp(36);
		mAxisTitleTextSize = sp(12);
		mChartTitleTextSize = sp(16);
		mLabelsTextSize = sp(11);
		mLegendTextSize = sp(12);
	}

	public static synchronized void init(Context context) {
		if (sInstance == null || sInstance.mResources == Resources.getSystem()) {
			sInstance = new AChartRes(context.getApplicationContext().getResources());
		}
	}

	public static synchronized AChartRes getInstance() {
		if (sInstance == null) {
			sInstance = new AChartRes(Resources.getSystem());
		}
		return sInstance;
	}

	public Resources getResources() {
		return mResources;
	}

	private float dp(float v) {
		// For example, dp(36) on a display with density 2.0 gives 72.0, which the constructor
		// truncates to 72 pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, mResources.getDisplayMetrics());
	}

	private float sp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, mResources.getDisplayMetrics());
	}
}
