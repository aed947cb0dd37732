package com.zenrotor.fancyswitcher.views.widgets;

/**
 * Runs when the settings panel closes.
 */
class SettingsPanelCloser implements Runnable {
    final FloatingArea floatingArea;
    private final boolean restore;

    SettingsPanelCloser(FloatingArea area, boolean z) {
        this.floatingArea = area;
        restore = z;
    }

    @Override
    public void run() {
        floatingArea.settingsContainer.setVisibility(8);
        // Views are reset and the area reinitialised only when restore is true.
        if (this.restore) {
            floatingArea.resetWindowArea();
            floatingArea.closing = false;
        }
    }
}
