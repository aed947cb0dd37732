/*
 * Runnable that hides the settings container. Built with restore true, it also resets the window
 * area and clears closing; otherwise the window is left as it is.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.view.View;

class SettingsPanelCloser implements Runnable {
    final FloatingArea floatingArea;
    private final boolean restore;

    SettingsPanelCloser(FloatingArea area, boolean restore) {
        this.floatingArea = area;
        this.restore = restore;
    }

    @Override
    public void run() {
        floatingArea.settingsContainer.setVisibility(View.GONE);
        if (this.restore) {
            floatingArea.resetWindowArea();
            floatingArea.closing = false;
        }
    }
}
