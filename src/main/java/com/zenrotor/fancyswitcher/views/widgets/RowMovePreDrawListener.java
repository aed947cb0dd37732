/*
 * Animates the rows of a freshly set adapter so that they appear to move from their old positions.
 * It runs once, on the first pre-draw after DismissedListReloader swaps the adapter.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;

class RowMovePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final DismissedListReloader outer;
    private final ViewTreeObserver observer;

    private final HashMap previousTops;

    RowMovePreDrawListener(DismissedListReloader runnable, ViewTreeObserver observer, HashMap previousTops) {
        this.outer = runnable;
        this.observer = observer;
        this.previousTops = previousTops;
    }

    @Override
    public boolean onPreDraw() {
        // Removing itself first makes the listener one-shot, so later frames are not translated
        // again.
        this.observer.removeOnPreDrawListener(this);
        int firstVisiblePosition = this.outer.outer.outer.taskList.getFirstVisiblePosition();
        for (int i = 0; i < this.outer.outer.outer.taskList.getChildCount(); i++) {
            View childAt = this.outer.outer.outer.taskList.getChildAt(i);
            long itemId = this.outer.outer.outer.taskList.getAdapter().getItemId(firstVisiblePosition + i);
            Integer previousTop = (Integer) this.previousTops.get(Long.valueOf(itemId));
            int top = childAt.getTop();
            if (previousTop == null) {
                // new rows slide in from one row height away
                int height = childAt.getHeight() + this.outer.outer.outer.taskList.getDividerHeight();
                // A new top row slides in from above and any other new row from below. For
                // example, a row height of 80 and a divider of 2 give starts of -82 and +82
                // respectively.
                if (i <= 0) {
                    height = -height;
                }
                childAt.setTranslationY((float) height);
                childAt.animate().setDuration(200).translationY(0.0f);
            } else if (previousTop.intValue() != top) {
                // The row starts at its old offset and eases to zero. For example, an old top of
                // 120 and a new top of 40 give a translation of 80, animated to 0 over 200 ms.
                childAt.setTranslationY((float) (previousTop.intValue() - top));
                childAt.animate().setDuration(200).translationY(0.0f);
            }
        }
        this.previousTops.clear();
        // Returning true lets this frame draw with the starting translations already applied.
        return true;
    }
}
