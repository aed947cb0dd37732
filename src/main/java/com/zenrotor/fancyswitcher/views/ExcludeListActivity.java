/*
 * Screen where the user picks apps to exclude. onCreate starts LoadAppsTask, which shows a
 * progress dialog, builds the adapter in the background from the saved "excluded_apps" set and
 * attaches it. onPause writes the checked entries' package names back under the same key. The
 * package-private fields are shared with that task.
 */
package com.zenrotor.fancyswitcher.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.adapter.AppListAdapter;

import java.util.HashSet;

public class ExcludeListActivity extends Activity {

	ListView			listView;
	ProgressDialog		progressDialog;
	SharedPreferences	prefs;
	AppListAdapter		adapter;

	private RelativeLayout	container;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exclude_list);
		container = (RelativeLayout) findViewById(R.id.global_container);
		listView = (ListView) findViewById(R.id.list_view);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		new LoadAppsTask(this).execute();

		listView.setOnItemClickListener(new ExcludeItemClickListener(this));
	}

	@Override
	protected void onPause() {
		// The adapter is null while loading, since the task clears it in onPreExecute, so a pause
		// during loading leaves the stored set unchanged.
		if (adapter != null) {
			final SparseArray<ResolveInfo> infos = adapter.getSelectedInfos();
			final int size = infos.size();
			final HashSet<String> set = new HashSet<String>(size);
			for (int i = 0; i < size; i++) {
				set.add(infos.get(infos.keyAt(i)).activityInfo.packageName);
			}
			// The whole set is replaced, so unchecking every app stores an empty set.
			prefs.edit().putStringSet("excluded_apps", set).commit();
		}

		super.onPause();
	}

	/**
	 * Any exception from dismiss is ignored, so callers can call this in any state.
	 */
	final void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (final Exception ignore) {
			}
		}
	}

}
