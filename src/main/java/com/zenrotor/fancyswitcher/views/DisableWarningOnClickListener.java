/*
 * Dialog button handler that stores false under the "warn_kill" default preference and then closes
 * the alert activity.
 */
package com.zenrotor.fancyswitcher.views;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

class DisableWarningOnClickListener implements DialogInterface.OnClickListener {

	final AlertActivity	activity;

	DisableWarningOnClickListener(final AlertActivity alertActivity) {
		activity = alertActivity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// commit writes synchronously, so the value is stored before finish runs.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("warn_kill", false).commit();
		activity.finish();
	}

}
