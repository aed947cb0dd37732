/*
 * Handles OK in the favourites picker dialog by turning the adapter's selected entries into
 * package names, saving them and reloading the favourites screen. When more than five entries are
 * picked and gold is locked, nothing is saved and an upgrade dialog is shown instead.
 */
package com.zenrotor.fancyswitcher.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.Html;
import android.util.SparseArray;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.tools.GoldTools;

import java.util.ArrayList;

class ApplyFavsOnClickListener implements DialogInterface.OnClickListener {
	
	final LoadAppListTask	task;
	
	ApplyFavsOnClickListener(LoadAppListTask loadAppListTask) {
		task = loadAppListTask;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The selection is read first, because the adapter's loaded data is cleared on both
		// branches, including the refused one.
		final SparseArray<ResolveInfo> infos = task.adapter.getSelectedInfos();
		task.adapter.clearLoadedData();
		final int size = infos.size();
		// Example: six selected entries without gold take the else branch, while five or fewer are
		// accepted either way.
		if (GoldTools.isGoldUnlocked() || size <= 5) {
			final ArrayList<String> packages = new ArrayList<String>(size);
			for (int i = 0; i < size; i++) {
				// SparseArray keys need not run from 0 to size-1, so each entry is reached by
				// index through keyAt.
				packages.add(infos.get(infos.keyAt(i)).activityInfo.packageName);
			}
			AppTools.saveFavorites(task.activity.prefs.edit(), packages);
			task.activity.loadFavs();
		} else {
			final Resources res = task.activity.getResources();
			new AlertDialog.Builder(task.activity).setTitle(res.getString(R.string.limited_favs))
					.setMessage(res.getString(R.string.gold_message, res.getString(R.string.app_name)))
					.setPositiveButton(Html.fromHtml("<font color=\'" + res.getColor(R.color.gold) + "\'>" + res.getString(R.string.gold_ok) + "</font>"),
							new GoldUpgradeOnClickListener(this)).show();
		}
	}
	
}
