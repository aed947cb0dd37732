package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

class SettingsActivity$21$1 implements DialogInterface.OnClickListener {
	final SettingsActivity$21 owner;

	SettingsActivity$21$1(SettingsActivity$21 settingsactivity$21) {
		super();
		owner = settingsactivity$21;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Send-mail button: reports the missing app through the activity.
		SettingsActivity.reportMissingApp(owner.activity);
	}
}
