package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

import com.zenrotor.fancyswitcher.controllers.managers.CustomNotificationManager;

class SettingsActivity$9 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsActivity$9(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Same order as the true path: notification call with false, then the stored preference,
		// then the refresh.
		CustomNotificationManager.showNotification(activity, false);
		(activity.prefs.edit()).putBoolean("pref_key_show_notif", false).commit();
		SettingsActivity.refreshNotifications(activity);
	}
}
