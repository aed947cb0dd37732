package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

import com.zenrotor.fancyswitcher.controllers.managers.CustomNotificationManager;

class SettingsActivity$8 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsActivity$8(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// The notification call and the stored value true both come before the refresh. The false
		// path follows the same order.
		CustomNotificationManager.showNotification(activity, true);
		(activity.prefs.edit()).putBoolean("pref_key_show_notif", true).commit();
		SettingsActivity.refreshNotifications(activity);
	}
}
