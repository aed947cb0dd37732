package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

/**
 * OK button of the keyboard warning: no action, since pressing it only closes the dialog.
 */
class SettingsActivity$1$1 implements DialogInterface.OnClickListener {
	final SettingsActivity$1 receiver;

	SettingsActivity$1$1(SettingsActivity$1 settingsactivity$1) {
		super();
		receiver = settingsactivity$1;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {}
}
