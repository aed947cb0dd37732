package com.zenrotor.fancyswitcher.views.widgets;

import android.view.View;

/**
 * Any click on the attached view toggles the area.
 */
class FloatingArea$8 implements View.OnClickListener {
    final FloatingArea outer;

    FloatingArea$8(FloatingArea floatingArea) {
        this.outer = floatingArea;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        outer.toggle();
    }
}
