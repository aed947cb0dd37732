package com.zenrotor.fancyswitcher.views.settings;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.adapter.AppListAdapter;

import java.util.HashSet;

class SettingsActivity$23 extends AsyncTask {

	final SettingsActivity activity;
	AppListAdapter adapter;

	SettingsActivity$23(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	/**
	 * The adapter is built off the main thread from a copy of the stored set, because the set
	 * returned by getStringSet must not be modified.
	 */
	@Override
	protected Object doInBackground(Object aobj[]) {
		adapter = new AppListAdapter(activity,
				new HashSet(activity.prefs.getStringSet("excluded_apps", new HashSet(0))));

		return null;
	}

	@Override
	protected void onPostExecute(Object obj) {
		// Runs on the main thread, so the dialog is shown here.
		activity.dismissProgressDialog();

		AlertDialog alertdialog = (new AlertDialog.Builder(activity)).setTitle(R.string.choose_exclusion)
				.setAdapter(adapter, new SettingsActivity$23$1(this))
				.setPositiveButton(android.R.string.ok, new SettingsActivity$23$2(this)).create();
		alertdialog.show();
		super.onPostExecute(obj);
	}
}
