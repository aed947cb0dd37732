/*
 * Loads the recent bar's contents off the UI thread and then lays out and slides in its lists.
 * doInBackground builds a SmartBarAdapter from the system's recent and running tasks and a
 * FavAdapter from saved favourites. onPostExecute then sizes the favourites column, attaches both
 * adapters, fades in the background, slides both lists into place and starts the button entry
 * animation. Results are dropped if the area began closing while the load ran.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zenrotor.fancyswitcher.models.adapter.FavAdapter;
import com.zenrotor.fancyswitcher.models.adapter.SmartBarAdapter;
import com.zenrotor.fancyswitcher.tools.AppTools;

import java.util.ArrayList;

class RecentBarLoadTask extends AsyncTask {
    /**
     * Built in doInBackground and only read in onPostExecute, which AsyncTask runs afterwards on
     * the UI thread.
     */
    private FavAdapter favAdapter;
    private SmartBarAdapter smartBarAdapter;
    final SmartbarCloseListener parentListener;

    RecentBarLoadTask(SmartbarCloseListener listener) {
        this.parentListener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Runs on a background thread, so the system queries here do not block drawing.
        ActivityManager am = (ActivityManager) this.parentListener.floatingArea.context.getSystemService(Context.ACTIVITY_SERVICE);
        // Recent tasks skip unavailable ones; both queries ask for up to Integer.MAX_VALUE
        // entries, and both results are copied into new ArrayLists.
        this.smartBarAdapter = new SmartBarAdapter(
                parentListener.floatingArea.getContext(),
                new ArrayList(am.getRecentTasks(
                        Integer.MAX_VALUE,
                        ActivityManager.RECENT_IGNORE_UNAVAILABLE))
                ,
                new ArrayList(am.getRunningTasks(Integer.MAX_VALUE)));
        // Favourites come from the floating area's prefs and are bound to favList.
        this.favAdapter = new FavAdapter(parentListener.floatingArea.getContext(), parentListener.floatingArea.favList, AppTools.loadFavorites(this.parentListener.floatingArea.context, this.parentListener.floatingArea.prefs));
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // If closing became true during the load, nothing is attached or shown.
        if (!this.parentListener.floatingArea.closing) {
            // With exactly one favourites entry the column is hidden and smartbarHeightDp becomes
            // 0. The translations below then put the task list at 0 on the left, or at screenWidth
            // - listWidth on the right, e.g. 1080 - 300 - 0 = 780.
            if (this.favAdapter.getCount() == 1) {
                this.parentListener.floatingArea.favList.setVisibility(View.GONE);
                this.parentListener.floatingArea.smartbarHeightDp = 0;
            } else {
                this.parentListener.floatingArea.favList.setVisibility(View.VISIBLE);
                // Otherwise the column gets the pixel value that AppTools.dpToPx returns for 55
                // dp.
                this.parentListener.floatingArea.smartbarHeightDp = AppTools.dpToPx(this.parentListener.floatingArea.context, 55);
            }

            // The layout is updated with the new smartbarHeightDp before the adapters attach and the
            // lists are positioned from it.
            this.parentListener.floatingArea.updateLayoutPositions();
            this.parentListener.floatingArea.taskList.setAdapter(this.smartBarAdapter);
            this.parentListener.floatingArea.favList.setAdapter(this.favAdapter);
            this.parentListener.floatingArea.smartbarContainer.setVisibility(View.VISIBLE);
            // The background fade uses the same 650 ms and decelerate curve as both list slides,
            // so they arrive together.
            this.parentListener.floatingArea.smartbarBg.animate().alpha(1.0f).setDuration(650).setInterpolator(new DecelerateInterpolator(3.0f));
            // On the left, the list sits just past the favourites column. On the right it sits at
            // screenWidth - listWidth - smartbarHeightDp, e.g. 1080 - 300 - 165 = 615.
            this.parentListener.floatingArea.taskList.animate().translationX(this.parentListener.floatingArea.leftSide ? this.parentListener.floatingArea.smartbarHeightDp : (this.parentListener.floatingArea.screenWidth - this.parentListener.floatingArea.taskList.getLayoutParams().width) - this.parentListener.floatingArea.smartbarHeightDp).setDuration(650).setInterpolator(new DecelerateInterpolator(3.0f));
            // The favourites column sits at the left edge, or at screenWidth - smartbarHeightDp on the
            // right, e.g. 1080 - 165 = 915.
            this.parentListener.floatingArea.favList.animate().translationX(this.parentListener.floatingArea.leftSide ? 0.0f : this.parentListener.floatingArea.screenWidth - this.parentListener.floatingArea.smartbarHeightDp).setDuration(650).setInterpolator(new DecelerateInterpolator(3.0f));
            // A zero-delay post queues the button animation behind the current message instead of
            // running it inline.
            new Handler().postDelayed(new ButtonsEntryAnimator(this), 0);
        }
        super.onPostExecute(result);
    }

}
