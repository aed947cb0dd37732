/*
 * Handles the recent bar's buttons: close-all, home, running services and settings. Clicks are
 * ignored while the area is animating out. Close-all staggers row dismiss animations and then
 * posts one bulk kill. The services and settings buttons hide the bar first and open their screen
 * after a delay.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.os.Handler;
import android.view.View;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.views.listeners.SwipeDismissListViewTouchListener;

class RecentBarButtonClickListener implements View.OnClickListener {
    final FloatingArea outer;
    private final SwipeDismissListViewTouchListener dismissListener;

    RecentBarButtonClickListener(final FloatingArea floatingArea, SwipeDismissListViewTouchListener dismissListener) {
        this.outer = floatingArea;
        this.dismissListener = dismissListener;
    }

    @Override
    public void onClick(View view) {
        if (this.outer.animatingOut) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_close_all:
                int width = this.outer.taskList.getWidth();
                int childCount = this.outer.taskList.getChildCount();
                // closingAll is set before any row is dismissed, so the dismiss callback skips the
                // per-package kill and delays its reload.
                this.outer.closingAll = true;
                // dismiss rows one after another, then kill the apps once all are gone
                int delay = 0;
                for (int i = 0; i < childCount; i++) {
                    new Handler().postDelayed(new CloseAllRowDismisser(this, this.dismissListener, i, width), (long) delay);
                    delay += 50;
                }
                // The kill runs 350 ms after the last row starts. For example, with 4 rows the
                // dismissals start at 0, 50, 100 and 150 ms, delay ends at 200, and CloseAllKiller
                // runs at 550 ms.
                new Handler().postDelayed(new CloseAllKiller(this), ((long) delay) + 300 + 50);
                return;
            case R.id.btn_home:
                AppTools.goHomeAnimated(this.outer.getContext());
                this.outer.hideRecentBar();
                break;
            case R.id.btn_ram:
                this.outer.hideRecentBar();
                // The opener runs 1000 ms after hideRecentBar is called. Home, by contrast, acts
                // at once.
                new Handler().postDelayed(new RunningServicesOpener(this), 1000);
                return;
            case R.id.btn_settings:
                this.outer.hideRecentBar();
                new Handler().postDelayed(new SettingsOpener(this), 1000);
                return;
            default:
                return;
        }
    }
}
