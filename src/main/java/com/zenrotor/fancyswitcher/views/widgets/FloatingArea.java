/*
 * Runs an edge swipe area as an overlay window: a thin strip that, when touched, grows to fill the
 * screen, shows a preview card of the most recent task that follows the finger, and places a home
 * button under it. Releasing, swiping back past the edge or holding over the home button decides
 * what happens next, and a back-swipe brings in the recent bar of tasks, favourites and buttons.
 * The flags closing, recentBarShown, touching and editMode gate onTouch. An edit mode lets the
 * strip be resized with a holder and a seek bar, and position and height are kept as percentages
 * of screen height.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.managers.CacheManager;
import com.zenrotor.fancyswitcher.controllers.managers.ThumbnailManager;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.views.MainActivity;
import com.zenrotor.fancyswitcher.views.listeners.SwipeDismissListViewTouchListener;

import java.util.ArrayList;

/**
 * The view is its own touch listener while not editing; in edit mode that listener is removed and
 * the holder views rely on their AreaTouchListener. Most state sits in package-private fields so
 * that classes in this package that receive this instance, such as the listeners built in the
 * constructor, can reach it.
 */
public class FloatingArea extends FrameLayout implements View.OnTouchListener {

    /**
     * Shared by every instance and set to 5dp by each constructor; it is the extra distance the
     * lists travel past the screen edge when the recent bar hides.
     */
    static int swipeMargin;
    static Object lock = new Object();
    /**
     * For the stored values left, right and bottom exactly one of leftSide, rightSide and
     * bottomSide is true; any other value leaves all three false.
     */
    private boolean rightSide;
    private boolean bottomSide;
    /**
     * Crossfades set up by highlightHome and reversed, then set to null, in onTouch when the
     * finger leaves the home button; they are null while no highlight is active.
     */
    TransitionDrawable homeThumbTransition;
    /**
     * Raw screen Y of the ACTION_DOWN, used to centre the preview card and the more icon
     * vertically on the touch.
     */
    private float touchStartY;
    // Temp info for current smartbar action
    ActivityManager.RecentTaskInfo taskInfo;
    TransitionDrawable gradientTransition;
    private String sideName;
    private float touchStartX;
    TransitionDrawable smartIconTransition;
    boolean leftSide;
    ArrayList buttonViews;
    private float rawY;
    private float rawX;
    public boolean launchingMain;
    Context context;
    Resources resources;
    SharedPreferences prefs;
    ActivityManager activityManager;
    int screenHeight;
    int screenWidth;
    /**
     * Thickness stays in pixels, unlike the top and height; savePreferences keeps it at least 1.
     */
    int areaThickness;
    /**
     * prefHeight and prefY hold whole percentages of screenHeight, not pixels; getPrefHeight and
     * getPrefY convert them back, so the area keeps its relative place when the screen height
     * changes.
     */
    int prefHeight;
    private int areaX;
    int prefY;
    private int btnSize;
    /**
     * Set once the finger moves past centerX away from the edge; moving back inside while it is
     * set opens the recent bar through closeSmartbar.
     */
    private boolean crossedEdge;
    boolean recentBarShown;
    private boolean editMode;
    /**
     * Set on release and by closeSmartbar; while it is set onTouch declines every event. In this
     * file only hideEmptyLayout(true) clears it.
     */
    boolean closing;
    private boolean touching;
    boolean homeHighlighted;
    boolean extraFlag;
    // animation stuff
    boolean animatingOut;
    // close-all kills every app at once, so single dismissals kill nothing meanwhile
    boolean closingAll;
    boolean killOnDismiss = true;
    // touch report for the smart-slider tutorial (AREA_TOUCHED broadcast on release)
    boolean areaTouchEnabled;
    boolean areaTouchActive;
    /**
     * When true the card waits until the finger has moved swipeThreshold horizontally instead of
     * appearing on ACTION_DOWN; swipeStarted records that this has happened.
     */
    private boolean startOnSwipe;
    private boolean swipeStarted;
    int holderHeight;
    int thumbRatio;
    private int moreWidth;
    private int moreHeight;
    boolean indicatorEnabled;
    boolean recentBarEnabled;
    boolean showTutorial;
    boolean tutorialTouched;
    /**
     * When true, showSmartbar skips the preview card and goes straight to closeSmartbar with a
     * zero-length slide.
     */
    private boolean instant;
    private String indicatorStyle;
    int smartbarHeightDp;
    /**
     * Delay in milliseconds before AnimatedTaskLauncher runs, so the hide animations can start
     * first.
     */
    int delayMs;
    private Handler handler;
    private Runnable longPressRunnable;
    /**
     * Keeps longPressRunnable from being posted more than once while the finger stays inside the
     * home button's hit box.
     */
    private boolean longPressPending;
    private AreaTouchListener touchListener;
    private WindowManager windowManager;
    private int thumbWidth;
    private int thumbHeight;
    private int borderPx;
    /**
     * The card is the system thumbnail size plus a border on each side: a 100 px wide thumbnail
     * with a 3 px border gives 106 px.
     */
    private int smartbarWidthPx;
    private int smartbarHeight;
    /**
     * Half the card width; smartbarWidthPx is an int, so the division truncates, e.g. 105 / 2
     * gives 52.
     */
    private float centerX;
    /**
     * Horizontal travel, 50dp, needed before a start-on-swipe gesture shows the card.
     */
    private float swipeThreshold;
    // Window Stuff
    int windowFlags;
    WindowManager.LayoutParams windowParams;
    PackageManager packageManager;
    RelativeLayout emptyLayout;
    private ImageView emptyBackground;
    private TextView noAppsText;
    private ImageView moreIcon;
    FrameLayout homeContainer;
    SmartbarView smartbar;
    // Smartbar thumbnail
    ImageView smartThumbnail;
    // Settings Ui
    FrameLayout settingsContainer;
    LinearLayout holderLayout;
    private ImageView holderTop;
    LinearLayout swipeArea;
    private ImageView holderBottom;
    private Button doneButton;
    private TextView sliderHint;
    private SeekBar thicknessSeekBar;
    TextView placeholderText;
    private ImageView backgroundImage;
    ImageView smartIcon;
    TintedIndicator indicator;
    FrameLayout smartbarContainer;
    ListView taskList;
    View smartbarBg;
    private LinearLayout buttonContainer;
    CustomPopup popup;
    ListView favList;

    /**
     * Builds every child view and the window parameters but does not add this view to the window
     * manager; the closing savePreferences call still tries to resize the window, and updateWindow
     * swallows the IllegalArgumentException raised while the view is unattached.
     */
    public FloatingArea(Context context) {
        super(context);
        launchingMain = false;
        this.context = getContext();
        // The theme is applied to the context before any layout is inflated, so the inflated views
        // pick up its styles.
        this.context.setTheme(R.style.AppTheme);
        resources = this.context.getResources();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // The side flags must be loaded first, because the gravity, the indicator rotation and
        // every off-screen position below read them.
        loadSidePreference();

        // The configuration gives the screen size in dp, which is converted to pixels here;
        // onConfigurationChanged refreshes both values.
        screenHeight = AppTools.dpToPx(context, resources.getConfiguration().screenHeightDp);
        screenWidth = AppTools.dpToPx(context, resources.getConfiguration().screenWidthDp);
        areaThickness = prefs.getInt("pref_area_thickness", (int) resources.getDimension(R.dimen.pref_default_swipe_area_thickness));
        prefHeight = prefs.getInt("pref_area_bottom", 10);
        areaX = 0;
        prefY = prefs.getInt("pref_area_top", 20);
        // One-time migration: the flag defaults to true and is committed as false at once, so this
        // block runs only while the stored flag is absent or true. If a thickness was stored,
        // prefY and prefHeight are taken as pixel values and converted with setPrefY and
        // setPrefHeight; otherwise the defaults 20 and 10 are already percentages.
        if (prefs.getBoolean("pref_area_pixel_method", true)) {
            prefs.edit().putBoolean("pref_area_pixel_method", false).commit();
            // Convert stored pixel values to percentages
            if (prefs.contains("pref_area_thickness")) {
                // For example, a stored top of 384 px on a 1920 px tall screen becomes round(384 *
                // 100 / 1920) = 20.
                setPrefY(prefY);
                setPrefHeight(prefHeight);
            }
        }
        btnSize = (int) resources.getDimension(R.dimen.btn_size);
        crossedEdge = false;
        recentBarShown = false;
        launchingMain = false;
        editMode = false;
        closing = false;
        touching = false;
        homeHighlighted = false;
        extraFlag = false;
        animatingOut = false;
        startOnSwipe = prefs.getBoolean("pref_key_swipearea_start_on_swipe", false);
        swipeStarted = false;
        holderHeight = AppTools.dpToPx(context, 60.0);
        thumbRatio = AppTools.dpToPx(context, 40.0);
        moreWidth = AppTools.dpToPx(context, 40.0);
        moreHeight = AppTools.dpToPx(context, 60.0);
        indicatorEnabled = prefs.getBoolean("pref_key_swipearea_indicator", true);
        recentBarEnabled = prefs.getBoolean("pref_key_swipearea_recentbar", true);
        showTutorial = !prefs.getBoolean("tuto_smartslider_seen", false);
        tutorialTouched = false;
        instant = prefs.getBoolean("pref_key_smartbar_instant", false);
        indicatorStyle = prefs.getString("pref_key_swipe_area_indicator_style", "gradient");
        swipeMargin = AppTools.dpToPx(context, 5.0);
        smartbarHeightDp = AppTools.dpToPx(context, 55.0);
        delayMs = 200;
        handler = new Handler();
        // Posted 200 ms after the finger enters the home button's hit box; if the finger leaves
        // first, cancelHomeHighlight removes it before it runs.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                highlightHome();
            }
        };
        longPressPending = false;
        // One listener instance serves holderTop, swipeArea and holderBottom in edit mode.
        touchListener = new AreaTouchListener(this);
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        // add thumb size + border size on each side
        thumbWidth = (int) getResources().getDimension(android.R.dimen.thumbnail_width);
        thumbHeight = (int) getResources().getDimension(android.R.dimen.thumbnail_height);
        borderPx = AppTools.dpToPx(context, 1.0);
        smartbarWidthPx = borderPx * 2 + thumbWidth;
        smartbarHeight = borderPx * 2 + thumbHeight;
        centerX = smartbarWidthPx / 2;
        swipeThreshold = AppTools.dpToPx(context, 50.0);

        // Set the main window's parameters
        windowFlags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The window starts as the strip itself, areaThickness wide and prefHeight converted to
        // pixels tall; TYPE_PHONE places it above ordinary application windows.
        windowParams = new WindowManager.LayoutParams(areaThickness, getPrefHeight(),
                WindowManager.LayoutParams.TYPE_PHONE,
                windowFlags,
                PixelFormat.TRANSLUCENT);
        // dimAmount only takes effect once FLAG_DIM_BEHIND is set, which setEditMode does.
        windowParams.dimAmount = 0.5f;
        // updateGravity writes into windowParams, so it can only run after windowParams has been
        // created.
        updateGravity();
        windowParams.x = areaX;
        windowParams.y = getPrefY();
        packageManager = this.context.getPackageManager();
        // Children are not clipped, so animated views such as the scaled buttons can draw outside
        // their own bounds.
        setClipChildren(false);
        setClipToPadding(false);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        //Set up background
        emptyLayout = new RelativeLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        emptyLayout.setGravity(Gravity.CENTER);
        emptyLayout.setLayoutParams(params);
        emptyLayout.setVisibility(GONE);
        emptyLayout.setAlpha(0);
        addView(emptyLayout);
        emptyBackground = new ImageView(context);
        emptyBackground.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                0x96000000,
                0xff000000,
                0x96000000
        });
        emptyBackground.setImageDrawable(gd);
        emptyLayout.addView(emptyBackground);
        noAppsText = new TextView(context);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        noAppsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        noAppsText.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        noAppsText.setLayoutParams(params2);
        noAppsText.setText(resources.getString(R.string.no_apps));
        noAppsText.setTextColor(Color.WHITE);
        emptyLayout.addView(noAppsText);
        // The more icon starts transparent; hideSmartbar and hideMoreIcon park it just past the
        // side edge, and showSmartbar brings it in at the height of the touch.
        moreIcon = new ImageView(context);
        moreIcon.setLayoutParams(new FrameLayout.LayoutParams(moreWidth, moreHeight));
        moreIcon.setImageDrawable(resources.getDrawable(R.drawable.floating_more));
        moreIcon.setScaleType(ImageView.ScaleType.FIT_START);
        moreIcon.setAlpha(0f);
        addView(moreIcon);
        // Instantiate puller
        LayoutInflater.from(getContext())
                .inflate(R.layout.home_btn_layout, this);
        homeContainer = (FrameLayout) findViewById(R.id.home_btn_container);
        //Instantiate smartbar
        LayoutInflater.from(getContext())
                .inflate(R.layout.smartbar_item, this);
        smartbar = (SmartbarView) findViewById(R.id.smartbar_item);
        smartbar.setBackgroundResource(R.drawable.shadow);
        // hideSmartbar also animates moreIcon and homeContainer, so both must exist before this
        // call; it leaves the card invisible after 300 ms.
        hideSmartbar();
        smartThumbnail = (ImageView) smartbar.findViewById(R.id.smartview_thumbnail);
        smartThumbnail.setAlpha(0.7f);
        View smartbarBgLayer = smartbar.findViewById(R.id.smartview_bg_layer);
        smartbarBgLayer.setBackgroundColor(getResources()
                .getColor(android.R.color.black));
        smartbar.findViewById(R.id.smartview_info_holder).setVisibility(View.GONE);
        // Instantiate settings ui
        settingsContainer = new FrameLayout(context);
        settingsContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settingsContainer.setVisibility(View.GONE);
        addView(settingsContainer);
        //holder layout
        holderLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        holderLayout.setLayoutParams(params3);
        // The holder is shifted up by the top handle's height, so the blue area, not the handle,
        // lines up with the area's stored top.
        holderLayout.setY(getPrefY() - holderHeight);
        holderLayout.setOrientation(LinearLayout.VERTICAL);
        settingsContainer.addView(holderLayout);
        holderTop = new ImageView(context);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(AppTools.dpToPx(context, 80.0), holderHeight);
        holderTop.setPadding(0, thumbRatio, thumbRatio, 0);
        holderTop.setLayoutParams(params4);
        holderTop.setImageResource(R.drawable.holder_top);
        holderTop.setScaleType(ImageView.ScaleType.FIT_START);
        holderTop.setOnTouchListener(touchListener);
        holderLayout.addView(holderTop);
        swipeArea = new LinearLayout(context);
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(areaThickness, getPrefHeight());
        swipeArea.setLayoutParams(params5);
        swipeArea.setBackgroundColor(this.context.getResources().getColor(R.color.holo_blue));
        swipeArea.setOnTouchListener(touchListener);
        holderLayout.addView(swipeArea);
        holderBottom = new ImageView(context);
        holderBottom.setPadding(0, 0, thumbRatio, thumbRatio);
        holderBottom.setLayoutParams(params4);
        holderBottom.setImageResource(R.drawable.holder_bottom);
        holderBottom.setScaleType(ImageView.ScaleType.FIT_START);
        holderBottom.setOnTouchListener(touchListener);
        holderLayout.addView(holderBottom);
        doneButton = new Button(context);
        // Done copies the holder's geometry into the fields, leaves edit mode and then stores and
        // applies the values; updateAreaFromHolder has to run first because savePreferences only
        // saves what the fields already hold.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAreaFromHolder();
                setEditMode(false);
                savePreferences();
            }
        });
        doneButton.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        doneButton.setText(R.string.done);
        settingsContainer.addView(doneButton);
        sliderHint = new TextView(context);
        LayoutParams params6 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        sliderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        sliderHint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        sliderHint.setLayoutParams(params6);
        sliderHint.setText(R.string.slider_hint);
        sliderHint.setTextColor(Color.WHITE);
        sliderHint.setTranslationY(AppTools.dpToPx(context, -40.0));
        settingsContainer.addView(sliderHint);
        // Progress is the area thickness in pixels times 100
        thicknessSeekBar = new SeekBar(context);
        thicknessSeekBar.setLayoutParams(new FrameLayout.LayoutParams(AppTools.dpToPx(context, 200.0), LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        thicknessSeekBar.setMax(AppTools.dpToPx(context, 50.0) * 100);
        thicknessSeekBar.setProgress(areaThickness * 100);
        thicknessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LinearLayout.LayoutParams areaParams = (LinearLayout.LayoutParams) swipeArea.getLayoutParams();
                // Integer division undoes the times-100 scale: progress 3050 gives width 30. Only
                // the blue area inside the holder changes here; areaThickness follows when done is
                // pressed.
                areaParams.width = progress / 100;
                swipeArea.setLayoutParams(areaParams);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        settingsContainer.addView(thicknessSeekBar);
        // updateHolderLayout sets properties on holderTop and holderBottom, so it must come after
        // both are created.
        updateHolderLayout();
        placeholderText = new TextView(context);
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params7.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        placeholderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        placeholderText.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        placeholderText.setLayoutParams(params7);
        placeholderText.setText("Text");
        placeholderText.setTextColor(Color.WHITE);

        backgroundImage = new ImageView(context);
        backgroundImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                0xffff0000,
                0xffff0000
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            backgroundImage.setBackground(shape);
        } else {
            backgroundImage.setBackgroundDrawable(shape);
        }
        // Get smartbar icon
        smartIcon = (ImageView) smartbar.findViewById(R.id.smartview_icon);
        // The indicator has the strip's size and is turned 180 degrees for any side but left.
        // setIndicatorStyle further down has to run after it exists, because it does nothing while
        // indicator is null.
        indicator = new TintedIndicator(context);
        FrameLayout.LayoutParams params10 = new FrameLayout.LayoutParams(areaThickness, getPrefHeight());
        indicator.setLayoutParams(params10);
        indicator.setScaleType(ImageView.ScaleType.FIT_XY);
        indicator.setAlpha(indicatorEnabled ? 1f : 0f);
        indicator.setRotation(leftSide ? 0 : 180);
        addView(indicator);
        setIndicatorStyle(indicatorStyle);
        // Create your application's smartbar
        LayoutInflater.from(getContext())
                .inflate(R.layout.smartbar, this);
        smartbarContainer = (FrameLayout) findViewById(R.id.smartbar);
        taskList = (ListView) findViewById(R.id.smartbar_lv);
        taskList.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The list width is the app's thumbnail_width dimension plus 10dp; updateLayoutPositions
        // and hideRecentBar read this width to place the buttons and to slide the list away.
        taskList.getLayoutParams().width = (int) (resources.getDimension(R.dimen.thumbnail_width) + AppTools.dpToPx(getContext(), 10.0));
        smartbarBg = findViewById(R.id.smartbar_bg);
        smartbarBg.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        buttonContainer = (LinearLayout) findViewById(R.id.btn_container);
        updateButtons();
        popup = (CustomPopup) findViewById(R.id.popup_container);
        // The task list and the favourites list use the same click and long-click listener types,
        // each built with this instance.
        taskList.setOnItemClickListener(new RecentBarItemClickListener(this));
        taskList.setOnItemLongClickListener(new RecentBarItemLongClickListener(this));
        // The same dismiss listener instance is also handed to the button listener below.
        final SwipeDismissListViewTouchListener dismissListener = new SwipeDismissListViewTouchListener(
                taskList,
                new RecentBarDismissCallbacks(this));
        taskList.setOnTouchListener(dismissListener);
        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        taskList.setOnScrollListener(dismissListener.createScrollListener());
        // button listener
        View.OnClickListener buttonListener = new RecentBarButtonClickListener(this, dismissListener);
        buttonContainer.findViewById(R.id.btn_ram).setOnClickListener(buttonListener);
        buttonContainer.findViewById(R.id.btn_settings).setOnClickListener(buttonListener);
        buttonContainer.findViewById(R.id.btn_close_all).setOnClickListener(buttonListener);
        buttonContainer.findViewById(R.id.btn_home).setOnClickListener(buttonListener);

        // Tapping the background behind the lists hides the recent bar.
        smartbarBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideRecentBar();
            }
        });
        favList = (ListView) findViewById(R.id.smartbar_fav);
        favList.setOnItemClickListener(new RecentBarItemClickListener(this));
        favList.setOnItemLongClickListener(new RecentBarItemLongClickListener(this));
        // Starts the favourites just past the side edge; updateLayoutPositions, called right
        // after, sets the same place with setX.
        favList.setTranslationX(leftSide ? -smartbarHeightDp : screenWidth);
        // Needs indicator, moreIcon, buttonContainer, taskList and favList, which are all created
        // above.
        updateLayoutPositions();
        setOnTouchListener(this);
        // Writes the possibly migrated geometry back and sizes the window to the strip.
        savePreferences();
    }

    /**
     * Pressing done first stores the holder's geometry while the old screen size still holds.
     * Pixel sizes are then recomputed from the stored percentages: a top of 20 percent is 384 px
     * on a 1920 px tall screen and 216 px once the height is 1080.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (editMode) {
            doneButton.performClick();
        }
        int height = AppTools.dpToPx(getContext(), newConfig.screenHeightDp);
        int width = AppTools.dpToPx(getContext(), newConfig.screenWidthDp);
        screenHeight = height;
        screenWidth = width;
        int y = getPrefY();
        int areaHeight = getPrefHeight();
        // Only the edit-mode swipeArea height is set here; savePreferences resizes the window and
        // the indicator through resetWindowArea when the recent bar is not out.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) swipeArea.getLayoutParams();
        param.height = areaHeight;
        swipeArea.setLayoutParams(param);
        holderLayout.setY(y - holderHeight);
        // The buttons, favourites and more icon follow the new screen width.
        updateLayoutPositions();
        savePreferences();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onFocusChanged(boolean focusGained, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focusGained, direction, previouslyFocusedRect);
    }

    /**
     * BACK on key down closes the edit mode or the recent bar unless the popup is showing; in
     * every case the event still goes on to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (!popup.isShowing()) {
                    collapse();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * In edit mode the done button saves the holder geometry and leaves; otherwise hideRecentBar
     * runs, which does nothing unless the recent bar is out and not already hiding.
     */
    public final void collapse() {
        if (editMode) {
            doneButton.performClick();
        } else {
            hideRecentBar();
        }
    }

    /**
     * Fetches the side on which the swipe area should appear, defaulting to "left".
     */
    private void loadSidePreference() {
        sideName = prefs.getString("pref_key_swipe_area_side", "left");
        // The value bottom leaves leftSide false, so every check that tests only leftSide treats
        // the bottom side like the right side.
        leftSide = sideName.equals("left");
        rightSide = sideName.equals("right");
        bottomSide = sideName.equals("bottom");
    }

    /**
     * Re-apply preferences that affect the layout of the floating area.
     */
    public final void refreshLayout() {
        // Side flags come first because the other calls read them; setWindowPosition then pushes
        // the new gravity to the window as well, since updateGravity only changes windowParams.
        loadSidePreference();
        updateGravity();
        updateHolderLayout();
        updateLayoutPositions();
        setWindowPosition(areaX, getPrefY());
    }

    public final void refreshIndicatorColor() {
        if (indicator != null) {
            indicator.refreshColor();
        }
    }

    public final void setIndicatorStyle(String style) {
        indicatorStyle = style;
        if (indicator != null) {
            // Any style other than "gradient" selects the indicator_kk drawable.
            indicator.setImageDrawable(resources.getDrawable(style.equals("gradient") ? R.drawable.indicator : R.drawable.indicator_kk));
            indicator.refreshColor();
        }
    }

    private void updateGravity() {
        // For the bottom side this gives BOTTOM | RIGHT, because leftSide is false.
        windowParams.gravity = (bottomSide ? Gravity.BOTTOM : Gravity.TOP) | (leftSide ? Gravity.LEFT : Gravity.RIGHT);
    }

    /**
     * Update the gravities of the holder and its ImageViews regarding the side, to keep the
     * images without transparent areas.
     */
    private void updateHolderLayout() {
        int gravity;
        if (leftSide) {
            gravity = Gravity.LEFT;
        } else if (rightSide) {
            gravity = Gravity.RIGHT;
        } else {
            gravity = Gravity.BOTTOM;
        }

        holderLayout.setGravity(gravity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        holderLayout.setLayoutParams(lp);

        // Layout params of the ImageViews
        ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_START;
        int rotationY = 0;
        // The right case falls through into the left case's break, so only the right side gets
        // FIT_END and a mirror about the vertical axis; left and bottom keep FIT_START with no
        // rotation.
        switch (gravity) {
            case Gravity.RIGHT:
                scaleType = ImageView.ScaleType.FIT_END;
                rotationY = 180;
            case Gravity.LEFT:
                break;
        }

        holderTop.setScaleType(scaleType);
        holderTop.setRotationY(rotationY);
        holderBottom.setScaleType(scaleType);
        holderBottom.setRotationY(rotationY);

    }

    /**
     * Update the size and translation of the different positionned views regarding the side,
     * to avoid animating the changes.
     */
    final void updateLayoutPositions() {
        //Flip the indicator
        indicator.setRotation(leftSide ? 0 : 180);
        // Flip More Icon
        moreIcon.setRotationY(leftSide ? 0 : 180);
        // Move the more icon
        moreIcon.setX(leftSide ? -moreWidth : screenWidth);
        // Move the buttons next to the task list
        buttonContainer.setTranslationX(leftSide ? (taskList.getLayoutParams().width + smartbarHeightDp) :
                (screenWidth - taskList.getLayoutParams().width - AppTools.dpToPx(context, 70.0) - smartbarHeightDp));
        // Move the favorites
        favList.setX(leftSide ? -smartbarHeightDp : screenWidth);

    }

    /**
     * Saves the position and dimensions of the swipe area.
     */
    final void savePreferences() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The thickness is raised to at least 1 px before storing, so a holder dragged to zero
        // width still leaves a 1 px strip. The stored top and height are percentages.
        areaThickness = Math.max(areaThickness, 1);
        settings.edit()
                .putInt("pref_area_top", prefY)
                .putInt("pref_area_bottom", prefHeight)
                .putInt("pref_area_thickness", areaThickness)
                .commit();
        // While the recent bar is out the window fills the screen, so it is not shrunk back here;
        // only the stored values change.
        if (!recentBarShown) {
            // Update the size of the swipe area
            resetWindowArea();
            setWindowPosition(areaX, getPrefY());
        }
    }

    final void setPrefHeight(int value) {
        // Turns a pixel height into a rounded percentage of screenHeight: 480 px on a 1920 px
        // screen gives 25.
        prefHeight = Math.round((value * 1f * 100 / screenHeight) * 1f);
    }

    /**
     * Converts the stored height percentage to pixels.
     */
    private int getPrefHeight() {
        // Rounds back to pixels: 25 percent of 1920 is 480. Values pass through whole percentages,
        // so a pixel height can shift by up to half a percent of the screen; 490 px stores 26 and
        // reads back as 499.
        return Math.round((prefHeight * 1f * screenHeight / 100));
    }

    /**
     * The same conversion for the area's top: 20 percent of 1920 px is 384 px.
     */
    private int getPrefY() {
        return Math.round((prefY * 1f * screenHeight / 100));
    }

    /**
     * Turns a pixel top into a rounded percentage of screenHeight, the inverse of getPrefY: 384 px
     * on a 1920 px screen gives 20.
     */
    final void setPrefY(int value) {
        prefY = Math.round((value * 1f * 100 / screenHeight) * 1f);
    }

    /**
     * Reads the swipe area's size and position from the holder layout.
     */
    void updateAreaFromHolder() {
        // The width is clamped to 0..screenWidth. prefY and prefHeight briefly hold pixel values
        // until setPrefY and setPrefHeight convert them in place; a blue area at y 384 with height
        // 480 on a 1920 px screen leaves prefY 20 and prefHeight 25.
        int width = swipeArea.getLayoutParams().width;
        if (width < 0) {
            width = 0;
        }
        areaThickness = width > screenWidth ? screenWidth : width;
        prefHeight = clampToScreen(swipeArea.getLayoutParams().height);
        int[] location = new int[2];
        swipeArea.getLocationInWindow(location);
        prefY = clampToScreen(location[1]);
        setPrefY(prefY);
        setPrefHeight(prefHeight);
    }

    /**
     * Negative values become 0 and values past screenHeight become screenHeight, so a holder
     * dragged off the screen still yields a percentage between 0 and 100.
     */
    int clampToScreen(int val) {
        if (val < 0) {
            val = 0;
        }
        return val > screenHeight ? screenHeight : val;
    }

    public final void setEditMode(boolean editMode) {
        // Entering replaces the flags with FLAG_DIM_BEHIND alone, so the window dims what lies
        // beneath by dimAmount and, without NOT_FOCUSABLE, can take key focus; showWindow(false)
        // applies this at once with a full-screen size. Removing this view's own listener keeps a
        // touch from opening the card while the strip is being edited.
        this.editMode = editMode;
        if (editMode) {
            setOnTouchListener(null); //remove usual listener
            settingsContainer.setVisibility(VISIBLE);
            windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            showWindow(false);
        } else {
            setOnTouchListener(this);
            settingsContainer.setVisibility(GONE);
            // Leaving restores the normal flags; resetWindowArea shrinks the window back to the
            // strip and pushes those flags in the same update.
            windowParams.flags = windowFlags;
            resetWindowArea();
            int holderPos[] = new int[2];
            holderBottom.getLocationInWindow(holderPos);
            // In the lower half of the screen the area may get in the way of the keyboard
            if (holderPos[1] > screenHeight / 2f && prefs.getBoolean("pref_warn_keyboard", true)) {
                context.sendBroadcast(new Intent("intent.action.warn_keyboard"));
            }
        }
    }

    /**
     * Each button preference defaults to shown. The list is rebuilt from the container's visible
     * children in layout order, and each one starts at scale 0 and fully transparent;
     * hideRecentBar walks the same list. Every child of the container must be a FrameLayout, or
     * the cast throws.
     */
    public final void updateButtons() {
        if (!prefs.getBoolean("pref_key_btn_ram", true)) {
            buttonContainer.findViewById(R.id.btn_ram_container).setVisibility(GONE);
        } else {
            buttonContainer.findViewById(R.id.btn_ram_container).setVisibility(VISIBLE);
        }
        if (!prefs.getBoolean("pref_key_btn_kill", true)) {
            buttonContainer.findViewById(R.id.btn_kill_container).setVisibility(GONE);
        } else {
            buttonContainer.findViewById(R.id.btn_kill_container).setVisibility(VISIBLE);
        }
        if (!prefs.getBoolean("pref_key_btn_home", true)) {
            buttonContainer.findViewById(R.id.home_btn_container).setVisibility(GONE);
        } else {
            buttonContainer.findViewById(R.id.home_btn_container).setVisibility(VISIBLE);
        }
        buttonViews = new ArrayList<>();
        for (int i = 0; i < buttonContainer.getChildCount(); i++) {
            FrameLayout child = (FrameLayout) buttonContainer.getChildAt(i);
            if (child.getVisibility() != GONE) {
                buttonViews.add(child);
                child.setScaleX(0.0F);
                child.setScaleY(0.0F);
                child.setAlpha(0.0F);
            }
        }
    }

    /**
     * info takes precedence over packageName (AnimatedTaskLauncher). The delay lets the hide animations
     * start.
     */
    final void launchTask(final View view, final ActivityManager.RecentTaskInfo info, final String packageName) {
        // Only posts the launcher; the AnimatedTaskLauncher runs delayMs, that is 200 ms, later on
        // this view's message queue.
        postDelayed(new AnimatedTaskLauncher(this, view, info, packageName), delayMs);
    }

    public final void setRecentBarEnabled(boolean enabled) {
        recentBarEnabled = enabled;
    }

    public void setStartOnSwipe(boolean startOnSwipe) {
        this.startOnSwipe = startOnSwipe;
    }

    public void setInstant(boolean instant) {
        this.instant = instant;
    }

    /**
     * Highlights the home button and fades the smartbar to the launcher's thumbnail and icon.
     */
    private void highlightHome() {
        // Runs at most once until onTouch clears homeHighlighted. The current thumbnail, icon and
        // gradient become the first layer of each TransitionDrawable, so reverseTransition in
        // onTouch fades back to them. The launcher's cached thumbnail is used when there is one;
        // otherwise a gradient in its icon's average colour.
        if (!homeHighlighted) {
            vibrate();
            homeContainer.animate().scaleX(1.2F).scaleY(1.2F).setDuration(300L)
                    .setInterpolator(new AnticipateOvershootInterpolator(5.0F));
            findViewById(R.id.btn_home).setBackgroundResource(R.drawable.ic_home_on);
            homeHighlighted = true;
            PackageManager pm = getContext().getPackageManager();
            // Resolves the package of the activity that handles the HOME intent, which is the
            // current launcher.
            String homePackage = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .resolveActivityInfo(pm, 0).packageName;
            Bitmap homeBitmap = CacheManager.getBitmapFromCache(homePackage, false);
            Drawable homeIcon = null;
            try {
                // If the package is not found, homeIcon stays null and the icon and gradient
                // crossfades below are skipped.
                homeIcon = pm.getApplicationIcon(homePackage);
            } catch (PackageManager.NameNotFoundException e) {
            }
            int color = AppTools.getAverageColor(homeIcon);
            Drawable homeThumb;
            if (homeBitmap == null) {
                homeThumb = ThumbnailManager.createBottomUpGradient(color);
            } else {
                homeThumb = new BitmapDrawable(getResources(), homeBitmap);
            }
            Drawable[] thumbLayers = {smartThumbnail.getDrawable(), homeThumb};
            homeThumbTransition = new TransitionDrawable(thumbLayers);
            homeThumbTransition.setCrossFadeEnabled(true);
            smartThumbnail.setImageDrawable(homeThumbTransition);
            homeThumbTransition.startTransition(100);
            if (homeIcon != null) {
                try {
                    Drawable[] iconLayers = {smartIcon.getDrawable(), homeIcon};
                    smartIconTransition = new TransitionDrawable(iconLayers);
                    smartIconTransition.setCrossFadeEnabled(true);
                    smartIcon.setImageDrawable(smartIconTransition);
                    smartIconTransition.startTransition(100);
                    GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                            new int[]{color, 0});
                    ImageView gradientView = (ImageView) smartbar.findViewById(R.id.smartview_gradient);
                    if (gradientView != null) {
                        Drawable[] gradientLayers = {gradientView.getDrawable(), gradient};
                        gradientTransition = new TransitionDrawable(gradientLayers);
                        gradientTransition.setCrossFadeEnabled(true);
                        gradientView.setImageDrawable(gradientTransition);
                        gradientTransition.startTransition(100);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Cancels the pending home button highlight.
     */
    private void cancelHomeHighlight() {
        // Removes the delayed highlight if it is still queued; it does not undo a highlight that
        // has already run, which onTouch does.
        if (handler != null) {
            handler.removeCallbacks(longPressRunnable);
        }
        longPressPending = false;
    }

    private void hideSmartbar() {
        smartbar.clearAnimation();
        ((RunningIndicator) smartbar.findViewById(R.id.running_indicator)).hideIndicator();
        // When the card is visible it animates out in the style chosen by
        // pref_key_swipe_area_type; the two open styles leave a scale of 0, which showSmartbar
        // resets to 1. When it is already transparent it is simply parked past the side edge.
        if (smartbar.getAlpha() > 0) {
            String type = prefs.getString("pref_key_swipe_area_type", "default");
            if (type.equals("slide")) {
                ViewPropertyAnimator smartbarAnimator = smartbar.animate();
                int offset = AppTools.dpToPx(getContext(), 20.0);
                // The slide style moves the card a further 20dp toward its own edge while fading,
                // to the left on the left side and to the right otherwise.
                smartbarAnimator.translationXBy((leftSide ? -1 : 1) * offset).setDuration(200).alpha(0);
            } else if (type.equals("open_horizontal")) {
                smartbar.animate().scaleX(0).setDuration(200).alpha(0);
            } else if (type.equals("open_vertical")) {
                smartbar.animate().scaleY(0).setDuration(200).alpha(0);
            } else {
                smartbar.animate().setDuration(200).alpha(0);
            }
        } else {
            smartbar.setX(leftSide ? -smartbarWidthPx : screenWidth);
            smartbar.setAlpha(0);
        }
        //Hide more icon
        moreIcon.animate().x(leftSide ? -moreWidth : screenWidth).alpha(0).setDuration(200);
        // Visibility becomes INVISIBLE after 300 ms, once the 200 ms fade has ended.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                smartbar.setVisibility(INVISIBLE);
            }
        }, 300);
        hideHomeButton();
    }

    private void hideHomeButton() {
        homeContainer.animate().alpha(0).setDuration(200);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                homeContainer.setVisibility(View.INVISIBLE);
            }
        }, 200);
    }

    private void hideMoreIcon() {
        moreIcon.animate().x(leftSide ? -moreWidth : screenWidth).alpha(0).setDuration(200);
    }

    /**
     * After the 200 ms fade the panel leaves the layout; with undoWindow the area also leaves its
     * closing state and the window shrinks back, which is how a release with no task ends.
     */
    private void hideEmptyLayout(final boolean undoWindow) {
        emptyLayout.animate().alpha(0).setDuration(200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                emptyLayout.setVisibility(GONE);
                if (undoWindow) {
                    closing = false;
                    resetWindowArea();
                }
            }
        }, 200);
    }

    /**
     * Animates the recent bar out.
     */
    public final void hideRecentBar() {
        // animatingOut blocks repeat calls while the bar hides, and this method sets it but never
        // clears it. RecentBarHideFinisher is posted for 700 ms, after the 650 ms slides have
        // ended.
        if (!animatingOut && recentBarShown) {
            animatingOut = true;
            if (popup.isShowing()) {
                popup.hide();
            }
            // Buttons shrink from last to first, each 50 ms after the one before: with four
            // buttons the last starts at 0 ms and the first at 150 ms.
            int i = buttonViews.size() - 1;
            int dur = 0;
            while (i >= 0) {
                ((FrameLayout) buttonViews.get(i)).animate().translationY(AppTools.dpToPx(context, 50.0)).scaleX(0).scaleY(0).alpha(0)
                        .setInterpolator(new AnticipateInterpolator(2))
                        .setDuration(300).setStartDelay(dur);
                dur += 50;
                --i;
            }
            smartbarBg.animate().alpha(0).setInterpolator(new AccelerateInterpolator(3)).setDuration(650);
            // The task list slides past the side edge by its own width plus swipeMargin, and the
            // favourites by smartbarHeightDp plus swipeMargin.
            taskList.animate().translationX((leftSide ? (-taskList.getLayoutParams().width - swipeMargin) : (screenWidth + swipeMargin)))
                    .setInterpolator(new AccelerateInterpolator(3)).setDuration(650);
            favList.animate().translationX((leftSide ? (-smartbarHeightDp - swipeMargin) : (screenWidth + swipeMargin))).setInterpolator(new AccelerateInterpolator(3))
                    .setDuration(650);
            new Handler().postDelayed(new RecentBarHideFinisher(this), 700);
        }
    }

    /**
     * Shows or hides the edge indicator.
     */
    public final void setIndicatorEnabled(boolean enabled) {
        // The indicator is resized to the strip's current thickness and height; the alpha change
        // is posted to this thread's looper, so it runs after the work already queued there.
        indicatorEnabled = enabled;
        indicator.setLayoutParams(new FrameLayout.LayoutParams(areaThickness, getPrefHeight()));
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                indicator.setAlpha(indicatorEnabled ? 1f : 0f);
            }
        });
    }

    /**
     * Opens the recent bar right away, whatever the instant and recent bar preferences are.
     */
    public final synchronized void showNow() {
        // Both flags are forced true only for this call: with instant set, showSmartbar goes
        // straight to closeSmartbar, which reads recentBarEnabled and instant before returning,
        // and then the saved values are restored. The method is synchronized on this instance.
        boolean tempIsInstant = instant;
        boolean tempRecentBarEnabled = recentBarEnabled;
        instant = true;
        recentBarEnabled = true;
        showSmartbar();
        instant = tempIsInstant;
        recentBarEnabled = tempRecentBarEnabled;
    }

    /**
     * Resets the gesture state and sets closing, so onTouch declines further events, hides the
     * card's companions and slides the card past the side edge; SmartbarCloseListener receives the
     * end of that slide.
     */
    private void closeSmartbar() {
        closing = true;
        swipeStarted = false;
        touching = false;
        smartbar.clearAnimation();
        hideMoreIcon();
        hideHomeButton();
        if (recentBarEnabled) {
            // recentBarShown = true is what makes onTouch ignore the area while the recent bar is out.
            // Only hideRecentBar clears it, after its animations end.
            recentBarShown = true;
        }
        if (emptyLayout.getVisibility() == VISIBLE) {
            hideEmptyLayout(false);
        }
        // In instant mode the slide has zero duration.
        smartbar.animate().x(leftSide ? -smartbarWidthPx : screenWidth).setDuration(instant ? 0 : 200).setListener(new SmartbarCloseListener(this));
    }

    private void launchMainActivity() {
        // These flags start MainActivity in a fresh task and clear any existing one, and the extra
        // tells it that the launch came from here. The card is then hidden at once and the window
        // shrinks to the strip.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("com.zenrotor.fancyswitcher.INTENT_LAUNCHED_BY_SELF", true);
        launchingMain = true;
        context.startActivity(intent);
        smartbar.setAlpha(0.0F);
        resetWindowArea();
    }

    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    /**
     * Width and height may be -1, MATCH_PARENT, which showWindow passes to fill the screen.
     */
    final void setWindowSize(int width, int height) {
        windowParams.width = width;
        windowParams.height = height;
        updateWindow();
    }

    final void updateWindow() {
        try {
            windowManager.updateViewLayout(this, windowParams);
        } catch (IllegalArgumentException e) {
            // The view is not attached to the window manager
        }
    }

    /**
     * Re-init the swipe area to its normal size and restore the indicator.
     */
    final void resetWindowArea() {
        // Shrinks the window back to the strip and moves the indicator back to y 0 of the now
        // strip-sized window; setIndicatorEnabled(true) then resizes it and restores its alpha.
        setWindowSize(areaThickness, getPrefHeight());
        if (indicatorEnabled) {
            indicator.setY(0);
            setIndicatorEnabled(true);
        }
    }

    /**
     * Grows the window to the whole screen. Meanwhile the indicator is moved down by the area's
     * pixel top and hidden. The delayed form posts the resize instead of applying it at once.
     */
    private void showWindow(boolean delayed) {
        if (indicatorEnabled) {
            indicator.setY(getPrefY());
            indicator.setAlpha(0);
        }
        if (delayed) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    setWindowSize(-1, -1);
                }
            });
        } else {
            setWindowSize(-1, -1);
        }
    }

    /**
     * The offsets are measured from the corner chosen by the gravity, so x 0 puts the strip flush
     * against its edge.
     */
    private void setWindowPosition(int x, int y) {
        windowParams.x = x;
        windowParams.y = y;
        updateWindow();
    }

    /**
     * In instant mode the card is skipped. Otherwise the most recent task is looked up, including
     * closed ones while pref_key_show_closed_app is on; if there is none, the empty panel fades
     * in, and the null taskInfo later makes ACTION_UP end through hideEmptyLayout.
     */
    private void showSmartbar() {
        vibrate();
        showWindow(true);
        if (instant) {
            closeSmartbar();
        } else {
            taskInfo = AppTools.findRecentTask(context, prefs.getBoolean("pref_key_show_closed_app", true));
            if (taskInfo == null) {
                emptyLayout.setVisibility(VISIBLE);
                emptyLayout.animate().alpha(1f).setDuration(200);
            } else {
                // The card is given this task's id before anything is loaded. The icon and its
                // average colour then load in two separate thread-pool tasks; if either fails, for
                // example when the task has no component, it yields null and leaves the current
                // view unchanged.
                smartbar.previousState = taskInfo.id;
                new RunningIndicatorUpdateTask(this).execute();
                // Load the app icon
                new AsyncTask<Void, Void, Drawable>() {
                    @Override
                    protected Drawable doInBackground(Void... params) {
                        try {
                            return packageManager.getApplicationIcon(taskInfo.baseIntent.getComponent().getPackageName());
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(Drawable icon) {
                        if (icon != null) {
                            smartIcon.setImageDrawable(icon);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                // Tint the gradient with the icon's average color
                new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... params) {
                        try {
                            Drawable icon = packageManager.getApplicationIcon(taskInfo.baseIntent.getComponent().getPackageName());
                            return AppTools.getAverageColor(icon);
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(Integer color) {
                        ImageView gradientView = (ImageView) smartbar.findViewById(R.id.smartview_gradient);
                        if (color != null && gradientView != null) {
                            gradientView.setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                                    new int[]{color, 0}));
                        }
                        // Without a cached thumbnail the preview's gradient takes this app's colour
                        if (color != null && smartThumbnail.getDrawable() instanceof GradientDrawable) {
                            smartThumbnail.setImageDrawable(ThumbnailManager.createBottomUpGradient(color));
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                // The stored value is a percentage, so the default 50 gives an alpha of 0.5.
                smartThumbnail.setAlpha(prefs.getInt("pref_key_smartbar_alpha_thumb", 50) / 100.0F);
                smartbar.invalidate();
                // Centres the more icon on the touch but keeps it on screen: with a 180 px icon, a
                // touch at y 30 gives max(0, 30 - 90) = 0, and on a 1920 px screen a touch at 1900
                // gives 1920 - 180 = 1740.
                float yPos = Math.min(Math.max(0.0F, touchStartY - moreHeight / 2), screenHeight - moreHeight);
                moreIcon.setY(yPos);
                moreIcon.setAlpha(1f);
                // Frees the bitmap of the thumbnail shown last time; when the drawable is a
                // gradient, a transition or null, the cast or call throws and is ignored.
                try {
                    ((BitmapDrawable) smartThumbnail.getDrawable()).getBitmap().recycle();
                } catch (Exception ex) {
                }
                Bitmap thumbnail = CacheManager.getBitmapFromCache(taskInfo.baseIntent.getComponent().getPackageName(), false);
                if (thumbnail == null) {
                    // Black until the colour task above knows this app's icon colour: the icon
                    // shown now may still be the previous app's.
                    smartThumbnail.setImageDrawable(ThumbnailManager.createBottomUpGradient(Color.BLACK));
                } else {
                    smartThumbnail.setImageBitmap(thumbnail);
                }
                // The card is centred on the touch but kept at least btnSize above the bottom,
                // because the home button goes right under it; horizontally it is centred on rawX
                // and kept within the screen.
                yPos = Math.min(Math.max(0.0F, touchStartY - smartbarHeight / 2), screenHeight - smartbarHeight - btnSize);
                float xPos = Math.min(Math.max(0.0F, rawX - smartbarWidthPx / 2), screenWidth - smartbarWidthPx);
                smartbar.setY(yPos);
                smartbar.setX(xPos);
                smartbar.setX(xPos);
                smartbar.setScaleX(1);
                smartbar.setScaleY(1);
                // Show smartbar after it's been positioned correctly
                smartbar.animate().setDuration(200).alpha(1).setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        smartbar.setVisibility(View.VISIBLE);
                    }
                });
                homeContainer.setVisibility(View.VISIBLE);
                // The home button sits directly beneath the card, flush with the side edge.
                yPos = smartbar.getY() + smartbarHeight;
                homeContainer.setY(yPos);
                xPos = leftSide ? 0 : screenWidth - btnSize;
                homeContainer.setX(xPos);
                homeContainer.animate().alpha(1f).setDuration(200);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean eventConsumed;
        // While closing or while the recent bar is out, every event is declined and touching is
        // cleared, so a new gesture has to begin with ACTION_DOWN.
        if (!closing && !recentBarShown) {
            rawX = event.getRawX();
            rawY = event.getRawY();

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    touching = true;
                    touchStartX = rawX;
                    touchStartY = rawY;
                    if (showTutorial) {
                        tutorialTouched = true;
                    }
                    // With start-on-swipe, ACTION_DOWN only records the start point, and
                    // ACTION_MOVE shows the card later.
                    if (!editMode && !startOnSwipe) {
                        showSmartbar();
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                // fall through
                case MotionEvent.ACTION_UP: {
                    // A release that never started a gesture, or a start-on-swipe touch that never
                    // passed the threshold, returns false without changing the gesture state.
                    if (!touching || startOnSwipe && !swipeStarted) {
                        return false;
                    }
                    touching = false;
                    crossedEdge = false;
                    swipeStarted = false;
                    if (!editMode) {
                        // closing stays set after the release: with no task, hideEmptyLayout(true)
                        // clears it after 200 ms; otherwise AreaReleaseAction runs 250 ms later,
                        // after the card has begun to hide.
                        closing = true;
                        hideMoreIcon();
                        if (taskInfo == null) {
                            hideEmptyLayout(true);
                        } else {
                            hideSmartbar();
                            cancelHomeHighlight();
                            new Handler().postDelayed(new AreaReleaseAction(this), 250);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!touching) {
                        return false;
                    }
                    if (!editMode) {
                        if (startOnSwipe && !swipeStarted) {
                            // For example, if the 50dp threshold is 150 px, a finger that starts
                            // at x 10 opens the card once it passes x 160.
                            if (Math.abs(rawX - touchStartX) > swipeThreshold) {
                                swipeStarted = true;
                                showSmartbar();
                            }
                            return false;
                        }

                        float x = event.getRawX();
                        if (smartbar != null) {
                            // The card follows the finger horizontally and is clamped so it stays
                            // fully on screen.
                            float xPos = Math.max(0.0F, x - smartbarWidthPx / 2);
                            xPos = Math.min(screenWidth - smartbarWidthPx, xPos);
                            smartbar.setX(xPos);
                            // Move the more icon
                            float leftX = Math.min(0.0F, (rawX - centerX) * moreWidth * 1f / centerX);
                            float rightX = Math.max(screenWidth - moreWidth, screenWidth - (screenWidth - rawX) * moreWidth * 1f / centerX);
                            moreIcon.setX(leftSide ? leftX : rightX);
                            // Passing centerX away from the edge arms crossedEdge; coming back
                            // inside while it is armed disarms it and opens the recent bar through
                            // closeSmartbar.
                            if (!crossedEdge && ((leftSide && x > centerX) || (rightSide && x < (screenWidth - centerX)))) {
                                crossedEdge = true;
                            } else if (crossedEdge && ((leftSide && x < centerX) || (rightSide && x > (screenWidth - centerX)))) {
                                crossedEdge = false;
                                closeSmartbar();
                            }
                        }

                        int iconHitSizeInPixels = btnSize;

                        float homeX = event.getRawX();
                        float homeY = event.getRawY();
                        if (homeContainer != null && smartbar != null) {
                            // The home button follows the finger horizontally but keeps its Y
                            // under the card; its hit box is a btnSize square widened by 5dp on
                            // every side.
                            float homeXpos = Math.max(0.0F, homeX - iconHitSizeInPixels / 2);
                            homeXpos = Math.min(screenWidth - iconHitSizeInPixels, homeXpos);
                            homeContainer.setX(homeXpos);
                            int offset = AppTools.dpToPx(getContext(), 5.0);

                            Rect homeBounds = new Rect(
                                    (int) homeXpos - offset,
                                    (int) homeContainer.getY() - offset,
                                    (int) homeXpos + iconHitSizeInPixels + offset,
                                    offset + ((int) homeContainer.getY() + iconHitSizeInPixels));
                            // Inside the box the highlight is scheduled once, 200 ms later.
                            // Leaving the box cancels it and, if it has already run, reverses the
                            // three crossfades, drops them and shrinks the button back.
                            if (homeBounds.contains((int) homeX, (int) homeY)) {
                                if (!longPressPending) {
                                    longPressPending = true;
                                    handler.postDelayed(longPressRunnable, 200);
                                }
                            } else {
                                cancelHomeHighlight();
                                if (homeHighlighted) {
                                    homeHighlighted = false;
                                    if (homeThumbTransition != null) {
                                        homeThumbTransition.reverseTransition(100);
                                    }
                                    if (smartIconTransition != null) {
                                        smartIconTransition.reverseTransition(100);
                                    }
                                    if (gradientTransition != null) {
                                        gradientTransition.reverseTransition(100);
                                    }
                                    homeThumbTransition = null;
                                    gradientTransition = null;
                                    smartIconTransition = null;
                                    homeContainer.animate().scaleX(1f).scaleY(1f).setDuration(300)
                                            .setInterpolator(new AnticipateOvershootInterpolator(5f));
                                    findViewById(R.id.btn_home).setBackgroundResource(R.drawable.ic_home_off);
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Every event handled while the area is active counts as consumed; only the early
            // returns above give false.
            eventConsumed = true;
        } else {
            touching = false;
            eventConsumed = false;
        }
        return eventConsumed;
    }

    final void vibrate() {
        // A 20 ms vibration, on unless pref_key_swipearea_vibrate is off.
        if (prefs.getBoolean("pref_key_swipearea_vibrate", true)) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
        }
    }

    /**
     * Turns the touch report (AREA_TOUCHED on release, AreaReleaseAction) on or off.
     */
    public final void setAreaEnabled(boolean enabled) {
        areaTouchEnabled = enabled;
    }

    public final void setActive(boolean active) {
        areaTouchActive = active;
    }
}
