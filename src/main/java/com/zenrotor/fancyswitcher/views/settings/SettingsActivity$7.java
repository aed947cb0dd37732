package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

/**
 * Listener with no action; the button press just closes the dialog.
 */
class SettingsActivity$7 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsActivity$7(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {}
}
