package com.zenrotor.fancyswitcher.views.settings;

import android.content.Intent;

class SettingsActivity$24 implements Runnable {
	final SettingsActivity activity;
	private final Intent intent;

	SettingsActivity$24(SettingsActivity settingsactivity, Intent intent) {
		super();
		activity = settingsactivity;
		this.intent = intent;
	}

	/**
	 * The service is started before the progress dialog is dismissed.
	 */
	@Override
	public void run() {
		activity.startService(intent);
		activity.dismissProgressDialog();
	}
}
