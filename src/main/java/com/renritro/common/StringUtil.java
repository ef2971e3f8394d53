/*
 * Counts occurrences of a character and formats a number with a fixed count of decimals.
 */
package com.renritro.common;

public class StringUtil {
	
	public static int count(final String str, final char ch) {
		int count = 0;
		// Starting at -1 makes the first search begin at index 0, and each hit resumes one past
		// it.
		for (int offset=-1;;) {
			offset = str.indexOf(ch, offset + 1);
			if ( 0 > offset ) {
				break;
			}
			else {
				count++;
			}
		}
		return count;
	}
	
	public static String format(final double value, final int floatingPoint) {
		switch ( floatingPoint ) {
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
		default: {
			// Precisions other than 1 to 5, including 0, truncate toward zero, so -3.7 gives -3.
			final int l = (int)value;
			return String.format("%d", l);
		}
		}
	}
}
