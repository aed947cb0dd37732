/*
 * Swipe-dismisses one visible row during close-all. The click listener posts one instance per row
 * with staggered delays.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import com.zenrotor.fancyswitcher.views.listeners.SwipeDismissListViewTouchListener;

class CloseAllRowDismisser implements Runnable {
    final RecentBarButtonClickListener outer;
    private final SwipeDismissListViewTouchListener dismissListener;

    private final int position;
    private final int width;

    CloseAllRowDismisser(RecentBarButtonClickListener clickListener, SwipeDismissListViewTouchListener dismissListener, int position, int width) {
        this.outer = clickListener;
        this.dismissListener = dismissListener;
        this.position = position;
        this.width = width;
    }

    @Override
    public void run() {
        // getChildAt counts only rows that are currently laid out, so position is an index among
        // visible children. It matches the loop counter that posted this runnable. The direction
        // flag passed is the inverse of leftSide.
        this.dismissListener.animateDismiss(this.outer.outer.taskList.getChildAt(this.position), !this.outer.outer.leftSide, this.width, this.position);
    }
}
