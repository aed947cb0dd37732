/*
 * Opens the item popup on a long press in the recent bar. It resolves the pressed entry to a task
 * and package name, or only a package name. Returning true consumes the press, so no click
 * follows.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.app.ActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class RecentBarItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FloatingArea outer;

    RecentBarItemLongClickListener(FloatingArea floatingArea) {
        this.outer = floatingArea;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        String packageName = "";
        ActivityManager.RecentTaskInfo recentTaskInfo = null;
        // For a recent task, the package comes from the component of a copy of its base intent.
        if (item instanceof ActivityManager.RecentTaskInfo) {
            recentTaskInfo = (ActivityManager.RecentTaskInfo) item;
            packageName = new Intent(recentTaskInfo.baseIntent).getComponent().getPackageName();
        }
        else if (item instanceof String) {
            // the "+" entry is not a launchable item
            if (item.equals("+")) {
                return false;
            }
            packageName = item.toString();
        }
        else {
            this.outer.hideRecentBar();
        }
        // recentTaskInfo stays null for String items and for other item types, and packageName
        // stays "" for other item types. HideBarOnPopupHide receives this listener.
        this.outer.popup.show(new HideBarOnPopupHide(this), view, recentTaskInfo, packageName, 650);
        return true;
    }
}
