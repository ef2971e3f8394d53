package com.slidingmenu.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;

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
			getSlidingMenu().setBehindOffsetRes(android.R.dimen.app_icon_size);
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
		SlidingMenu menu = host.getSlidingMenu();
		assertEquals(menu.getWidth() - menu.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size),
				leftOf(host.content));
		assertEquals(1, host.opened);

		host.getSlidingMenu().toggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(host.behind.isShown());
		assertEquals(0, leftOf(host.content));
		assertEquals(1, host.opened);
	}

	@Test
	public void swipeOpensFromTheEdgeOrAnywhereByTouchModeAndATapBesideCloses()
	{
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		SlidingMenu menu = host.getSlidingMenu();
		int width = menu.getWidth();

		drag(menu, width / 2, width / 2 + 100);
		assertFalse(menu.isMenuShowing());
		drag(menu, 5, width - 20);
		assertTrue(menu.isMenuShowing());
		assertTrue(host.behind.isShown());

		drag(menu, width - 10, width - 10);
		assertFalse(menu.isMenuShowing());
		assertFalse(host.behind.isShown());

		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		drag(menu, width / 2, width - 20);
		assertTrue(menu.isMenuShowing());
	}

	private static void drag(View view, float fromX, float toX)
	{
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static int leftOf(View view)
	{
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		return xy[0];
	}
}
