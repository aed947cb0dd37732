/*
 * On release of a touch on the floating area, picks one action in priority order: send an
 * AREA_TOUCHED broadcast, go home when the home target is highlighted, or launch the current task.
 * It then resets the window area and clears closing.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.content.Intent;

import com.zenrotor.fancyswitcher.tools.AppTools;

class AreaReleaseAction implements Runnable {
    final FloatingArea floatingArea;

    AreaReleaseAction(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void run() {
        if (floatingArea.areaTouchEnabled && floatingArea.areaTouchActive && floatingArea.context != null) {
            floatingArea.context.sendBroadcast(new Intent("com.zenrotor.fancyswitcher.AREA_TOUCHED"));
        } else if (floatingArea.homeHighlighted) {
            floatingArea.homeHighlighted = false;
            AppTools.goHomeAnimated(floatingArea.getContext());
        } else {
            // delayMs is zeroed here, whereas an item click sets 650 before calling launchTask.
            floatingArea.delayMs = 0;
            floatingArea.launchTask(floatingArea.smartThumbnail, floatingArea.taskInfo, "");
        }
        floatingArea.resetWindowArea();
        floatingArea.closing = false;
    }
}
