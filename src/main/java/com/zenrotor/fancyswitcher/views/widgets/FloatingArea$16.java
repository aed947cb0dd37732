package com.zenrotor.fancyswitcher.views.widgets;

import android.view.View;

import com.zenrotor.fancyswitcher.models.adapter.SmartBarAdapter;

/**
 * Final step of hiding the smart bar.
 */
class FloatingArea$16 implements Runnable {
    final FloatingArea floatingArea;

    FloatingArea$16(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void run() {
        // The flag is cleared before the hidden callback runs, so the callback sees the bar as
        // hidden.
        floatingArea.smartBarShown = false;
        FloatingArea.onSmartBarHidden(floatingArea);
        floatingArea.smartBarContainer.setVisibility(View.GONE);
        SmartBarAdapter adapter = (SmartBarAdapter) floatingArea.smartBarList.getAdapter();
        if (adapter != null) {
            adapter.release();
        }
        // Tags are cleared so recycled rows keep no references to released items.
        for (int i = 0; i < floatingArea.smartBarList.getChildCount(); i++) {
            View child = floatingArea.smartBarList.getChildAt(i);
            if (child != null) {
                child.setTag(null);
            }
        }
        floatingArea.smartBarList.setAdapter(null);
        floatingArea.favList.setAdapter(null);
        // Default window flags are restored before updateWindowLayout so the new layout uses them.
        floatingArea.windowParams.flags = floatingArea.defaultWindowFlags;
        floatingArea.resetViews();
        floatingArea.updateWindowLayout();
    }
}
