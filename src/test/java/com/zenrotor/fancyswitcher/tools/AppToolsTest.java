/*
 * Checks two AppTools paths. Launching a recent task that is not running and whose component
 * cannot be resolved must show the error toast and start nothing. createColorFilter must keep its
 * light within the colour range: fully white facing the light and fully black opposite it.
 */
package com.zenrotor.fancyswitcher.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.views.widgets.FloatingAreaTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppToolsTest {
	@Test
	public void aTaskThatCannotStartAndHasNoLauncherActivityShowsAnError() {
		// the service knows the running tasks: task 7 is not one of them
		FloatingAreaTest.startArea();
		// With activity checks on, starting an intent that no installed activity resolves fails
		// instead of being recorded, as it is for the com.example.gone component built below.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.id = 7;
		task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example.gone", "com.example.gone.Main"));
		// The task is built by hand with id 7; the first and last arguments are null.
		AppTools.launchRecentTask(null, Phone.context(), task, null);
		assertEquals(Phone.context().getString(R.string.error), ShadowToast.getTextOfLatestToast());
		// Nothing was recorded as started, so the failed start left no intent behind.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theCardLightStaysWithinEachColourChannel() {
		// facing the light (38 degrees) the card is lit to white, away from it (218 degrees) it is black
		assertEquals(Color.WHITE, AppTools.createColorFilter(38).getColorMultiply());
		// 218 degrees is 38 + 180, the side facing away from the light. Both the multiply and the
		// add colour must reach black, which shows each channel stops at zero.
		assertEquals(Color.BLACK, AppTools.createColorFilter(218).getColorMultiply());
		assertEquals(Color.BLACK, AppTools.createColorFilter(218).getColorAdd());
	}
}
