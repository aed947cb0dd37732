package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExcludeListActivityTest {
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	@Test
	public void anAppTickedAfterAResumeIsSavedAndLeftOutOfTheRecents() throws Exception {
		Phone.withApps(Phone.APPS);
		ActivityController<ExcludeListActivity> controller = Robolectric.buildActivity(ExcludeListActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.list_view);
		for (int wait = 0; wait < 25 && list.getChildCount() == 0; wait++) {
			idle();
		}
		controller.pause().resume();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if ("maps".equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
				row.performClick();
			}
		}
		controller.pause();
		assertEquals(Collections.singleton("com.example.maps"),
				PreferenceManager.getDefaultSharedPreferences(Phone.context()).getStringSet("excluded_apps", null));

		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putBoolean("first_launch", false).commit();
		MainActivity main = (MainActivity) Phone.launch(Phone.launcherIntent());
		assertEquals(2, main.thumbView.getCount());
		for (Object task : main.thumbView.getTasks()) {
			assertFalse("com.example.maps".equals(((ActivityManager.RecentTaskInfo) task).baseIntent.getComponent().getPackageName()));
		}
	}
}
