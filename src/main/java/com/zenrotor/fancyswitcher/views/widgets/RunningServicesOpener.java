/*
 * Opens the system running-services screen, posted by the RAM button 1000 ms after the bar is
 * hidden.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import com.zenrotor.fancyswitcher.tools.AppTools;

class RunningServicesOpener implements Runnable {
    final RecentBarButtonClickListener outer;

    RunningServicesOpener(RecentBarButtonClickListener clickListener) {
        this.outer = clickListener;
    }

    @Override
    public void run() {
        AppTools.openRunningServices(outer.outer.getContext());
    }
}
