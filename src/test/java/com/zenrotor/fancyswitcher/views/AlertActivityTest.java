/*
 * Checks the kill warning. A close-all broadcast kills background apps and then starts
 * AlertActivity. The warning's negative button finishes it and stores warn_kill false, after which
 * a further close-all starts no warning. closeAll sends the broadcast, lets host time pass for the
 * background kill, and scans the activities started by the recents screen.
 */
package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
	/** Closes all apps as the recents screen's close-all does, and returns the kill warning if one opened. */
	private static Intent closeAll(Activity main) {
		// The test expects the open recents screen to react to this broadcast action.
		main.sendBroadcast(new Intent("com.zenrotor.fancyswitcher.CLOSE"));
		// The kill runs in the background; the warning, if any, opens once it is done.
		Wait.idle(1000);
		// Intents for other components, or with no component, are skipped until an AlertActivity
		// start is found.
		for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null;) {
			if (next.getComponent() != null && AlertActivity.class.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	@Test
	public void theKillWarningShowsAfterAKillUntilTurnedOff() throws Exception {
		Phone.withApps(Phone.APPS);
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putBoolean("first_launch", false)
				.putBoolean("tuto_smartslider_seen", true).commit();
		Activity main = Phone.launch(Phone.launcherIntent());
		Intent warning = closeAll(main);
		ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
		// The last package passed to killBackgroundProcesses must be the last entry of Phone.APPS.
		assertEquals(Phone.APPS[Phone.APPS.length - 1], shadowOf(am).getBackgroundPackage());
		assertNotNull("no kill warning", warning);

		// The recorded intent is launched as a real activity so its dialog is shown.
		Activity alert = Phone.launch(warning);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// With zero time, the wait only drains background work and runs already posted main-thread
		// tasks, without moving the clock.
		Wait.idle(0);
		assertTrue(alert.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(alert).getBoolean("warn_kill", true));

		main = Phone.launch(Phone.launcherIntent());
		// A fresh recents screen is needed because the first one's recorded starts have already
		// been drained.
		assertNull(closeAll(main));
	}
}
