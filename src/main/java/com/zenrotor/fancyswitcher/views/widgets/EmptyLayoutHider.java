/*
 * Runnable that hides the floating area's empty layout with View.GONE, so it also takes no layout
 * space.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.view.View;

class EmptyLayoutHider implements Runnable {
    final FloatingArea floatingArea;

    EmptyLayoutHider(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void run() {
        floatingArea.emptyLayout.setVisibility(View.GONE);
    }
}
