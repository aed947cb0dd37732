/*
 * Runs as the final step of close-all. It kills every task the adapter still holds, hides the
 * recent bar and clears closingAll, so that later single swipes kill their own package again in
 * the dismiss callback.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import com.zenrotor.fancyswitcher.models.adapter.SmartBarAdapter;
import com.zenrotor.fancyswitcher.tools.ProcessTools;

class CloseAllKiller implements Runnable {
    final RecentBarButtonClickListener outer;

    CloseAllKiller(RecentBarButtonClickListener clickListener) {
        this.outer = clickListener;
    }

    @Override
    public void run() {
        // Every task still held by the adapter is killed in one call.
        ProcessTools.getInstance(outer.outer.getContext()).killOtherApps(((SmartBarAdapter) outer.outer.taskList.getAdapter()).getTasks());
        outer.outer.hideRecentBar();
        outer.outer.closingAll = false;
    }
}
