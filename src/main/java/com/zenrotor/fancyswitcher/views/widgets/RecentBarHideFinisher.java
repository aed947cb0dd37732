package com.zenrotor.fancyswitcher.views.widgets;

import android.view.View;

import com.zenrotor.fancyswitcher.models.adapter.SmartBarAdapter;

/**
 * Final step of hiding the smart bar.
 */
class RecentBarHideFinisher implements Runnable {
    final FloatingArea floatingArea;

    RecentBarHideFinisher(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void run() {
        // The bar counts as hidden before the animation flag is cleared.
        floatingArea.recentBarShown = false;
        floatingArea.animatingOut = false;
        floatingArea.smartbarContainer.setVisibility(View.GONE);
        SmartBarAdapter adapter = (SmartBarAdapter) floatingArea.taskList.getAdapter();
        if (adapter != null) {
            adapter.clearIcons();
        }
        // Tags are cleared so recycled rows keep no references to released items.
        for (int i = 0; i < floatingArea.taskList.getChildCount(); i++) {
            View child = floatingArea.taskList.getChildAt(i);
            if (child != null) {
                child.setTag(null);
            }
        }
        floatingArea.taskList.setAdapter(null);
        floatingArea.favList.setAdapter(null);
        // Default window flags are restored before updateWindow so the new layout uses them.
        floatingArea.windowParams.flags = floatingArea.windowFlags;
        floatingArea.resetWindowArea();
        floatingArea.updateWindow();
    }
}
