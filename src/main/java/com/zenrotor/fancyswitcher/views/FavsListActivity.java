/*
 * Shows the saved favourites in a drag-sort list that supports reordering and removal, or an
 * empty-state text when there are none. The edit menu item shows a progress dialog and runs
 * LoadAppListTask on the thread pool. That task's dialog can save a new selection and call
 * loadFavs, which re-reads preferences and rebuilds the views. The favs and prefs fields are read
 * by that task and its listeners.
 */
package com.zenrotor.fancyswitcher.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.adapter.FavsListAdapter;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class FavsListActivity extends Activity implements DragSortListView.DragSortListener {

	ArrayList					favs;
	SharedPreferences			prefs;
	private FavsListAdapter		adapter;
	private DragSortListView	listView;
	private TextView			emptyView;
	private ProgressDialog		progressDialog;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favs_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views are looked up and favourites reloaded on every resume, so coming back to this
		// screen refreshes the list.
		listView = (DragSortListView) findViewById(android.R.id.list);
		emptyView = (TextView) findViewById(R.id.text);
		loadFavs();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AppTools.openRunningServices(this);
	}

	final void loadFavs() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		favs = AppTools.loadFavorites(this, prefs);
		updateViews();
	}

	private void updateViews() {
		// With no favourites the list is hidden and the old adapter is left in place.
		if (favs.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			// A fresh adapter is built on each refresh, so the drag and remove callbacks act on
			// the current list.
			adapter = new FavsListAdapter(this, favs);
			listView.setAdapter(adapter);
			listView.setDragSortListener(this);
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.favs, menu);
		return true;
	}

	final void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (final Exception ignore) {
		}
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		if (item.getItemId() == R.id.edit_item) {
			// Any earlier progress dialog is closed first so two never stack; the task closes this
			// one when it finishes.
			dismissProgressDialog();
			progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, true);
			new LoadAppListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return true;
		}
		// Every menu item is reported as handled, including ones other than edit.
		return true;
	}

	@Override
	public void drop(final int from, final int to) {
		adapter.moveItem(from, to);
	}

	@Override
	public void drag(final int from, final int to) {
		// nothing to do...
	}

	@Override
	public void remove(final int which) {
		adapter.removeItem(which);
		// When the last row goes, updateViews is called to switch to the empty text, but it
		// decides from favs, not from the adapter.
		if (adapter.getCount() == 0) {
			updateViews();
		}
	}

}
