/*
 * Splits text into lines that fit a pixel width using Android Paint measurements. maxLengthByWidth
 * estimates how many characters fit, preferring a cut at a space, and splitByWidth repeatedly cuts
 * the remaining text by that estimate.
 */
package com.kd.util;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class StringUtil {
	/**
	 * Returns the full length when the whole text is narrower than width. Otherwise it walks the
	 * spaces left to right and keeps the last one whose prefix still fits, skipping a space at
	 * index 0.
	 */
	public static int maxLengthByWidth(String str, Paint paint, int width) {
		Rect rect = new Rect();
		
		int index = -1;
		int lastIndex = -1;
		int maxLength = str.length();
		
		paint.getTextBounds(str, 0, maxLength, rect);
		if (rect.width() < width)
			return maxLength;
		
		while((index = str.indexOf(' ', index + 1)) >= 0) {
			if (index == 0)
				continue;
			
			paint.getTextBounds(str, 0, index, rect);
			if (width < rect.width())
				break;
			
			lastIndex = index;
			maxLength = lastIndex;
		}
		
		// When no space cut was kept, it scales by the average character width. For example, 20
		// characters measuring 400 px at width 150 give 20 px per character, so 7 characters.
		if (maxLength == str.length()) {
			paint.getTextBounds(str, 0, maxLength, rect);
			float w = (float)rect.width();
			float l = (float)maxLength;
			float widthPerLength = w / l;
			
			maxLength = (int)((float)width / widthPerLength);
		}
		else {
			float w = (float)rect.width();
			float wm = (float)width;
			
			float rate = w / wm;
			// Extends a short space cut. For a 10-character cut measuring 40 px at width 200, the
			// rate is 0.2 and 4 px per character leaves 160 px, so 40 characters are added, giving
			// 50.
			if (rate < 0.5f) {
				w = (float)rect.width();
				float l = (float)maxLength;
				float widthPerLength = w / l;
				float rw = (float)(width - rect.width());
				
				maxLength += (int)(rw / widthPerLength);
			}
		}
		
		return maxLength;
	}
	
	public static String[] splitByWidth(String str, Paint paint, int width) {
		ArrayList<String> results = new ArrayList<String>();
		
		// The estimate is clamped to between 1 and the remaining length, so every pass consumes
		// text and the loop ends.
		int maxLength = Math.min(str.length(), Math.max(1, maxLengthByWidth(str, paint, width)));
		String remainedString = str;
		
		while (maxLength != remainedString.length()) {
			results.add(remainedString.substring(0, maxLength));
			remainedString = remainedString.substring(maxLength);
			maxLength = Math.min(remainedString.length(), Math.max(1, maxLengthByWidth(remainedString, paint, width)));
		}
		
		// Input that fits in one piece is returned as is. Otherwise the remainder is added as the
		// last line, and pieces after a space cut begin with that space.
		if (str.length() == maxLength)
			return new String[] {str};
		results.add(remainedString.substring(0, maxLength));
		
		return results.toArray(new String[0]);
	}
}
