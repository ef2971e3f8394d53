/*
 * Checks a set of runtime permissions and asks for only the ones not yet granted, all in a single
 * system request.
 */
package com.kd.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.EnumSet;

public class PermissionUtil {

	/**
	 * Each constant carries the manifest permission string that is checked and requested.
	 */
	public enum PERMISSION_TYPE {
		PERMISSION_REQUEST_ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
		PERMISSION_REQUEST_ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
		PERMISSION_REQUEST_READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
		PERMISSION_REQUEST_READ_MEDIA_AUDIO(Manifest.permission.READ_MEDIA_AUDIO),
		PERMISSION_REQUEST_BLUETOOTH(Manifest.permission.BLUETOOTH),
		PERMISSION_REQUEST_BLUETOOTH_CONNECT(Manifest.permission.BLUETOOTH_CONNECT),
		PERMISSION_REQUEST_BLUETOOTH_SCAN(Manifest.permission.BLUETOOTH_SCAN);

		public final String permission;

		PERMISSION_TYPE(String permission) {
			this.permission = permission;
		}
	}

	/**
	 * 권한이 모두 있으면 true.
	 * 없는 권한이 있으면 그것들을 요청하고 false (결과는 activity 의 onRequestPermissionsResult(requestCode, ...) 로 온다).
	 */
	public static boolean checkPermissionAndRequest(Activity activity, EnumSet<PERMISSION_TYPE> types, int requestCode) {
		ArrayList<String> missing = new ArrayList<String>();
		for (PERMISSION_TYPE type : types) {
			if (ContextCompat.checkSelfPermission(activity, type.permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(type.permission);
			}
		}

		// An empty set also returns true, without any request.
		if (missing.isEmpty()) {
			return true;
		}

		// requestCode comes back with the result, so the activity can match the answer to this
		// call; false means the caller must wait for that result.
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
		return false;
	}
}
