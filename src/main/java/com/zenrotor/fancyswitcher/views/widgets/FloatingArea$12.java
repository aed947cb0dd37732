package com.zenrotor.fancyswitcher.views.widgets;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.tools.IconManager;

/**
 * Loads the current task's label, icon and icon-tinted gradient off the UI thread, then
 * cross-fades them in.
 */
class FloatingArea$12 extends AsyncTask {
    private Drawable appIcon;
    private String appLabel;
    private Drawable gradientBackground;
    final FloatingArea floatingArea;

    FloatingArea$12(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    protected Object doInBackground(Object... arr) {
        return loadAppInfo();
    }

    private Void loadAppInfo() {
        // With no current task, all three fields stay null.
        if (floatingArea.currentTask != null) {
            String packageName = floatingArea.currentTask.baseIntent.getComponent().getPackageName();
            try {
                appLabel = floatingArea.packageManager.getApplicationLabel(floatingArea.packageManager.getApplicationInfo(packageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.getMessage();
                // An uninstalled or unknown package shows an empty label instead of failing.
                appLabel = "";
            }

            appIcon = IconManager.getInstance(floatingArea.getContext()).getIcon(packageName);
            // Bottom-to-top gradient from the icon's average colour to 0, which is fully
            // transparent in ARGB.
            gradientBackground = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{AppTools.getAverageColor(appIcon), 0});
        }
        return null;
    }

    protected void onPostExecute(Object voidObj) {
        floatingArea.appLabelView.setText(appLabel);


        // Falls back to a transparent drawable so the transition still has two layers.
        if (appIcon == null) {
            appIcon = floatingArea.resources.getDrawable(R.drawable.transparent1);
        }

        TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                floatingArea.resources.getDrawable(R.drawable.transparent1),
                appIcon});
        // Cross-fade fades out the transparent first layer while the second fades in, over 200 ms.
        td.setCrossFadeEnabled(true);
        floatingArea.appIconView.setImageDrawable(td);
        td.startTransition(200);

        TransitionDrawable tdGradient = new TransitionDrawable(new Drawable[]{
                floatingArea.resources.getDrawable(R.drawable.transparent1),
                gradientBackground});
        tdGradient.setCrossFadeEnabled(true);
        ((ImageView) floatingArea.smartView.findViewById(R.id.smartview_gradient)).setImageDrawable(tdGradient);
        tdGradient.startTransition(200);

        super.onPostExecute(voidObj);
    }
}
