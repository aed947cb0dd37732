package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.util.SparseArray;

import java.util.HashSet;

class SettingsActivity$23$2 implements DialogInterface.OnClickListener {
	final SettingsActivity$23 owner;

	SettingsActivity$23$2(SettingsActivity$23 settingsactivity$23) {
		super();
		owner = settingsactivity$23;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Rebuilds the exclusion set from the current selection only, so deselected apps are
		// dropped and duplicate packages collapse.
		SparseArray as = owner.adapter.getSelectedInfos();
		int j = as.size();
		HashSet set = new HashSet(j);

		for (int k = 0; k < j; k++) {
			set.add(((ResolveInfo) as.get(as.keyAt(k))).activityInfo.packageName);
		}

		owner.activity.prefs.edit().putStringSet("excluded_apps", set).commit();
		owner.adapter.clearLoadedData();
	}
}
