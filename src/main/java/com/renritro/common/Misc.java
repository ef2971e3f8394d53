/*
 * Static helpers that turn a number into text with a chosen count of decimals and convert dp
 * lengths to pixels using the device's screen density.
 */
package com.renritro.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class Misc {
	
	public static String toFixedFloatPointString(double value, int floatingPoint) {
		switch ( floatingPoint ) {
		case 0:
			// Precision 0 truncates toward zero instead of rounding, so 2.9 gives 2; the other
			// listed precisions round through the format.
			return String.format("%d", (int)value);
		case 1:
			return String.format("%.1f", value);
		case 2:
			return String.format("%.2f", value);
		case 3:
			return String.format("%.3f", value);
		case 4:
			return String.format("%.4f", value);
		case 5:
			return String.format("%.5f", value);
		case 6:
			return String.format("%.6f", value);
		default: {
			return String.format("%f", value);
		}
		}

	}
	
	public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // densityDpi / 160 is the dp-to-pixel scale, so 10 dp at 320 dpi gives 20 px.
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
}
