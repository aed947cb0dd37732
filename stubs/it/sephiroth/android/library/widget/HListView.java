/*
 * Stand-in for the it.sephiroth HListView library's HListView, written for this project: only the
 * members the project calls, worked out from its callers. The layout itself lives in AbsHListView.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.widget.ListAdapter;

public class HListView extends AbsHListView {

	public HListView(Context context) {
		super(context);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/** Drops the old children and starts over at the stacking end with the new adapter. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		removeAllViewsInLayout();
		clearScrap();
		mItemCount = adapter == null ? 0 : adapter.getCount();
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mFirstPosition = 0;
		mFirstLeft = getPaddingLeft();
		mSyncPosition = INVALID_POSITION;
		mResetPosition = true;
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	/** Places the item at the given position with its left edge x pixels from the left padding. */
	public void setSelectionFromLeft(int position, int x) {
		if (mAdapter != null) {
			mSyncPosition = position;
			mSyncLeft = getPaddingLeft() + x;
			mResetPosition = false;
			requestLayout();
		}
	}

	public int getDividerWidth() {
		return mDividerWidth;
	}

	public void setDividerWidth(int width) {
		mDividerWidth = width;
		requestLayout();
		invalidate();
	}
}
