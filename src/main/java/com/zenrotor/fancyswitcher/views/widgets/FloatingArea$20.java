package com.zenrotor.fancyswitcher.views.widgets;

/**
 * Posted task that finishes hiding the area.
 */
class FloatingArea$20 implements Runnable {
    final FloatingArea floatingArea;

    FloatingArea$20(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void run() {
        FloatingArea.completeHide(floatingArea);
    }
}
