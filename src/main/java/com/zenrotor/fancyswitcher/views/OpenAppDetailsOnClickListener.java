/*
 * Button handler that opens the system app settings page for this app's own package through
 * AppTools.
 */
package com.zenrotor.fancyswitcher.views;

import android.view.View;

import com.zenrotor.fancyswitcher.tools.AppTools;

class OpenAppDetailsOnClickListener implements View.OnClickListener {
	
	final FAQActivity	activity;
	
	OpenAppDetailsOnClickListener(FAQActivity faqActivity) {
		activity = faqActivity;
	}
	
	@Override
	public void onClick(final View v) {
		AppTools.openAppSettings(activity, activity.getApplicationInfo().packageName);
	}
	
}
