package com.zenrotor.fancyswitcher.tools;

import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checks one recent task for AppTools.loadAppList. The result is the task, or null when it is not
 * shown: the launcher, this app, an excluded app, an app without a launch intent or, unless closed
 * apps are shown, a task that is not running. Only for a returned task are the icon, package and
 * label written at index in the shared arrays.
 */
public class AsyncAppListLoader extends AsyncTask<Void, Void, RecentTaskInfo> {
    
    private final IconManager iconManager;
    private final RecentTaskInfo task;
    private final PackageManager pm;
    private final boolean loadLabels;
    private final boolean loadIcons;
    private final boolean loadPackageNames;
    private final boolean showClosedApps;
    private final HashSet<String> excludedPackages;
    private final ArrayList<RunningTaskInfo> runningTasks;
    private final String packageSelf;
    private final String packageLauncher;
    private final Drawable[] icons;
    private final String[] packages;
    private final String[] labels;
    private final int index;

    /**
     * iconPack is the pack named by "icon_pack_package"; IconManager.getIcon reads the same
     * preference.
     */
    public AsyncAppListLoader(IconManager iconManager, RecentTaskInfo task, PackageManager pm,
            boolean loadLabels, boolean loadIcons, boolean loadPackageNames, boolean showClosedApps,
            HashSet<String> excludedPackages, ArrayList<RunningTaskInfo> runningTasks,
            String packageSelf, String packageLauncher, Drawable[] icons, String[] packages,
            String[] labels, String iconPack, int index) {
        this.iconManager = iconManager;
        this.task = task;
        this.pm = pm;
        this.loadLabels = loadLabels;
        this.loadIcons = loadIcons;
        this.loadPackageNames = loadPackageNames;
        this.showClosedApps = showClosedApps;
        this.excludedPackages = excludedPackages;
        this.runningTasks = runningTasks;
        this.packageSelf = packageSelf;
        this.packageLauncher = packageLauncher;
        this.icons = icons;
        this.packages = packages;
        this.labels = labels;
        this.index = index;
    }

    /* Start on the shared thread pool so all the tasks are checked in parallel */
    public AsyncTask<Void, Void, RecentTaskInfo> runOnThreadPool() {
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected RecentTaskInfo doInBackground(Void... params) {
        String packageName = task.baseIntent.getComponent().getPackageName();
        if (packageName.equals(packageLauncher) || packageName.equals(packageSelf))
            return null;
        if (excludedPackages.contains(packageName))
            return null;
        if (!showClosedApps && !ThumbnailReceiverService.isTaskInList(runningTasks, task.id))
            return null;
        if (pm.getLaunchIntentForPackage(packageName) == null)
            return null;

        if (loadIcons) {
            icons[index] = iconManager.getIcon(packageName);
            // loadAppList skips empty slots, so a missing icon would shift the lists
            if (icons[index] == null)
                icons[index] = pm.getDefaultActivityIcon();
        }
        if (loadPackageNames)
            packages[index] = packageName;
        if (loadLabels) {
            try {
                labels[index] = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                labels[index] = packageName;
            }
        }
        return task;
    }
}
