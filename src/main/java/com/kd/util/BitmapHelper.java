/*
 * Loads an image from a content URI and returns a copy scaled down to at most 580 pixels wide and
 * rotated to match the EXIF orientation read from the file path. Any failure yields null.
 */
package com.kd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

public class BitmapHelper {

	public static Bitmap getBitmapFixedOrientation(Context context, Uri uri) {
		String realPath = FileUtil.getUriPath(context, uri);
		Bitmap result = null;
		result = getFixedBitmap(context, uri, realPath);
		return result;
	}

	private static Bitmap getFixedBitmap(Context context, Uri selectedImage, String realPath) {
		Matrix m = new Matrix();
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {

			Bitmap bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImage);
			ExifInterface ei = new ExifInterface(realPath);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (bmp.getWidth() > 580) {
				// The same factor on both axes keeps the aspect ratio; a 1160x800 image becomes
				// 580x400.
				m.postScale((float) 580 / bmp.getWidth(), (float) 580 / bmp.getWidth());
			}
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {

				// Rotation is post-concatenated, so it is applied after the scale in the final
				// matrix.
				m.postRotate(90);

			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				m.postRotate(180);

			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {

				m.postRotate(270);
			}
			// Passing true filters the pixels while scaling and rotating.
			return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

}
