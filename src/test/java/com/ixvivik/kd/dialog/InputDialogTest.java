/*
 * Shows InputDialog in a plain FragmentActivity, types a value into its field and presses OK. It
 * then checks that the result callback received the typed text and that the dialog removed itself
 * from the fragment manager.
 */
package com.ixvivik.kd.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.main.kdtesla.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputDialogTest
{
	@Test
	public void typedValueReachesTheCaller()
	{
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A one-element array lets the lambda store the result, since a captured local must be
		// effectively final.
		final String[] result = new String[1];
		InputDialog dialog = new InputDialog("Password", "hint", InputDialog.InputDialogType.NUMBER);
		dialog.setInputDialogResult(value -> result[0] = value);
		dialog.show(activity.getSupportFragmentManager(), "input");
		// Idling runs the pending fragment transaction, so getView is not null afterwards.
		ShadowLooper.idleMainLooper();

		((EditText) dialog.getView().findViewById(R.id.et_input_value)).setText("1234");
		dialog.getView().findViewById(R.id.bt_dialog_ok).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals("1234", result[0]);
		// Once OK is pressed, no fragment remains under the tag "input".
		assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("input"));
	}
}
