package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

import com.zenrotor.fancyswitcher.tools.CustomToasts;

class SettingsActivity$4 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsActivity$4(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Preferences are reset before the cleared toast, so the toast reports a finished reset.
		activity.resetPreferences();
		CustomToasts.showClearedToast(activity);
	}
}
