package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;

class SettingsActivity$19 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsActivity$19(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// The thumbnail service is stopped before the process is killed. killProcess on its own
		// pid does not return.
		activity.stopService(new Intent(activity, ThumbnailReceiverService.class));
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
