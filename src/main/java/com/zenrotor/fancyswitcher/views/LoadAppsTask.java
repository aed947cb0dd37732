/*
 * Loads the exclude list in three steps. onPreExecute shows a progress dialog and clears the
 * adapter, and doInBackground builds an AppListAdapter from the stored excluded set. onPostExecute
 * then attaches that adapter and closes the dialog.
 */
package com.zenrotor.fancyswitcher.views;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.adapter.AppListAdapter;

import java.util.HashSet;

class LoadAppsTask extends AsyncTask<Void, Void, Void> {

	final ExcludeListActivity	activity;

	LoadAppsTask(final ExcludeListActivity excludeListActivity) {
		activity = excludeListActivity;
	}

	@Override
	protected Void doInBackground(final Void... params) {
		// The stored set is copied because sets returned by getStringSet must not be modified; a
		// missing key gives an empty set, so nothing starts checked.
		activity.adapter = new AppListAdapter(activity, new HashSet<String>(activity.prefs.getStringSet(
				"excluded_apps", new HashSet<String>(0))));
		return null;
	}

	@Override
	protected void onPostExecute(final Void result) {
		activity.listView.setAdapter(activity.adapter);
		activity.dismissProgressDialog();
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		activity.dismissProgressDialog();
		activity.progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.loading), true, true);
		// A null adapter tells onPause not to save while loading is still in progress.
		activity.adapter = null;
		super.onPreExecute();
	}

}
