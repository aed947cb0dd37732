package com.zenrotor.fancyswitcher.views.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zenrotor.fancyswitcher.views.widgets.SmartbarView;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link android.view.View.OnTouchListener} that makes the list items in an {@link AbsListView} dismissable by swiping them sideways.
 * {@link AbsListView} is given special treatment because by default it handles touches for its list items... i.e. it's in charge of drawing
 * the pressed state (the list selector), handling list item clicks, etc.
 * <p>
 * After creating the listener, the caller should also call {@link AbsListView#setOnScrollListener(AbsListView.OnScrollListener)}, passing in
 * the scroll listener returned by {@link #createScrollListener()}. This will ensure that this {@link SwipeDismissListViewTouchListener} is
 * paused during list view scrolling.
 * </p>
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        /**
         * Called when the dismiss animation of a view has ended.
         *
         * @param view     the dismissed {@link View}
         * @param position the position to dismiss
         */
        void onDismiss(View view, int position);

        /**
         * Called when a touch starts on a list item. The returned value is not used.
         *
         * @return true if the current view can be dismissed
         */
        boolean canDismiss();
    }

    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animationTime;

    // Fixed properties
    private AbsListView listView;
    DismissCallbacks callbacks;
    private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero

    // Transient properties
    private List pendingDismisses = new ArrayList();
    private int pendingDismissCount = 0;

    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean swiping;
    private int swipeDirection;
    private boolean paused;
    private View downView;
    private int downPosition;

    public SwipeDismissListViewTouchListener(AbsListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        this.touchSlop = vc.getScaledTouchSlop();
        // Multiplying by 16 keeps slow releases from counting as a dismiss fling. A reported 50
        // px/s becomes 800 px/s.
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callbacks = callbacks;
    }

    /**
     * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
     *
     * @param enabled Whether or not to watch for gestures.
     */
    public final void setPaused(boolean enabled) {
        this.paused = !enabled;
    }

    public final AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The argument means "enabled", so swipes pause only while the finger scrolls the
                // list. They resume when the list is idle or flinging.
                setPaused(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The view passed in is the list itself. Until a real width is known, its width stands in
        // so that the alpha division has a nonzero divisor. ACTION_DOWN replaces it with the
        // touched item's width.
        if (viewWidth < 2) {
            viewWidth = view.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (this.paused) {
                    return false;
                }

                // find the child view that was touched (perform a hit test)
                Rect rect = new Rect();
                int childCount = listView.getChildCount();
                int[] listViewCoordinates = new int[2];

                listView.getLocationOnScreen(listViewCoordinates);
                int listViewX = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int listViewY = (int) motionEvent.getRawY() - listViewCoordinates[1];
                View child;
                for (int i = 0; i < childCount; i++) {
                    child = listView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(listViewX, listViewY)) {
                        this.downView = child;
                        break;
                    }
                }

                if (this.downView != null) {

                    // The catch also absorbs the call when no child was hit and downView is null.
                    try {
                        ((SmartbarView) downView).scaleDown();
                    } catch (Exception e) {
                        // not a SmartbarView
                    }

                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    downPosition = listView.getPositionForView(downView);

                    viewWidth = downView.getWidth();                       // Set cached width

                    callbacks.canDismiss();

                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionEvent);
                }

                // Returning false lets the list still handle the down event for its pressed state
                // and clicks.
                return false;
            }

            case MotionEvent.ACTION_UP: {
                try {
                    ((SmartbarView) downView).scaleUp();
                } catch (Exception e) {
                    // not a SmartbarView
                }

                // No tracker means ACTION_DOWN hit no item or arrived while paused, so there is no
                // gesture to finish.
                if (velocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // viewWidth / 2 is integer division, so a width of 401 needs more than 200 px of
                // travel. A long drag dismisses toward its own direction whatever the fling speed.
                if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX && swiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // The side comes from the fling velocity, but the line above already cleared
                    // dismiss unless velocity and drag share a sign.
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                if (dismiss && downPosition != AdapterView.INVALID_POSITION) {

                    // dismiss
                    final View downView = this.downView; // downView gets null'd before animation ends
                    final int downPosition = this.downPosition;
                    ++pendingDismissCount;
                    animateDismiss(downView, dismissRight, viewWidth, downPosition);

                } else {
                    // cancel
                    ObjectAnimator cancelAnim = ObjectAnimator.ofFloat(downView, "translationX", 0);
                    ObjectAnimator alphaValAnim = ObjectAnimator.ofFloat(downView, "alpha", 1);

                    AnimatorSet restoreAnim = new AnimatorSet();
                    restoreAnim.setDuration(animationTime);
                    restoreAnim.playTogether(cancelAnim, alphaValAnim);
                    restoreAnim.start();

                }

                // Velocity units are px per second after computeCurrentVelocity(1000). A tap
                // counts as a click only without a swipe and with vertical speed below 1000.
                // The list's own tap handling is cancelled first, so the item is clicked once.
                if (!dismiss && !swiping && !paused && absVelocityY < 1000) {
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    listView.performItemClick(downView, downPosition, -1);
                }

                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                downView = null;
                downPosition = AdapterView.INVALID_POSITION;
                swiping = false;
                break;

            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || this.paused) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                float totalDeltaX = motionEvent.getRawX() - downX;
                float totalDeltaY = motionEvent.getRawY() - downY;

                // A swipe starts only when the horizontal travel passes the slop and the vertical
                // travel is under half of it. With slop 16, dx 30 and dy 14 start a swipe, but dy
                // 15 does not.
                if (Math.abs(totalDeltaX) > touchSlop && Math.abs(totalDeltaY) < Math.abs(totalDeltaX) / 2) {
                    swiping = true;
                    swipeDirection = (totalDeltaX > 0 ? touchSlop : -touchSlop);
                    // This keeps parent views from taking over the horizontal gesture once it is a
                    // swipe.
                    listView.requestDisallowInterceptTouchEvent(true);

                    // cancel the list view's own handling of this touch (pressed state, clicks)
                    MotionEvent cancelEvent = motionEvent.obtain(motionEvent);
                    // The pointer index bits are kept so the list cancels the same pointer it was
                    // tracking.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping) {
                    // Subtracting the signed slop makes the item start moving from 0 when the
                    // swipe begins, so it does not jump. With slop 16 and a drag of 40, the
                    // translation is 24.
                    downView.setTranslationX(totalDeltaX - swipeDirection);
                    // Alpha fades with horizontal travel and is clamped to 0..1. A width of 400
                    // and a drag of 100 give 0.75.
                    float alphaVal = Math.max(0, Math.min(1, 1 - Math.abs(totalDeltaX) / viewWidth));
                    downView.setAlpha(alphaVal);
                    // Consuming the move keeps the list from scrolling while an item is being
                    // dragged.
                    return true;
                }

                break;

            }

            case MotionEvent.ACTION_CANCEL: {
                try {
                    ((SmartbarView) downView).scaleUp();
                } catch (Exception ignore) {
                    // not a SmartbarView
                }

                if (velocityTracker == null) {
                    break;
                }

                if (downView != null && swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }

                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                downView = null;
                downPosition = AdapterView.INVALID_POSITION;
                swiping = false;
                break;
            }
        }

        return false;
    }

    /**
     * onDismiss fires only after both animations end. The view is left translated one width aside
     * at alpha 0.
     */
    public final void animateDismiss(final View view, boolean dismissRight, int viewWidth, final int position) {
        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(view, "translationX", dismissRight ? viewWidth : -viewWidth);
        ObjectAnimator alphaVal = ObjectAnimator.ofFloat(view, "alpha", 0);

        AnimatorSet dismissAnim = new AnimatorSet();
        dismissAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callbacks.onDismiss(view, position);
            }
        });

        dismissAnim.setDuration(animationTime);
        dismissAnim.playTogether(moveAnim, alphaVal);
        dismissAnim.start();

    }
}
