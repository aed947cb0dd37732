package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

/**
 * This button listener has no action; pressing the button only closes the dialog.
 */
class SettingsActivity$12 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsActivity$12(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {}
}
