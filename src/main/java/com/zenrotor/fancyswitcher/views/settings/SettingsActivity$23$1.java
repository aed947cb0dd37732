package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

/**
 * List item listener with no action; only the OK button reads the selection.
 */
class SettingsActivity$23$1 implements DialogInterface.OnClickListener {
	final SettingsActivity$23 owner;

	SettingsActivity$23$1(SettingsActivity$23 settingsactivity$23) {
		super();
		owner = settingsactivity$23;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {}
}
