/*
 * Rebuilds the task list after a dismissed app has been hidden. It sets a fresh adapter that
 * combines newly fetched recent tasks with the running tasks captured at dismiss time. It then
 * registers a one-shot pre-draw listener that animates rows from their remembered tops.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.app.ActivityManager;
import android.view.ViewTreeObserver;

import com.zenrotor.fancyswitcher.models.adapter.SmartBarAdapter;

import java.util.ArrayList;
import java.util.HashMap;

class DismissedListReloader implements Runnable {
    final RecentBarDismissCallbacks outer;
    private final ArrayList runningTasks;

    private final HashMap previousTops;

    DismissedListReloader(RecentBarDismissCallbacks callbacks, ArrayList runningTasks, HashMap previousTops) {
        this.outer = callbacks;
        this.runningTasks = runningTasks;
        this.previousTops = previousTops;
    }

    @Override
    public void run() {
        // Integer.MAX_VALUE requests every recent task, and RECENT_IGNORE_UNAVAILABLE drops tasks
        // whose activity can no longer be started.
        this.outer.outer.taskList.setAdapter(new SmartBarAdapter(this.outer.outer.getContext(), new ArrayList(this.outer.outer.activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE)), this.runningTasks));
        ViewTreeObserver viewTreeObserver = this.outer.outer.taskList.getViewTreeObserver();
        // The listener is registered after setAdapter, so it runs on the first layout of the new
        // rows, before they are drawn.
        viewTreeObserver.addOnPreDrawListener(new RowMovePreDrawListener(this, viewTreeObserver, this.previousTops));
    }
}
