package com.zenrotor.fancyswitcher.views.settings;

class SettingsActivity$17$1 implements Runnable {
	final SettingsActivity$17 owner;

	SettingsActivity$17$1(SettingsActivity$17 settingsactivity$17) {
		super();
		owner = settingsactivity$17;
	}

	@Override
	public void run() {
		// Closes the progress dialog ten seconds after the restore started.
		owner.activity.dismissProgressDialog();
	}
}
