/*
 * Walks through the first run. The launcher opens StartActivity, whose bottom icon ignores taps
 * until its reveal ends; after that, a tap finishes the screen and starts TutoActivity exactly
 * once. The tutorial's seventh page closes it a second after it is reached, stores first_launch
 * false and starts MainActivity once. Touches are raw down and up events at a fixed point, and
 * time moves only when the main looper is idled.
 */
package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
	private static void touch(View view, int action) {
		// The down time and the event time are both the current uptime.
		long now = SystemClock.uptimeMillis();
		// The point (10, 10) is given in the view's own coordinates, with no meta keys pressed.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void tappingTheIconLeadsThroughTheSevenPagesToTheRecentTasks() throws Exception {
		Phone.withApps(Phone.APPS);
		Activity start = Phone.launch(Phone.launcherIntent());
		assertTrue(start instanceof StartActivity);

		// The icon answers only once the reveal is over.
		View bottom = start.findViewById(R.id.start_bottom_layout);
		touch(bottom, MotionEvent.ACTION_DOWN);
		touch(bottom, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds into the reveal, the tap has started nothing.
		assertNull(shadowOf(start).getNextStartedActivity());

		// Six seconds in total have now passed, so the reveal is over.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		touch(bottom, MotionEvent.ACTION_DOWN);
		touch(bottom, MotionEvent.ACTION_UP);
		// a second tap once the icon is released starts no second tutorial
		shadowOf(Looper.getMainLooper()).idle();
		touch(bottom, MotionEvent.ACTION_DOWN);
		touch(bottom, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(start.isFinishing());
		Intent tutorial = shadowOf(start).getNextStartedActivity();
		// Only one tutorial start was recorded despite the two taps.
		assertNull(shadowOf(start).getNextStartedActivity());
		Activity tuto = Phone.launch(tutorial);
		assertTrue(tuto instanceof TutoActivity);

		ViewPager pager = (ViewPager) tuto.findViewById(R.id.pager);
		assertEquals(7, pager.getAdapter().getCount());
		for (int page = 1; page < 7; page++) {
			// Without smooth scrolling, each page is reached at once.
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The last page closes the intro a second after it is reached, once, also when dragged against its end.
		assertFalse(tuto.isFinishing());
		pager.beginFakeDrag();
		for (int i = 0; i < 3; i++) {
			// Three drags of -30 pixels at the last page push against its end; they must not
			// schedule a second close.
			pager.fakeDragBy(-30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		pager.endFakeDrag();
		// Two seconds is more than the one-second close delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(tuto.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(tuto).getBoolean("first_launch", true));
		Intent next = shadowOf(tuto).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Only one MainActivity start is recorded.
		assertNull(shadowOf(tuto).getNextStartedActivity());
		assertTrue(Phone.launch(next) instanceof MainActivity);
	}
}
