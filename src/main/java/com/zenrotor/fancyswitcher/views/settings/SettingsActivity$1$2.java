package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

class SettingsActivity$1$2 implements DialogInterface.OnClickListener {
	final SettingsActivity$1 receiver;

	SettingsActivity$1$2(SettingsActivity$1 settingsactivity$1) {
		super();
		receiver = settingsactivity$1;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// Turns the keyboard warning off for good; commit writes the preference synchronously,
		// before the dialog closes.
		receiver.activity.prefs.edit().putBoolean("pref_warn_keyboard", false).commit();
	}
}
