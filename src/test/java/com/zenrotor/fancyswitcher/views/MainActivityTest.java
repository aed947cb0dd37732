package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.Card;
import com.zenrotor.fancyswitcher.views.widgets.AppView;
import com.zenrotor.fancyswitcher.views.widgets.CardView;
import com.zenrotor.fancyswitcher.views.widgets.SmartbarView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp", shadows = MainActivityTest.TasksMovedToFront.class)
public class MainActivityTest {

	/** The host's recent tasks, and a record of the tasks brought to the front (a running task is launched so). */
	@Implements(ActivityManager.class)
	public static class TasksMovedToFront extends Phone.RecentTasksAsArrayList {
		static final List<Integer> moved = new ArrayList<Integer>();

		@Implementation
		protected void moveTaskToFront(int taskId, int flags, Bundle options) {
			moved.add(taskId);
		}
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(Phone.context());
	}

	/** MainActivity as the launcher starts it after the intro, in the given style. */
	static MainActivity open(String style) throws Exception {
		TasksMovedToFront.moved.clear();
		prefs().edit().putBoolean("first_launch", false).putBoolean("tuto_smartslider_seen", true)
				.putString("pref_key_switcher_style", style).commit();
		MainActivity activity = (MainActivity) Phone.launch(Phone.launcherIntent());
		idle(1000);
		return activity;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Touches the middle of the view through its window: down, moves by (dx, dy), up after holdMs. */
	static void touch(View view, float dx, float dy, long holdMs) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View window = view.getRootView();
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(holdMs / 2);
		for (int step = 1; step <= 5 && (dx != 0 || dy != 0); step++) {
			idle(10);
			window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 5, y + dy * step / 5, 0));
		}
		idle(holdMs / 2);
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle(1000);
	}

	static void tap(View view) {
		touch(view, 0, 0, 50);
	}

	/** The packages the screen shows, in order. */
	static List<String> shown(MainActivity activity) {
		List<String> packages = new ArrayList<String>();
		View view = activity.thumbView.getView();
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			View child = activity.thumbView.getViewAt(i);
			packages.add(child instanceof AppView ? ((AppView) child).getPackage()
					: child instanceof SmartbarView ? ((SmartbarView) child).label : ((Card) child).getPackage());
		}
		return packages;
	}

	/** The task moved to the front since the last call, or the package or action of the activity started. */
	static String launched(MainActivity activity) {
		if (!TasksMovedToFront.moved.isEmpty()) {
			return "task " + TasksMovedToFront.moved.remove(0);
		}
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getAction();
	}

	@Test
	public void eachStyleShowsTheRecentTasksAndNoAppsWithoutAny() throws Exception {
		Phone.withApps(Phone.APPS);
		assertEquals("[com.example.mail, com.example.maps, com.example.music]", shown(open("Classic")).toString());
		assertEquals("[com.example.mail, com.example.maps, com.example.music]", shown(open("Coverflow")).toString());
		// The grid leaves out the most recent task, the app the switcher was called over.
		assertEquals("[com.example.maps, com.example.music]", shown(open("Grid")).toString());
		MainActivity cards = open("Android Lollipop");
		assertTrue(cards.thumbView instanceof CardView);
		assertEquals("[com.example.mail, com.example.maps, com.example.music]", shown(cards).toString());

		Phone.withApps();
		MainActivity none = open("Classic");
		assertEquals(View.VISIBLE, none.findViewById(R.id.txt_noapps).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.container_appviews).getVisibility());
	}

	@Test
	public void aTapLaunchesTheTaskWithEachTransition() throws Exception {
		Phone.withApps(Phone.APPS);
		for (String transition : new String[] {"Zoom", "Slide", "open_horizontal", "open_vertical", "fade"}) {
			prefs().edit().putString("pref_key_transition", transition).commit();
			MainActivity activity = open("Classic");
			tap(activity.thumbView.getViewAt(1));
			assertEquals(transition, "task 101", launched(activity));
		}
		MainActivity grid = open("Grid");
		tap(grid.thumbView.getViewAt(0));
		assertEquals("task 101", launched(grid));
	}
}
