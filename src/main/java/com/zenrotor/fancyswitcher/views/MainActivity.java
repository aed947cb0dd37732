/*
 * Shows a switcher screen of recent tasks. On each resume it reads preferences and builds one of
 * several thumbnail views: a grid, a card stack, or a horizontal list. It fills that view with
 * recent tasks from ActivityManager and paints a gradient or wallpaper background. Lifecycle flags
 * set in onRestart, onStart and onNewIntent, and cleared in onPause, decide in onResume whether
 * the screen sets itself up or finishes. A broadcast receiver registered in onResume and
 * unregistered in onPause handles close-all, kill and new-thumbnail events. Click, long-click and
 * card callbacks launch a task with an animated transition, show a popup, or remove a task and
 * refresh the screen.
 */
package com.zenrotor.fancyswitcher.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.batch.android.Batch;
import com.batch.android.Config;
import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;
import com.zenrotor.fancyswitcher.controllers.managers.CacheManager;
import com.zenrotor.fancyswitcher.models.Card;
import com.zenrotor.fancyswitcher.models.Card.TouchResponse;
import com.zenrotor.fancyswitcher.models.adapter.CustomAdapter;
import com.zenrotor.fancyswitcher.models.interfaces.IThumbView;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.tools.BillingHelper;
import com.zenrotor.fancyswitcher.tools.DictionnaryAppID;
import com.zenrotor.fancyswitcher.tools.ProcessTools;
import com.zenrotor.fancyswitcher.views.settings.SettingsActivity;
import com.zenrotor.fancyswitcher.views.widgets.AppView;
import com.zenrotor.fancyswitcher.views.widgets.CardView;
import com.zenrotor.fancyswitcher.views.widgets.CardView.OnItemListener;
import com.zenrotor.fancyswitcher.views.widgets.CustomGridView;
import com.zenrotor.fancyswitcher.views.widgets.CustomHListView;
import com.zenrotor.fancyswitcher.views.widgets.CustomPopup;
import com.zenrotor.fancyswitcher.views.widgets.closeall.CloseAllFallLinearLayout;
import com.zenrotor.fancyswitcher.views.widgets.closeall.CloseAllLinearLayout;
import com.zenrotor.fancyswitcher.views.widgets.closeall.CloseAllTrashLinearLalyout;

import it.sephiroth.android.library.widget.AdapterView.OnItemClickListener;
import it.sephiroth.android.library.widget.AdapterView.OnItemLongClickListener;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************
 * 					Class: MainActivity
 * This is the main UI of the application, in which the task manager is
 * displayed, with some buttons and the settings button.
 **************************************************************************/
public class MainActivity extends Activity implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener, android.widget.AdapterView.OnItemLongClickListener, OnItemListener, OnItemClickListener, OnItemLongClickListener {

	// app
	private BroadcastReceiver receiver;
	/**
	 * Filled from ActivityManager in onResume, then replaced by loadTasks with the thumbnail
	 * view's own task list, so its order matches what is shown; onBackPressed reads its first
	 * entry.
	 */
	private ArrayList recentTasks;
	private DisplayMetrics displayMetrics;
	/**
	 * Set by onBackPressed and reset in onResume; while it is true, a list item click leaves the
	 * thumbnail overlay hidden.
	 */
	private boolean backPressed;
	/**
	 * True while the no-apps message replaces the thumbnail view, as written by updateVisibility.
	 */
	private boolean showingEmptyState;
	/**
	 * Launch animation name from pref_key_transition; animateLaunch matches it against Slide,
	 * open_horizontal, open_vertical and fade, and any other value gets the thumbnail scale-up
	 * launch.
	 */
	private String transition;
	private static final Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);
	private boolean showClosedApps;

	// prefs
	SharedPreferences prefs;
	private String switcherStyle;
	boolean loopScroll;
	/**
	 * Passed to the thumbnail view as bundle_ithumbview_nb_apps each time tasks are loaded.
	 */
	private int taskCount;
	private float scrollVelocity;
	private int thumbSpacing;
	private boolean scrollingReverse;
	/**
	 * Stored preference is a percentage: 80 becomes 0.8 and the default of 100 becomes 1.0.
	 */
	private float thumbRatio;
	/**
	 * True when the thumbnail view holds at least one task. It is set by loadTasks and
	 * onCardRemoved and gates refreshThumbnails, updateVisibility, back handling and collapseView.
	 */
	boolean hasTasks;

	// UI
	private ImageView wallpaperView;
	private Button settingsButton,ramButton,homeButton;
	private TextView noAppsText;
	private LinearLayout appViewsContainer,closeAllContainer;
	private ActivityManager activityManager;
	private FrameLayout globalContainer;
	private LinearLayout mainContainer;
	private String closeAppStyle;
	private CustomPopup popup;

	// thumbnails
	IThumbView thumbView;
	/**
	 * True between a KILL_ALL broadcast and the following CLOSE broadcast, so onCardRemoved waits
	 * for the last card instead of killing each package as it goes.
	 */
	boolean closing = false;
	
	// launched flags
	private boolean newIntentReceived = false;
	/**
	 * Set in onStart and cleared in onPause; together with restarted it marks a plain return of
	 * this stopped screen.
	 */
	private boolean started = false;
	private boolean restarted = false;
	/**
	 * Read from the INTENT_LAUNCHED_BY_SELF extra in onNewIntent; when true, onResume stays open
	 * and uses the fade transition.
	 */
	private boolean launchedBySelf = false;
	private boolean resumed = false;
	/**
	 * Set when the settings button opens SettingsActivity. onPause does not clear it, so it
	 * survives the pause caused by opening settings and makes the next onResume stay open with a
	 * fade.
	 */
	private boolean settingsOpened = false;

	// "Close all applications" UI
	CloseAllLinearLayout closeAllLayout;

	/**
	 * Only looks up the fixed views. Everything that depends on preferences is done in onResume,
	 * so it is rebuilt each time the screen comes back, for example after settings change.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		noAppsText = (TextView) findViewById(R.id.txt_noapps);
		settingsButton = (Button) findViewById(R.id.btn_settings);
		ramButton = (Button) findViewById(R.id.btn_ram);
		homeButton = (Button) findViewById(R.id.btn_home);
		globalContainer = (FrameLayout) findViewById(R.id.global_container);
		mainContainer = (LinearLayout) findViewById(R.id.layout_main_container);
		closeAllContainer = (LinearLayout) findViewById(R.id.layout_close_all);
		popup = (CustomPopup) findViewById(R.id.popup_container);
		wallpaperView = (ImageView) findViewById(R.id.wp);
	}

	@Override
	protected void onRestart() {
		// Paired with started in onResume: both are true only when the activity came back from
		// stopped during the current cycle.
		restarted = true;

		super.onRestart();
	}

	@Override
	protected void onStart() {
		started = true;

		// Batch is given its config before Batch.onStart is called.
		Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));
		Batch.onStart(this);

		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Init billing
		BillingHelper.initialize(this);

		resumed = true;

		// Tells other components that the switcher screen is now in front.
		sendBroadcast(new Intent("com.zenrotor.fancyswitcher.intent.action.main_started")); // Signal activity starts

		// If first launch, start activity
		boolean firstLaunch = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_launch",true);
		// On first launch the intro activity replaces this screen and none of the setup below
		// runs.
		if (firstLaunch) {
			startActivity(new Intent(this,StartActivity.class));
			finish();
		} else {
			// Finishes when the screen merely came back through onRestart and onStart, without a
			// self-launch, a new intent or a return from settings. onPause clears these flags, so
			// only the current cycle counts.
			if (!launchedBySelf && !settingsOpened && !newIntentReceived && restarted && started) {
				finish();
			}else{
				// Launch overview transition based on context
				if(ThumbnailReceiverService.isFloatingAreaVisible()){
					// Swipe transition when the floating area is visible; fade when coming from
					// settings or a self-launch; otherwise the standard open transition.
					AppTools.applySwipeTransition(this);
				}else if(settingsOpened || launchedBySelf){
					overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);
				}else{
					AppTools.applyOpenTransition(this);
				}
				// Cleared here so that a later resume is not mistaken for a return from settings.
				settingsOpened = false;

				AppTools.clearIntentExtras(getIntent());

				// Check version
				AppTools.checkVersion(this);

				// load tasks label
				DictionnaryAppID.loadTaskNames(this);

				CacheManager.initCacheDir(this); // Make sure cache dir exists
				
				// Start service if activated
				if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_activate_me",true))
					startService(new Intent(MainActivity.this, ThumbnailReceiverService.class));

				//Access to shared preferences & views
				prefs = PreferenceManager.getDefaultSharedPreferences(this);
				// Each read supplies a default, so a missing preference falls back to Classic
				// style, Zoom transition, trash close style, and the integer resources.
				switcherStyle = prefs.getString("pref_key_switcher_style", "Classic");
				loopScroll = prefs.getBoolean("pref_key_loop_scroll", false);
				transition = prefs.getString("pref_key_transition", "Zoom");
				showClosedApps = prefs.getBoolean("pref_key_show_closed_app", true);
				closeAppStyle = prefs.getString("pref_key_close_app","trash");
				scrollVelocity = prefs.getInt("pref_key_scroll_velocity", getResources().getInteger(R.integer.pref_default_scroll_velocity));
				thumbSpacing = prefs.getInt("pref_key_thumb_spacing", getResources().getInteger(R.integer.pref_default_thumb_spacing));
				taskCount = prefs.getInt("pref_key_number_tasks", getResources().getInteger(R.integer.pref_default_nb_tasks));
				scrollingReverse = prefs.getBoolean("pref_key_scrolling_reverse", false);
				thumbRatio = prefs.getInt("pref_key_thumb_ratio", 100) / 100f;

				//Work with views to display correct style
				appViewsContainer = (LinearLayout) findViewById(R.id.container_appviews);
				// Removes the thumbnail view added on a previous resume, so only one instance sits
				// in the container.
				if(appViewsContainer.getChildCount()>0)
					appViewsContainer.removeAllViews();
				// Grid gives CustomGridView, Android Lollipop gives CardView, Coverflow gives
				// CustomHListView built with the byte argument, and any other style gives the
				// plain CustomHListView.
				if (isGridStyle()){
					thumbView = (CustomGridView) getLayoutInflater().inflate(R.layout.app_grid,appViewsContainer, false);
				}else if(isLollipopStyle()){
					thumbView = (CardView) getLayoutInflater().inflate(R.layout.card_view,appViewsContainer,false);
				}else{
					thumbView = null;
					if(switcherStyle!=null && switcherStyle.equals("Coverflow"))
						thumbView = new CustomHListView(this, (byte) 0);
					if(thumbView == null) // Fall back to the classic list
						thumbView = new CustomHListView(this);

				}
				// Layout parameters are handed over before the view is added to the container.
				Bundle newThumbViewParams = new Bundle();
				newThumbViewParams.putFloat("bundle_ithumbview_thumbratio", thumbRatio);
				newThumbViewParams.putFloat("bundle_ithumbview_spacing", thumbSpacing);
				newThumbViewParams.putString("bundle_ithumbview_style", switcherStyle);
				newThumbViewParams.putBoolean("bundle_ithumbview_loop_scroll",loopScroll);
				thumbView.loadActivityState(this, newThumbViewParams);

				if (isLollipopStyle())
					appViewsContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				appViewsContainer.addView(thumbView.getView());

				// The value gravity selects the falling close-all animation; any other value
				// selects the trash one.
				if(closeAppStyle.equals("gravity"))
					closeAllLayout = new CloseAllFallLinearLayout(this);
				else
					closeAllLayout = new CloseAllTrashLinearLalyout(this);
				if(closeAllLayout != null){
					// Remove old
					View oldView = closeAllContainer.findViewById(R.id.btn_close_all);
					if(oldView != null)
						closeAllContainer.removeView(oldView);
					///add new
					closeAllContainer.addView(closeAllLayout);
				}

				// Load background colors
				int bottomColor = prefs.getInt("pref_key_color_bg_bottom", getResources().getInteger(R.integer.pref_default_bg_color_bottom));
				int topColor = prefs.getInt("pref_key_color_bg_top", getResources().getInteger(R.integer.pref_default_bg_color_top));

				// If transparency disabled, set opaque
				if ( !prefs.getBoolean("pref_key_enable_bg_transparency", false) ) {
					bottomColor = Color.argb(255, Color.red(bottomColor), Color.green(bottomColor), Color.blue(bottomColor));
					topColor = Color.argb(255, Color.red(topColor), Color.green(topColor), Color.blue(topColor));
				}
				
				// The five stops are spread evenly from bottom to top. Two bottom stops and three
				// top stops keep the bottom colour solid up to a quarter of the height, blend it
				// into the top colour up to half, and keep the top colour solid above that.
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
						new int[] {Color.argb(Color.alpha(bottomColor), Color.red(bottomColor), Color.green(bottomColor), Color.blue(bottomColor)),
								Color.argb(Color.alpha(bottomColor), Color.red(bottomColor), Color.green(bottomColor), Color.blue(bottomColor)),
								Color.argb(Color.alpha(topColor), Color.red(topColor), Color.green(topColor), Color.blue(topColor)),
								Color.argb(Color.alpha(topColor), Color.red(topColor), Color.green(topColor), Color.blue(topColor)),
								Color.argb(Color.alpha(topColor), Color.red(topColor), Color.green(topColor), Color.blue(topColor))});

				// Set wallpaper if applicable
				if(prefs.getBoolean("pref_key_use_wallpaper", false)){
					// The wallpaper bitmap set here is recycled in onPause.
					WallpaperManager wpManager = WallpaperManager.getInstance(this);
					wallpaperView.setImageDrawable(wpManager.getFastDrawable());
				}else{
					wallpaperView.setImageDrawable(null);
				}

				// setBackground exists only from Jelly Bean; older releases use the deprecated
				// setBackgroundDrawable.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mainContainer.setBackground(gd);
				}else{
					mainContainer.setBackgroundDrawable(gd);
				}

				// Hide status bar
				if(!prefs.getBoolean("pref_key_fullscreen", true))
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

				//Update views according to preferences
				noAppsText.setTypeface(typeface);
				displayMetrics = getResources().getDisplayMetrics();

				//Access Recent Tasks
				recentTasks= new ArrayList<ActivityManager.RecentTaskInfo>();
				activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// Integer.MAX_VALUE asks for every recent task, and RECENT_IGNORE_UNAVAILABLE
				// drops tasks that cannot be relaunched; loadTasks then hands the list to the
				// thumbnail view with the task count.
				recentTasks = (ArrayList) activityManager.getRecentTasks(Integer.MAX_VALUE,ActivityManager.RECENT_IGNORE_UNAVAILABLE);

				// Must run before updateVisibility and refreshThumbnails, because both read the
				// hasTasks value it sets.
				loadTasks();
				
				showingEmptyState=false;
				backPressed = false;
				// Passes scroll direction, velocity scale and spacing to the thumbnail view after
				// its tasks are loaded.
				Bundle stateBundle = new Bundle();
				stateBundle.putBoolean("bundle_ithumbview_stack_bottom",scrollingReverse);
				stateBundle.putFloat("bundle_ithumbview_velocity_scale",scrollVelocity);
				stateBundle.putInt("bundle_ithumbview_spacing",thumbSpacing);
				stateBundle.putBoolean("bundle_ithumbview_stack_bottom",scrollingReverse);
				thumbView.restoreState(stateBundle);

				// Only the list and grid styles get item listeners here; the Android Lollipop
				// style gets none.
				if (switcherStyle.equals("Coverflow") || switcherStyle.equals("Classic")) {
					((CustomHListView) thumbView.getView()).setOnItemClickListener(this);
					((CustomHListView) thumbView.getView()).setOnItemLongClickListener(this);
				} else if (switcherStyle.equals("Grid")) {
					((CustomGridView) thumbView.getView()).setOnItemClickListener(this);
					((CustomGridView) thumbView.getView()).setOnItemLongClickListener(this);
				}

				Bundle mainBundle = new Bundle();
				mainBundle.putBoolean("bundle_ithumbview_show_closed",showClosedApps);
				thumbView.addMainActivity(this,mainBundle);

				//Add OnclickListeners
				settingsButton.setOnClickListener(this);
				ramButton.setOnClickListener(this);
				homeButton.setOnClickListener(this);
				mainContainer.setOnClickListener(this);

				//Register Intent Filters and Broadcast Receiver
				receiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						String action = intent.getAction();

						// KILL_ME closes just this screen.
						if (action.equals("com.zenrotor.fancyswitcher.KILL_ME")) {
							MainActivity.this.finish();
						}else if (action.equals("com.zenrotor.fancyswitcher.KILL_ALL")) {
							// For the list and grid styles, items are collected by calling
							// getViewAt with 0, 1, 2 and so on until it returns null. A grid item
							// is added whole, while a list item adds its thumbnail, icon, info and
							// reflection views. closeAllLayout then animates the collected views.
							// Card style closes through CardView instead.
							MainActivity.this.closing = true;
							if (!isLollipopStyle()) {
								ViewGroup thumbContainer = (ViewGroup)thumbView.getViewAt(0);
								ArrayList<View> views = new ArrayList<View>();
								int i = 0;
								while (thumbContainer != null) {
									if (isGridStyle())
										views.add(thumbContainer);

									else {
										views.add(thumbContainer.findViewById(R.id.thumbnail_container));
										views.add(thumbContainer.findViewById(R.id.task_icon));
										views.add(thumbContainer.findViewById(R.id.app_info_container));
										views.add(thumbContainer.findViewById(R.id.reflection_container));
									}
									thumbContainer = (ViewGroup) thumbView.getViewAt(++i);
								}
								closeAllLayout.animateTasks(MainActivity.this, views);
							}else{ // Lollipop style
								((CardView)thumbView).closeApplications();
							}
						}else if (action.equals("service.intent.kill_all")) {
							// Kills the apps of the listed tasks right away, without any close
							// animation.
							if(thumbView!=null)
								ProcessTools.getInstance(MainActivity.this).killOtherApps(thumbView.getTasks());
						}else if (action.equals("com.zenrotor.fancyswitcher.CLOSE")) {
							// CLOSE ends the close-all phase. It either goes home or hides the
							// view, reloads, and fades back in over 500 ms if tasks remain. In
							// both branches the listed tasks' apps are then killed.
							MainActivity.this.closing=false;
							if (prefs.getBoolean("pref_key_kill_go_home", true)==true)
								AppTools.goHome(MainActivity.this);
							else {// Show other apps
								if(thumbView==null)
									return;
								thumbView.getView().setAlpha(0);
								loadTasks();
								updateVisibility();
								refreshThumbnails();
								if (hasTasks){
									thumbView.getView().animate().alpha(1).setDuration(500);
									thumbView.getView().setEnabled(true);
								}
							}
							ProcessTools.getInstance(MainActivity.this).killOtherApps(thumbView.getTasks());
						}else if (action.equals("com.zenrotor.fancyswitcher.INTENT_NEW_THUMBNAIL")) {
							if(thumbView != null){
								// The new thumbnail is identified by the key_id extra and handed
								// to the thumbnail view with the loop-scroll flag.
								String tag = intent.getStringExtra("key_id");
								Bundle bundle = new Bundle();
								bundle.putBoolean("bundle_ithumbview_loop_scroll",loopScroll);
								thumbView.addThumbnail(MainActivity.this, tag, bundle);
							}
						}
					}

				};

				IntentFilter filter = new IntentFilter();
				filter.addAction("service.intent.kill_all");
				filter.addAction("com.zenrotor.fancyswitcher.CLOSE");
				filter.addAction("com.zenrotor.fancyswitcher.KILL_ALL");
				filter.addAction("com.zenrotor.fancyswitcher.KILL_ME");
				filter.addAction("com.zenrotor.fancyswitcher.INTENT_NEW_THUMBNAIL");
				// Registered on every full resume and unregistered in onPause, so events arrive
				// only while the screen is in front.
				registerReceiver(receiver, filter);

				updateVisibility();
				refreshThumbnails();
				
				// Gives the service a static handle to this screen; onDestroy clears it.
				ThumbnailReceiverService.activity = this;

			/* Show smart slider tutorial if not seen, while there is a swipe area to touch */
				if(!prefs.getBoolean("tuto_smartslider_seen", false) && prefs.getBoolean("pref_key_activate_me", true)
						&& prefs.getBoolean("pref_key_swipearea_enabled", true)){
					Intent smartsliderTuto = new Intent(this, TutoSmartsliderActivity.class);
					smartsliderTuto.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(smartsliderTuto);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}

				AppTools.showRateDialog(this);
			}
		}
	}

	/**
	 * Records that a new intent arrived, and whether it was a self-launch, before onResume reads
	 * these flags.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if(intent.getExtras() != null)
			launchedBySelf = intent.getExtras().getBoolean("com.zenrotor.fancyswitcher.INTENT_LAUNCHED_BY_SELF");

		newIntentReceived = true;

		Batch.onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	/**
	 * Clears the static handle only when it still points here, so a newer instance that has
	 * already registered keeps its handle.
	 */
	@Override
	protected void onDestroy() {
		// The service keeps this screen only while it lives
		if (ThumbnailReceiverService.activity == this)
			ThumbnailReceiverService.activity = null;
		Batch.onDestroy(this); // Batch
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// unregisterReceiver throws IllegalArgumentException when the receiver is not currently
		// registered, for example after a resume that finished early; that exception is ignored.
		if(receiver!=null)
			try{
				unregisterReceiver(receiver);
			}catch(IllegalArgumentException e){}

		// Billing, the closed-package list and the wallpaper bitmap are all released here and set
		// up again in the next onResume.
		BillingHelper.dispose();
		CustomAdapter.clearClosedPackages();

		// Recycle the wallpaper bitmap
		try{
			((BitmapDrawable) wallpaperView.getDrawable()).getBitmap().recycle();
		}catch(Exception e){}

		if(isLollipopStyle()){
			((CardView)thumbView).recycleCache();
		}

		// Clears the cycle flags so the next onResume decides only from what the next restart,
		// start or new intent sets; settingsOpened is left as it is.
		restarted = false;
		started = false;
		newIntentReceived = false;
		launchedBySelf = false;
		resumed = false;
		
		super.onPause();
	}

	/**
	 * A null style counts as neither grid nor Android Lollipop, so callers need no null check.
	 */
	final boolean isGridStyle(){
		return switcherStyle==null?false:switcherStyle.equals("Grid");
	}

	final boolean isLollipopStyle(){
		return switcherStyle==null?false:switcherStyle.equals("Android Lollipop");
	}
	
	/**
	 * Does nothing when the list is empty. Otherwise it passes ratio, spacing and style to the
	 * thumbnail view so that it lays out its items again.
	 */
	final void refreshThumbnails(){
		if(hasTasks){
			Bundle b = new Bundle();
			b.putFloat("bundle_ithumbview_thumbratio", thumbRatio);
			b.putFloat("bundle_ithumbview_spacing", thumbSpacing);
			b.putString("bundle_ithumbview_style",switcherStyle);
			thumbView.addActivity(this, b);
		}
	}
	
	/**
	 * Only the grid and card styles relayout on a configuration change; the horizontal lists are
	 * left as they are.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (isGridStyle() || isLollipopStyle()) {
			refreshThumbnails();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// With tasks, the content fades out over 200 ms and then the second entry of a fresh
		// two-task query is relaunched. With fewer than two entries the default back action runs
		// after the fade; with no tasks it runs at once.
		backPressed = true;
		if (hasTasks) {
			final int currentPID = ((ActivityManager.RecentTaskInfo) recentTasks.get(0)).id;
			final List<ActivityManager.RecentTaskInfo> taskList=activityManager.getRecentTasks(2,ActivityManager.RECENT_IGNORE_UNAVAILABLE);
			int nextPID = 0;
			if (taskList.size()>1)
				nextPID = taskList.get(1).id;

			findViewById(android.R.id.content).animate()
			.alpha(0).setDuration(200)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if (taskList.size()>1)
						AppTools.launchRecentTask(MainActivity.this, MainActivity.this, taskList.get(1), null);
					else
						MainActivity.super.onBackPressed();
				}
			});
		} else
			super.onBackPressed();
	}

	/**
	 * Returns true without inflating a menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 	Load recent tasks and populate the view containing them
	 */
	final void loadTasks(){

		// Task count and loop flag go to the thumbnail view. Afterwards hasTasks and recentTasks
		// are taken from the view itself, so they reflect what is actually shown.
		Bundle mainBundle = new Bundle();
		mainBundle.putInt("bundle_ithumbview_nb_apps",taskCount);
		mainBundle.putBoolean("bundle_ithumbview_loop_scroll",loopScroll);
		thumbView.addThumbnails(this, recentTasks, mainBundle);

		hasTasks = thumbView.getCount()!=0;
		recentTasks = thumbView.getTasks();
	}

	/**
	 * 	Update display : show/hide widgets (reflect changes made in preferences)
	 */
	public final void updateVisibility() {
		// With no tasks the thumbnail view is removed from the container and the no-apps text is
		// shown; the three button containers then follow their preferences, which default to
		// visible.
		if (hasTasks) {
			noAppsText.setVisibility(View.GONE);
			appViewsContainer.setVisibility(View.VISIBLE);
			showingEmptyState=false;
		} else if (!hasTasks) { // No tasks -> show message
			appViewsContainer.removeAllViews();
			appViewsContainer.setVisibility(View.GONE);
			noAppsText.setVisibility(View.VISIBLE);
			showingEmptyState=true;
		} 
		if (prefs.getBoolean("pref_key_btn_ram", true)==false) {
			findViewById(R.id.btn_ram_container).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_ram_container).setVisibility(View.VISIBLE);
		}
		if (prefs.getBoolean("pref_key_btn_kill", true)==false) {
			findViewById(R.id.btn_kill_container).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_kill_container).setVisibility(View.VISIBLE);
		}
		if (prefs.getBoolean("pref_key_btn_home", true)==false) {
			findViewById(R.id.home_btn_container).setVisibility(View.GONE);
		} else {
			findViewById(R.id.home_btn_container).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes one item, reloads and relayouts. If tasks remain the views are cleared for the
	 * adapter to rebuild; otherwise the empty state is shown and, if the preference allows, the
	 * screen goes home.
	 */
	public final void collapseView(View appView) {

		thumbView.removeView(appView);
		
		loadTasks();

		refreshThumbnails();
		
		if(hasTasks)
			thumbView.clearViews(); // UpdateAdapter
		else {
			updateVisibility();
			if (prefs.getBoolean(
					"pref_key_kill_go_home",
					true)) {
				AppTools.goHome(this);
			}
		}

	}

	/**
	 * Looks up the task by its index in the thumbnail view's list. When the popup hides, the load,
	 * visibility and refresh steps run in order. Returns true so the long click is consumed, or
	 * false when there is no thumbnail view, popup or task.
	 */
	private boolean showTaskPopup(View view , int taskIndex){
		if(thumbView != null && popup != null){
			ActivityManager.RecentTaskInfo info = (ActivityManager.RecentTaskInfo) thumbView.getTasks().get(taskIndex);
			if(info != null){
				popup.show(new CustomPopup.OnHidePopup() {

					@Override
					public final void onHide() {
						loadTasks();
						updateVisibility();
						refreshThumbnails();
					}
				},view,info,info.baseIntent.getComponent().getPackageName(),0);

				return true;
			}
		}

		return false;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Ignored while the popup is showing. Listeners are removed before launching so a second
		// tap cannot start another launch, and blank views stand in for the reflection and info
		// parts.
		if(popup==null || !popup.isShowing()){

			((GridView)thumbView).setOnItemClickListener(null); //Prevent multiple clicks
			thumbView.getView().setOnTouchListener(null);
			animateLaunch(view,new View(this),new View(this),((CustomGridView) thumbView).getAdapter().getTask(position));

		}

	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// Maps the grid position to its task through the adapter, then to that task's index in the
		// thumbnail view's list.
		return showTaskPopup(view, thumbView.getTasks().indexOf(((CustomGridView) thumbView).getAdapter().getTask(position)));
	}
	
	@Override
	@SuppressLint("NewApi")
	public final void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
		((HListView)thumbView.getView()).setOnItemClickListener(null); //Prevent multiple clicks
		thumbView.getView().setOnTouchListener(null);
		RelativeLayout thumbnailContainer = (RelativeLayout) view.findViewById(R.id.thumbnail_container);
		RelativeLayout reflectionContainer = (RelativeLayout) view.findViewById(R.id.reflection_container);
		if(!backPressed)
			view.findViewById(R.id.task_thumbnail_overlay).setVisibility(View.VISIBLE);
		View appInfoContainer = view.findViewById(R.id.app_info_container);
		// The thumbnail, reflection and info containers are animated separately by the chosen
		// transition.
		animateLaunch(thumbnailContainer,reflectionContainer,appInfoContainer,((AppView) view).getTask());
	}



	@Override
	public final boolean onItemLongClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
		// The list position may be mapped (reverse order, loop scrolling): look the task up in the list
		return showTaskPopup(view,thumbView.getTasks().indexOf(((AppView) view).getTask()));
	}

	/**
	 * The settings branch sets settingsOpened so that the next onResume fades in instead of
	 * finishing; the background and home button both go home.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_ram:
				AppTools.openRunningServices(this);
				break;
			case R.id.btn_settings:
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);
				settingsOpened = true;
				break;
			case R.id.layout_main_container:
			case R.id.btn_home:
				AppTools.goHome(this);
				break;
		}
	}

	/**
	 * siv is the thumbnail, rv the reflection and itv the info view. The timed transitions run for
	 * 300 ms and launch the task after 390 ms, once they have finished. For Slide on a 1920 px
	 * tall screen, the thumbnail moves up 1280 px and the reflection moves down 1280 px.
	 */
	private void animateLaunch(View siv,View rv,View itv,final ActivityManager.RecentTaskInfo task) {
		if (transition.equals("Slide")) {
			siv.animate().setInterpolator(new AccelerateInterpolator())
			.translationY(-displayMetrics.heightPixels*2/3).setDuration(300);
			rv.animate().setInterpolator(new AccelerateInterpolator()).alpha(0)
			.translationY(displayMetrics.heightPixels*2/3).setDuration(300);
			itv.animate().setInterpolator(new AccelerateInterpolator()).alpha(0)
			.translationY(50).setDuration(300);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AppTools.launchRecentTask(MainActivity.this, MainActivity.this, task, null);
					AppTools.applyOpenTransition(MainActivity.this);
				}
			}, 390);
		} else if (transition.equals("open_horizontal")) {
			// Pivots are set to the centre so the scale collapses toward the middle of each view.
			siv.setPivotX(siv.getWidth()/2);
			rv.setPivotX(rv.getWidth()/2);
			siv.animate().scaleX(0).alpha(0).setInterpolator(new AccelerateInterpolator(1.5f))
			.setDuration(300);
			rv.animate().scaleX(0).alpha(0).setDuration(300)
			.setInterpolator(new AccelerateInterpolator(1.5f));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AppTools.launchRecentTask(MainActivity.this, MainActivity.this, task, null);
					AppTools.applyOpenTransition(MainActivity.this);
				}
			}, 390);
		} else if (transition.equals("open_vertical")) {
			siv.setPivotY(siv.getHeight()/2);
			rv.setPivotY(rv.getHeight()/2);
			siv.animate().scaleY(0).alpha(0).setInterpolator(new AccelerateInterpolator(1.5f))
			.setDuration(300);
			rv.animate().scaleY(0).alpha(0).setDuration(300)
			.setInterpolator(new AccelerateInterpolator(1.5f));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AppTools.launchRecentTask(MainActivity.this, MainActivity.this, task, null);
					AppTools.applyOpenTransition(MainActivity.this);
				}
			}, 390);
		}
		else if (transition.equals("fade")) {
			// fade launches at once with no view animation.
			AppTools.launchRecentTask(this, this, task,null);
			AppTools.applyOpenTransition(MainActivity.this);
		} else {
			// Default: the thumbnail's drawing cache becomes the scale-up image starting at the
			// thumbnail's own top-left corner.
			siv.buildDrawingCache();
			Bundle optsBundle=ActivityOptionsCompat
					.makeThumbnailScaleUpAnimation(
							siv, siv.getDrawingCache(),
							0, 0).toBundle();
			AppTools.launchRecentTask(this, this,task, optsBundle);
		}
	}

	@Override
	public final void onCardTouchResponse(CardView cardView, Card c, TouchResponse response, int position) {
		// Disable card to avoid double action
		cardView.setEnabled(false);
		transition = "Zoom";

		if (response == TouchResponse.LAUNCH) {
			// Nothing is launched for the other transitions
			if (!transition.equals("fade") && !transition.equals("open_horizontal") && !transition.equals("open_vertical") && !transition.equals("Slide")) {
				if(transition.equals("Zoom")){
					// Launch Zoom
					int headerSize = (int)getResources().getDimension(R.dimen.cardview_header_height);
					float scale = c.getScale();
					c.buildDrawingCache();
					Bundle launchOpts = ActivityOptionsCompat
							.makeThumbnailScaleUpAnimation(
									c, c.getDrawingCache(), c.getLeft() - (int)((1-scale)/2 * cardView.getCardWidth()), (int)(headerSize * scale) + c.getTop()).toBundle();
					AppTools.launchRecentTask(this,this,(ActivityManager.RecentTaskInfo) cardView.getTasks().get(position),launchOpts);
				}else{
					// Re-enable card
					cardView.setEnabled(true);
				}
			}
		} else {
			// CLOSE swipes the card away; other non-launch responses just re-enable the view.
			if (response == TouchResponse.CLOSE)
				cardView.swipeCard(false, c);
			// Re-enable
			cardView.setEnabled(true);
		}
	}

	@Override
	public final void onCardRemoved(CardView cardView, Card c) {

		// During close-all, cards are removed one by one, and only the last removal sends CLOSE,
		// which the receiver handles.
		if(closing){
			// Waiting for all views to be removed
			if(cardView.getChildCount() == 0) {
				sendBroadcast(new Intent("com.zenrotor.fancyswitcher.CLOSE"));
			}
		}else {
			// Outside close-all, each removed card kills its package, and hasTasks follows the
			// remaining child count.
			String packageName = c.getPackage();
			ProcessTools.getInstance(this).killPackage(packageName, null);

			hasTasks = cardView.getChildCount() > 0;

			if (!hasTasks && prefs.getBoolean(
					"pref_key_kill_go_home",
					true)) { // Go Home
				AppTools.goHome(this);

			} else {
				// Update view
				updateVisibility();
				refreshThumbnails();
			}
		}

	}

	@Override
	public final void goHome() {
		// Goes through the home button, so the same onClick path handles it.
		homeButton.performClick();
	}
	
	@Override
	public final void onCardLongPress(Card c, int pos) {
		 // Shows the task popup anchored on the long-pressed card.
		 showTaskPopup(c, pos);
	}
}
