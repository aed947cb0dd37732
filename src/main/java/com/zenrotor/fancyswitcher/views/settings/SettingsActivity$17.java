package com.zenrotor.fancyswitcher.views.settings;

import android.os.Handler;

import com.batch.android.Batch;
import com.zenrotor.fancyswitcher.tools.BillingHelper;

class SettingsActivity$17 implements Runnable {
	final SettingsActivity activity;

	SettingsActivity$17(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	/**
	 * The dialog closes after a fixed 10000 ms, whether or not billing and the unlock restore have
	 * finished.
	 */
	@Override
	public void run() {
		BillingHelper.initialize(activity);
		Batch.Unlock.restore(activity);
		(new Handler()).postDelayed(new SettingsActivity$17$1(this), 10000L);
	}
}
