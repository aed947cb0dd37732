/*
 * Drives the main settings screen. Each tap on an action row is routed by key in
 * onPreferenceTreeClick to a dialog, another screen or a service call, and each dialog button is a
 * small nested listener that holds the activity and works through its prefs and resources fields.
 * Stored changes reach onSharedPreferenceChanged only while the screen is resumed, and each change
 * ends by refreshing the row summaries. One receiver, live from onCreate to onDestroy, handles the
 * inventory broadcast that resumes a pending gold purchase, and also a keyboard warning broadcast.
 * A single progress dialog covers the slow steps: the exclusion list, restore, service start and
 * the inventory query.
 */
package com.zenrotor.fancyswitcher.views.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.batch.android.Batch;
import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;
import com.zenrotor.fancyswitcher.controllers.managers.CacheManager;
import com.zenrotor.fancyswitcher.controllers.managers.CustomNotificationManager;
import com.zenrotor.fancyswitcher.models.adapter.AppListAdapter;
import com.zenrotor.fancyswitcher.models.adapter.IconPackAdapter;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.tools.BillingHelper;
import com.zenrotor.fancyswitcher.tools.CustomToasts;
import com.zenrotor.fancyswitcher.tools.GoldTools;
import com.zenrotor.fancyswitcher.views.ExcludeListActivity;
import com.zenrotor.fancyswitcher.views.FAQActivity;
import com.zenrotor.fancyswitcher.views.FavsListActivity;
import com.zenrotor.fancyswitcher.views.IconPackActivity;

import java.io.File;
import java.util.HashSet;

/**
 * Main settings screen (R.xml.settings). Clicks on the action rows and the side effects of changed
 * preferences are handled here; the dialogs' buttons are the nested classes below.
 */
public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Rows whose summary is their selected entry. updateSummaries casts each found row to
	 * ListPreference, so every key here must name a ListPreference in R.xml.settings.
	 */
	private static final String[] LIST_KEYS = { "pref_key_switcher_style", "pref_key_transition",
			"pref_key_close_app", "pref_key_swipe_area_side", "pref_key_swipe_area_type",
			"pref_key_swipe_area_indicator_style" };

	/**
	 * Package-private so the nested listeners can read and write through the activity; it is set
	 * in onCreate before any row can be tapped.
	 */
	SharedPreferences prefs;
	Resources resources;
	/**
	 * True only while a purchase waits for the inventory query. The inventory receiver clears it
	 * after retrying, so a later "inventory_finished" (for example from a restore) does not launch
	 * the purchase flow again.
	 */
	boolean purchaseInProgress;

	/**
	 * At most one progress dialog is kept; showProgressDialog closes the previous one before
	 * replacing it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Registered in onCreate and released in onDestroy, so it also receives broadcasts while the
	 * screen is paused behind a dialog or another activity.
	 */
	private final BroadcastReceiver receiver = new InventoryAndKeyboardReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		resources = getResources();

		// Both actions share one receiver, which tells them apart by action string.
		IntentFilter filter = new IntentFilter("inventory_finished");
		filter.addAction("intent.action.warn_keyboard");
		registerReceiver(receiver, filter);

		// Opened from the go-gold dialog: the purchase starts once the screen is up.
		if ("com.zenrotor.fancyswitcher.intent_go_gold".equals(getIntent().getAction())) {
			// Posted rather than called, so the purchase starts after onCreate has returned.
			new Handler().post(new GoGoldIntentStarter(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listens only while resumed; changes made meanwhile on other screens are picked up by the
		// summary refresh below.
		prefs.registerOnSharedPreferenceChangeListener(this);
		updateSummaries();
		updateCacheSummary();
	}

	@Override
	protected void onPause() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the window goes away, and the receiver is unregistered here
		// to pair with its registration in onCreate.
		dismissProgressDialog();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		// Rows without a key are left to the default handling.
		if (key == null) {
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		if (key.equals("pref_style_settings")) {
			// Only "Grid" and "Android Lollipop" pick their own screen. Any other stored value,
			// and the "Classic" default when nothing is stored, opens the classic style screen.
			String style = prefs.getString("pref_key_switcher_style", "Classic");
			Class screen = StyleClassicActivity.class;
			if (style.equals("Grid")) {
				screen = StyleGridActivity.class;
			} else if (style.equals("Android Lollipop")) {
				screen = StyleLActivity.class;
			}
			startActivity(new Intent(this, screen));
			AppTools.animateSettingsOpen(this);
		} else if (key.equals("pref_key_number_tasks")) {
			showNumberTasksDialog();
		} else if (key.equals("pref_key_show_notif")) {
			new AlertDialog.Builder(this).setTitle(R.string.pref_show_notif)
					.setMessage(R.string.notif_choice_message)
					.setPositiveButton(R.string.notif_choice_show, new NotifShowListener(this))
					.setNeutralButton(R.string.notif_choice_minimal, new NotifMinimalListener(this))
					.setNegativeButton(R.string.notif_choice_hide, new NotifHideListener(this)).show();
		} else if (key.equals("pref_edit_area")) {
			ThumbnailReceiverService.editFloatingArea();
		} else if (key.equals("pref_favs")) {
			startActivity(new Intent(this, FavsListActivity.class));
		} else if (key.equals("pref_exclude")) {
			// The app list is built on a background task, whose onPostExecute closes this dialog
			// and shows the exclusion chooser.
			showProgressDialog();
			new ExclusionDialogLoader(this).execute();
		} else if (key.equals("pref_exclude_list")) {
			startActivity(new Intent(this, ExcludeListActivity.class));
		} else if (key.equals("pref_icon_pack")) {
			// The adapter is kept for the choice listener, which maps the tapped position back to
			// an icon pack.
			IconPackAdapter adapter = new IconPackAdapter(this);
			new AlertDialog.Builder(this).setTitle(R.string.pref_icon_pack)
					.setAdapter(adapter, new IconPackChoiceListener(this, adapter))
					.setNeutralButton(R.string.not_in_list_title, new IconPackNotInListListener(this))
					.setNegativeButton(R.string.icon_pack_none, new IconPackNoneListener(this)).show();
		} else if (key.equals("pref_icon_pack_list")) {
			startActivity(new Intent(this, IconPackActivity.class));
		} else if (key.equals("pref_faq")) {
			startActivity(new Intent(this, FAQActivity.class));
		} else if (key.equals("pref_go_gold")) {
			new AlertDialog.Builder(this).setTitle(R.string.pref_go_gold)
					.setMessage(resources.getString(R.string.gold_message, resources.getString(R.string.app_name)))
					.setPositiveButton(R.string.gold_ok, new GoGoldOkListener(this))
					.setNegativeButton(R.string.later, null).show();
		} else if (key.equals("pref_redeem")) {
			showRedeemDialog();
		} else if (key.equals("pref_restore")) {
			showProgressDialog();
			// RestoreStarter runs on a later pass of the main loop, after the progress dialog is
			// on screen.
			new Handler().post(new RestoreStarter(this));
		} else if (key.equals("pref_clear_cache")) {
			new AlertDialog.Builder(this).setTitle(R.string.pref_clear_cache)
					.setMessage(R.string.clear_cache_confirm)
					.setPositiveButton(android.R.string.ok, new ClearCacheOkListener(this))
					.setNegativeButton(android.R.string.cancel, new ClearCacheCancelListener(this)).show();
		} else if (key.equals("pref_reset")) {
			new AlertDialog.Builder(this).setTitle(R.string.pref_reset)
					.setMessage(R.string.reset_confirm)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new ResetOkListener(this))
					.setNegativeButton(android.R.string.cancel, new ResetCancelListener(this)).show();
		} else {
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		// Returning true marks the click as handled, so the default handling does not also run.
		return true;
	}

	/**
	 * Applies a stored change to the running service and its swipe area. The service runs while
	 * pref_key_activate_me is on (MainActivity starts it); the calls do nothing while it is not started.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("pref_key_activate_me")) {
			// A missing value counts as on, matching the default used by the other branches below.
			if (sharedPreferences.getBoolean(key, true)) {
				showProgressDialog();
				// The service starts half a second later, and ServiceStarter then closes the
				// progress dialog.
				new Handler().postDelayed(new ServiceStarter(this,
						new Intent(this, ThumbnailReceiverService.class)), 500L);
			} else {
				// Turning the service off asks first. Only the OK button stops it; "later" leaves
				// it running while the switch stays off in storage.
				new AlertDialog.Builder(this).setTitle(R.string.warning)
						.setMessage(R.string.service_off_message)
						.setPositiveButton(android.R.string.ok, new ServiceOffOkListener(this))
						.setNegativeButton(R.string.later, new ServiceOffLaterListener(this)).show();
			}
		} else if (key.equals("pref_key_replace_switcher")) {
			// Forwarded only while the service switch reads as on.
			if (sharedPreferences.getBoolean("pref_key_activate_me", true)) {
				ThumbnailReceiverService.refreshReplaceSetting();
			}
		} else if (key.equals("pref_key_swipearea_enabled")) {
			if (sharedPreferences.getBoolean("pref_key_activate_me", true)) {
				ThumbnailReceiverService.setFloatingAreaShown(sharedPreferences.getBoolean(key, true));
			}
		} else if (key.equals("pref_key_swipearea_start_on_swipe")) {
			ThumbnailReceiverService.setSwipeStart(sharedPreferences.getBoolean(key, false));
		} else if (key.equals("pref_key_smartbar_instant")) {
			ThumbnailReceiverService.setInstantMode(sharedPreferences.getBoolean(key, false));
		} else if (key.equals("pref_key_swipearea_recentbar")) {
			ThumbnailReceiverService.setRecentBarEnabled(sharedPreferences.getBoolean(key, true));
		} else if (key.startsWith("pref_key_btn_")) {
			ThumbnailReceiverService.updateButtons();
		} else if (key.equals("pref_key_swipe_area_side")) {
			ThumbnailReceiverService.refreshFloatingArea();
		} else if (key.startsWith("pref_key_swipearea_indicator") || key.equals("pref_key_swipe_area_indicator_style")) {
			// A new area is built with the new indicator.
			if (ThumbnailReceiverService.isFloatingShown()) {
				// Only an area already shown is rebuilt; a hidden area stays hidden. The style key
				// is matched by its full name because "pref_key_swipe_area_indicator_style" does
				// not start with "pref_key_swipearea_indicator".
				ThumbnailReceiverService.setFloatingAreaShown(true);
			}
		}
		// Runs for every key, including those with no branch above such as the task count, so the
		// list and number summaries follow the stored values.
		updateSummaries();
	}

	final void dismissProgressDialog() {
		// dismiss can throw once the dialog's window is detached, for example after the activity
		// was torn down. Such failures are dropped because there is nothing left to close.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (final Exception ignore) {
		}
	}

	private void showProgressDialog() {
		dismissProgressDialog();
		// Indeterminate and cancelable, so the user can back out of a long wait; the empty title
		// leaves only the loading text.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, true);
	}

	/**
	 * Without a loaded inventory the store is queried first and "inventory_finished" resumes the
	 * purchase (InventoryAndKeyboardReceiver). A loaded store that cannot sell ends it with a message.
	 */
	final void startPurchase() {
		if (!BillingHelper.isInventoryLoaded()) {
			// On the first call the flag is set and the store is queried. initialize broadcasts
			// "inventory_finished" when done, and the receiver calls this method again, which now
			// takes the purchase path.
			purchaseInProgress = true;
			showProgressDialog();
			BillingHelper.initialize(this);
			return;
		}
		// A false result means the store could not start the flow, and the user is told with a
		// long toast.
		if (!BillingHelper.purchaseGold(this)) {
			CustomToasts.showResourceToast(this, R.string.purchase_unavailable, Toast.LENGTH_LONG);
		}
	}

	static void completePurchase(SettingsActivity activity) {
		// Called by the receiver right after the retried purchase, so the flag does not stay set.
		activity.purchaseInProgress = false;
	}

	static void redeemCode(final SettingsActivity activity, String code) {
		// The listener runs once the code has been checked. On success a toast is shown and the
		// summaries are refreshed; on failure the reason text is shown inside the redeem_failed
		// message.
		Batch.Unlock.redeemCode(code, new Batch.Unlock.CodeListener() {

			@Override
			public void onRedeemCodeSuccess(String code) {
				CustomToasts.showResourceToast(activity, R.string.redeem_success, Toast.LENGTH_LONG);
				activity.updateSummaries();
			}

			@Override
			public void onRedeemCodeFailed(String code, String reason) {
				CustomToasts.showToast(activity, activity.resources.getString(R.string.redeem_failed, reason),
						Toast.LENGTH_LONG);
			}
		});
	}

	/**
	 * Shows the stored show_notif choice on its row.
	 */
	static void refreshNotifications(SettingsActivity activity) {
		// True shows the "show" label, and false or missing shows "minimal". The hide choice
		// stores no value, so after it the row keeps its previous label.
		activity.findPreference("pref_key_show_notif").setSummary(activity.prefs.getBoolean("pref_key_show_notif", false)
				? R.string.notif_choice_show : R.string.notif_choice_minimal);
	}

	/* Mail asking for an icon pack that the list does not show */
	static void reportMissingApp(SettingsActivity activity) {
		// The mail subject joins the app name and the not-in-list title with " - ", and the device
		// name goes with it.
		AppTools.sendFeedbackEmail(activity,
				activity.resources.getString(R.string.app_name) + " - " + activity.resources.getString(R.string.not_in_list_title),
				AppTools.getDeviceName(), activity.resources.getString(R.string.send_mail));
	}

	final void updateSummaries() {
		for (String key : LIST_KEYS) {
			// findPreference returns null for a key missing from the screen, and the cast fails
			// for a row of another type, so LIST_KEYS must match R.xml.settings.
			ListPreference list = (ListPreference) findPreference(key);
			// getEntry is the visible label of the stored value, so the row shows the chosen
			// option's name rather than its raw value.
			list.setSummary(list.getEntry());
		}
		// Uses the same default as the number dialog, so an unset count shows the resource
		// default.
		findPreference("pref_key_number_tasks").setSummary(String.valueOf(prefs.getInt("pref_key_number_tasks",
				resources.getInteger(R.integer.pref_default_nb_tasks))));
		// Reads the billing state through GoldTools, so a purchase finished in the store shows up
		// once the inventory broadcast triggers this refresh.
		findPreference("pref_go_gold").setSummary(GoldTools.isGoldUnlocked() ? R.string.gold_unlocked : R.string.gold_locked);
		refreshNotifications(this);
		updateIconPackPreference();
	}

	/**
	 * Puts back every pref_key_* setting to its default; other stored state (favourites,
	 * exclusions, first launch) stays.
	 */
	final void resetPreferences() {
		SharedPreferences.Editor editor = prefs.edit();
		// Only pref_key_* entries are removed; keys such as icon_pack_label, icon_pack_package,
		// excluded_apps and pref_warn_keyboard keep their values.
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith("pref_key_")) {
				editor.remove(key);
			}
		}
		// The removals are committed before the defaults are written, because setDefaultValues
		// fills in only keys that are absent.
		editor.commit();
		// readAgain is true, so each XML is read again even if its defaults were applied before.
		// Each style screen's XML is included because its pref_key_* rows were removed too.
		PreferenceManager.setDefaultValues(this, R.xml.settings, true);
		PreferenceManager.setDefaultValues(this, R.xml.settings_style_classic, true);
		PreferenceManager.setDefaultValues(this, R.xml.settings_style_grid, true);
		PreferenceManager.setDefaultValues(this, R.xml.settings_style_l, true);
		// The rows are rebuilt so they show the defaults.
		getPreferenceScreen().removeAll();
		addPreferencesFromResource(R.xml.settings);
		// The summaries are set on the rebuilt rows; the old rows went away with removeAll.
		updateSummaries();
		updateCacheSummary();
	}

	final void updateCacheSummary() {
		// The folder size is formatted as a human-readable file size for the row.
		long size = AppTools.getFolderSize(new File(CacheManager.getOrInitCacheDir(this)));
		findPreference("pref_clear_cache").setSummary(Formatter.formatFileSize(this, size));
	}

	final void updateIconPackPreference() {
		String label = prefs.getString("icon_pack_label", "");
		// An empty label, stored by the None button or never set, shows the none text.
		findPreference("pref_icon_pack").setSummary(label.isEmpty() ? resources.getString(R.string.icon_pack_none) : label);
	}

	private void showNumberTasksDialog() {
		EditText text = new EditText(this);
		// Digits only, so the field cannot hold a sign or a decimal point; zero and values too
		// large for an int are still rejected by the OK listener.
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setText(String.valueOf(prefs.getInt("pref_key_number_tasks",
				resources.getInteger(R.integer.pref_default_nb_tasks))));
		// The cursor is placed after the last digit, so typing extends the current count and
		// backspace shortens it.
		text.setSelection(text.getText().length());
		new AlertDialog.Builder(this).setTitle(R.string.pref_number_tasks).setView(text)
				.setPositiveButton(android.R.string.ok, new NumberTasksOkListener(this, text))
				.setNegativeButton(android.R.string.cancel, new NumberTasksCancelListener(this)).show();
		// The keyboard is requested 200 ms later, once the dialog window is showing; a request on
		// a field not yet on screen may be ignored.
		new Handler().postDelayed(new NumberTasksKeyboardShower(this, text), 200L);
	}

	private void showRedeemDialog() {
		EditText text = new EditText(this);
		// A single line, so Enter does not add a line break to the code.
		text.setSingleLine();
		new AlertDialog.Builder(this).setTitle(R.string.pref_redeem).setView(text)
				.setPositiveButton(android.R.string.ok, new RedeemOkListener(this, text))
				.setNegativeButton(android.R.string.cancel, new RedeemCancelListener(this)).show();
		new Handler().postDelayed(new RedeemKeyboardShower(this, text), 200L);
	}

	static class InventoryAndKeyboardReceiver extends BroadcastReceiver {
		final SettingsActivity activity;

		InventoryAndKeyboardReceiver(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than the inventory one is checked against the keyboard warning; the
			// filter registers only these two.
			if (!intent.getAction().equals("inventory_finished")) {
				if (intent.getAction().equals("intent.action.warn_keyboard")) {
					// No dialog is built for a finishing activity, whose window could not show it.
					if (!activity.isFinishing()) {
						new AlertDialog.Builder(activity).setTitle(R.string.warning)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage(activity.resources.getString(R.string.warning_keyboard))
								.setPositiveButton(android.R.string.ok, new KeyboardWarningOkListener(this))
								.setNegativeButton(R.string.do_not_show_again, new KeyboardWarningNeverAgainListener(this))
								.show();
					}
				}
			} else {
				// The inventory query is over, so its progress dialog closes whether or not a
				// purchase is waiting.
				activity.dismissProgressDialog();
				// Errors from the purchase retry or the summary refresh are dropped, since the
				// broadcast may arrive while the screen is going away.
				try {
					if (activity.purchaseInProgress) {
						// The inventory is now loaded, so this call goes straight to the store's
						// purchase flow.
						activity.startPurchase();
						SettingsActivity.completePurchase(activity);
					}
					activity.updateSummaries();
				} catch (Exception e) {
				}
			}
		}

		static class KeyboardWarningOkListener implements DialogInterface.OnClickListener {
			final InventoryAndKeyboardReceiver receiver;

			KeyboardWarningOkListener(InventoryAndKeyboardReceiver receiver) {
				super();
				this.receiver = receiver;
			}

			/**
			 * OK only closes the dialog, so the warning can come again.
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		}

		static class KeyboardWarningNeverAgainListener implements DialogInterface.OnClickListener {
			final InventoryAndKeyboardReceiver receiver;

			KeyboardWarningNeverAgainListener(InventoryAndKeyboardReceiver receiver) {
				super();
				this.receiver = receiver;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stored outside the pref_key_ prefix, so a settings reset keeps this choice.
				receiver.activity.prefs.edit().putBoolean("pref_warn_keyboard", false).commit();
			}
		}
	}

	static class GoGoldIntentStarter implements Runnable {
		final SettingsActivity activity;

		GoGoldIntentStarter(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void run() {
			// The activity keeps its intent across a configuration change, so the action is
			// cleared before buying to stop a recreated screen from starting a second purchase.
			activity.getIntent().setAction(null);
			activity.startPurchase();
		}
	}

	static class GoGoldOkListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;

		GoGoldOkListener(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.startPurchase();
		}
	}

	static class RestoreStarter implements Runnable {
		final SettingsActivity activity;

		RestoreStarter(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void run() {
			// The inventory query broadcasts "inventory_finished"; its receiver closes the
			// progress dialog and refreshes the gold summary.
			BillingHelper.initialize(activity);
			Batch.Unlock.restore(activity);
			// The restore gets ten seconds, after which the dialog is closed even if no answer
			// came.
			new Handler().postDelayed(new RestoreDialogCloser(this), 10000L);
		}

		static class RestoreDialogCloser implements Runnable {
			final RestoreStarter owner;

			RestoreDialogCloser(RestoreStarter owner) {
				super();
				this.owner = owner;
			}

			@Override
			public void run() {
				// Harmless if the dialog is already gone, because dismissProgressDialog checks and
				// catches.
				owner.activity.dismissProgressDialog();
			}
		}
	}

	static class ResetOkListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;

		ResetOkListener(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The screen is wiped and rebuilt before the confirmation toast.
			activity.resetPreferences();
			CustomToasts.showClearedToast(activity);
		}
	}

	static class ResetCancelListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;

		ResetCancelListener(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {}
	}

	static class ClearCacheOkListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;

		ClearCacheOkListener(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The size is measured again after clearing, so the row shows the new total.
			CacheManager.clearCache();
			CustomToasts.showActivityToast(activity, activity.resources.getString(R.string.cache_cleared));
			activity.updateCacheSummary();
		}
	}

	static class ClearCacheCancelListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;

		ClearCacheCancelListener(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {}
	}

	static class NotifShowListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;

		NotifShowListener(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The notification is shown in its full form, the choice is stored, and the row
			// summary then follows it.
			CustomNotificationManager.showNotification(activity, true);
			activity.prefs.edit().putBoolean("pref_key_show_notif", true).commit();
			SettingsActivity.refreshNotifications(activity);
		}
	}

	static class NotifMinimalListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;

		NotifMinimalListener(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Works like the show button, with the minimal form and false stored.
			CustomNotificationManager.showNotification(activity, false);
			activity.prefs.edit().putBoolean("pref_key_show_notif", false).commit();
			SettingsActivity.refreshNotifications(activity);
		}
	}

	static class NotifHideListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;

		NotifHideListener(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Hiding is not done here: the dialog explains how, and its OK button opens the system
			// details page of this app. No value is stored.
			new AlertDialog.Builder(activity).setTitle(R.string.warning_hide_notif_title)
					.setMessage(activity.resources.getString(R.string.warning_hide_notif_appdetails,
							activity.resources.getString(R.string.app_name)))
					.setPositiveButton(android.R.string.ok, new AppDetailsOkListener(this)).show();
		}

		static class AppDetailsOkListener implements DialogInterface.OnClickListener {
			final NotifHideListener owner;

			AppDetailsOkListener(NotifHideListener owner) {
				super();
				this.owner = owner;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The package name is taken from the running app's own info.
				AppTools.openAppSettings(owner.activity, owner.activity.getApplicationInfo().packageName);
			}
		}
	}

	static class NumberTasksOkListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;
		private final EditText text;

		NumberTasksOkListener(SettingsActivity activity, EditText text) {
			super();
			this.activity = activity;
			this.text = text;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// Empty or non-numeric text, or a value too large for an int, throws here, and a
				// zero or negative count is turned into an exception. Both land in the empty
				// catch, and the stored count stays as it was. For example "12" stores 12, while
				// "0" and "" store nothing.
				int count = Integer.parseInt(text.getText().toString());

				if (count > 0) {
					// The change reaches onSharedPreferenceChanged, which has no branch for this
					// key but refreshes its summary.
					activity.prefs.edit().putInt("pref_key_number_tasks", count).commit();
				} else {
					throw new Exception();
				}
			} catch (Exception exception) {
			}
		}
	}

	static class NumberTasksCancelListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;

		NumberTasksCancelListener(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {}
	}

	static class NumberTasksKeyboardShower implements Runnable {
		final SettingsActivity activity;
		private final EditText text;

		NumberTasksKeyboardShower(SettingsActivity activity, EditText text) {
			super();
			this.activity = activity;
			this.text = text;
		}

		/**
		 * Asks for the soft keyboard on the field.
		 */
		@Override
		public void run() {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(text,
					InputMethodManager.SHOW_IMPLICIT);
		}
	}

	static class RedeemOkListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;
		private final EditText text;

		RedeemOkListener(SettingsActivity activity, EditText text) {
			super();
			this.activity = activity;
			this.text = text;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// Lowercased and trimmed, so " AbC12 " is redeemed as "abc12"; blank input sends
				// nothing.
				String code = text.getText().toString().toLowerCase().trim();

				if (!code.isEmpty()) {
					SettingsActivity.redeemCode(activity, code);
				}
			} catch (Exception e) {
				// Any error thrown while reading the field or starting the redeem is shown as a
				// short toast.
				Toast.makeText(activity, "An error occured: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	static class RedeemCancelListener implements DialogInterface.OnClickListener {

		final SettingsActivity activity;

		RedeemCancelListener(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {}
	}

	static class RedeemKeyboardShower implements Runnable {
		final SettingsActivity activity;
		private final EditText text;

		RedeemKeyboardShower(SettingsActivity activity, EditText text) {
			super();
			this.activity = activity;
			this.text = text;
		}

		/**
		 * Requests the soft keyboard for the field.
		 */
		@Override
		public void run() {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(text,
					InputMethodManager.SHOW_IMPLICIT);
		}
	}

	static class ServiceOffLaterListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;

		ServiceOffLaterListener(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {}
	}

	static class ServiceOffOkListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;

		ServiceOffOkListener(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The service is stopped, then this app's own process ends, which closes this screen
			// too.
			activity.stopService(new Intent(activity, ThumbnailReceiverService.class));
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	static class IconPackChoiceListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;
		private final IconPackAdapter adapter;

		IconPackChoiceListener(SettingsActivity activity, IconPackAdapter adapter) {
			super();
			this.activity = activity;
			this.adapter = adapter;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the tapped position in the adapter.
			ResolveInfo resolveInfo = adapter.getResolveInfo(which);

			// Label and package are written in one commit; the label feeds the row summary.
			activity.prefs.edit().putString("icon_pack_label", adapter.getLabel(which))
					.putString("icon_pack_package", resolveInfo.activityInfo.packageName).commit();
			activity.updateIconPackPreference();
			dialog.dismiss();
		}
	}

	static class IconPackNotInListListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;

		IconPackNotInListListener(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// When the activity is finishing, the explanation is skipped and the mail is composed
			// directly.
			if (!activity.isFinishing()) {
				new AlertDialog.Builder(activity).setTitle(activity.resources.getString(R.string.not_in_list_title))
						.setMessage(activity.resources.getString(R.string.not_in_list_text))
						.setPositiveButton(R.string.send_mail, new SendMailListener(this)).show();
			} else {
				SettingsActivity.reportMissingApp(activity);
			}
		}

		static class SendMailListener implements DialogInterface.OnClickListener {
			final IconPackNotInListListener owner;

			SendMailListener(IconPackNotInListListener owner) {
				super();
				this.owner = owner;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SettingsActivity.reportMissingApp(owner.activity);
			}
		}
	}

	static class IconPackNoneListener implements DialogInterface.OnClickListener {
		final SettingsActivity activity;

		IconPackNoneListener(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Empty strings mean no pack, so updateIconPackPreference shows the none text.
			activity.prefs.edit().putString("icon_pack_label", "").putString("icon_pack_package", "").commit();
			activity.updateIconPackPreference();
		}
	}

	/**
	 * A raw AsyncTask with no parameters or result in use; the adapter passes from doInBackground
	 * to onPostExecute through the field.
	 */
	static class ExclusionDialogLoader extends AsyncTask {

		final SettingsActivity activity;
		AppListAdapter adapter;

		ExclusionDialogLoader(SettingsActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Built off the main thread. The set returned by getStringSet must not be modified, so
			// the adapter gets a copy.
			adapter = new AppListAdapter(activity,
					new HashSet(activity.prefs.getStringSet("excluded_apps", new HashSet(0))));

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread once the adapter is ready.
			activity.dismissProgressDialog();

			// Item taps do nothing here; only the OK button reads the selection from the adapter.
			new AlertDialog.Builder(activity).setTitle(R.string.choose_exclusion)
					.setAdapter(adapter, new ExclusionItemListener(this))
					.setPositiveButton(android.R.string.ok, new ExclusionOkListener(this)).create().show();
			super.onPostExecute(result);
		}

		static class ExclusionItemListener implements DialogInterface.OnClickListener {
			final ExclusionDialogLoader owner;

			ExclusionItemListener(ExclusionDialogLoader owner) {
				super();
				this.owner = owner;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {}
		}

		static class ExclusionOkListener implements DialogInterface.OnClickListener {
			final ExclusionDialogLoader owner;

			ExclusionOkListener(ExclusionDialogLoader owner) {
				super();
				this.owner = owner;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each value of the sparse array is read as a ResolveInfo; its keys serve only to
				// walk it.
				SparseArray selected = owner.adapter.getSelectedInfos();
				int count = selected.size();
				// A new set replaces the whole stored exclusion set. Selections from the same
				// package collapse into one entry, and an empty selection stores an empty set.
				HashSet set = new HashSet(count);

				for (int k = 0; k < count; k++) {
					set.add(((ResolveInfo) selected.get(selected.keyAt(k))).activityInfo.packageName);
				}

				owner.activity.prefs.edit().putStringSet("excluded_apps", set).commit();
				owner.adapter.clearLoadedData();
			}
		}
	}

	static class ServiceStarter implements Runnable {
		final SettingsActivity activity;
		private final Intent intent;

		ServiceStarter(SettingsActivity activity, Intent intent) {
			super();
			this.activity = activity;
			this.intent = intent;
		}

		@Override
		public void run() {
			// Runs 500 ms after the switch was turned on, then closes the dialog shown for the
			// wait.
			activity.startService(intent);
			activity.dismissProgressDialog();
		}
	}
}
