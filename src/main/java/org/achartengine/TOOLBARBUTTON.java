package org.achartengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The buttons of the chart toolbar, with their icons (up, down and disabled state) drawn at the toolbar size.
 */
public enum TOOLBARBUTTON {
	TBB_POINT("\u271A"),		// read the values at the touch point
	TBB_CAPTURE("\u25A3"),		// save the chart as an image
	TBB_MOVE("\u2725"),			// pan
	TBB_ZOOM_FIT("\u2922"),		// zoom to fit the data
	TBB_SELECTION("\u21D4"),	// select a range (analysis)
	TBB_DELETE("\u2702"),		// delete the data of a range
	TBB_ANALYZE("f(x)"),		// analysis
	TBB_GARBAGE("\u2716"),		// delete the chart
	TBB_TABLE("\u25A6"),		// show or hide the table
	TBB_SETTING("\u2699"),		// chart settings
	TBB_ZOOM_IN("+"),
	TBB_ZOOM_OUT("\u2212"),
	TBB_SCON_LEFT("Sci"),		// ScienceOn (left and right half of one button row)
	TBB_SCON_RIGHT("On"),
	TBB_PEN("\u270E"),
	TBB_10("10");

	public final String mGlyph;
	public Bitmap mScaledBitmapUp;
	public Bitmap mScaledBitmapDown;
	public Bitmap mScaledBitmapDisable;

	TOOLBARBUTTON(String glyph) {
		mGlyph = glyph;
		AChartRes res = AChartRes.getInstance();
		mScaledBitmapUp = icon(glyph, res, 0xFFE8E8E8, Color.DKGRAY);
		mScaledBitmapDown = icon(glyph, res, 0xFF4BACC6, Color.WHITE);
		mScaledBitmapDisable = icon(glyph, res, 0xFFF4F4F4, Color.LTGRAY);
	}

	private static Bitmap icon(String glyph, AChartRes res, int background, int foreground) {
		int w = res.mToolbarIconWidth, h = res.mToolbarIconHeight;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(background);
		canvas.drawRoundRect(new RectF(1, 1, w - 1, h - 1), w / 8f, h / 8f, paint);
		paint.setColor(foreground);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(h * (glyph.length() > 1 ? 0.35f : 0.55f));
		canvas.drawText(glyph, w / 2f, (h - paint.ascent() - paint.descent()) / 2f, paint);
		return bitmap;
	}
}
