/*
 * Handles taps on recent-bar list items. It sets a 650 ms delay, hides the bar and then, by item
 * type, launches a recent task, opens the favourites editor, or launches by string.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.app.ActivityManager;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

class RecentBarItemClickListener implements AdapterView.OnItemClickListener {
    final FloatingArea floatingArea;

    RecentBarItemClickListener(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Taps do nothing while the bar is hidden or the popup is showing.
        if (floatingArea.recentBarShown && !floatingArea.popup.isShowing()) {
            floatingArea.delayMs = 650;
            Object item = parent.getAdapter().getItem(position);
            if (item instanceof ActivityManager.RecentTaskInfo) {
                ActivityManager.RecentTaskInfo info = (ActivityManager.RecentTaskInfo) item;
                floatingArea.hideRecentBar();
                floatingArea.launchTask(view, info, "");
            } else if (item instanceof String) {
                // "+" is the entry that opens the favourites editor
                if (item.equals("+")) {
                    floatingArea.hideRecentBar();
                    // The 700 ms post lands after the 650 ms delay set above has passed.
                    new Handler().postDelayed(new FavsListOpener(this), 700);
                    return;
                }
                floatingArea.hideRecentBar();
                // Any other string is passed as the third argument, with no task info.
                floatingArea.launchTask(view, null, item.toString());
            } else {
                // Items of any other type only hide the bar.
                floatingArea.hideRecentBar();
                return;
            }
        }
    }
}
