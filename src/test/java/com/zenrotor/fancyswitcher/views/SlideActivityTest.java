/*
 * Checks that SlideActivity finishes on a "slide.killme" broadcast only while resumed: sent while
 * paused, the broadcast leaves it running; after resume, the same broadcast finishes it.
 */
package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zenrotor.fancyswitcher.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SlideActivityTest {
	@Test
	public void finishesOnSlideKillmeOnlyWhileInTheForeground() {
		ActivityController<SlideActivity> controller = Robolectric.buildActivity(SlideActivity.class).setup();
		Activity slide = controller.get();
		controller.pause();
		slide.sendBroadcast(new Intent("slide.killme"));
		// idle(0) lets the queued broadcast be delivered before the check.
		Wait.idle(0);
		assertFalse(slide.isFinishing());

		controller.resume();
		slide.sendBroadcast(new Intent("slide.killme"));
		Wait.idle(0);
		assertTrue(slide.isFinishing());
	}
}
