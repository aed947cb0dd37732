package com.zenrotor.fancyswitcher.views.widgets;

/**
 * Posted task that refreshes the smart view on the thread whose queue runs it.
 */
class FloatingArea$1 implements Runnable {
    final FloatingArea floatingArea;

    FloatingArea$1(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void run() {
        FloatingArea.refreshSmartView(floatingArea);
    }
}
