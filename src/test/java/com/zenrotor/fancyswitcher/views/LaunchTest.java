/*
 * Checks that the launcher intent first opens the intro, StartActivity, and, once "first_launch"
 * is false, opens MainActivity listing one entry per app in Phone.APPS with the no-apps text
 * hidden.
 */
package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void firstLaunchOpensTheIntroAndALaterOneShowsTheRecentTasks() throws Exception {
		Phone.withApps(Phone.APPS);
		assertTrue(Phone.launch(Phone.launcherIntent()) instanceof StartActivity);

		// Committed synchronously, so the second launch reads "first_launch" as false; the first
		// launch saw it unset.
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putBoolean("first_launch", false).commit();
		Activity shown = Phone.launch(Phone.launcherIntent());
		assertTrue(shown instanceof MainActivity);
		// One entry per app given to Phone.withApps, so the count follows Phone.APPS.
		assertEquals(Phone.APPS.length, ((MainActivity) shown).thumbView.getCount());
		assertEquals(View.GONE, shown.findViewById(R.id.txt_noapps).getVisibility());
	}
}
