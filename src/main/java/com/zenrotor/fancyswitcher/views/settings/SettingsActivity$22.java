package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

class SettingsActivity$22 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsActivity$22(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Both icon pack keys are cleared together in one commit, then the summary is refreshed.
		activity.prefs.edit().putString("icon_pack_label", "").putString("icon_pack_package", "").commit();
		activity.updateIconPackPreference();
	}
}
