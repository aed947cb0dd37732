package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;
import com.zenrotor.fancyswitcher.views.widgets.FloatingArea;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class TutoSmartsliderActivityTest {
	private static View area() {
		WindowManager wm = (WindowManager) Phone.context().getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view instanceof FloatingArea) {
				return view;
			}
		}
		return null;
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, 150, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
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
		Robolectric.buildService(ThumbnailReceiverService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 0);
		Activity tuto = Phone.launch(tutoIntent);

		touch(area(), MotionEvent.ACTION_DOWN);
		touch(area(), MotionEvent.ACTION_UP);
		assertTrue(tuto.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(tuto).getBoolean("tuto_smartslider_seen", false));

		main = Robolectric.buildActivity(MainActivity.class, Phone.launcherIntent()).setup().get();
		assertFalse(started(main, TutoSmartsliderActivity.class));
	}
}
