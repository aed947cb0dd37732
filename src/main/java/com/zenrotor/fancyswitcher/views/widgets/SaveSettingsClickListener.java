/*
 * Save handler: copies edited values from the holder into the area, persists preferences, then
 * leaves edit mode. The order makes the saved values the edited ones.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.view.View;

class SaveSettingsClickListener implements View.OnClickListener {
    final FloatingArea floatingArea;

    SaveSettingsClickListener(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void onClick(View v) {
        floatingArea.updateAreaFromHolder();
        floatingArea.savePreferences();
        floatingArea.setEditMode(false);
    }
}
