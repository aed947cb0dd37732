package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

class SettingsActivity$3 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsActivity$3(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Confirmation button: starts the purchase flow in the activity.
		activity.startPurchase();
	}
}
