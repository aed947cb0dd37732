package com.zenrotor.fancyswitcher.views.widgets;

import android.view.View;

/**
 * Saves settings, applies them, then closes the panel without restore.
 */
class FloatingArea$2 implements View.OnClickListener {
    final FloatingArea floatingArea;

    FloatingArea$2(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void onClick(View v) {
        floatingArea.updateAreaFromHolder();
        floatingArea.savePreferences();
        floatingArea.setEditMode(false);
    }
}
