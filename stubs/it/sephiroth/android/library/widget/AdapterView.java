/*
 * Stand-in for the it.sephiroth HListView library's AdapterView, written for this project: only the
 * members the project calls, worked out from its callers. Extends ViewGroup directly.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class AdapterView<T extends Adapter> extends ViewGroup {

	public static final int INVALID_POSITION = -1;

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
	}

	/** Adapter position of the first child. */
	protected int mFirstPosition;
	/** Item count of the adapter, read when it was set or last changed. */
	protected int mItemCount;

	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;

	public AdapterView(Context context) {
		super(context);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	public int getCount() {
		return mItemCount;
	}

	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	/** The adapter position of the child holding the given view, or INVALID_POSITION. */
	public int getPositionForView(View view) {
		View child = view;
		while (child != null && child.getParent() != this) {
			child = child.getParent() instanceof View ? (View) child.getParent() : null;
		}
		int index = child == null ? -1 : indexOfChild(child);
		return index < 0 ? INVALID_POSITION : mFirstPosition + index;
	}

	protected boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return false;
		}
		playSoundEffect(SoundEffectConstants.CLICK);
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	protected boolean performItemLongClick(View view, int position, long id) {
		return mOnItemLongClickListener != null
				&& mOnItemLongClickListener.onItemLongClick(this, view, position, id);
	}
}
