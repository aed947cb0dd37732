package com.zenrotor.fancyswitcher.views.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrotor.fancyswitcher.R;

/**
 * Handles two broadcasts. Inventory completion resumes any pending purchase and refreshes the
 * summaries, and the keyboard warning action opens a dialog.
 */
class SettingsActivity$1 extends BroadcastReceiver {
	final SettingsActivity activity;

	SettingsActivity$1(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!intent.getAction().equals("inventory_finished")) {
			if (intent.getAction().equals("intent.action.warn_keyboard")) {
				// The warning is skipped while the activity is finishing.
				if (!activity.isFinishing()) {
					new AlertDialog.Builder(activity).setTitle(R.string.warning)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(activity.resources.getString(R.string.warning_keyboard))
							.setPositiveButton(android.R.string.ok, new SettingsActivity$1$1(this))
							.setNegativeButton(R.string.do_not_show_again, new SettingsActivity$1$2(this))
							.show();
				}
			}
		} else {
			activity.dismissProgressDialog();
			try {
				// A purchase resumes only if one was already under way, and the summaries refresh
				// in both cases.
				if (activity.purchaseInProgress) {
					activity.startPurchase();
					SettingsActivity.completePurchase(activity);
				}
				activity.updateSummaries();
			} catch (Exception e) {
			}
		}
	}
}
