package com.zenrotor.fancyswitcher.views.widgets;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.zenrotor.fancyswitcher.tools.AppTools;

import java.util.HashSet;

/**
 * Runs the chosen menu action; action is the clicked row, ordered as in labels.
 */
class CustomPopup$1$1 implements Runnable {

	private final int action;
	final CustomPopup$1 clickHandler;
	
	CustomPopup$1$1(CustomPopup$1 this$1, int a) {
		clickHandler = this$1;
		action = a;
	}
	
	
	@Override
	public void run() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(clickHandler.popup.getContext());
		
		switch(action) {
		case 0:	// Info
			AppTools.openAppSettings(clickHandler.popup.getContext(), clickHandler.popup.packageName);
			break;
		case 1: // Store
			AppTools.openStorePage(clickHandler.popup.getContext(), clickHandler.popup.packageName);
			break;
		case 2: // Exclude
			SharedPreferences.Editor spE = sp.edit();
			// Copied because the set returned by getStringSet must not be changed; a package
			// already listed leaves it as is.
			HashSet<String> excluded = new HashSet<String>(sp.getStringSet("excluded_apps", new HashSet<String>(0)));
			excluded.add(clickHandler.popup.packageName);
			// commit() writes at once, before the runnable returns.
			spE.putStringSet("excluded_apps", excluded).commit();
			break;
		case 3: // Uninstall
			AppTools.uninstallPackage(clickHandler.popup.getContext(), clickHandler.popup.packageName);
			break;
		case 4: // Halo
			Bundle bundle = new Bundle();
			bundle.putBoolean("bundle_id_halo", true);
			bundle.putString("bundle_id_pckg", clickHandler.popup.packageName);
			AppTools.launchRecentTask(null, clickHandler.popup.getContext(), clickHandler.popup.taskInfo, bundle);
			break;
		}
	}
	
	

}
