/*
 * Handles the upgrade button of the limited-favourites dialog by opening SettingsActivity with the
 * gold action, reaching the favourites activity through the apply listener's task.
 */
package com.zenrotor.fancyswitcher.views;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenrotor.fancyswitcher.views.settings.SettingsActivity;

class GoldUpgradeOnClickListener implements DialogInterface.OnClickListener {
	
	final ApplyFavsOnClickListener	applyListener;
	
	GoldUpgradeOnClickListener(ApplyFavsOnClickListener applyFavsOnClickListener) {
		applyListener = applyFavsOnClickListener;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final Intent intent = new Intent(applyListener.task.activity, SettingsActivity.class);
		// NEW_TASK together with CLEAR_TASK clears the existing task before starting settings, so
		// back does not return to the favourites screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setAction("com.zenrotor.fancyswitcher.intent_go_gold");
		applyListener.task.activity.startActivity(intent);
	}
	
}
