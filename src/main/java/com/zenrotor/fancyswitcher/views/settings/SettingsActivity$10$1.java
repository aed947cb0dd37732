package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

import com.zenrotor.fancyswitcher.tools.AppTools;

class SettingsActivity$10$1 implements DialogInterface.OnClickListener {
	final SettingsActivity$10 owner;

	SettingsActivity$10$1(SettingsActivity$10 settingsactivity$10) {
		super();
		owner = settingsactivity$10;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Opens the system settings page for this app's own package, taken from
		// getApplicationInfo.
		AppTools.openAppSettings(owner.activity, owner.activity.getApplicationInfo().packageName);
	}
}
