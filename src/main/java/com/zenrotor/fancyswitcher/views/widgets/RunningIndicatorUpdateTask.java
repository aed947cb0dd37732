/*
 * Checks in the background whether the floating area's current task is still running. Then, on the
 * UI thread, it sets the smartbar's running indicator to match and shows or hides it.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.os.AsyncTask;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;

class RunningIndicatorUpdateTask extends AsyncTask {
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background step finishes.
     */
    private boolean running;
    final FloatingArea floatingArea;

    RunningIndicatorUpdateTask(FloatingArea area) {
        this.floatingArea = area;
    }

    protected Object doInBackground(Object... params) {
        // taskInfo is read off the UI thread, so it reflects the task at the time the
        // background step runs.
        running = ThumbnailReceiverService.isTaskRunning(floatingArea.taskInfo.id);
        return null;
    }

    protected void onPostExecute(Object result) {
        // Each branch finds the indicator by id and sets its running state before changing its
        // visibility.
        if (!this.running) {
            ((RunningIndicator) floatingArea.smartbar.findViewById(R.id.running_indicator)).setRunning(false);
            ((RunningIndicator) floatingArea.smartbar.findViewById(R.id.running_indicator)).hideIndicator();
        } else {
            ((RunningIndicator) floatingArea.smartbar.findViewById(R.id.running_indicator)).setRunning(true);
            ((RunningIndicator) floatingArea.smartbar.findViewById(R.id.running_indicator)).showIndicator();
        }
        super.onPostExecute(result);
    }
}
