/*
 * Checks when MainActivity opens TutoSmartsliderActivity and how the tutorial ends. With
 * "first_launch" false and the tutorial not yet seen, MainActivity starts the tutorial and a
 * service. The test runs that service, launches the tutorial and sends a down and an up touch to
 * the floating area. That must finish the tutorial, launch nothing, set "tuto_smartslider_seen"
 * and keep a later MainActivity from starting the tutorial. With the swipe area disabled in
 * preferences, the tutorial is not started at all.
 */
package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.Wait;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;
import com.zenrotor.fancyswitcher.views.widgets.FloatingAreaTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutoSmartsliderActivityTest {
	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// A single event at (2, 150) in the view's own coordinates, with down and event time both
		// now, then a one-second wait for the view's handling to run.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, 150, 0));
		Wait.idle(1000);
	}

	/** The activities the screen started, skipping none. */
	private static boolean started(Activity activity, Class<?> cls) {
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void touchingTheAreaEndsTheTutorialForGood() throws Exception {
		Phone.withApps(Phone.APPS);
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putBoolean("first_launch", false).commit();
		Activity main = Robolectric.buildActivity(MainActivity.class, Phone.launcherIntent()).setup().get();
		Intent tutoIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(TutoSmartsliderActivity.class.getName(), tutoIntent.getComponent().getClassName());
		// Runs the service MainActivity asked to start, with the intent it used, so that
		// FloatingAreaTest.addedArea() has an area to touch.
		Robolectric.buildService(ThumbnailReceiverService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 0);
		Activity tuto = Phone.launch(tutoIntent);
		while (FloatingAreaTest.nextStarted() != null) {
			// what opening the tutorial started is not the touch's doing
		}

		touch(FloatingAreaTest.addedArea(), MotionEvent.ACTION_DOWN);
		touch(FloatingAreaTest.addedArea(), MotionEvent.ACTION_UP);
		assertTrue(tuto.isFinishing());
		// the touch is reported instead of launching the last app
		assertNull(FloatingAreaTest.nextStarted());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(tuto).getBoolean("tuto_smartslider_seen", false));

		main = Robolectric.buildActivity(MainActivity.class, Phone.launcherIntent()).setup().get();
		// The flag written by the touch keeps a fresh MainActivity from starting the tutorial.
		assertFalse(started(main, TutoSmartsliderActivity.class));
	}

	@Test
	public void withoutASwipeAreaTheTutorialDoesNotOpen() {
		Phone.withApps(Phone.APPS);
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putBoolean("first_launch", false)
				.putBoolean("pref_key_swipearea_enabled", false).commit();
		Activity main = Robolectric.buildActivity(MainActivity.class, Phone.launcherIntent()).setup().get();
		// With the swipe area disabled, the tutorial is not started even though it was never seen.
		assertFalse(started(main, TutoSmartsliderActivity.class));
	}
}
