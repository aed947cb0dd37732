/*
 * Checks that an app ticked in ExcludeListActivity is saved in excluded_apps once the screen
 * pauses, and that the recents screen then leaves that app's task out. The pause and resume before
 * the tap cover a tick made after the screen has been resumed again.
 */
package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ActivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.Wait;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExcludeListActivityTest {
	@Test
	public void anAppTickedAfterAResumeIsSavedAndLeftOutOfTheRecents() throws Exception {
		Phone.withApps(Phone.APPS);
		ActivityController<ExcludeListActivity> controller = Robolectric.buildActivity(ExcludeListActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.list_view);
		// The app list fills in asynchronously, so its rows are awaited before any are clicked.
		Wait.until("the app list", () -> list.getChildCount() > 0);
		// The tap happens after this second resume, which is the case named in the test.
		controller.pause().resume();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Rows are matched by their shown label "maps", not by package name.
			if ("maps".equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
				row.performClick();
			}
		}
		// The saved set is read after this pause, so the test depends on pausing writing it.
		controller.pause();
		assertEquals(Collections.singleton("com.example.maps"),
				PreferenceManager.getDefaultSharedPreferences(Phone.context()).getStringSet("excluded_apps", null));

		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putBoolean("first_launch", false).commit();
		MainActivity main = (MainActivity) Phone.launch(Phone.launcherIntent());
		// Two tasks must remain once maps is excluded.
		assertEquals(2, main.thumbView.getCount());
		for (Object task : main.thumbView.getTasks()) {
			assertFalse("com.example.maps".equals(((ActivityManager.RecentTaskInfo) task).baseIntent.getComponent().getPackageName()));
		}
	}
}
