/*
 * Supplies one view per recent task to a list widget. The constructor reads display preferences
 * once and has AppTools.loadAppList fill the tasks list alongside the package-name, icon and label
 * lists, and getView reads all four at the same index. Positions go through mapPosition, so
 * reverse scrolling reads those lists from the end. A static set of closed packages, shared by
 * every instance, suppresses the running marker. pendingRefreshes forces a fresh inflate instead
 * of reusing a recycled view, and after finishInitialLoad views fade in when spacing is -10 or
 * less.
 */
package com.zenrotor.fancyswitcher.models.adapter;

import android.annotation.SuppressLint;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;
import com.zenrotor.fancyswitcher.tools.AnimationFactory;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.views.widgets.AppView;
import com.zenrotor.fancyswitcher.views.widgets.RunningIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CustomAdapter extends BaseAdapter {

	/**
	 * Shared by all adapter instances and created by the first constructor call; addClosedPackage
	 * needs that to have happened, while clearClosedPackages tolerates null.
	 */
	private static HashSet closedPackages;
	private boolean initialLoad;
	/**
	 * Holds mapped positions whose next getView must inflate a new view; each entry is consumed by
	 * a single remove.
	 */
	private List pendingRefreshes;

	private Context context;
	private PackageManager packageManager;

	/**
	 * These lists share the index of tasks; labels is null when labels are hidden, and getView
	 * only reads it under the same showLabel check.
	 */
	private ArrayList labels;
	private ArrayList icons;
	private ArrayList packageNames;
	private SharedPreferences preferences;

	// CustomAdapter preferences
	private boolean showIcon;
	private boolean showLabel;
	private boolean coverflowStyle;
	/**
	 * Coverflow style forces this to 0, which makes the translation in getView zero as well.
	 */
	int rotation;
	private float thumbnailHeight;
	private float thumbnailWidth;
	private float appIconSize;
	private float thumbRatio;
	private float thumbAlpha;
	private boolean showClosedApps;
	protected boolean scrollingReverse;
	private boolean icon3d;
	private int thumbSpacing;
	private boolean showReflection;

	private int taskCount;
	private ArrayList tasks;
	private LayoutInflater inflater;
	/**
	 * Set once from the loaded task list; getCount and mapPosition rely on it.
	 */
	protected int count;

	@Override
	public Object getItem(int position) {
		return getTask(position);
	}
	
	public CustomAdapter(Context context, ArrayList tasks) {
		// Initialize variables
		if (closedPackages == null)
			closedPackages = new HashSet();

		int size = tasks.size();
		this.icons = new ArrayList(size);
		this.packageNames = new ArrayList(size);
		this.labels = new ArrayList(size);
		this.pendingRefreshes = new ArrayList();

		this.context = context;
		this.packageManager = context.getPackageManager();
		initialLoad = true;
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Load user preferences
		showIcon = preferences.getBoolean("pref_key_show_icon", true);
		showLabel = preferences.getBoolean("pref_key_show_label", true);
		coverflowStyle = preferences.getString("pref_key_switcher_style","Classic").equals("Coverflow");
		rotation = coverflowStyle ? 0 : preferences.getInt("pref_key_rotation", context.getResources().getInteger(R.integer.pref_default_rotation));
		thumbnailHeight = context.getResources().getDimension(android.R.dimen.thumbnail_height);
		thumbnailWidth = context.getResources().getDimension(android.R.dimen.thumbnail_width);
		appIconSize = context.getResources().getDimension(R.dimen.app_icon_size);	
		// Casting before dividing keeps the fraction: a stored 75 gives 0.75 rather than 0.
		thumbRatio =  (float)preferences.getInt("pref_key_thumb_ratio", 100) / 100; // the ratio given by the user
		thumbAlpha = (float)preferences.getInt("pref_key_alpha_thumb", 50) / 100;
		showClosedApps = preferences.getBoolean("pref_key_show_closed_app", true);
		scrollingReverse = preferences.getBoolean("pref_key_scrolling_reverse", false);
		icon3d = preferences.getBoolean("pref_key_icon_3d", false);	
		showReflection = preferences.getBoolean("pref_key_show_reflection", true);
		thumbSpacing = preferences.getInt("pref_key_thumb_spacing", 0);
		taskCount = preferences.getInt("pref_key_number_tasks", context.getResources().getInteger(R.integer.pref_default_nb_tasks));
		this.tasks = new ArrayList();

		inflater = LayoutInflater.from(this.context);

		// load labels only if needed.
		if (!showLabel)
			labels = null;

		// getView indexes icons, packageNames and labels by the same position as the returned
		// tasks, so they must line up with it.
		this.tasks = AppTools.loadAppList(context, tasks, labels, icons,
				packageNames);

		count = this.tasks.size();

	}

	/**
	 * With count 5, position 0 maps to 4 and 4 maps to 0; without reverse scrolling, positions
	 * pass through unchanged.
	 */
	private int mapPosition(int position) {
		return scrollingReverse ? count - 1 - position : position; // if scrolling reverse
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Map the position (useful for reverse mode)
		position = mapPosition(position);
		
		// Check if this particular view was scheduled for refresh.
		boolean refresh = false;
		AppView appView = (AppView) convertView;

		
		try {
			// Integer.valueOf selects remove(Object), which deletes the matching value and returns
			// whether it was present; an int would remove by index instead.
			refresh = pendingRefreshes.remove(Integer.valueOf(position));
		} catch (Exception e) { }

		// Init references to layout elements
		Holder holder;

		// A queued refresh ignores convertView and builds a new view. The Holder caches the child
		// lookups so recycled views skip findViewById.
		if (refresh || convertView == null) {
			appView = (AppView) inflater.inflate(R.layout.list_item, parent, false);
			holder = new Holder(this);

			holder.icon = (ImageView) appView.findViewById(R.id.task_icon);
			holder.secondaryIcon = (ImageView) appView.findViewById(R.id.task_icon2);
			holder.thumbnailContainer = (RelativeLayout) appView.findViewById(R.id.thumbnail_container);
			holder.thumbnail = (ImageView) appView.findViewById(R.id.task_thumbnail);
			holder.thumbnailReflection = (ImageView) appView.findViewById(R.id.task_thumbnail_reflection);
			holder.name = (TextView) appView.findViewById(R.id.task_name);
			holder.reflectionContainer = (RelativeLayout) appView.findViewById(R.id.reflection_container);
			holder.gradientThumbnail = (ImageView) appView.findViewById(R.id.gradient_thumbnail);
			holder.gradientReflection = (ImageView) appView.findViewById(R.id.gradient_reflection_thumbnail);
			holder.runningIndicator = (RunningIndicator) appView.findViewById(R.id.running_indicator);
			
			// Inflated only when the view is new, so a recycled view never gets a second overlay.
			LayoutInflater.from(context).inflate(R.layout.killed_container, holder.thumbnailContainer); // add overlay for thumbnails from killed apps
			appView.setTag(holder);

			// Adjust spacing if ratio is not 1:1
			if (thumbRatio != 1) {
				// Set spacing between thumbnails
				// And set the height according to the thumbnailRatio
				android.view.ViewGroup.LayoutParams lp = appView.getLayoutParams();
				// The compound assignment truncates back to int: a width of 200 with ratio 0.8
				// becomes 160.
				lp.width *= thumbRatio;
				lp = holder.thumbnailContainer.getLayoutParams();
				lp.height = (int) (thumbnailHeight * thumbRatio);
				
				lp = holder.icon.getLayoutParams();
				lp.width = (int) (appIconSize * thumbRatio);
				lp.height = (int) (appIconSize * thumbRatio);
				lp = holder.secondaryIcon.getLayoutParams();
				lp.width = (int) (appIconSize * thumbRatio);
				lp.height = (int) (appIconSize * thumbRatio);
			}
			
			ViewGroup.LayoutParams lp = holder.thumbnailReflection.getLayoutParams();
			// The reflection is half the scaled thumbnail height, e.g. height 100 at ratio 0.8
			// gives 40. This runs even at ratio 1.
			lp.height = (int) (thumbnailHeight * thumbRatio / 2.0f);

		} else {
			holder = (Holder) appView.getTag();
		}

		// Position is already mapped here, so the lists are read directly; calling getTask would
		// map it a second time.
		String packageName = (String) packageNames.get(position);

		// Bind the task to the view
		int taskId = ((RecentTaskInfo) tasks.get(position)).id;

		appView.setTaskId(taskId);
		appView.setTask(((RecentTaskInfo) tasks.get(position)));
		appView.setPackage(packageName);
		appView.setReflection(showReflection);

		// Mark the task as running only if it is running and its package wasn't closed
		boolean isRunning = ThumbnailReceiverService.isTaskRunning(((RecentTaskInfo) tasks.get(position)).id) && !closedPackages.contains(packageName);
		// Visibility changes only when the indicator is shown as running or when closed apps are
		// hidden. Otherwise the view keeps its current visibility and is just marked not running.
		if (showClosedApps && isRunning) {
			holder.runningIndicator.setVisibility(View.VISIBLE);
			holder.runningIndicator.setRunning(true);
		} else {
			if (!showClosedApps)
				holder.runningIndicator.setVisibility(View.GONE);
			
			holder.runningIndicator.setRunning(false);
		}
		
		// Set up the 3D flip of the two icons
		if (icon3d) {
			// Uses the current layout widths, which on a new view already carry the ratio scaling.
			AnimationFactory.animateFlipPair(holder.secondaryIcon, holder.secondaryIcon.getLayoutParams().width, holder.icon, holder.icon.getLayoutParams().width);
		} else {
			AnimationFactory.clearAnimation(holder.icon);
			AnimationFactory.clearAnimation(holder.secondaryIcon);
		}

		// If show icons
		Drawable icon = (Drawable) icons.get(position);
		int avgColor = AppTools.getAverageColor(icon);
		
		// Darkens each channel by 30 and clamps at 0, fully opaque: (100, 20, 200) becomes (70, 0,
		// 170).
		final int color = Color.argb(255,Math.max(0,Color.red(avgColor)-30), Math.max(0, Color.green(avgColor)-30), Math.max(0, Color.blue(avgColor)-30));
		
		if (showIcon) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageDrawable(icon);
			if (icon3d) {
				holder.secondaryIcon.setVisibility(View.VISIBLE);
				holder.secondaryIcon.setImageDrawable(icon);
				holder.secondaryIcon.setBackgroundColor(color);
				holder.icon.setBackgroundColor(color);
			} else {
				holder.secondaryIcon.setVisibility(View.GONE);
				// Cleared explicitly because a recycled view may still carry the previous task's
				// icon and background.
				holder.secondaryIcon.setImageDrawable(null);
				holder.secondaryIcon.setBackgroundColor(0);
				holder.icon.setBackgroundColor(0);
			}
		}
		else {
			holder.icon.setVisibility(View.GONE);
			holder.icon.setImageDrawable(null);
			holder.icon.setBackgroundColor(0);
			holder.secondaryIcon.setVisibility(View.GONE);
			holder.secondaryIcon.setImageDrawable(null);
			holder.secondaryIcon.setBackgroundColor(0);
		}

		// If show labels
		if (showLabel) {
			holder.name.setText((CharSequence) labels.get(position));
		} else {
			// Blanked so a recycled view does not keep the previous task's label.
			holder.name.setText("");
		}
		
		// Set the average icon color on the view
		appView.setAvgIconColor(avgColor);
		appView.updateThumbnail();

		// Handle transparency
		holder.thumbnailReflection.setAlpha(thumbAlpha);
		holder.thumbnail.setAlpha(thumbAlpha);
		// INVISIBLE rather than GONE, so the reflection still takes up its layout space.
		if (showReflection) 
			holder.reflectionContainer.setVisibility((View.VISIBLE));
		else 
			holder.reflectionContainer.setVisibility(View.INVISIBLE);

		// Rotate container according to preference
		final View thumbWithReflection = appView.findViewById(R.id.thumb_with_reflection_container);
		thumbWithReflection.setRotationY(rotation);
		// The shift needs the measured width, which is known only after layout, so the listener
		// removes itself after its first call. A new listener is added on every bind.
		thumbWithReflection.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			@SuppressLint("NewApi")
			public void onGlobalLayout() {		
				// removeOnGlobalLayoutListener exists from API 16; older releases only have
				// removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			        thumbWithReflection.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					thumbWithReflection.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Shift is width × (1 − cos rotation): a width of 200 at 60° gives 200 × 0.5 =
				// 100, and rotation 0 gives no shift.
				thumbWithReflection.setTranslationX((float) (thumbWithReflection.getMeasuredWidth() * (1 - Math.cos(rotation * Math.PI / 180))));
			}
		});
		
		
		// Create gradients for the thumbnail and the reflection
		Orientation orientation = GradientDrawable.Orientation.BOTTOM_TOP;
		// Fades from the average icon color to fully transparent (0); the two gradients run in
		// opposite directions.
		int[] colors = new int[] { avgColor, 0 };
		GradientDrawable bottomGradThumb = new GradientDrawable(orientation, colors);
		holder.gradientThumbnail.setImageDrawable(bottomGradThumb);
		
		orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		colors = new int[] { avgColor, 0 };
		GradientDrawable bottomGradReflection = new GradientDrawable(orientation, colors);
		holder.gradientReflection.setImageDrawable(bottomGradReflection); // Gradient view for the reflection

		// Fade in views created after the initial load when thumbnails are tightly spaced
		if (initialLoad || (thumbSpacing > -10)) {
			appView.setAlpha(1.0f);
		}
		else {
			appView.setAlpha(0f);
			appView.animate().alpha(1f).setDuration(100);
		}
		
		return appView;
	}

	/**
	 * Stored as the view's tag, so the child lookups are done once per inflated view.
	 */
	class Holder {
		
		final CustomAdapter adapter;
		
		ImageView icon;
		ImageView secondaryIcon;
		RelativeLayout thumbnailContainer;
		ImageView thumbnail;
		ImageView thumbnailReflection;
		TextView name;
		RelativeLayout reflectionContainer;
		ImageView gradientThumbnail;
		ImageView gradientReflection;
		RunningIndicator runningIndicator;
		
		Holder(CustomAdapter adapter) {
			this.adapter = adapter;
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * Takes a list-widget position and maps it, so reverse mode returns the task counted from the
	 * end.
	 */
	public RecentTaskInfo getTask(int position) {
		return (RecentTaskInfo) tasks.get(mapPosition(position));
	}

	@Override
	public long getItemId(int position) {
		// The task's persistentId serves as the item id, through the same position mapping as
		// getTask.
		return ((RecentTaskInfo) tasks.get(mapPosition(position))).persistentId;
	}

	/**
	 * Returns 0 regardless of scroll state, so requestRefresh always queues position 0.
	 */
	public int getFirstPosition() {
		return 0;
	}
	
	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public final ArrayList getPackageNames() {
		return packageNames;
	}

	/**
	 * The queued 0 is compared against mapped positions, so in reverse mode it refreshes the view
	 * at list position count - 1.
	 */
	public final void requestRefresh() {
		int position = getFirstPosition();
		pendingRefreshes.add(Integer.valueOf(position));
	}

	/**
	 * From here on, getView may fade in new views instead of showing them at full opacity.
	 */
	public final void finishInitialLoad() {
		this.initialLoad = false;
	}
	
	public final ArrayList getTasks() {
		return tasks;
	}

	/**
	 * Affects every adapter instance; the marker drops on the next getView for tasks of this
	 * package.
	 */
	public static void addClosedPackage(String packageName) {
		closedPackages.add(packageName);
	}

	/**
	 * Does nothing if no adapter has been constructed yet.
	 */
	public static void clearClosedPackages() {
		if (closedPackages != null)
			closedPackages.clear();
	}
}
