/*
 * Stand-in for the it.sephiroth HListView library's AbsHListView, written for this project: only the
 * members the project calls, worked out from its callers. It holds the horizontal, virtualised layout:
 * only visible positions get children, laid out left to right with divider gaps; drag, fling, tap and
 * long-press are handled here.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * This stub keeps only scrolling, view recycling, tap and long-press: unlike the library, which
 * follows the platform's AbsListView, it has no selected item, keyboard navigation, pressed-state
 * selector or overscroll, so a drag or fling simply stops once the content meets either end, with
 * no edge glow.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(AbsHListView view, int scrollState);

		void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		int viewType;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	protected ListAdapter mAdapter;
	protected int mDividerWidth;
	/** Left edge of the first child. */
	protected int mFirstLeft;
	/** Set when the adapter changed: children are bound again on the next layout. */
	protected boolean mDataChanged;
	/** Position and left edge asked for by setSelectionFromLeft, taken on the next layout. */
	protected int mSyncPosition = INVALID_POSITION, mSyncLeft;
	/** Set when the list should start over at its stacking end on the next layout. */
	protected boolean mResetPosition;
	private boolean mStackFromRight;
	private boolean mHitEdge;
	private float mVelocityScale = 1.0f;
	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();

	private final int mTouchSlop, mMinFlingVelocity, mMaxFlingVelocity;
	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private long mDownTime = -1;
	private int mLastX, mLastFlingX, mDownPosition = INVALID_POSITION;
	private boolean mTouching, mDragging, mLongPressed;

	protected final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mItemCount = mAdapter.getCount();
			mDataChanged = true;
			requestLayout();
		}

		// Treated like onChanged here, so the count is read again from the adapter; the platform
		// AdapterView, which the library follows, instead sets the count to 0 on invalidation and
		// keeps it there until the next change.
		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			View child = getChildAt(mDownPosition - mFirstPosition);
			if (!mDragging && child != null && mAdapter != null) {
				mLongPressed = performItemLongClick(child, mDownPosition, mAdapter.getItemId(mDownPosition));
				if (mLongPressed) {
					performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				}
			}
		}
	};

	private final Runnable mFling = new Runnable() {
		@Override
		public void run() {
			if (!mScroller.computeScrollOffset()) {
				reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				return;
			}
			int x = mScroller.getCurrX();
			trackMotionScroll(x - mLastFlingX);
			mLastFlingX = x;
			if (mHitEdge) {
				mScroller.abortAnimation();
				reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			} else {
				postOnAnimation(this);
			}
		}
	};

	public AbsHListView(Context context) {
		super(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mScroller = new OverScroller(context);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/** Selection highlight is not drawn by this stand-in. */
	public void setSelector(int resID) {
	}

	/** Items are not kept checked by this stand-in. */
	public void setChoiceMode(int choiceMode) {
	}

	/** Scales the fling velocity, so 1.5 throws the list half as far again. */
	public void setVelocityScale(float scale) {
		mVelocityScale = scale;
	}

	public void setStackFromRight(boolean stackFromRight) {
		if (mStackFromRight != stackFromRight) {
			mStackFromRight = stackFromRight;
			mResetPosition = true;
			requestLayout();
		}
	}

	private void reportScrollState(int state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if ((heightMode != MeasureSpec.EXACTLY || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
				&& mItemCount > 0) {
			// Without an exact height, the list is as tall as one of its items.
			View child = getChildCount() > 0 ? getChildAt(0) : obtainView(Math.min(mFirstPosition, mItemCount - 1), null);
			measureChild(child, MeasureSpec.makeMeasureSpec(height, heightMode));
			int childHeight = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, childHeight) : heightMode == MeasureSpec.EXACTLY ? height : childHeight;
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				width = child.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
			}
			if (child.getParent() == null) {
				recycle(child);
			}
		}
		setMeasuredDimension(width, height);
	}

	private void measureChild(View child, int heightSpec) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int avail = getWidth() > 0 ? getWidth() - getPaddingLeft() - getPaddingRight() : 0;
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: lp.width == LayoutParams.MATCH_PARENT && avail > 0 ? MeasureSpec.makeMeasureSpec(avail, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), lp.height));
	}

	/** The view for a position: a child kept from the last layout, or the adapter's view. */
	private View obtainView(int position, SparseArray<View> kept) {
		View view = kept == null ? null : kept.get(position);
		if (view != null) {
			kept.remove(position);
		} else {
			int type = mAdapter.getItemViewType(position);
			ArrayList<View> scrap = mScrap.get(type);
			View convertView = scrap == null || scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
			view = mAdapter.getView(position, convertView, this);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			LayoutParams params = lp == null ? generateDefaultLayoutParams()
					: lp instanceof LayoutParams ? (LayoutParams) lp : new LayoutParams(lp);
			params.viewType = type;
			view.setLayoutParams(params);
		}
		measureChild(view, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		return view;
	}

	private void recycle(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int type = lp instanceof LayoutParams ? ((LayoutParams) lp).viewType : -1;
		if (type >= 0) {
			if (mScrap.get(type) == null) {
				mScrap.put(type, new ArrayList<View>());
			}
			mScrap.get(type).add(view);
		}
	}

	protected void clearScrap() {
		mScrap.clear();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	/**
	 * Fills the list from mFirstPosition at mFirstLeft, leaving no gap at either end unless all items
	 * fit, and keeps children only for visible positions.
	 */
	protected void layoutChildren() {
		SparseArray<View> kept = new SparseArray<View>();
		HashSet<View> detached = new HashSet<View>();
		for (int i = 0; i < getChildCount(); i++) {
			kept.put(mFirstPosition + i, getChildAt(i));
			detached.add(getChildAt(i));
		}
		detachAllViewsFromParent();
		if (mDataChanged) {
			for (int i = 0; i < kept.size(); i++) {
				discard(kept.valueAt(i), detached);
			}
			kept.clear();
		}
		int count = mItemCount, width = getWidth(), pl = getPaddingLeft(), pr = width - getPaddingRight();
		if (mResetPosition) {
			mSyncPosition = mStackFromRight ? count - 1 : 0;
			mSyncLeft = pl;
		}
		if (mSyncPosition >= 0) {
			mFirstPosition = mSyncPosition;
			mFirstLeft = mSyncLeft;
		}
		LinkedList<View> row = new LinkedList<View>();
		mHitEdge = false;
		int first = Math.max(0, Math.min(mFirstPosition, count - 1)), last = first - 1, left = mFirstLeft, right = left;
		for (int pass = 0; count > 0 && width > 0 && pass < 4; pass++) {
			while (last + 1 < count && right < width) {
				View v = obtainView(++last, kept);
				row.addLast(v);
				right += v.getMeasuredWidth() + mDividerWidth;
			}
			while (first > 0 && left > 0) {
				View v = obtainView(--first, kept);
				row.addFirst(v);
				left -= v.getMeasuredWidth() + mDividerWidth;
			}
			int end = right - mDividerWidth, shift = 0;
			if (first == 0 && last == count - 1 && end - left <= pr - pl) {
				// All items fit: they rest against the stacking end.
				shift = mStackFromRight ? pr - end : pl - left;
			} else if (first == 0 && left > pl) {
				shift = pl - left;
			} else if (last == count - 1 && end < pr) {
				shift = pr - end;
			}
			if (shift == 0) {
				break;
			}
			mHitEdge = true;
			left += shift;
			right += shift;
		}
		// Views pushed fully out of sight go back to the scrap.
		while (row.size() > 1 && left + row.getFirst().getMeasuredWidth() <= 0) {
			left += row.getFirst().getMeasuredWidth() + mDividerWidth;
			discard(row.removeFirst(), detached);
			first++;
		}
		while (row.size() > 1 && right - mDividerWidth - row.getLast().getMeasuredWidth() >= width) {
			right -= row.getLast().getMeasuredWidth() + mDividerWidth;
			discard(row.removeLast(), detached);
		}
		for (int i = 0; i < kept.size(); i++) {
			discard(kept.valueAt(i), detached);
		}
		int x = left, top = getPaddingTop();
		for (View v : row) {
			if (detached.remove(v)) {
				attachViewToParent(v, -1, v.getLayoutParams());
			} else {
				addViewInLayout(v, -1, v.getLayoutParams(), true);
			}
			v.layout(x, top, x + v.getMeasuredWidth(), top + v.getMeasuredHeight());
			x += v.getMeasuredWidth() + mDividerWidth;
		}
		mFirstPosition = row.isEmpty() ? 0 : first;
		mFirstLeft = left;
		mDataChanged = false;
		if (!row.isEmpty()) {
			// A pending start position waits until there is room and an item to place.
			mSyncPosition = INVALID_POSITION;
			mResetPosition = false;
		}
		invalidate();
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), count);
		}
	}

	/** Sends a view that is no longer shown to the scrap, finishing its removal if it was detached here. */
	private void discard(View view, HashSet<View> detached) {
		if (detached.remove(view)) {
			removeDetachedView(view, false);
		}
		recycle(view);
	}

	/** Moves the content by dx pixels (positive: to the right). */
	private void trackMotionScroll(int dx) {
		mFirstLeft += dx;
		layoutChildren();
	}

	private int pointToPosition(float x, float y) {
		android.graphics.Rect frame = new android.graphics.Rect();
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).getHitRect(frame);
			if (frame.contains((int) x, (int) y)) {
				return mFirstPosition + i;
			}
		}
		return INVALID_POSITION;
	}

	private void onTouchDown(MotionEvent ev) {
		if (mTouching && ev.getEventTime() == mDownTime) {
			// The same DOWN seen again (through onInterceptTouchEvent or a touch listener) changes nothing.
			return;
		}
		mDownTime = ev.getEventTime();
		mTouching = true;
		boolean flinging = !mScroller.isFinished();
		mScroller.abortAnimation();
		removeCallbacks(mFling);
		removeCallbacks(mLongPress);
		mDownX = ev.getX();
		mLastX = (int) ev.getX();
		mDragging = flinging;
		mLongPressed = false;
		mDownPosition = flinging ? INVALID_POSITION : pointToPosition(ev.getX(), ev.getY());
		reportScrollState(flinging ? OnScrollListener.SCROLL_STATE_TOUCH_SCROLL : OnScrollListener.SCROLL_STATE_IDLE);
		if (mDownPosition != INVALID_POSITION) {
			postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.clear();
		mVelocityTracker.addMovement(ev);
	}

	private boolean startDragIfNeeded(float x) {
		if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
			mDragging = true;
			mLastX = (int) x;
			removeCallbacks(mLongPress);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(ev);
			return mDragging;
		case MotionEvent.ACTION_MOVE:
			return startDragIfNeeded(ev.getX());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The library, like the platform's AbsListView, returns true for a disabled list only when
		// it is clickable or long-clickable; this stub always consumes the event.
		if (!isEnabled()) {
			// A disabled list still takes the touches, it only does not react to them.
			return true;
		}
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN && mVelocityTracker != null) {
			mVelocityTracker.addMovement(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (startDragIfNeeded(ev.getX())) {
				int x = (int) ev.getX();
				trackMotionScroll(x - mLastX);
				mLastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mLongPress);
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocity = (int) (mVelocityTracker.getXVelocity() * mVelocityScale);
				if (Math.abs(velocity) > mMinFlingVelocity) {
					mLastFlingX = 0;
					mScroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
					reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
					postOnAnimation(mFling);
				} else {
					reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else if (!mLongPressed && mDownPosition != INVALID_POSITION && getChildAt(mDownPosition - mFirstPosition) != null) {
				performItemClick(getChildAt(mDownPosition - mFirstPosition), mDownPosition, mAdapter.getItemId(mDownPosition));
			}
			mTouching = mDragging = false;
			mDownPosition = INVALID_POSITION;
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			if (mDragging) {
				reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
			mTouching = mDragging = false;
			mDownPosition = INVALID_POSITION;
			break;
		}
		return true;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
