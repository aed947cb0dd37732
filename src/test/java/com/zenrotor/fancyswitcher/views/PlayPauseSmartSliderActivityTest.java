/*
 * Tests PlayPauseSmartSliderActivity, which toggles the floating swipe area. The first press of
 * the pause button in the notification removes the area and the second adds it back, each with its
 * own toast. pressNotificationButton inflates the notification posted under id 42, clicks its
 * pause button, checks that the click asks for this activity and runs the activity with that
 * intent. FloatingAreaTest's helpers start the area, read the intents started and find the window
 * added for the area. Started without an action, the activity hides the area.
 */
package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.Wait;
import com.zenrotor.fancyswitcher.views.widgets.FloatingAreaTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayPauseSmartSliderActivityTest {

	/** Presses the pause/play button of the service's notification and runs the activity it starts. */
	private static void pressNotificationButton() {
		Context context = Phone.context();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(42);
		// The RemoteViews are applied into a throwaway FrameLayout so the pause button exists as a
		// real view and can be clicked.
		notification.contentView.apply(context, new FrameLayout(context)).findViewById(R.id.pause).performClick();
		// The click only queues an intent; the activity is built from it below, and the 100 ms
		// wait lets its work on the area run.
		Intent started = FloatingAreaTest.nextStarted();
		assertEquals(PlayPauseSmartSliderActivity.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(PlayPauseSmartSliderActivity.class, started).setup();
		Wait.idle(100);
	}

	@Test
	public void theNotificationButtonHidesAndShowsTheArea() {
		assertNotNull(FloatingAreaTest.startArea());
		pressNotificationButton();
		assertNull(FloatingAreaTest.addedArea());
		assertEquals(Phone.context().getString(R.string.smart_slider_hide), ShadowToast.getTextOfLatestToast());
		pressNotificationButton();
		assertNotNull(FloatingAreaTest.addedArea());
		assertEquals(Phone.context().getString(R.string.smart_slider_show), ShadowToast.getTextOfLatestToast());

		// started by its name alone, with no action: it hides the area
		Robolectric.buildActivity(PlayPauseSmartSliderActivity.class, new Intent(Phone.context(), PlayPauseSmartSliderActivity.class)).setup();
		Wait.idle(100);
		assertNull(FloatingAreaTest.addedArea());
		assertEquals(Phone.context().getString(R.string.smart_slider_hide), ShadowToast.getTextOfLatestToast());
	}
}
