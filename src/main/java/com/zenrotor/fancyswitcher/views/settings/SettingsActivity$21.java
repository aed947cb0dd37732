package com.zenrotor.fancyswitcher.views.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenrotor.fancyswitcher.R;

class SettingsActivity$21 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsActivity$21(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// While the activity is finishing, the explanation dialog is skipped and the missing-app
		// report is sent directly.
		if (!activity.isFinishing()) {
			(new AlertDialog.Builder(activity)).setTitle(activity.resources.getString(R.string.not_in_list_title))
					.setMessage(activity.resources.getString(R.string.not_in_list_text))
					.setPositiveButton(R.string.send_mail, new SettingsActivity$21$1(this)).show();
		} else {
			SettingsActivity.reportMissingApp(activity);
		}
	}
}
