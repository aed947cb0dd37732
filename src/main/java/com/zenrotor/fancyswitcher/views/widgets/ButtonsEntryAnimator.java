/*
 * Animates each view in the floating area's buttonViews back to zero Y offset, full scale and full
 * opacity with an overshoot. Starts are staggered by 50 ms per index, so the third button starts
 * at 100 ms.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

class ButtonsEntryAnimator implements Runnable {
    final RecentBarLoadTask parentTask;

    ButtonsEntryAnimator(RecentBarLoadTask task) {
        this.parentTask = task;
    }

    @Override
    public void run() {
        int delay = 0;
        for (int i = 0; i < parentTask.parentListener.floatingArea.buttonViews.size(); i++) {
            FrameLayout view = (FrameLayout) parentTask.parentListener.floatingArea.buttonViews.get(i);

            view.animate().translationY(0).scaleX(1).scaleY(1).alpha(1).setInterpolator(new OvershootInterpolator(2)).setDuration(300).setStartDelay(delay);

            delay += 50;
        }
    }
}
