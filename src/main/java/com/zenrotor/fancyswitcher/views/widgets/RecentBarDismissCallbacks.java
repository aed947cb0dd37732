/*
 * Reacts to a swiped-away task row. It marks the view as killed, hides its package in the adapter
 * and, outside close-all, kills that package. It then either animates the row as killed or reloads
 * the list with move animations, depending on "pref_key_show_closed_app".
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.os.Handler;
import android.view.View;
import android.widget.ListAdapter;

import com.zenrotor.fancyswitcher.models.adapter.SmartBarAdapter;
import com.zenrotor.fancyswitcher.tools.ProcessTools;
import com.zenrotor.fancyswitcher.views.listeners.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.HashMap;

class RecentBarDismissCallbacks implements SwipeDismissListViewTouchListener.DismissCallbacks {
    final FloatingArea outer;

    RecentBarDismissCallbacks(FloatingArea floatingArea) {
        this.outer = floatingArea;
    }

    @Override
    public final boolean canDismiss() {
        return true;
    }

    @Override
    public final void onDismiss(View view, int position) {
        final SmartbarView smartbarView;
        // When killOnDismiss is off, a swipe changes nothing here.
        if (!this.outer.killOnDismiss || (smartbarView = (SmartbarView) view) == null) {
            return;
        }
        smartbarView.setKilledByUser(true);
        // The running tasks are captured at dismiss time, before the reload, and passed to
        // DismissedListReloader for the new adapter.
        final ArrayList runningTasks = new ArrayList(this.outer.activityManager.getRunningTasks(Integer.MAX_VALUE));
        ((SmartBarAdapter) this.outer.taskList.getAdapter()).addHiddenPackage(smartbarView.label);
        // During close-all, the kill is left to CloseAllKiller, which kills all tasks in one call.
        if (!this.outer.closingAll) {
            ProcessTools.getInstance(this.outer.context).killPackage(smartbarView.label, null);
        }
        // With the preference at its default of true, the row stays and plays animateKilled.
        // Otherwise the list is reloaded without it.
        if (!this.outer.prefs.getBoolean("pref_key_show_closed_app", true)) {
            // remember current row positions so the reloaded list can animate from them
            ListAdapter adapter = this.outer.taskList.getAdapter();
            int firstVisiblePosition = this.outer.taskList.getFirstVisiblePosition();
            final HashMap previousTops = new HashMap();
            for (int i = 0; i < this.outer.taskList.getChildCount(); i++) {
                View childAt = this.outer.taskList.getChildAt(i);
                if (childAt != smartbarView) {
                    // Each key is the adapter item id of a visible row, and each value is that
                    // row's current top. The dismissed row is left out, so it has no old position
                    // to animate from.
                    previousTops.put(Long.valueOf(adapter.getItemId(firstVisiblePosition + i)), Integer.valueOf(childAt.getTop()));
                }
            }
            this.outer.taskList.getPositionForView(smartbarView);
            // During close-all the reload waits 500 ms. Otherwise it is posted to run on the next
            // message loop pass.
            new Handler().postDelayed(new DismissedListReloader(this, runningTasks, previousTops), this.outer.closingAll ? 500L : 0L);
            return;
        }
        smartbarView.animateKilled();
    }
}
