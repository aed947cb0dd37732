package com.zenrotor.fancyswitcher.views.settings;

class SettingsActivity$2 implements Runnable {
	final SettingsActivity activity;

	SettingsActivity$2(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void run() {
		// Clears the action first so the same intent cannot start another purchase.
		activity.getIntent().setAction(null);
		activity.startPurchase();
	}
}
