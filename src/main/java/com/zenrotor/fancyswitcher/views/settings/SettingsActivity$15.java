package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

/**
 * This button listener has no action; the press only closes the dialog.
 */
class SettingsActivity$15 implements DialogInterface.OnClickListener {

	final SettingsActivity activity;

	SettingsActivity$15(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {}
}
