/*
 * Dialog button handler that only finishes the alert activity and leaves stored preferences as
 * they are.
 */
package com.zenrotor.fancyswitcher.views;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

	final AlertActivity	activity;

	FinishOnClickListener(final AlertActivity alertActivity) {
		activity = alertActivity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.finish();
	}

}
