package com.zenrotor.fancyswitcher.views.widgets;

import com.zenrotor.fancyswitcher.models.adapter.SmartBarAdapter;
import com.zenrotor.fancyswitcher.tools.ProcessTools;

/**
 * Last step of close-all. Clearing closingAll afterwards makes later swipes kill their package one
 * at a time again.
 */
class FloatingArea$7$3 implements Runnable {
    final FloatingArea$7 outer;

    FloatingArea$7$3(FloatingArea$7 clickListener) {
        this.outer = clickListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Every task still held by the adapter is killed in one call.
        ProcessTools.getInstance(outer.outer.getContext()).killOtherApps(((SmartBarAdapter) outer.outer.taskList.getAdapter()).getTasks());
        outer.outer.hideRecentBar();
        outer.outer.closingAll = false;
    }
}
