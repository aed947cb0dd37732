/*
 * Supplies one row per recent task for a list view. The constructor turns the given RecentTaskInfo
 * list into index-aligned lists of tasks, labels, icons and package names through
 * AppTools.loadAppList, and sizes rows from dimension resources. getView maps each list position
 * through toDisplayIndex and fills a recycled SmartbarView from those lists. It marks a task
 * running when its id is in the thumbnail sources and its package is not hidden, and tints the row
 * from the icon's average color. Preferences are read in the constructor through loadPreferences,
 * which subclasses may override to set the remaining flags, scale and alpha.
 */
package com.zenrotor.fancyswitcher.models.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;
import com.zenrotor.fancyswitcher.controllers.managers.ThumbnailManager;
import com.zenrotor.fancyswitcher.tools.AnimationFactory;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.views.widgets.RunningIndicator;
import com.zenrotor.fancyswitcher.views.widgets.SmartbarView;

import java.util.ArrayList;

public class DefaultAdapter extends BaseAdapter {

    /**
     * Context
     */
    protected Context context;
    /**
     * Inflate for custom views
     */
    protected LayoutInflater inflater;
    /**
     * Recent tasks and their data
     */
    protected ArrayList tasks;
    /**
     * App icons as Drawables, index-aligned with tasks.
     */
    protected ArrayList icons;
    /**
     * App labels, index-aligned with tasks; set to null by loadPreferences when titles are off.
     */
    protected ArrayList labels;
    /**
     * Package names, index-aligned with tasks; getView stores one on each row and checks it
     * against hiddenPackages.
     */
    protected ArrayList packageNames;
    /**
     * Packages whose running indicator is suppressed even when their task is found in
     * thumbnailSources.
     */
    protected ArrayList<String> hiddenPackages;
    /**
     * Collection passed to ThumbnailReceiverService.isTaskInList with a task id to decide whether
     * that task is running.
     */
    protected ArrayList thumbnailSources;

    /**
     * Number of apps
     */
    protected int count;
    /**
     * Setting to show app names
     */
    protected boolean showTitles;
    /**
     * Settings for reverse scrolling
     */
    protected boolean scrollingReverse;
    /**
     * Setting to show closed apps
     */
    protected boolean showClosedApps;
    /**
     * Setting to show app icons
     */
    protected boolean showIcons;

    /**
     * When set, a second icon view is shown and flip-animated together with the first.
     */
    protected boolean show3dIcon;
    /**
     * Thumbnail sizes
     */
    protected int thumbnailWidth, thumbnailHeight;

    protected SharedPreferences prefs;
    /**
     * Multiplier applied to the thumbnail and icon dimension resources in the constructor.
     */
    protected float scale;

    /**
     * Alpha applied to every row's thumbnail image.
     */
    protected float thumbnailAlpha;
    /**
     * Icon width and height in pixels, applied to both icon views when a row is created.
     */
    private int iconSize;

    public DefaultAdapter(Context context, ArrayList<ActivityManager.RecentTaskInfo> list, ArrayList sources) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.hiddenPackages = new ArrayList<String>();

        int size = list.size();
        labels = new ArrayList(size);
        packageNames = new ArrayList(size);
        icons = new ArrayList(size);

        // Runs before loadAppList, so labels is already null when titles are off, and before the
        // sizing lines below, which multiply by scale.
        loadPreferences();

        String firstPackage = "";
        if (list.size() > 0) {
            ActivityManager.RecentTaskInfo firstTask = list.get(0);
            firstPackage = new Intent(firstTask.baseIntent).getComponent().getPackageName();
        }

        this.tasks = AppTools.loadAppList(context, list, labels, icons, packageNames);

        // If the loaded list begins with the first task's package, that entry is removed from all
        // four lists at once so they stay aligned by index; if index 0 holds another package,
        // nothing is removed.
        if (packageNames.size() > 0 && packageNames.get(0).equals(firstPackage)) {
            if (labels != null) labels.remove(0);
            if (icons != null) icons.remove(0);
            if (packageNames != null) packageNames.remove(0);
            tasks.remove(0);
        }

        // count is taken after the removal and not updated later, so getCount and the reversed
        // index both depend on tasks keeping this size.
        this.count = tasks.size();
        this.thumbnailSources = sources;

        this.thumbnailHeight = Math.round(context.getResources().getDimension(R.dimen.thumbnail_height) * scale);
        this.thumbnailWidth = Math.round(context.getResources().getDimension(R.dimen.thumbnail_width) * scale);
        this.iconSize = Math.round(context.getResources().getDimension(R.dimen.app_icon_size) * scale);
    }

    protected void loadPreferences() {
        this.showClosedApps = prefs.getBoolean("pref_key_show_closed_app", true);
        this.scrollingReverse = prefs.getBoolean("pref_key_scrolling_reverse", false);

        this.show3dIcon = prefs.getBoolean("pref_key_icon_3d", false);

        // Releases labels when titles are off; the constructor's removal checks for null, and
        // getView reads labels only when showTitles is set.
        if (!showTitles) labels = null;
    }

    /**
     * Convert between ListView positions and underlying data index (take in
     * account reverse scrolling)
     */
    private int toDisplayIndex(int position) {
        // Mirrors the position across the data, e.g. with count 5 position 0 maps to index 4 and
        // position 4 to index 0.
        if (scrollingReverse) {
            position = count - 1 - position;
        }
        return position;
    }

    public final String getPackageName(int index) {
        return (String) packageNames.get(toDisplayIndex(index));
    }

    /**
     * Get list of packages names
     */
    public final ArrayList getPackageNames() {
        return packageNames;
    }

    /**
     * Get number of apps
     */
    @Override
    public int getCount() {
        return count;
    }

    /**
     * Get ActivityManager.RecentTaskInfo object
     */
    public final ActivityManager.RecentTaskInfo getTask(int index) {
        ActivityManager.RecentTaskInfo info = null;
        // Any lookup failure, such as an out-of-range index, is swallowed and yields null, whereas
        // getItemId lets the exception propagate.
        try {
            info = (ActivityManager.RecentTaskInfo) tasks.get(toDisplayIndex(index));
        } catch (Exception e) {
        }
        return info;
    }

    @Override
    public Object getItem(int position) {
        return getTask(position);
    }

    /**
     * Get task ID
     */
    @Override
    public long getItemId(int pos) {
        return ((ActivityManager.RecentTaskInfo) (tasks.get(toDisplayIndex(pos)))).id;
    }

    /**
     * Get list of tasks
     */
    public final ArrayList getTasks() {
        return tasks;
    }

    /**
     * Get view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // From here on position is a data index, so every list lookup below uses it directly.
        position = toDisplayIndex(position);

        // If we have no view to recycle, create a new one
        SmartbarView view = (SmartbarView) convertView;
        DefaultHolder holder;
        if (convertView == null) {
            view = (SmartbarView) inflater.inflate(R.layout.smartbar_item, parent,
                    false);

            // Adds the killed_container layout as an extra child of the row itself.
            inflater.inflate(R.layout.killed_container, view);

            holder = new DefaultHolder(this);
            holder.border = view.findViewById(R.id.smartview_border);
            holder.infoHolder = (LinearLayout) view
                    .findViewById(R.id.smartview_info_holder);
            holder.txtHolder = (LinearLayout) view
                    .findViewById(R.id.smartview_txt_holder);
            holder.thumbnail = (ImageView) view
                    .findViewById(R.id.smartview_thumbnail);
            holder.appName = (TextView) view.findViewById(R.id.smartview_txtapp);
            holder.icon = (ImageView) view.findViewById(R.id.smartview_icon);
            holder.icon2 = (ImageView) view.findViewById(R.id.smartview_icon2);
            holder.gradient = (ImageView) view.findViewById(R.id.smartview_gradient);
            holder.runningIndicator = (RunningIndicator) view.findViewById(R.id.running_indicator);

            /*
             * RESIZE THE VIEW
             */
            view.getLayoutParams().width = thumbnailWidth;
            view.getLayoutParams().height = thumbnailHeight;

            holder.icon.getLayoutParams().width = iconSize;
            holder.icon.getLayoutParams().height = iconSize;

            holder.icon2.getLayoutParams().width = iconSize;
            holder.icon2.getLayoutParams().height = iconSize;

            // The holder rides on the row as its tag, so a recycled row skips the lookups and the
            // resizing above.
            view.setTag(holder);
        } else {
            holder = (DefaultHolder) view.getTag();
        }

        /**
         * INDICATOR
         */
        boolean running = ThumbnailReceiverService.isTaskInList(
                thumbnailSources, ((ActivityManager.RecentTaskInfo) (tasks
                        .get(position))).id);

        // A hidden package overrides the running state found in the thumbnail sources.
        if (running && !hiddenPackages.isEmpty() && packageNames != null) {
            running = !hiddenPackages.contains(packageNames.get(position));
        }

        // With closed apps shown, the indicator only switches its running state; when the task is
        // not running its visibility is left as the recycled row had it. With closed apps not
        // shown, the indicator is removed.
        if (showClosedApps && running) {
            holder.runningIndicator.setVisibility(View.VISIBLE);
            holder.runningIndicator.setRunning(true);
        } else {
            if (!showClosedApps) {
                holder.runningIndicator.setVisibility(View.GONE);
            }
            holder.runningIndicator.setRunning(false);
        }

        /**
         * 3D ICON
         */
        if (show3dIcon) {
            holder.icon2.setVisibility(View.VISIBLE);
            AnimationFactory.animateFlipPair(holder.icon2, holder.icon2.getLayoutParams().width, holder.icon, holder.icon.getLayoutParams().width);
        } else {
            holder.icon2.setVisibility(View.GONE);
            // Clearing both views stops any flip animation left on a recycled row.
            AnimationFactory.clearAnimation(holder.icon);
            AnimationFactory.clearAnimation(holder.icon2);
        }

        /*
         * SET THE RESOURCES
         */
        Drawable appIcon = (Drawable) (icons.get(position));

        // bgColor is the average icon color made fully opaque; fgColor darkens each channel by 30
        // with a floor of 0, so an average of (120, 20, 200) gives (90, 0, 170).
        int mainColor = AppTools.getAverageColor(appIcon);
        int bgColor = Color.argb(255, Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor));
        int fgColor = Color.argb(255, Math.max(0, Color.red(mainColor) - 30), Math.max(0, Color.green(mainColor) - 30), Math.max(0, Color.blue(mainColor) - 30));

        holder.border.setBackgroundColor(bgColor);
        /**
         * Show app title
         */
        if (showTitles) {
            holder.txtHolder.setVisibility(View.VISIBLE);
            holder.appName.setText((CharSequence) labels.get(position));
        } else {
            holder.txtHolder.setVisibility(View.GONE);
        }

        /**
         * Show icon
         */
        if (showIcons) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(appIcon);
            // In 3D mode both icons sit on the darker fgColor; otherwise color 0 makes their
            // backgrounds transparent, clearing a tint left on a recycled row.
            if (show3dIcon) {
                holder.icon2.setVisibility(View.VISIBLE);
                holder.icon2.setImageDrawable(appIcon);
                holder.icon2.setBackgroundColor(fgColor);
                holder.icon.setBackgroundColor(fgColor);
            } else {
                holder.icon2.setVisibility(View.GONE);
                holder.icon2.setImageDrawable(null);
                holder.icon2.setBackgroundColor(0);
                holder.icon.setBackgroundColor(0);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.icon.setImageDrawable(null);
            holder.icon.setBackgroundColor(0);
            holder.icon2.setVisibility(View.GONE);
            holder.icon2.setImageDrawable(null);
            holder.icon2.setBackgroundColor(0);
        }

        /**
         * Default color and app transparency image
         */
        holder.thumbnail.setVisibility(View.VISIBLE);

        final Bitmap thumbnail = ThumbnailManager.getThumbnail((ActivityManager.RecentTaskInfo) this.tasks.get(position), "");

        // Clearing the image keeps a recycled row from showing another task's thumbnail.
        if (thumbnail == null) {

            holder.thumbnail.setImageDrawable(null);

        } else {
            holder.thumbnail.setImageBitmap(thumbnail);
        }

        // Fades from the opaque row color at the bottom to fully transparent at the top.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{bgColor, 0});
        holder.gradient.setImageDrawable(gd);

        holder.thumbnail.setAlpha(thumbnailAlpha);

        // store the position, task id and package name in the view
        view.currentState = position;
        // currentState is the data index, which differs from the list position when scrolling is
        // reversed.
        view.previousState = ((ActivityManager.RecentTaskInfo) (tasks
                .get(position))).id;
        view.label = (String) packageNames.get(position);

        return view;
    }

    /**
     * Add object to a list of hidden applications
     */
    public final void addHiddenPackage(String packageName) {
        // Affects the running indicator only when rows are next drawn through getView; nothing
        // here asks the list to redraw.
        this.hiddenPackages.add(packageName);
    }

    public final void clearIcons() {
        // Empties the icon list and drops the adapter's reference to it.
        if (icons != null) icons.clear();
        icons = null;
    }
}
