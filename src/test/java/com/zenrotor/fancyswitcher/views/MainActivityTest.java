/*
 * Drives MainActivity under Robolectric on a 1280x800dp screen, one switcher style at a time, and
 * checks what it lists and what taps, long presses, swipes and buttons launch, kill or change.
 * open() writes the style and tutorial preferences, pauses the previous screen, launches the
 * switcher through the launcher intent and drains the intents started so far, so launched() and
 * assertHome() see only what the test's own gestures cause. The touch helpers feed synthetic
 * MotionEvents to the window with idle waits between them. The two shadows record tasks moved to
 * the front and supply a fixed wallpaper. The static current, moved and options persist across
 * calls within a test and are reset by open() and forget().
 */
package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zenrotor.fancyswitcher.Wait.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ImageView;
import android.os.Bundle;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.managers.CacheManager;
import com.zenrotor.fancyswitcher.models.Card;
import com.zenrotor.fancyswitcher.views.settings.SettingsActivity;
import com.zenrotor.fancyswitcher.views.widgets.AppView;
import com.zenrotor.fancyswitcher.views.widgets.CardView;
import com.zenrotor.fancyswitcher.views.widgets.CustomPopup;
import com.zenrotor.fancyswitcher.views.widgets.SmartbarView;

import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp", shadows = {MainActivityTest.TasksMovedToFront.class, MainActivityTest.PhoneWallpaper.class})
public class MainActivityTest {

	/**
	 * The host's tasks: records the tasks brought to the front (a running task is launched so), and a
	 * killed app's tasks stop running.
	 */
	@Implements(ActivityManager.class)
	public static class TasksMovedToFront extends Phone.RecentTasksAsArrayList {
		/**
		 * Task ids in the order moveTaskToFront received them; launched() takes them from the
		 * front, and open() clears the list.
		 */
		static final List<Integer> moved = new ArrayList<Integer>();
		/**
		 * Options bundle of the latest moveTaskToFront call, so a test can read the animation it
		 * asked for; open() sets it back to null.
		 */
		static Bundle options;

		@Implementation
		protected void moveTaskToFront(int taskId, int flags, Bundle options) {
			moved.add(taskId);
			TasksMovedToFront.options = options;
		}

		@Implementation
		@Override
		protected void killBackgroundProcesses(String packageName) {
			// The parent's handling runs first, so getBackgroundPackage() still reports the killed
			// package.
			super.killBackgroundProcesses(packageName);
			// Each running task whose base activity belongs to the killed package is then marked
			// as running nothing, which is how the switcher can tell the app is closed.
			for (ActivityManager.RunningTaskInfo task : getRunningTasks(Integer.MAX_VALUE)) {
				if (task.baseActivity.getPackageName().equals(packageName)) {
					task.numRunning = 0;
				}
			}
		}
	}

	/** The phone's wallpaper. */
	@Implements(WallpaperManager.class)
	public static class PhoneWallpaper {
		/**
		 * Opaque colour held in a static field, so a test can check by identity that the wallpaper
		 * view shows exactly this drawable.
		 */
		static final Drawable wallpaper = new ColorDrawable(0xff336699);

		@Implementation
		protected Drawable getFastDrawable() {
			return wallpaper;
		}
	}

	@After
	public void forget() {
		// current is static; left set, the next test's first open() would pause an activity from
		// an earlier test.
		current = null;
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(Phone.context());
	}

	static MainActivity current;

	/** MainActivity as the launcher starts it after the intro, in the given style; the one before goes to the background. */
	static MainActivity open(String style) throws Exception {
		// The previous MainActivity is paused, as the system would do when a new one covers it.
		if (current != null) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(current);
		}
		// Cleared so launched() reports only what happens on the screen being opened.
		TasksMovedToFront.moved.clear();
		TasksMovedToFront.options = null;
		// Marking the smartslider tutorial as seen keeps MainActivity from starting
		// TutoSmartsliderActivity, which would otherwise sit in the started-activity queue.
		prefs().edit().putBoolean("first_launch", false).putBoolean("tuto_smartslider_seen", true)
				.putString("pref_key_switcher_style", style).commit();
		current = (MainActivity) Phone.launch(Phone.launcherIntent());
		idle(1000);
		// Each getNextStartedActivity call removes one intent, so the empty loop drains the queue
		// until it returns null.
		while (shadowOf(current).getNextStartedActivity() != null) {
			// What the activities before started is not this one's doing
		}
		return current;
	}

	/** Draws a frame, as the screen does (the card stack places its cards while drawing). */
	static void frame(MainActivity activity) {
		View root = activity.getWindow().getDecorView();
		// Drawn into an offscreen bitmap the size of the decor view; tests call this before
		// reading Card positions, which are set while drawing.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Touches the middle of the view through its window: down, moves by (dx, dy), up after holdMs. */
	static void touch(View view, float dx, float dy, long holdMs) throws InterruptedException {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The point is the view's window location plus half its size, sent through the root view
		// so parents can intercept it as they would a real finger.
		touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, dx, dy, holdMs);
	}

	/** Touches the middle of a card (drawn by its CardView, not a child of it). */
	static void touch(MainActivity activity, Card card, float dx, float dy, long holdMs) throws InterruptedException {
		// Drawn first so the card's left, top and visible bottom are current.
		frame(activity);
		int[] at = new int[2];
		activity.thumbView.getView().getLocationInWindow(at);
		// Card bounds are relative to the thumb view, hence the offset by its window location; the
		// vertical middle uses the visible bottom so the point lands on the part of the card that
		// is shown.
		touch(activity.thumbView.getView().getRootView(), at[0] + (card.getLeft() + card.getRight()) / 2f,
				at[1] + (card.getTop() + card.getVisibleBottom()) / 2f, dx, dy, holdMs);
	}

	// One gesture with a fixed down time: down, half the hold, up to five moves 20 ms apart, the
	// other half of the hold, then up at the full offset; for dx = -400 the moves go to -80, -160,
	// -240, -320 and -400.
	static void touch(View window, float x, float y, float dx, float dy, long holdMs) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(holdMs / 2);
		// With dx and dy both 0 no move is sent, so a tap and a long press differ only by hold
		// time: 50 ms against 1500 ms.
		for (int step = 1; step <= 5 && (dx != 0 || dy != 0); step++) {
			idle(20);
			window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 5, y + dy * step / 5, 0));
		}
		idle(holdMs / 2);
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Gives flings, click handlers and animations half a second to finish before the caller
		// asserts.
		idle(500);
	}

	static void tap(View view) throws InterruptedException {
		touch(view, 0, 0, 50);
	}

	static void longPress(View view) throws InterruptedException {
		// 1500 ms in all, 750 ms each side of the missing moves, well past Android's default 500
		// ms long-press timeout.
		touch(view, 0, 0, 1500);
	}

	/** The packages the screen shows, in order. */
	static List<String> shown(MainActivity activity) {
		// Walks the children the list view currently holds, in order, so entries not laid out are
		// not counted.
		List<String> packages = new ArrayList<String>();
		View view = activity.thumbView.getView();
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			View child = activity.thumbView.getViewAt(i);
			// A grid cell's label is read as its package; any child other than these three types
			// fails the Card cast.
			packages.add(child instanceof AppView ? ((AppView) child).getPackage()
					: child instanceof SmartbarView ? ((SmartbarView) child).label : ((Card) child).getPackage());
		}
		return packages;
	}

	/** The task moved to the front since the last call, or the package or action of the activity started. */
	static String launched(MainActivity activity) {
		// A task brought to the front takes precedence and is consumed as "task <id>"; otherwise
		// the next started intent gives its component's package or, without one, its action, and
		// null means nothing was started.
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
		// The grid (its adapter is the smartbar's) leaves out the task heading the recent list when it
		// is an app's: here mail, as no task of the switcher itself comes first.
		assertEquals("[com.example.maps, com.example.music]", shown(open("Grid")).toString());
		MainActivity cards = open("Android Lollipop");
		assertTrue(cards.thumbView instanceof CardView);
		assertEquals("[com.example.mail, com.example.maps, com.example.music]", shown(cards).toString());

		Phone.withApps();
		// Every style with no apps must show the no-apps text and hide the entry container; the
		// style name is the assertion message.
		for (String style : new String[] {"Classic", "Coverflow", "Grid", "Android Lollipop"}) {
			MainActivity none = open(style);
			assertEquals(style, View.VISIBLE, none.findViewById(R.id.txt_noapps).getVisibility());
			assertEquals(style, View.GONE, none.findViewById(R.id.container_appviews).getVisibility());
		}
	}

	@Test
	public void theAppsOwnIconsShowWhenTheChosenIconPackIsGone() throws Exception {
		Phone.withApps(Phone.APPS);
		// The icon pack is set to a package that is not installed, so the first entry must fall
		// back to the icon the test phone gives the app itself.
		prefs().edit().putString("icon_pack_package", "com.example.gone").commit();
		ImageView icon = (ImageView) open("Classic").thumbView.getViewAt(0).findViewById(R.id.task_icon);
		assertEquals(0xff3366cc + 100, ((ColorDrawable) icon.getDrawable()).getColor());
	}

	@Test
	public void aTapLaunchesTheTaskWithEachTransition() throws Exception {
		Phone.withApps(Phone.APPS);
		// Parallel arrays: transition value i must leave enter[i] as the pending enter animation;
		// Zoom expects 0, and its animation is checked through the options bundle instead.
		String[] transitions = {"Slide", "open_horizontal", "open_vertical", "fade", "Zoom"};
		int[] enter = {R.anim.slide_from_top, R.anim.scale_in_horizontal, R.anim.scale_in_vertical, R.anim.fade_in, 0};
		for (int i = 0; i < transitions.length; i++) {
			prefs().edit().putString("pref_key_transition", transitions[i]).commit();
			MainActivity activity = open("Classic");
			// Clears the screen's own opening transition, so the pending transition read after the
			// tap is the launch's.
			activity.overridePendingTransition(0, 0); // the screen's own opening is not the launch's
			// The second entry is maps, whose task id is 101.
			tap(activity.thumbView.getViewAt(1));
			assertEquals(transitions[i], "task 101", launched(activity));
			assertEquals(transitions[i], enter[i], shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		}
		// Zoom: the task's thumbnail scales up into it (ActivityOptions.ANIM_THUMBNAIL_SCALE_UP)
		assertEquals(3, TasksMovedToFront.options.getInt("android:activity.animType"));
		MainActivity cards = open("Android Lollipop");
		touch(cards, (Card) cards.thumbView.getViewAt(1), 0, 0, 50);
		assertEquals("task 101", launched(cards));

		// In reverse order the grid launches the task its tapped cell shows
		prefs().edit().putBoolean("pref_key_scrolling_reverse", true).commit();
		MainActivity grid = open("Grid");
		// In reverse order the first cell may show either task, so the expected id follows its
		// label: 101 for maps, otherwise 102.
		SmartbarView cell = (SmartbarView) grid.thumbView.getViewAt(0);
		tap(cell);
		assertEquals(cell.label, "task " + (cell.label.endsWith("maps") ? 101 : 102), launched(grid));
	}

	@Test
	public void aLongPressOpensTheTaskMenuWhoseItemsAct() throws Exception {
		Phone.withApps(Phone.APPS);
		// the screen is in touch mode, as a finger leaves it
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// Back closes the menu and the screen stays; a second Back leaves the switcher
		MainActivity backed = open("Classic");
		longPress(backed.thumbView.getViewAt(1));
		CustomPopup menu = (CustomPopup) backed.findViewById(R.id.popup_container);
		// The first Back only closes the menu and launches nothing; the second leaves the switcher
		// by bringing task 101 to the front.
		for (int i = 0; i < 2; i++) {
			backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			idle(1000);
			assertEquals(View.GONE, menu.getVisibility());
			assertEquals(i == 0 ? null : "task 101", launched(backed));
		}

		// Indexed by menu position: 0 opens app details, 1 views, 3 deletes, 4 launches maps
		// itself, and 2 launches nothing.
		String[] expected = {Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Intent.ACTION_VIEW, null, Intent.ACTION_DELETE, "com.example.maps"};
		// Item 2 runs last because it excludes maps, after which the second entry would no longer
		// be maps for the other items.
		for (int item : new int[] {0, 1, 3, 4, 2}) {
			MainActivity activity = open("Classic");
			longPress(activity.thumbView.getViewAt(1));
			CustomPopup popup = (CustomPopup) activity.findViewById(R.id.popup_container);
			assertTrue(popup.isShowing());
			assertEquals(View.VISIBLE, popup.getVisibility());
			shadowOf(popup.getListview()).performItemClick(item);
			idle(1000);
			assertEquals(View.GONE, popup.getVisibility());
			assertEquals(expected[item], launched(activity));
		}
		// Exclude: the task is left out at once and from then on
		assertEquals("[com.example.mail, com.example.music]", shown(current).toString());
		assertEquals("[com.example.maps]", prefs().getStringSet("excluded_apps", null).toString());

		// A card's menu is for its own app
		MainActivity cards = open("Android Lollipop");
		frame(cards);
		touch(cards, (Card) cards.thumbView.getViewAt(0), 0, 0, 1500);
		shadowOf(((CustomPopup) cards.findViewById(R.id.popup_container)).getListview()).performItemClick(0);
		idle(1000);
		// Item 0 on the first card opens details for that card's app, mail, shown in the intent's
		// data.
		assertEquals("package:com.example.mail", shadowOf(cards).getNextStartedActivity().getDataString());

		// With loop scrolling the list positions run far past the tasks
		prefs().edit().putBoolean("pref_key_loop_scroll", true).commit();
		MainActivity looping = open("Classic");
		longPress(looping.thumbView.getViewAt(1));
		// Only checks that the menu still opens when the tapped position lies beyond the task
		// count.
		assertTrue(((CustomPopup) looping.findViewById(R.id.popup_container)).isShowing());
	}

	@Test
	public void aSwipeClosesOneAppInEachStyle() throws Exception {
		Phone.withApps(Phone.APPS);
		ActivityManager am = (ActivityManager) Phone.context().getSystemService(Context.ACTIVITY_SERVICE);

		// Classic: swiped up, the app is killed and its entry shows "closed"
		MainActivity classic = open("Classic");
		AppView maps = (AppView) classic.thumbView.getViewAt(1);
		// A 400 px upward drag over a 100 ms hold.
		touch(maps, 0, -400, 100);
		assertEquals("com.example.maps", shadowOf(am).getBackgroundPackage());
		// A non-zero alpha on the killed container means the "closed" overlay is showing.
		assertTrue(maps.findViewById(R.id.killed_container).getAlpha() > 0);

		// Grid: swiped aside
		MainActivity grid = open("Grid");
		// The grid's first cell is maps, since the grid leaves mail out.
		touch(grid.thumbView.getViewAt(0), 600, 0, 100);
		assertEquals("com.example.maps", shadowOf(am).getBackgroundPackage());

		// Cards: swiped aside, the card goes
		MainActivity cards = open("Android Lollipop");
		// The first card is mail, dragged 800 px to the right.
		touch(cards, (Card) cards.thumbView.getViewAt(0), 800, 0, 100);
		assertEquals("com.example.mail", shadowOf(am).getBackgroundPackage());
		assertEquals("[com.example.maps, com.example.music]", shown(cards).toString());
		// or closed with its cross
		Card mapsCard = (Card) cards.thumbView.getViewAt(0);
		frame(cards);
		Rect cross = new Rect();
		// The hit rect is in the card's unscaled coordinates, so its centre is multiplied by the
		// card's scale and offset by the card's position and the list's window location; a cross
		// centred at x 300 on a card at left 40 with scale 0.9 gives at[0] + 40 + 270.
		mapsCard.findViewById(R.id.close_container).getHitRect(cross);
		int[] at = new int[2];
		cards.thumbView.getView().getLocationInWindow(at);
		touch(cards.getWindow().getDecorView(),
				at[0] + mapsCard.getLeft() + cross.exactCenterX() * mapsCard.getScale(), at[1] + mapsCard.getTop() + cross.exactCenterY() * mapsCard.getScale(), 0, 0, 50);
		assertEquals("[com.example.music]", shown(cards).toString());

		// Without the "closed" row only running apps are listed, and a closed entry collapses; the last
		// one sends the user home
		prefs().edit().putBoolean("pref_key_show_closed_app", false).commit();
		// Listing only running apps needs every task marked as running, or the list would start
		// out empty.
		running();
		MainActivity collapsing = open("Classic");
		// Without the closed row, maps' entry collapses right away.
		touch(collapsing.thumbView.getViewAt(1), 0, -400, 100);
		assertEquals("[com.example.mail, com.example.music]", shown(collapsing).toString());
		// Set up again and marked running, since the classic run left maps not running.
		Phone.withApps(Phone.APPS);
		running();
		MainActivity collapsingGrid = open("Grid");
		touch(collapsingGrid.thumbView.getViewAt(0), 600, 0, 100);
		// The grid already leaves mail out, so closing maps leaves only music.
		assertEquals("[com.example.music]", shown(collapsingGrid).toString());
		Phone.withApps("com.example.mail");
		running();
		MainActivity last = open("Classic");
		// Closing the only app leaves nothing, so the screen must start home.
		touch(last.thumbView.getViewAt(0), 0, -400, 100);
		assertHome(last);
	}

	/** Marks every task of the phone as running an activity. */
	static void running() {
		ActivityManager am = (ActivityManager) Phone.context().getSystemService(Context.ACTIVITY_SERVICE);
		// Copied into a new list, each entry marked running, then handed back to the shadow with
		// setTasks.
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>(am.getRunningTasks(Integer.MAX_VALUE));
		for (ActivityManager.RunningTaskInfo task : tasks) {
			task.numRunning = 1;
		}
		shadowOf(am).setTasks(tasks);
	}

	static void assertHome(MainActivity activity) {
		// Consumes started intents until one carries CATEGORY_HOME, failing if the queue runs out
		// first; the intents passed over are lost to later checks.
		Intent intent;
		do {
			intent = shadowOf(activity).getNextStartedActivity();
			assertNotNull("home not started", intent);
		} while (intent.getCategories() == null || !intent.getCategories().contains(Intent.CATEGORY_HOME));
	}

	@Test
	public void closeAllKillsTheOtherAppsWithEachAnimation() throws Exception {
		Phone.withApps(Phone.APPS);
		ActivityManager am = (ActivityManager) Phone.context().getSystemService(Context.ACTIVITY_SERVICE);
		for (String animation : new String[] {"trash", "gravity"}) {
			prefs().edit().putString("pref_key_close_app", animation).commit();
			MainActivity activity = open("Classic");
			// The first entry's thumbnail is captured before the tap, so its state after the
			// animation can be read.
			View thumbnail = activity.thumbView.getViewAt(0).findViewById(R.id.thumbnail_container);
			tap(activity.findViewById(R.id.btn_close_all));
			idle(2000);
			// Alpha times scale near 0 means the thumbnail has either faded out or shrunk away,
			// whichever the animation does.
			assertEquals(animation, 0f, thumbnail.getAlpha() * thumbnail.getScaleX(), 0.01f);
			// Music is the last package killed, as the last of the other apps in the list.
			assertEquals(animation, "com.example.music", shadowOf(am).getBackgroundPackage());
			assertHome(activity);
		}
		MainActivity cards = open("Android Lollipop");
		tap(cards.findViewById(R.id.btn_close_all));
		idle(2000);
		assertEquals(0, cards.thumbView.getCount());
		assertEquals("com.example.music", shadowOf(am).getBackgroundPackage());
		assertHome(cards);

		// Staying on the switcher, the list is shown again afresh
		prefs().edit().putBoolean("pref_key_kill_go_home", false).commit();
		MainActivity staying = open("Classic");
		tap(staying.findViewById(R.id.btn_close_all));
		idle(2000);
		assertEquals(Phone.APPS.length, staying.thumbView.getCount());
		assertEquals(1f, staying.thumbView.getViewAt(0).findViewById(R.id.thumbnail_container).getScaleX(), 0.01f);
		for (Intent next; (next = shadowOf(staying).getNextStartedActivity()) != null; ) {
			assertTrue(next.getCategories() == null || !next.getCategories().contains(Intent.CATEGORY_HOME));
		}
	}

	@Test
	public void theRamHomeAndSettingsButtonsAndTheBackground() throws Exception {
		Phone.withApps(Phone.APPS);
		MainActivity activity = open("Classic");
		activity.findViewById(R.id.btn_ram).performClick();
		// The RAM button launches the package named in the expected value.
		assertEquals("com.sec.android.app.controlpanel", launched(activity));
		activity.findViewById(R.id.btn_home).performClick();
		assertHome(activity);
		activity.findViewById(R.id.btn_settings).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A click on the background outside the entries also sends the user home.
		activity.findViewById(R.id.layout_main_container).performClick();
		assertHome(activity);
	}

	@Test
	public void backReturnsToThePreviousTask() throws Exception {
		Phone.withApps(Phone.APPS);
		MainActivity activity = open("Classic");
		activity.onBackPressed();
		idle(1000);
		// Back brings the previous task, maps' 101, to the front.
		assertEquals("task 101", launched(activity));

		Phone.withApps("com.example.mail");
		MainActivity alone = open("Classic");
		// With mail as the only app there is no other task to return to, and the screen must
		// finish instead.
		alone.onBackPressed();
		idle(1000);
		assertTrue(alone.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aNewThumbnailReplacesTheOneTheGridShows() throws Exception {
		Phone.withApps(Phone.APPS);
		MainActivity grid = open("Grid");
		// The grid leaves mail out, so its second cell shows music.
		View cell = grid.thumbView.getViewAt(1);
		ImageView shown = (ImageView) cell.findViewById(R.id.smartview_thumbnail);
		Bitmap thumbnail = newThumbnail(grid, "com.example.music");
		// Identity check: the cell must show the very bitmap passed to the cache, not a copy.
		assertTrue(thumbnail == ((BitmapDrawable) shown.getDrawable()).getBitmap());
		// and it is seen: a white picture lightens the cell, whose frame stays behind it
		thumbnail.eraseColor(Color.WHITE);
		Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(drawn));
		assertTrue(Color.red(drawn.getPixel(cell.getWidth() / 2, cell.getHeight() / 4)) > 0x40);
	}

	/** The thumbnail service's part: a new picture of the app's screen is cached and announced. */
	static Bitmap newThumbnail(MainActivity activity, String packageName) throws InterruptedException {
		// Seeds the cache with the tasks the screen shows, then hands it a 40x60 thumbnail plus a
		// second 40x60 ARGB bitmap, and waits a second for the screen to take up the change.
		CacheManager.initLocalBitmaps(activity, activity.thumbView.getTasks());
		Bitmap thumbnail = Bitmap.createBitmap(40, 60, Bitmap.Config.RGB_565);
		CacheManager.updateThumbnail(activity, packageName, thumbnail, Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
		idle(1000);
		return thumbnail;
	}

	@Test
	public void theBackgroundColoursWallpaperAndFullscreenSettings() throws Exception {
		Phone.withApps(Phone.APPS);
		// Both colours carry 0x80 alpha, so the check shows whether transparency is kept.
		prefs().edit().putInt("pref_key_color_bg_bottom", 0x80112233).putInt("pref_key_color_bg_top", 0x80445566)
				.putBoolean("pref_key_use_wallpaper", true).putBoolean("pref_key_fullscreen", false).commit();
		MainActivity activity = open("Classic");
		GradientDrawable background = (GradientDrawable) activity.findViewById(R.id.layout_main_container).getBackground();
		// Without transparency the alpha becomes ff; the gradient's first colour is the bottom
		// setting and its fifth the top one.
		assertEquals(0xff112233, background.getColors()[0]);
		assertEquals(0xff445566, background.getColors()[4]);
		assertTrue(((ImageView) activity.findViewById(R.id.wp)).getDrawable() == PhoneWallpaper.wallpaper);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		prefs().edit().putBoolean("pref_key_enable_bg_transparency", true).putBoolean("pref_key_use_wallpaper", false)
				.putBoolean("pref_key_fullscreen", true).commit();
		activity = open("Classic");
		background = (GradientDrawable) activity.findViewById(R.id.layout_main_container).getBackground();
		// With transparency enabled the bottom colour keeps its 0x80 alpha.
		assertEquals(0x80112233, background.getColors()[0]);
		assertEquals(null, ((ImageView) activity.findViewById(R.id.wp)).getDrawable());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void coverflowTiltsTheItemsAsTheListScrolls() throws Exception {
		// Six apps, so the coverflow list has room to scroll.
		Phone.withApps("com.example.mail", "com.example.maps", "com.example.music", "com.example.news", "com.example.notes", "com.example.photos");
		MainActivity activity = open("Coverflow");
		View list = activity.thumbView.getView();
		View first = activity.thumbView.getViewAt(0);
		float before = first.findViewById(R.id.thumb_with_reflection_container).getRotationY();
		touch(list, -300, 0, 100);
		View now = activity.thumbView.getViewAt(0);
		float after = now.findViewById(R.id.thumb_with_reflection_container).getRotationY();
		// After a 300 px drag to the left, either another item is first or the first item's tilt
		// changed.
		assertTrue(before + " -> " + after, now != first || after != before);
		assertTrue(after > 0);
	}

	@Test
	public void theCardStackScrollsAndSnapsBackToItsBounds() throws Exception {
		Phone.withApps(Phone.APPS);
		MainActivity activity = open("Android Lollipop");
		Card maps = (Card) activity.thumbView.getViewAt(1);
		frame(activity);
		int top = maps.getTop();
		// Pulled up past the end of the stack, it springs back
		touch(activity, maps, 0, -300, 100);
		frame(activity);
		assertEquals(top, maps.getTop());
		// Pulled down, the cards spread
		touch(activity, maps, 0, 300, 100);
		frame(activity);
		assertTrue(top + " -> " + maps.getTop(), maps.getTop() > top);
	}
}

