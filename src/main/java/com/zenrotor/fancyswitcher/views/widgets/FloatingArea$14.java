package com.zenrotor.fancyswitcher.views.widgets;

import android.view.View;

/**
 * Posted task that removes the overlay from layout once it is no longer needed.
 */
class FloatingArea$14 implements Runnable {
    final FloatingArea floatingArea;

    FloatingArea$14(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void run() {
        floatingArea.emptyLayout.setVisibility(View.GONE);
    }
}
