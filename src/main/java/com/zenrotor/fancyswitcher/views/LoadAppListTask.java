/*
 * Builds the app picker adapter from the current favourites off the main thread. Back on the main
 * thread, it closes the progress dialog and shows a list dialog whose OK button applies the
 * selection. The adapter field is read by ApplyFavsOnClickListener.
 */
package com.zenrotor.fancyswitcher.views;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.adapter.AppListAdapter;

class LoadAppListTask extends AsyncTask<Void, Void, Void> {
	
	AppListAdapter	adapter;
	final FavsListActivity	activity;
	
	LoadAppListTask(FavsListActivity favsListActivity) {
		activity = favsListActivity;
	}
	
	@Override
	protected Void doInBackground(final Void... params) {
		// This runs on a worker thread, and the adapter is attached to a dialog only later, in
		// onPostExecute.
		adapter = new AppListAdapter(activity, activity.favs);
		return null;
	}
	
	@Override
	protected void onPostExecute(final Void result) {
		activity.dismissProgressDialog();
		// A screen that has gone (left or rotated) can no longer show the dialog.
		if (activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(R.string.pref_key_favs_list_title).setAdapter(adapter, new DismissOnClickListener(this))
				.setPositiveButton(android.R.string.ok, new ApplyFavsOnClickListener(this)).create().show();
		super.onPostExecute(result);
	}
	
}
