package com.slidingmenu.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingFragmentActivityTest
{
	public static class Host extends SlidingFragmentActivity
	{
		TextView content, behind;
		int opened;

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			content = new TextView(this);
			behind = new TextView(this);
			setContentView(content);
			setBehindContentView(behind);
			getSlidingMenu().setOnOpenedListener(() -> opened++);
		}
	}

	@Test
	public void toggleShowsAndHidesTheBehindView()
	{
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		assertTrue(host.content.isShown());
		assertFalse(host.behind.isShown());

		host.toggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(host.behind.isShown());
		assertEquals(host.getSlidingMenu().getWidth(), leftOf(host.content));
		assertEquals(1, host.opened);

		host.getSlidingMenu().toggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(host.behind.isShown());
		assertEquals(0, leftOf(host.content));
		assertEquals(1, host.opened);
	}

	private static int leftOf(View view)
	{
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		return xy[0];
	}
}
