package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

/**
 * Listener with no action; pressing the button only closes the dialog.
 */
class SettingsActivity$5 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsActivity$5(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {}
}
