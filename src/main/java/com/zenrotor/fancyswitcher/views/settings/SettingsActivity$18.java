package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

/**
 * Listener with no action; the button press only closes the dialog.
 */
class SettingsActivity$18 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsActivity$18(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {}
}
