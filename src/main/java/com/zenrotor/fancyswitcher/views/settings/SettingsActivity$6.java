package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.managers.CacheManager;
import com.zenrotor.fancyswitcher.tools.CustomToasts;

class SettingsActivity$6 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsActivity$6(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// The cache is cleared before the summary update, so the refreshed summary reflects the
		// emptied cache.
		CacheManager.clearCache();
		CustomToasts.showActivityToast(activity, activity.resources.getString(R.string.cache_cleared));
		activity.updateCacheSummary();
	}
}
