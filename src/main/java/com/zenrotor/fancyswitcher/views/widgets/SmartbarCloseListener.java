/*
 * At the end of a smartbar animation, drops the thumbnail bitmap and then either finishes closing
 * or opens the recent bar. It finishes closing when the recent bar is not shown. Otherwise it sets
 * the window flags, hides the smartbar, moves the task list off-screen, applies stacking order
 * from prefs and starts a RecentBarLoadTask, which fills the lists and slides them in.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.WindowManager;

import com.zenrotor.fancyswitcher.R;

class SmartbarCloseListener extends AnimatorListenerAdapter {
    final FloatingArea floatingArea;

    SmartbarCloseListener(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        floatingArea.smartThumbnail.setImageBitmap(null);
        // When the bar is not shown, the close ends here by restoring the window area and clearing
        // closing.
        if (!floatingArea.recentBarShown) {
            floatingArea.resetWindowArea();
            floatingArea.closing = false;
        } else {
            // These flags replace the saved windowFlags, which RecentBarHideFinisher restores when
            // the bar hides.
            floatingArea.windowParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            floatingArea.updateWindow();
            floatingArea.recentBarShown = true;
            floatingArea.smartbar.setAlpha(0.0f);

            ((RunningIndicator) floatingArea.smartbar.findViewById(R.id.running_indicator)).hideIndicator();
            // The list starts fully off-screen on its own side, past swipeMargin. The
            // background task later slides it in.
            floatingArea.taskList.setTranslationX(floatingArea.leftSide ? -floatingArea.taskList.getLayoutParams().width - FloatingArea.swipeMargin : floatingArea.screenWidth + FloatingArea.swipeMargin);
            // Both lists read the same pref_key_scrolling_reverse value, default false, so they
            // stack the same way.
            floatingArea.taskList.setStackFromBottom(floatingArea.prefs.getBoolean("pref_key_scrolling_reverse", false));
            floatingArea.favList.setStackFromBottom(floatingArea.prefs.getBoolean("pref_key_scrolling_reverse", false));
            new RecentBarLoadTask(this).execute(new Void[0]);
            // closing is cleared right after the adapter load starts, before that load finishes.
            floatingArea.closing = false;
        }
        super.onAnimationEnd(animation);
    }
}
