package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zenrotor.fancyswitcher.Phone;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
	/** Closes all apps as the recents screen's close-all does, and returns the kill warning if one opened. */
	private static Intent closeAll(Activity main) throws InterruptedException {
		main.sendBroadcast(new Intent("com.zenrotor.fancyswitcher.CLOSE"));
		// The kill runs in the background; the warning, if any, opens once it is done.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
			for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null;) {
				if (next.getComponent() != null && AlertActivity.class.getName().equals(next.getComponent().getClassName())) {
					return next;
				}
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
		assertEquals(Phone.APPS[Phone.APPS.length - 1], shadowOf(am).getBackgroundPackage());

		Activity alert = Phone.launch(warning);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alert.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(alert).getBoolean("warn_kill", true));

		main = Phone.launch(Phone.launcherIntent());
		assertEquals(null, closeAll(main));
	}
}
