/*
 * Runs the camera fragment with two registered cameras and the camera permission granted. It
 * checks that the rear camera is opened and that values passed to update_snapshotvalue appear one
 * per line. It then checks that taking a picture saves a JPEG in the app's pictures folder, shows
 * a toast with the file's path, and writes light text lines onto the image.
 */
package com.ixvivik.kd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.main.kdtesla.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraViewFragmentTest
{
	@Test
	public void showsValuesAndTakesPicture() throws Exception
	{
		// Front is id 0 and back is id 1, so an opened id of 1 shows that the rear camera was
		// chosen, not the first one listed.
		Camera.CameraInfo front = new Camera.CameraInfo(), back = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, front);
		ShadowCamera.addCameraInfo(1, back);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CameraViewFragment fragment = new CameraViewFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// Queued main-looper work runs before the opened camera id is read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());	// the rear camera

		fragment.update_snapshotvalue(0, "Temperature", "21.5", "21.5 °C");
		fragment.update_snapshotvalue(1, "Light", "300", "300 lux");
		ViewGroup page = fragment.getView().findViewById(R.id.layout_camera);
		// The last child of the camera layout lists each value as "title : display text", one line
		// per value in channel order.
		assertEquals("Temperature : 21.5 °C\nLight : 300 lux", ((TextView) page.getChildAt(page.getChildCount() - 1)).getText().toString());

		fragment.getView().findViewById(R.id.button_takepicture).performClick();
		File[] pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, pictures.length);
		assertTrue(pictures[0].getName().endsWith(".jpg"));
		assertEquals(activity.getString(R.string.message_save_scrshot, pictures[0].getPath()), ShadowToast.getTextOfLatestToast());
		// timestamp and the two values: three lines of light text on the (here blank) preview
		byte[] jpeg = Files.readAllBytes(pictures[0].toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// Counts bands of rows that hold a pixel with red above 200; a run of such rows counts
		// once, at its first row, so three separate bands mean three lines of text.
		int lines = 0;
		boolean inLine = false;
		for (int y = 0; y < picture.getHeight(); y++) {
			boolean light = false;
			for (int x = 0; x < picture.getWidth() && !light; x++)
				light = Color.red(picture.getPixel(x, y)) > 200;
			if (light && !inLine)
				lines++;
			inLine = light;
		}
		assertEquals(3, lines);
	}
}
