package com.zenrotor.fancyswitcher.views.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenrotor.fancyswitcher.R;

class SettingsActivity$10 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsActivity$10(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// The message takes the app name as its format argument. Its OK button leads on to the
		// app's settings page.
		new AlertDialog.Builder(activity).setTitle(R.string.warning_hide_notif_title)
				.setMessage(activity.resources.getString(R.string.warning_hide_notif_appdetails,
						activity.resources.getString(R.string.app_name)))
				.setPositiveButton(android.R.string.ok, new SettingsActivity$10$1(this)).show();
	}
}
