/*
 * Checks PermissionUtil.checkPermissionAndRequest. When every permission in the set is granted, it
 * returns true and asks nothing. Otherwise it returns false and asks the activity for only the
 * missing ones, under the caller's request code. Robolectric shadows grant permissions and record
 * the last request.
 */
package com.kd.util;

import static com.kd.util.PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_FINE_LOCATION;
import static com.kd.util.PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_BLUETOOTH_SCAN;
import static com.kd.util.PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionUtilTest {

	@Test
	public void grantedPassesAndMissingOnesAreRequested() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Only fine location is granted, so read storage and Bluetooth scan stay denied for the
		// second call.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

		assertTrue(PermissionUtil.checkPermissionAndRequest(activity, EnumSet.of(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), 4868));
		// No request was recorded, so a fully granted set opens no permission prompt.
		assertNull(shadowOf(activity).getLastRequestedPermission());

		assertFalse(PermissionUtil.checkPermissionAndRequest(activity,
				EnumSet.of(PERMISSION_REQUEST_ACCESS_FINE_LOCATION, PERMISSION_REQUEST_READ_EXTERNAL_STORAGE, PERMISSION_REQUEST_BLUETOOTH_SCAN), 4864));
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(4864, request.requestCode);
		// Fine location is left out because it is already granted, and the test expects the two
		// denied permissions in this order.
		assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_SCAN }, request.requestedPermissions);
	}
}
