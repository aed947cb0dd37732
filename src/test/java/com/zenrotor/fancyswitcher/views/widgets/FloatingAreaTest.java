package com.zenrotor.fancyswitcher.views.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The swipe area as the service runs it: touches on its window, what it shows and what it starts. */
@RunWith(RobolectricTestRunner.class)
public class FloatingAreaTest {

	/** Starts the service as the app does and returns the area it added to the window manager. */
	private static FloatingArea startArea() {
		Phone.withApps(Phone.APPS);
		Robolectric.buildService(ThumbnailReceiverService.class).create().startCommand(0, 0);
		idle(1000);
		return addedArea();
	}

	private static FloatingArea addedArea() {
		WindowManager wm = (WindowManager) Phone.context().getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view instanceof FloatingArea) {
				return (FloatingArea) view;
			}
		}
		return null;
	}

	/** Runs the main thread for ms milliseconds, giving background tasks time to post back. */
	private static void idle(long ms) {
		for (int i = 0; i <= ms / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle(0);
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void areaIsAddedAtStart() {
		FloatingArea area = startArea();
		assertNotNull(area);
		assertEquals(area.areaThickness, area.getWindowParams().width);
		assertTrue(ThumbnailReceiverService.isFloatingShown());
	}

	@Test
	public void touchShowsThePreviewOfTheLastAppAndReleaseLaunchesIt() {
		FloatingArea area = startArea();
		touch(area, MotionEvent.ACTION_DOWN, 2, 150);
		idle(300);
		assertEquals(View.VISIBLE, area.smartbar.getVisibility());
		assertEquals("com.example.maps", area.taskInfo.baseIntent.getComponent().getPackageName());
		assertNotNull(area.smartIcon.getDrawable());
		touch(area, MotionEvent.ACTION_UP, 2, 150);
		idle(400);
		Intent launched = nextStarted();
		assertEquals("com.example.maps", launched.getComponent().getPackageName());
	}
}
