/*
 * Lets a tap anywhere on a row of the exclude list toggle that row, by forwarding the click to the
 * row's checkbox.
 */
package com.zenrotor.fancyswitcher.views;

import android.view.View;
import android.widget.AdapterView;

import com.zenrotor.fancyswitcher.models.adapter.AppListAdapter;

class ExcludeItemClickListener implements AdapterView.OnItemClickListener {

	final ExcludeListActivity	activity;

	ExcludeItemClickListener(final ExcludeListActivity excludeListActivity) {
		activity = excludeListActivity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		((AppListAdapter.Holder) view.getTag()).checkBox.performClick();
	}

}
