/*
 * Robolectric tests that drive the settings screen as a user would: they tap preference rows,
 * click dialog buttons or list items, and then check the stored shared preferences, row summaries,
 * toasts, started intents and, through reflection, fields of the running swipe area. Tests that
 * inspect the area start the service before opening SettingsActivity, so the area held in its
 * static field already exists. After every tap or press the main looper is idled, so posted work
 * runs before the assertions. Purchase state is static and survives a test, which is why tearDown
 * resets it.
 */
package com.zenrotor.fancyswitcher.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.Wait;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;
import com.zenrotor.fancyswitcher.controllers.managers.CacheManager;
import com.zenrotor.fancyswitcher.tools.BillingHelper;
import com.zenrotor.fancyswitcher.tools.BillingStore;
import com.zenrotor.fancyswitcher.tools.GoldTools;
import com.zenrotor.fancyswitcher.views.ExcludeListActivity;
import com.zenrotor.fancyswitcher.views.FAQActivity;
import com.zenrotor.fancyswitcher.views.FavsListActivity;
import com.zenrotor.fancyswitcher.views.IconPackActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * The same default store the activity writes to; tests read it back after each action and seed
	 * it before opening a screen.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Runs before any activity or service is built, so each test starts from the same
		// Phone.APPS setup.
		Phone.withApps(Phone.APPS);
		prefs = PreferenceManager.getDefaultSharedPreferences(Phone.context());
	}

	@After
	public void tearDown() {
		// The purchase state lives in statics that outlast a test.
		BillingStore.setOwned(BillingHelper.SKU_GOLD, false);
		// Re-initialising after setOwned makes the helper pick up the cleared store, as the owned
		// case in the style test does in the other direction.
		BillingHelper.initialize(Phone.context());
	}

	/** Starts the service as MainActivity does before settings can be opened. */
	private static Object startService() {
		// Flags 0, start id 1. The area is read from the service's static floatingArea afterwards,
		// so this must run before settings is opened for any test that reads the area's fields.
		Robolectric.buildService(ThumbnailReceiverService.class).create().startCommand(0, 1);
		return ReflectionHelpers.getStaticField(ThumbnailReceiverService.class, "floatingArea");
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible; idling
		// then runs whatever it posted while doing so.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	private static SettingsActivity openSettings() {
		return open(SettingsActivity.class, new Intent(Phone.context(), SettingsActivity.class));
	}

	private static void idle() {
		// Runs only the tasks that are already due; work posted with a delay needs idleFor, as the
		// restore and service tests use.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of the preference, as the list does. */
	private static void tap(PreferenceActivity activity, String key) {
		// The list view clicks by position, so the row is found by identity in the root adapter. A
		// missing key gives a null preference that matches no row, so the loop ends in the
		// AssertionError.
		Preference preference = activity.findPreference(key);
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				activity.getListView().performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}

	private static AlertDialog dialog() {
		// Returns the latest dialog of any kind; the cast expects every dialog the tests touch to
		// be an AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void press(int which) {
		// which is one of the DialogInterface.BUTTON_* constants; a dialog without that button
		// returns null here and the click throws.
		dialog().getButton(which).performClick();
		idle();
	}

	/** The views of a class in the latest dialog. */
	private static <T extends View> List<T> inDialog(Class<T> cls) {
		List<T> found = new ArrayList<T>();
		// The search starts at the decor view, so it covers title, content and button areas of the
		// dialog.
		collect(dialog().getWindow().getDecorView(), cls, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> cls, List<T> found) {
		// A matching view is not searched further, so a match nested inside another match of the
		// same class is never collected.
		if (cls.isInstance(view)) {
			found.add(cls.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), cls, found);
			}
		}
	}

	@Test
	public void aSwitchAListAndAColourAreStoredAndAppliedToTheSwipeArea() {
		Object area = startService();
		SettingsActivity settings = openSettings();

		tap(settings, "pref_key_swipearea_start_on_swipe");
		assertTrue(prefs.getBoolean("pref_key_swipearea_start_on_swipe", false));
		// The running area must follow the switch at once, without the service restarting.
		assertTrue((Boolean) ReflectionHelpers.getField(area, "startOnSwipe"));

		tap(settings, "pref_key_swipe_area_side");
		// Item 1 is the second entry, which must store "right" and become the summary.
		shadowOf(dialog()).clickOnItem(1);
		idle();
		assertEquals("right", prefs.getString("pref_key_swipe_area_side", "left"));
		assertTrue((Boolean) ReflectionHelpers.getField(area, "rightSide"));
		assertEquals(settings.getResources().getStringArray(R.array.swipe_area_side_entries)[1],
				settings.findPreference("pref_key_swipe_area_side").getSummary());

		tap(settings, "pref_key_swipearea_indicator_color");
		for (SeekBar channel : inDialog(SeekBar.class)) {
			// Every seek bar in the colour dialog is set to 0x80, so each of the four stored ARGB
			// bytes is 0x80, giving 0x80808080.
			channel.setProgress(0x80);
		}
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0x80808080, prefs.getInt("pref_key_swipearea_indicator_color", 0));
		Object rebuilt = ReflectionHelpers.getStaticField(ThumbnailReceiverService.class, "floatingArea");
		// A colour change makes the service build a new area, so the old reference is stale and
		// the colour is read from the rebuilt one.
		assertNotSame(area, rebuilt);
		assertEquals(0x80808080, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(rebuilt, "indicator"), "indicatorColor"));
	}

	@Test
	public void eachStyleScreenLocksItsGoldOptionsUntilTheItemIsOwned() {
		// The two arrays run in parallel: index i pairs a style name and its gold key with the
		// screen expected to open. Classic and Coverflow both lead to StyleClassicActivity.
		String[][] styles = { { "Classic", "pref_key_rotation" }, { "Coverflow", "pref_key_show_reflection" },
				{ "Grid", "pref_key_show_icon" }, { "Android Lollipop", "pref_key_thumb_ratio" } };
		Class<?>[] screens = { StyleClassicActivity.class, StyleClassicActivity.class, StyleGridActivity.class,
				StyleLActivity.class };
		for (int i = 0; i < styles.length; i++) {
			// First pass, gold not owned: every one of the four screens must show its gold row
			// disabled and labelled.
			styleScreen(styles[i][0], screens[i], styles[i][1], false);
		}
		// Owned: one screen of each gold row class (seek bar, check box)
		BillingStore.setOwned(BillingHelper.SKU_GOLD, true);
		BillingHelper.initialize(Phone.context());
		// Only indices 0 and 2 are rechecked once owned, which covers one seek bar row and one
		// check box row.
		styleScreen(styles[0][0], screens[0], styles[0][1], true);
		styleScreen(styles[2][0], screens[2], styles[2][1], true);
	}

	/** Opens the style's screen from settings and checks its gold row is usable exactly when owned. */
	private void styleScreen(String style, Class<?> cls, String goldKey, boolean owned) {
		// commit() writes synchronously, so the settings screen opened next already reads this
		// style.
		prefs.edit().putString("pref_key_switcher_style", style).commit();
		SettingsActivity settings = openSettings();
		tap(settings, "pref_style_settings");
		// The tap only records the start intent; the style screen is then opened by hand with that
		// same intent.
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		PreferenceActivity screen = (PreferenceActivity) open(cls.asSubclass(Activity.class), next);
		assertEquals(owned, screen.findPreference(goldKey).isEnabled());
		// The list's first child is the row checked for the gold label, which must be present
		// exactly while the item is not owned.
		View row = screen.getListView().getChildAt(0);
		assertEquals(!owned, row.findViewById(R.id.gold_label) != null);
	}

	@Test
	public void numberOfTasksKeepsOnlyAPositiveNumber() {
		SettingsActivity settings = openSettings();
		// The stored count, or the resource default when nothing is stored; rejected input must
		// leave this value unchanged.
		int before = prefs.getInt("pref_key_number_tasks", settings.getResources().getInteger(R.integer.pref_default_nb_tasks));
		// "0" and "abc" must be refused and only "12" kept. The order matters: once "12" is saved,
		// before no longer holds, so that entry's check is skipped.
		for (String typed : new String[] { "0", "abc", "12" }) {
			tap(settings, "pref_key_number_tasks");
			inDialog(EditText.class).get(0).setText(typed);
			press(DialogInterface.BUTTON_POSITIVE);
			if (!typed.equals("12")) {
				assertEquals(before, prefs.getInt("pref_key_number_tasks", before));
			}
		}
		assertEquals(12, prefs.getInt("pref_key_number_tasks", 0));
		assertEquals("12", settings.findPreference("pref_key_number_tasks").getSummary());
	}

	@Test
	public void notificationVisibilityOffersShownMinimalAndHidden() {
		SettingsActivity settings = openSettings();
		tap(settings, "pref_key_show_notif");
		// Positive is "shown" and stores true; neutral is "minimal" and stores false. Each choice
		// also updates the summary.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("pref_key_show_notif", false));
		assertEquals(settings.getString(R.string.notif_choice_show), settings.findPreference("pref_key_show_notif").getSummary());

		tap(settings, "pref_key_show_notif");
		press(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(prefs.getBoolean("pref_key_show_notif", true));
		assertEquals(settings.getString(R.string.notif_choice_minimal), settings.findPreference("pref_key_show_notif").getSummary());

		// Hiding it completely is done in the system's page of the app.
		tap(settings, "pref_key_show_notif");
		// Negative opens a second dialog, and its positive button sends the user to the system's
		// app details page.
		press(DialogInterface.BUTTON_NEGATIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		Intent details = shadowOf(settings).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		// The intent's data is a package URI, whose scheme-specific part is the package name.
		assertEquals(settings.getPackageName(), details.getData().getSchemeSpecificPart());
	}

	@Test
	public void clearingTheCacheEmptiesItAndUpdatesTheSummary() throws Exception {
		// A 4096-byte file is written before settings opens, so the summary computed at open time
		// shows that size.
		FileOutputStream out = new FileOutputStream(new File(CacheManager.getOrInitCacheDir(Phone.context()), "com.example.mail"));
		out.write(new byte[4096]);
		out.close();
		SettingsActivity settings = openSettings();
		Preference cache = settings.findPreference("pref_clear_cache");
		// Formatting with the activity's context keeps the expected text in the same locale format
		// as the summary.
		assertEquals(android.text.format.Formatter.formatFileSize(settings, 4096), cache.getSummary());

		tap(settings, "pref_clear_cache");
		press(DialogInterface.BUTTON_POSITIVE);
		// The directory still exists and simply has no files left.
		assertEquals(0, new File(CacheManager.getOrInitCacheDir(Phone.context())).listFiles().length);
		assertEquals(android.text.format.Formatter.formatFileSize(settings, 0), cache.getSummary());
		assertEquals(settings.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resettingPutsBackTheDefaultsAndKeepsTheExclusions() {
		startService();
		// Two non-default values that reset must undo (loop scroll back to false, transition back
		// to "Zoom"), plus an exclusion set that reset must keep.
		prefs.edit().putBoolean("pref_key_loop_scroll", true).putString("pref_key_transition", "fade")
				.putStringSet("excluded_apps", Collections.singleton("com.example.maps")).commit();
		SettingsActivity settings = openSettings();
		tap(settings, "pref_reset");
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs.getBoolean("pref_key_loop_scroll", true));
		assertEquals("Zoom", prefs.getString("pref_key_transition", null));
		// The visible check box must match the store as well, so the screen's own preferences are
		// refreshed too.
		assertFalse(((android.preference.CheckBoxPreference) settings.findPreference("pref_key_loop_scroll")).isChecked());
		assertEquals(Collections.singleton("com.example.maps"), prefs.getStringSet("excluded_apps", null));
		assertEquals(settings.getString(R.string.settings_cleared), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resettingWithTheServiceOffPutsBackTheDefaults() {
		// as the app opens after the service was turned off: no service runs
		prefs.edit().putBoolean("pref_key_activate_me", false).putBoolean("pref_key_replace_switcher", true)
				.putBoolean("pref_key_swipearea_enabled", false).commit();
		SettingsActivity settings = openSettings();
		tap(settings, "pref_reset");
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("pref_key_activate_me", false));
		assertFalse(prefs.getBoolean("pref_key_replace_switcher", true));
		assertTrue(prefs.getBoolean("pref_key_swipearea_enabled", false));
	}

	@Test
	public void theRecentBarAndItsButtonsAreTurnedOffInTheRunningArea() {
		Object area = startService();
		SettingsActivity settings = openSettings();
		// Each tap toggles a check box, and the running area must reflect it straight away.
		tap(settings, "pref_key_swipearea_recentbar");
		assertFalse((Boolean) ReflectionHelpers.getField(area, "recentBarEnabled"));
		tap(settings, "pref_key_btn_ram");
		assertEquals(View.GONE, ((View) area).findViewById(R.id.btn_ram_container).getVisibility());
	}

	@Test
	public void anIconPackIsChosenResetOrReportedMissing() {
		android.content.ComponentName pack = new android.content.ComponentName("com.example.icons", "com.example.icons.Pack");
		// A fake activity with the themes intent filter becomes the only pack found, so it is item
		// 0 in the chooser list.
		shadowOf(Phone.context().getPackageManager()).addActivityIfNotPresent(pack);
		shadowOf(Phone.context().getPackageManager()).addIntentFilterForActivity(pack,
				new android.content.IntentFilter("org.adw.launcher.THEMES"));
		SettingsActivity settings = openSettings();
		Preference row = settings.findPreference("pref_icon_pack");

		tap(settings, "pref_icon_pack");
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals("com.example.icons", prefs.getString("icon_pack_package", null));
		// The summary must be whatever label was stored alongside the package.
		assertEquals(prefs.getString("icon_pack_label", null), row.getSummary());

		tap(settings, "pref_icon_pack");
		press(DialogInterface.BUTTON_NEGATIVE);
		// Negative clears the choice and stores an empty package, not a missing key.
		assertEquals("", prefs.getString("icon_pack_package", null));
		assertEquals(settings.getString(R.string.icon_pack_none), row.getSummary());

		tap(settings, "pref_icon_pack");
		press(DialogInterface.BUTTON_NEUTRAL);
		// Neutral reports a missing pack; confirming it starts a chooser that wraps a SENDTO
		// intent.
		press(DialogInterface.BUTTON_POSITIVE);
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		assertEquals(Intent.ACTION_SENDTO, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void excludedAppsAreTheOnesTickedInTheDialog() throws Exception {
		SettingsActivity settings = openSettings();
		tap(settings, "pref_exclude");
		// the list dialog is built by an AsyncTask behind a progress dialog
		Wait.until("the app list", () -> dialog() != null && dialog().getListView() != null);
		ListAdapter apps = dialog().getListView().getAdapter();
		// A fresh row is built from the adapter and clicked to tick item 1. The expected package
		// is then read from the adapter rather than assumed.
		apps.getView(1, null, dialog().getListView()).performClick();
		String ticked = ((android.content.pm.ResolveInfo) apps.getItem(1)).activityInfo.packageName;
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Collections.singleton(ticked), prefs.getStringSet("excluded_apps", null));
	}

	@Test
	public void goingGoldEndsUnpaid() throws Exception {
		// As the favourites limit dialog opens it
		Intent goGold = new Intent(Phone.context(), SettingsActivity.class).setAction("com.zenrotor.fancyswitcher.intent_go_gold");
		// Disposing billing first means the purchase that the go-gold action starts at open cannot
		// proceed.
		BillingHelper.dispose();
		SettingsActivity buying = open(SettingsActivity.class, goGold);
		assertEquals(buying.getString(R.string.purchase_unavailable), ShadowToast.getTextOfLatestToast());
		// Read directly: a failed start must clear the flag and dismiss the progress dialog.
		assertFalse(buying.purchaseInProgress);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(GoldTools.isGoldUnlocked());
		assertEquals(buying.getString(R.string.gold_locked), buying.findPreference("pref_go_gold").getSummary());
	}

	@Test
	public void aRedeemedCodeUnlocksNothing() {
		SettingsActivity settings = openSettings();
		tap(settings, "pref_redeem");
		// The surrounding spaces check that padded input still goes through the redeem path to its
		// failure message.
		inDialog(EditText.class).get(0).setText(" GOLD-2024 ");
		press(DialogInterface.BUTTON_POSITIVE);
		// Formatting the message with an empty argument gives its fixed part, and startsWith
		// accepts whatever detail follows it.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(settings.getString(R.string.redeem_failed, "")));
		assertFalse(GoldTools.isGoldUnlocked());
	}

	@Test
	public void restoringPurchasesReadsTheStoreAndEndsItsProgress() {
		SettingsActivity settings = openSettings();
		// Ownership is set after the screen opened unowned, so only the restore can report gold.
		BillingStore.setOwned(BillingHelper.SKU_GOLD, true);
		tap(settings, "pref_restore");
		// Advances the clock ten seconds, so delayed work from the restore also runs before the
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(GoldTools.isGoldUnlocked());
		assertEquals(settings.getString(R.string.gold_unlocked), settings.findPreference("pref_go_gold").getSummary());
	}

	@Test
	public void theServiceIsTurnedOffAndOn() {
		SettingsActivity settings = openSettings();
		tap(settings, "pref_key_activate_me");
		// The preference turns off on the tap itself; the positive button confirms and stops the
		// service.
		assertFalse(prefs.getBoolean("pref_key_activate_me", true));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ThumbnailReceiverService.class.getName(),
				shadowOf(settings.getApplication()).getNextStoppedService().getComponent().getClassName());

		tap(settings, "pref_key_activate_me");
		assertTrue(prefs.getBoolean("pref_key_activate_me", false));
		// The service start is posted with a delay, so half a second is advanced before it is
		// looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(ThumbnailReceiverService.class.getName(),
				shadowOf(settings.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theSwipeAreaIsEditedAndWarnsOfTheKeyboard() {
		Object area = startService();
		SettingsActivity settings = openSettings();
		tap(settings, "pref_edit_area");
		assertTrue((Boolean) ReflectionHelpers.getField(area, "editMode"));

		// This is the action the area broadcasts when it is saved in the lower half of the screen.
		// Negative means "don't warn again" and stores false.
		settings.sendBroadcast(new Intent("intent.action.warn_keyboard"));
		idle();
		assertEquals(settings.getString(R.string.warning_keyboard), shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("pref_warn_keyboard", true));
	}

	@Test
	public void faqFavouritesExclusionsAndIconPacksOpenFromSettings() {
		SettingsActivity settings = openSettings();
		// Parallel arrays: each key must start the screen at the same index.
		String[] keys = { "pref_faq", "pref_favs", "pref_exclude_list", "pref_icon_pack_list" };
		Class<?>[] screens = { FAQActivity.class, FavsListActivity.class, ExcludeListActivity.class, IconPackActivity.class };
		for (int i = 0; i < keys.length; i++) {
			tap(settings, keys[i]);
			assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
