package com.zenrotor.fancyswitcher.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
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
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Phone.withApps(Phone.APPS);
		prefs = PreferenceManager.getDefaultSharedPreferences(Phone.context());
	}

	@After
	public void tearDown() {
		// The purchase state lives in statics that outlast a test.
		BillingStore.setOwned(BillingHelper.SKU_GOLD, false);
		BillingHelper.initialize(Phone.context());
	}

	/** Starts the service as MainActivity does before settings can be opened. */
	private static Object startService() {
		Robolectric.buildService(ThumbnailReceiverService.class).create().startCommand(0, 1);
		return ReflectionHelpers.getStaticField(ThumbnailReceiverService.class, "floatingArea");
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	private static SettingsActivity openSettings() {
		return open(SettingsActivity.class, new Intent(Phone.context(), SettingsActivity.class));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of the preference, as the list does. */
	private static void tap(PreferenceActivity activity, String key) {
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
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/** The views of a class in the latest dialog. */
	private static <T extends View> List<T> inDialog(Class<T> cls) {
		List<T> found = new ArrayList<T>();
		collect(dialog().getWindow().getDecorView(), cls, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> cls, List<T> found) {
		if (cls.isInstance(view)) {
			found.add(cls.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), cls, found);
			}
		}
	}

	private static Class<?> nextStarted(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : ReflectionHelpers.loadClass(activity.getClassLoader(), next.getComponent().getClassName());
	}

	@Test
	public void aSwitchAListAndAColourAreStoredAndAppliedToTheSwipeArea() {
		Object area = startService();
		SettingsActivity settings = openSettings();

		tap(settings, "pref_key_swipearea_start_on_swipe");
		assertTrue(prefs.getBoolean("pref_key_swipearea_start_on_swipe", false));
		assertTrue((Boolean) ReflectionHelpers.getField(area, "startOnSwipe"));

		tap(settings, "pref_key_swipe_area_side");
		shadowOf(dialog()).clickOnItem(1);
		idle();
		assertEquals("right", prefs.getString("pref_key_swipe_area_side", "left"));
		assertTrue((Boolean) ReflectionHelpers.getField(area, "rightSide"));
		assertEquals(settings.getResources().getStringArray(R.array.swipe_area_side_entries)[1],
				settings.findPreference("pref_key_swipe_area_side").getSummary());

		tap(settings, "pref_key_swipearea_indicator_color");
		for (SeekBar channel : inDialog(SeekBar.class)) {
			channel.setProgress(0x80);
		}
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0x80808080, prefs.getInt("pref_key_swipearea_indicator_color", 0));
		assertNotSame(area, ReflectionHelpers.getStaticField(ThumbnailReceiverService.class, "floatingArea"));
	}

	@Test
	public void eachStyleScreenLocksItsGoldOptionsUntilTheItemIsOwned() {
		String[][] styles = { { "Classic", "pref_key_rotation" }, { "Coverflow", "pref_key_show_reflection" },
				{ "Grid", "pref_key_show_icon" }, { "Android Lollipop", "pref_key_thumb_ratio" } };
		Class<?>[] screens = { StyleClassicActivity.class, StyleClassicActivity.class, StyleGridActivity.class,
				StyleLActivity.class };
		for (boolean owned : new boolean[] { false, true }) {
			BillingStore.setOwned(BillingHelper.SKU_GOLD, owned);
			BillingHelper.initialize(Phone.context());
			for (int i = 0; i < styles.length; i++) {
				prefs.edit().putString("pref_key_switcher_style", styles[i][0]).commit();
				SettingsActivity settings = openSettings();
				tap(settings, "pref_style_settings");
				Intent next = shadowOf(settings).getNextStartedActivity();
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
				PreferenceActivity screen = (PreferenceActivity) open(screens[i].asSubclass(Activity.class), next);
				assertEquals(owned, screen.findPreference(styles[i][1]).isEnabled());
				View row = screen.getListView().getChildAt(0);
				assertEquals(!owned, row != null && row.findViewById(R.id.gold_label) != null);
			}
		}
	}

	@Test
	public void numberOfTasksKeepsOnlyAPositiveNumber() {
		SettingsActivity settings = openSettings();
		int before = prefs.getInt("pref_key_number_tasks", settings.getResources().getInteger(R.integer.pref_default_nb_tasks));
		for (String typed : new String[] { "0", "-3", "abc", "12" }) {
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
}
