/*
 * Picks an activity-launch animation from the "pref_key_swipe_area_type" preference and then
 * launches the chosen recent task through AppTools. The preference is read fresh on each run.
 * Because the class is a Runnable, callers can defer the launch.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.app.ActivityManager;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.tools.AppTools;

class AnimatedTaskLauncher implements Runnable {
    final FloatingArea outer;
    private final View view;

    private final ActivityManager.RecentTaskInfo taskInfo;
    private final String packageName;

    AnimatedTaskLauncher(FloatingArea floatingArea, View view, ActivityManager.RecentTaskInfo recentTaskInfo, String packageName) {
        this.outer = floatingArea;
        this.view = view;
        this.taskInfo = recentTaskInfo;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        // Options stay null for "default" and for any unmatched value, and also for "zoom" when
        // there is no view, so those launches carry no animation options.
        Bundle options = null;
        switch (this.outer.prefs.getString("pref_key_swipe_area_type", "default")) {
            case "zoom":
                if (this.view != null) {
                    this.view.buildDrawingCache();
                    // The view's drawing cache is the thumbnail that scales up, anchored at the
                    // view's top-left corner (0, 0).
                    options = ActivityOptionsCompat.makeThumbnailScaleUpAnimation(this.view, this.view.getDrawingCache(), 0, 0).toBundle();
                }
                break;
            case "slide":
                // The slide direction follows the side the floating area sits on: slide_from_left
                // when leftSide is true, slide_from_right otherwise.
                options = ActivityOptionsCompat.makeCustomAnimation(this.outer.getContext(), outer.leftSide ? R.anim.slide_from_left : R.anim.slide_from_right, 0).toBundle();
                break;
            case "open_horizontal":
                options = ActivityOptionsCompat.makeCustomAnimation(this.outer.getContext(), R.anim.scale_in_horizontal, 0).toBundle();
                break;
            case "open_vertical":
                options = ActivityOptionsCompat.makeCustomAnimation(this.outer.getContext(), R.anim.scale_in_vertical, 0).toBundle();
                break;
            case "fade":
                options = ActivityOptionsCompat.makeCustomAnimation(this.outer.getContext(), R.anim.fade_in, 0).toBundle();
                break;
            default:
        }
        // without a task the package is handed over in the bundle instead
        if (this.taskInfo == null) {
            // This new bundle replaces any animation options built above, so a launch by package
            // name carries only the package.
            options = new Bundle();
            options.putString("bundle_id_pckg", this.packageName);
        }
        AppTools.launchRecentTask(null, this.outer.context, this.taskInfo, options);
    }
}
