/*
 * Checks the rate prompt's schedule through the stored last_rate time. The first run stores the
 * current time and shows nothing. Setting last_rate six days back makes the next launch show the
 * prompt. The neutral button stores the time again, while the negative and positive buttons store
 * -1 so that no prompt returns; the positive button also opens the app's store page. open()
 * relaunches the recents screen at each step and finds the prompt by its title.
 */
package com.zenrotor.fancyswitcher.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
	/**
	 * 6 × 24 × 3600 × 1000 = 518,400,000 ms, past the five-day wait named in the test.
	 */
	private static final long SIX_DAYS = 6L * 24 * 3600 * 1000;

	/**
	 * Kept so that the positive step can read the activities started from the last opened screen.
	 */
	private Activity main;

	/** Opens the recents screen and returns the rate dialog it shows, or null. */
	private AlertDialog open() throws Exception {
		ShadowDialog.reset();
		main = Phone.launch(Phone.launcherIntent());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dialogs with any other title are skipped; every shown dialog is cast to AlertDialog.
			if (main.getString(R.string.rate_title).equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the work posted by the click, so the preferences are read after it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theRatePromptComesFiveDaysAfterTheFirstRunUntilRatedOrDeclined() throws Exception {
		Phone.withApps(Phone.APPS);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Phone.context());
		prefs.edit().putBoolean("first_launch", false).putBoolean("tuto_smartslider_seen", true).commit();
		long before = System.currentTimeMillis();
		assertNull(open());
		// The first run stores the current time rather than showing the prompt.
		assertTrue(prefs.getLong("last_rate", 0) >= before);
		// A relaunch right afterwards is within the five days, so no prompt is shown.
		assertNull(open());

		prefs.edit().putLong("last_rate", before - SIX_DAYS).commit();
		press(open(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(prefs.getLong("last_rate", 0) >= before);
		assertNull(open());

		prefs.edit().putLong("last_rate", before - SIX_DAYS).commit();
		press(open(), DialogInterface.BUTTON_NEGATIVE);
		// -1 marks a declined prompt; the next launch shows none.
		assertEquals(-1, prefs.getLong("last_rate", 0));
		assertNull(open());

		prefs.edit().putLong("last_rate", before - SIX_DAYS).commit();
		press(open(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, prefs.getLong("last_rate", 0));
		Intent store = null;
		// Drains every recorded start and keeps the last one, which the test expects to be the
		// store intent.
		for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null;) {
			store = next;
		}
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
	}
}
