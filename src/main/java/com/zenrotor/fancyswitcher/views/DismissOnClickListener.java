/*
 * Click handler passed with the favourites picker's list adapter; its callback does no work of its
 * own.
 */
package com.zenrotor.fancyswitcher.views;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
	
	final LoadAppListTask	task;
	
	DismissOnClickListener(LoadAppListTask loadAppListTask) {
		task = loadAppListTask;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// nothing to do
	}
	
}
