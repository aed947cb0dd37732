package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;
import android.content.pm.ResolveInfo;

import com.zenrotor.fancyswitcher.models.adapter.IconPackAdapter;

class SettingsActivity$20 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;
	private final IconPackAdapter adapter;

	SettingsActivity$20(SettingsActivity settingsactivity, IconPackAdapter iconpackadapter) {
		super();
		activity = settingsactivity;
		adapter = iconpackadapter;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// The clicked index selects both label and package. Both are saved in one commit, then the
		// summary is refreshed and the dialog closed.
		ResolveInfo resolveInfo = adapter.getResolveInfo(i);

		activity.prefs.edit().putString("icon_pack_label", adapter.getLabel(i))
				.putString("icon_pack_package", resolveInfo.activityInfo.packageName).commit();
		activity.updateIconPackPreference();
		dialoginterface.dismiss();
	}
}
