/*
 * Shows a camera preview in a TextureView, with the latest value of each sensor channel laid over
 * it, and saves a snapshot with those values drawn in. onCreate asks for camera permission if it
 * is missing; the grant callback and onResume open the camera, and onPause releases it. The
 * preview needs both an open camera and an available texture, so openCamera and
 * onSurfaceTextureAvailable each call startPreview, and whichever runs second starts it.
 * update_snapshotvalue fills the value map that both the overlay and the saved image read.
 */
package com.ixvivik.kd;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.main.kdtesla.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

/**
 * 메인 페이지의 카메라 화면 (프로그램 설정에서 켠다).
 * 카메라 미리보기 위에 센서 실시간 값을 보여 주고, 찍기를 누르면 미리보기 화면에 시각과 센서 값을 써서 JPEG 로 저장한다.
 */
@SuppressWarnings("deprecation")
public class CameraViewFragment extends Fragment implements TextureView.SurfaceTextureListener {

	/**
	 * TreeMap keeps one line per channel in channel order, and a new value for a channel replaces
	 * its old line.
	 */
	private final TreeMap<Integer, String> mValues = new TreeMap<Integer, String>();	// 채널별 "센서 이름 : 값"
	private Camera mCamera;
	/**
	 * The facing that openCamera looks for; the two camera buttons switch it.
	 */
	private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	private View mView;
	private TextureView mPreview;
	private TextView mValueView;
	private CheckBox mTimestamp;

	/**
	 * registerForActivityResult has to be called while the fragment is being created, hence the
	 * field initializer; if permission is denied no camera opens and only the values are shown.
	 */
	private final ActivityResultLauncher<String> mPermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(), granted -> {
				if (granted) openCamera();
			});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.camerapreview, container, false);
		mPreview = new TextureView(getActivity());
		mPreview.setSurfaceTextureListener(this);
		((ViewGroup) mView.findViewById(R.id.layout_camerapreview)).addView(mPreview);

		mValueView = new TextView(getActivity());
		mValueView.setTextColor(Color.WHITE);
		mValueView.setShadowLayer(3, 1, 1, Color.BLACK);
		mValueView.setTextSize(20);
		mValueView.setPadding(16, 16, 16, 16);
		// Shows values that arrived before the view existed.
		mValueView.setText(valuesText());
		((ViewGroup) mView.findViewById(R.id.layout_camera)).addView(mValueView);

		mTimestamp = (CheckBox) mView.findViewById(R.id.checkBox_timestamp);
		mView.findViewById(R.id.button_camera1).setOnClickListener(v -> {
			mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
			openCamera();
		});
		mView.findViewById(R.id.button_camera2).setOnClickListener(v -> {
			mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			openCamera();
		});
		mView.findViewById(R.id.button_takepicture).setOnClickListener(v -> takePicture());
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The grant callback above opens the camera once the user allows it.
		if (!hasCameraPermission())
			mPermissionLauncher.launch(Manifest.permission.CAMERA);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reopens the camera on every resume, matching the release in onPause.
		if (hasCameraPermission())
			openCamera();
	}

	private boolean hasCameraPermission() {
		return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onPause() {
		releaseCamera();
		super.onPause();
	}

	/** MainActivity 가 센서 값이 바뀔 때마다 부른다. */
	public void update_snapshotvalue(int channel, String name, String value, String valueWithUnits) {
		mValues.put(channel, name + " : " + valueWithUnits);
		// Values are still stored when no view exists yet, and they appear once onCreateView runs.
		if (mValueView != null)
			mValueView.setText(valuesText());
	}

	private String valuesText() {
		StringBuilder text = new StringBuilder();
		for (String line : mValues.values())
			text.append(line).append('\n');
		// trim drops the trailing newline; an empty map gives an empty string.
		return text.toString().trim();
	}

	/** mFacing 방향의 카메라를 열어 미리보기를 시작한다. 열 수 없으면 값만 보인다. */
	private void openCamera() {
		// Releasing first means switching between front and back never holds two cameras.
		releaseCamera();
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Uses the first camera with the wanted facing; if none matches, or opening it throws, the
		// loop ends and the toast below is shown.
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing != mFacing)
				continue;
			try {
				mCamera = Camera.open(id);
			} catch (RuntimeException e) {
				Log.e("CameraViewFragment", "camera open failed", e);
				break;
			}
			// getRotation returns 0 to 3 quarter turns, which become 0 to 270 degrees.
			int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
			// Example with the display at rotation 0: a back camera with orientation 90 gets (90 -
			// 0 + 360) % 360 = 90, and a front camera with orientation 270 gets (720 - 270 - 0) %
			// 360 = 90; the front formula accounts for its mirrored image.
			mCamera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
					? (720 - info.orientation - rotation) % 360 : (info.orientation - rotation + 360) % 360);
			startPreview();
			return;
		}
		Toast.makeText(getActivity(), R.string.camera_cannot_preview, Toast.LENGTH_SHORT).show();
	}

	private void startPreview() {
		// If the texture is not ready yet, onSurfaceTextureAvailable starts the preview later.
		if (mCamera == null || !mPreview.isAvailable())
			return;
		try {
			mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("CameraViewFragment", "preview failed", e);
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** 미리보기 화면 (없으면 빈 화면) 에 시각과 센서 값을 써서 사진 폴더에 JPEG 로 저장한다. */
	private void takePicture() {
		Date now = new Date();
		// getBitmap grabs the current preview frame; without a texture, a blank bitmap the size of
		// the whole fragment view is used.
		Bitmap bitmap = mPreview.isAvailable() ? mPreview.getBitmap()
				: Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// Text height is 1/24 of the image width: 1080 pixels gives 45, and lines are 58.5 apart.
		paint.setTextSize(bitmap.getWidth() / 24f);
		paint.setShadowLayer(3, 1, 1, Color.BLACK);
		String text = (mTimestamp.isChecked() ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now) + "\n" : "") + valuesText();
		Canvas canvas = new Canvas(bitmap);
		float y = 0;
		for (String line : text.split("\n"))
			canvas.drawText(line, paint.getTextSize() / 2, y += paint.getTextSize() * 1.3f, paint);

		File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now) + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			Toast.makeText(getActivity(), getString(R.string.message_save_scrshot, file.getPath()), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(getActivity(), R.string.message_cannot_save, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		startPreview();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Only the preview stops here; the camera stays open until releaseCamera. Returning true
		// lets the TextureView release the SurfaceTexture itself.
		if (mCamera != null)
			mCamera.stopPreview();
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
