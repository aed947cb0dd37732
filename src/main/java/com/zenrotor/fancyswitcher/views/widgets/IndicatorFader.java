package com.zenrotor.fancyswitcher.views.widgets;

/**
 * Fades the handle to full or zero alpha over 500 ms, using indicatorEnabled at run time.
 */
class IndicatorFader implements Runnable {
    final FloatingArea floatingArea;

    IndicatorFader(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void run() {
        floatingArea.indicator.animate().alpha(floatingArea.indicatorEnabled ? 1.0f : 0.0f).setDuration(500);
    }
}
