/*
 * Tests of the swipe area as ThumbnailReceiverService runs it. They start the service, find the
 * FloatingArea among the views added to the shadow window manager, then feed it synthetic touch
 * and key events and read its package-visible fields. Wait.idle moves time forward for holds,
 * animations and delayed posts, while Wait.until polls for work done off the main thread, such as
 * filling the bar's lists. Checks cover window width and focus flags, visibilities, and the next
 * intent the application started. Several helpers are public and static, so other tests can start
 * an area and open its bar the same way.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zenrotor.fancyswitcher.Wait.idle;
import static com.zenrotor.fancyswitcher.Wait.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.views.FavsListActivity;
import com.zenrotor.fancyswitcher.views.settings.SettingsActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The swipe area as the service runs it: touches on its window, what it shows and what it starts. */
@RunWith(RobolectricTestRunner.class)
public class FloatingAreaTest {

	/** Starts the service as the app does and returns the area it added to the window manager. */
	public static FloatingArea startArea() {
		Phone.withApps(Phone.APPS);
		Robolectric.buildService(ThumbnailReceiverService.class).create().startCommand(0, 0);
		// A second of simulated time lets the service add its area before the window manager is
		// searched.
		idle(1000);
		return addedArea();
	}

	public static FloatingArea addedArea() {
		WindowManager wm = (WindowManager) Phone.context().getSystemService(Context.WINDOW_SERVICE);
		// Returns the first FloatingArea among the added views, or null when the service added
		// none.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view instanceof FloatingArea) {
				return (FloatingArea) view;
			}
		}
		return null;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Coordinates are in the view's own space, with meta state 0. The event is recycled once
		// dispatched, and due tasks run afterwards.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle(0);
	}

	/** Drags out past the middle of the preview and back to the edge, which brings out the recent bar. */
	public static void openBar(FloatingArea area) {
		// x = 2 sits at the left edge. The 300 ms hold brings up the preview, then the finger
		// moves to screenWidth - 2 and back to 2.
		touch(area, MotionEvent.ACTION_DOWN, 2, 150);
		idle(300);
		touch(area, MotionEvent.ACTION_MOVE, area.screenWidth - 2, 150);
		touch(area, MotionEvent.ACTION_MOVE, 2, 150);
		awaitBar(area);
	}

	/** The bar's lists are filled off the main thread: waits for them, then for the bar to slide in. */
	public static void awaitBar(FloatingArea area) {
		// A non-null task adapter marks the lists as filled; the extra second lets the slide-in
		// animation finish.
		until("the recent bar's lists", () -> area.taskList.getAdapter() != null);
		idle(1000);
	}

	/** A touch at a point of the screen, handed to view in its own coordinates. */
	private static void touchOnScreen(View view, int action, float x, float y) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// The view's screen position is subtracted: with the view at (0, 100), the screen point
		// (50, 160) reaches it as (50, 60).
		event.offsetLocation(-at[0], -at[1]);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle(20);
	}

	/** After the bar has gone: the lists released and the window back to the thin, unfocusable area. */
	private static void assertBarClosed(FloatingArea area) {
		assertFalse(area.recentBarShown);
		assertEquals(View.GONE, area.smartbarContainer.getVisibility());
		assertNull(area.taskList.getAdapter());
		// Closed means the window is back to areaThickness wide and FLAG_NOT_FOCUSABLE is set
		// again.
		assertEquals(area.areaThickness, area.getWindowParams().width);
		assertTrue((area.getWindowParams().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
	}

	public static Intent nextStarted() {
		// Each call takes the next recorded start, so a second call returns null when only one
		// launch happened.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void areaIsAddedAtStart() {
		FloatingArea area = startArea();
		assertNotNull(area);
		assertEquals(area.areaThickness, area.getWindowParams().width);
		assertTrue(ThumbnailReceiverService.isFloatingShown());
	}

	@Test
	public void touchShowsThePreviewOfTheLastAppAndReleaseLaunchesIt() {
		// The type "slide" selects the slide launch animation checked at the end.
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putString("pref_key_swipe_area_type", "slide").commit();
		FloatingArea area = startArea();
		// maps has no thumbnail yet: the preview is a gradient of its icon's colour, not of the icon shown before
		shadowOf(Phone.context().getPackageManager()).setApplicationIcon("com.example.maps", solid(Color.GREEN));
		area.smartIcon.setImageDrawable(solid(Color.RED));
		touch(area, MotionEvent.ACTION_DOWN, 2, 150);
		idle(300);
		// The gradient starts black and is recoloured by a background task, so the test waits for
		// a first colour other than black.
		until("the colour task", () -> ((GradientDrawable) area.smartThumbnail.getDrawable()).getColors()[0] != Color.BLACK);
		assertEquals(Color.rgb(0, 0x55, 0), ((GradientDrawable) area.smartThumbnail.getDrawable()).getColors()[0]);
		assertEquals(View.VISIBLE, area.smartbar.getVisibility());
		assertEquals("com.example.maps", area.taskInfo.baseIntent.getComponent().getPackageName());
		until("the preview's icon", () -> area.smartIcon.getDrawable() != null);
		assertTrue(area.smartIcon.isShown());
		touch(area, MotionEvent.ACTION_UP, 2, 150);
		idle(400);
		// The for-result record carries the launch options bundle, which the plain intent record
		// lacks.
		IntentForResult launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
		assertEquals("com.example.maps", launched.intent.getComponent().getPackageName());
		assertTrue((launched.intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0);
		// with the animation pref_key_swipe_area_type chose: "slide" from the area's side
		assertEquals(R.anim.slide_from_left, launched.options.getInt("android:activity.animEnterRes"));
	}

	@Test
	public void withNoOtherAppATouchShowsNoAppsAndReleaseLaunchesNothing() {
		// With a single app there is no other task to preview, so the empty layout shows and
		// release starts nothing.
		Phone.withApps(Phone.APPS[0]);
		Robolectric.buildService(ThumbnailReceiverService.class).create().startCommand(0, 0);
		idle(1000);
		FloatingArea area = addedArea();
		touch(area, MotionEvent.ACTION_DOWN, 2, 150);
		idle(300);
		assertEquals(View.VISIBLE, area.emptyLayout.getVisibility());
		touch(area, MotionEvent.ACTION_UP, 2, 150);
		idle(400);
		assertEquals(View.GONE, area.emptyLayout.getVisibility());
		assertEquals(area.areaThickness, area.getWindowParams().width);
		assertNull(nextStarted());
	}

	@Test
	public void dragOntoTheHomeButtonAndReleaseGoesHome() {
		FloatingArea area = startArea();
		touch(area, MotionEvent.ACTION_DOWN, 2, 150);
		idle(300);
		// The target is the home container's centre, taken from half its width and its y offset
		// plus half its height.
		float homeX = area.homeContainer.getWidth() / 2f, homeY = area.homeContainer.getY() + area.homeContainer.getHeight() / 2f;
		touch(area, MotionEvent.ACTION_MOVE, homeX, homeY);
		idle(300);
		assertTrue(area.homeHighlighted);
		touch(area, MotionEvent.ACTION_UP, homeX, homeY);
		idle(400);
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
	}

	private static BitmapDrawable solid(int color) {
		// A 48 x 48 bitmap filled with one colour, so any colour taken from the icon is exactly
		// that colour.
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return new BitmapDrawable(Phone.context().getResources(), bitmap);
	}

	@Test
	public void onTheRightTheBarFollowsTheScreenWhenItTurns() {
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putString("pref_key_swipe_area_side", "right").commit();
		FloatingArea area = startArea();
		// Swapping the width and height in dp imitates a turn of the screen; the area must
		// recompute screenWidth in px from the new width.
		Configuration turned = new Configuration(area.getResources().getConfiguration());
		turned.screenWidthDp = area.getResources().getConfiguration().screenHeightDp;
		turned.screenHeightDp = area.getResources().getConfiguration().screenWidthDp;
		area.dispatchConfigurationChanged(turned);
		assertEquals(AppTools.dpToPx(Phone.context(), turned.screenWidthDp), area.screenWidth);
		assertEquals(area.screenWidth, area.favList.getX(), 0f);
	}

	@Test
	public void theRecentBarShowsTheRecentTasksAndFavourites() {
		FloatingArea area = startArea();
		openBar(area);
		// only "+": the favourites column is hidden
		assertEquals(View.GONE, area.favList.getVisibility());
		assertTrue(area.recentBarShown);
		assertEquals(View.VISIBLE, area.smartbarContainer.getVisibility());
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, area.getWindowParams().width);
		assertEquals(0, area.getWindowParams().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		ListAdapter tasks = area.taskList.getAdapter();
		// Two recent tasks, with maps first.
		assertEquals(2, tasks.getCount());
		assertEquals("com.example.maps", ((ActivityManager.RecentTaskInfo) tasks.getItem(0)).baseIntent.getComponent().getPackageName());
		// The bar is collapsed before the preferences change, so the next openBar builds its lists
		// with the new values.
		ThumbnailReceiverService.collapseFloatingArea();
		idle(1000);

		// a favourite shows the column; in reverse order both lists stack from the bottom, "+" first
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putString("favs_apps", "com.example.music;")
				.putBoolean("pref_key_scrolling_reverse", true).commit();
		openBar(area);
		assertEquals(View.VISIBLE, area.favList.getVisibility());
		assertTrue(area.taskList.isStackFromBottom() && area.favList.isStackFromBottom());
		assertEquals("+", area.favList.getAdapter().getItem(0));
		assertEquals("com.example.music", area.favList.getAdapter().getItem(1));
	}

	@Test
	public void tapInTheBarLaunchesTheTaskAndClosesTheBar() {
		FloatingArea area = startArea();
		openBar(area);
		touchFirstRow(area, MotionEvent.ACTION_DOWN);
		touchFirstRow(area, MotionEvent.ACTION_UP);
		idle(1000);
		Intent launched = nextStarted();
		assertEquals("com.example.maps", launched.getComponent().getPackageName());
		assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0);
		// once
		assertNull(nextStarted());
		assertBarClosed(area);
	}

	@Test
	public void tapOnAFavouriteLaunchesItAndPlusOpensTheFavouritesEditor() {
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putString("favs_apps", "com.example.music;").commit();
		FloatingArea area = startArea();
		openBar(area);
		// Without reverse order the favourite is row 0 and "+" is row 1.
		area.favList.performItemClick(area.favList.getChildAt(0), 0, 0);
		idle(1000);
		assertEquals("com.example.music", nextStarted().getComponent().getPackageName());
		assertBarClosed(area);

		openBar(area);
		area.favList.performItemClick(area.favList.getChildAt(1), 1, 1);
		idle(1000);
		assertEquals(FavsListActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** A touch at the middle of the bar's first row. */
	private static void touchFirstRow(FloatingArea area, int action) {
		View row = area.taskList.getChildAt(0);
		int[] at = new int[2];
		row.getLocationOnScreen(at);
		touchOnScreen(area.taskList, action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
	}

	/** Holds the first row of the bar until its menu opens. */
	private static void longPressFirstRow(FloatingArea area) {
		// Down, one second held for the long press, then up; the menu must be showing afterwards.
		touchFirstRow(area, MotionEvent.ACTION_DOWN);
		idle(1000);
		touchFirstRow(area, MotionEvent.ACTION_UP);
		assertTrue(area.popup.isShowing());
	}

	@Test
	public void longPressOpensTheMenuOfTheApp() {
		// the screen is in touch mode, as a finger leaves it
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		FloatingArea area = startArea();
		openBar(area);
		// Back closes the menu and leaves the bar
		longPressFirstRow(area);
		area.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		area.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(1000);
		assertFalse(area.popup.isShowing());
		assertEquals(View.GONE, area.popup.getVisibility());
		assertTrue(area.recentBarShown);

		longPressFirstRow(area);
		ListView menu = area.popup.getListview();
		// The app menu has five entries.
		assertEquals(5, menu.getAdapter().getCount());
		// the first entry opens the details of the app
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		idle(1500);
		Intent info = nextStarted();
		assertEquals("package:com.example.maps", info.getDataString());
		assertBarClosed(area);
	}

	@Test
	public void swipingARowAwayKillsTheApp() {
		FloatingArea area = startArea();
		openBar(area);
		View row = area.taskList.getChildAt(0);
		int[] at = new int[2];
		row.getLocationOnScreen(at);
		float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
		// A 40 px move starts the horizontal swipe, and a move by the full row width carries the
		// row off before release.
		touchOnScreen(area.taskList, MotionEvent.ACTION_DOWN, x, y);
		touchOnScreen(area.taskList, MotionEvent.ACTION_MOVE, x + 40, y);
		touchOnScreen(area.taskList, MotionEvent.ACTION_MOVE, x + row.getWidth(), y);
		touchOnScreen(area.taskList, MotionEvent.ACTION_UP, x + row.getWidth(), y);
		ActivityManager am = (ActivityManager) Phone.context().getSystemService(Context.ACTIVITY_SERVICE);
		// The kill is recorded in the shadow ActivityManager as the background package.
		until("the kill", () -> shadowOf(am).getBackgroundPackage() != null);
		assertEquals("com.example.maps", shadowOf(am).getBackgroundPackage());
		assertTrue(area.recentBarShown);
	}

	@Test
	public void theRamHomeAndSettingsButtonsActAndCloseTheBar() {
		FloatingArea area = startArea();
		openBar(area);
		area.findViewById(R.id.btn_ram).performClick();
		idle(1500);
		assertEquals("com.sec.android.app.controlpanel", nextStarted().getComponent().getPackageName());
		assertBarClosed(area);

		openBar(area);
		area.findViewById(R.id.btn_container).findViewById(R.id.btn_home).performClick();
		idle(1500);
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
		assertBarClosed(area);

		openBar(area);
		area.findViewById(R.id.btn_settings).performClick();
		idle(1500);
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertBarClosed(area);
	}

	@Test
	public void closeAllButtonDismissesEveryRowAndKillsTheApps() {
		// warn_kill false skips the confirmation, so close-all acts at once.
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putBoolean("warn_kill", false).commit();
		FloatingArea area = startArea();
		openBar(area);
		// The rows are captured before the click because their red dots are checked after the bar
		// has closed.
		View first = area.taskList.getChildAt(0), last = area.taskList.getChildAt(1);
		ActivityManager am = (ActivityManager) Phone.context().getSystemService(Context.ACTIVITY_SERVICE);
		area.findViewById(R.id.btn_close_all).performClick();
		idle(1500);
		// Music is the last row, so its kill being recorded means every row has been processed.
		until("the kills", () -> "com.example.music".equals(shadowOf(am).getBackgroundPackage()));
		// each row was swiped away and shows its app killed
		assertEquals(View.VISIBLE, first.findViewById(R.id.red_dot).getVisibility());
		assertEquals(View.VISIBLE, last.findViewById(R.id.red_dot).getVisibility());
		assertFalse(area.closingAll);
		assertBarClosed(area);
	}

	@Test
	public void backATapOutsideOrSystemDialogsCloseTheBar() {
		FloatingArea area = startArea();
		openBar(area);
		area.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		area.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(1000);
		assertBarClosed(area);

		openBar(area);
		// A click on the bar's background counts as a tap outside it.
		area.smartbarBg.performClick();
		idle(1000);
		assertBarClosed(area);

		openBar(area);
		Phone.context().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		idle(1000);
		assertBarClosed(area);
		assertNull(nextStarted());
	}

	@Test
	public void editModeMovesAndResizesTheAreaAndSavesIt() {
		FloatingArea area = startArea();
		// The starting top and height, which the stored percentages are checked against.
		int top = area.getWindowParams().y, height = area.getWindowParams().height;
		Button done = ReflectionHelpers.getField(area, "doneButton");
		ThumbnailReceiverService.editFloatingArea();
		idle(100);
		assertEquals(View.VISIBLE, area.settingsContainer.getVisibility());
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, area.getWindowParams().height);
		// drag the area down by 50 px, pull its bottom handle down by 30 px, make it 20 px thick
		touch(area.swipeArea, MotionEvent.ACTION_DOWN, 5, 200);
		touch(area.swipeArea, MotionEvent.ACTION_MOVE, 5, 250);
		touch(area.swipeArea, MotionEvent.ACTION_UP, 5, 250);
		View bottom = ReflectionHelpers.getField(area, "holderBottom");
		touch(bottom, MotionEvent.ACTION_DOWN, 5, 300);
		touch(bottom, MotionEvent.ACTION_MOVE, 5, 330);
		touch(bottom, MotionEvent.ACTION_UP, 5, 330);
		((SeekBar) ReflectionHelpers.getField(area, "thicknessSeekBar")).setProgress(20 * 100);
		idle(100);
		done.performClick();
		idle(100);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Phone.context());
		// Stored as a rounded percent of screenHeight: a top of 100 px on an 800 px screen moved
		// by 50 gives 150 * 100 / 800 = 18.75, stored as 19.
		assertEquals(Math.round((top + 50) * 100f / area.screenHeight), prefs.getInt("pref_area_top", -1));
		assertEquals(Math.round((height + 30) * 100f / area.screenHeight), prefs.getInt("pref_area_bottom", -1));
		assertEquals(20, prefs.getInt("pref_area_thickness", -1));
		assertEquals(View.GONE, area.settingsContainer.getVisibility());
		assertEquals(20, area.getWindowParams().width);
		assertTrue((area.getWindowParams().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
		// Saved in the upper part of the screen, so no keyboard warning may have been broadcast.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.noneMatch(i -> "intent.action.warn_keyboard".equals(i.getAction())));

		// in the lower half the area may hide under the keyboard: the user is warned
		ThumbnailReceiverService.editFloatingArea();
		idle(100);
		touch(area.swipeArea, MotionEvent.ACTION_DOWN, 5, 100);
		// Dragging down by half the screen height puts the area in the lower half, which triggers
		// the warning on save.
		touch(area.swipeArea, MotionEvent.ACTION_MOVE, 5, 100 + area.screenHeight / 2);
		touch(area.swipeArea, MotionEvent.ACTION_UP, 5, 100 + area.screenHeight / 2);
		done.performClick();
		idle(100);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "intent.action.warn_keyboard".equals(i.getAction())));
	}

	@Test
	public void settingsChangesReachTheRunningArea() {
		FloatingArea area = startArea();
		// start on swipe: a touch alone shows nothing, a swipe of 50 dp shows the preview
		ThumbnailReceiverService.setSwipeStart(true);
		touch(area, MotionEvent.ACTION_DOWN, 2, 150);
		idle(300);
		assertNull(area.taskInfo);
		touch(area, MotionEvent.ACTION_MOVE, 120, 150);
		idle(300);
		assertEquals(1f, area.smartbar.getAlpha(), 0f);
		touch(area, MotionEvent.ACTION_UP, 120, 150);
		idle(400);
		assertEquals("com.example.maps", nextStarted().getComponent().getPackageName());

		// instant: a touch opens the recent bar at once
		ThumbnailReceiverService.setSwipeStart(false);
		// Instant mode is switched on after swipe start is turned off; the idle lets the area
		// apply it before the next touch.
		ThumbnailReceiverService.setInstantMode(true);
		idle(1000);
		touch(area, MotionEvent.ACTION_DOWN, 2, 150);
		awaitBar(area);
		assertTrue(area.recentBarShown);
		assertEquals(2, area.taskList.getCount());
		ThumbnailReceiverService.collapseFloatingArea();
		idle(1000);

		// the side
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putString("pref_key_swipe_area_side", "right").commit();
		// The refresh rereads the side preference and re-anchors the window to the top right.
		ThumbnailReceiverService.refreshFloatingArea();
		assertEquals(Gravity.TOP | Gravity.RIGHT, area.getWindowParams().gravity);
	}
}
