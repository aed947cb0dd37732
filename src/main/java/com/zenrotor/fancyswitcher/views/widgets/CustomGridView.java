/*
 * Shows tasks as a grid of SmartbarView tiles. The column count and grid width come from the
 * thumbnail ratio and spacing settings in the bundle, and addThumbnails builds a GridAdapter from
 * running and recent tasks. A swipe on a tile kills its package and then either marks the tile
 * killed or collapses it. addThumbnail fades one tile out, swaps in its current thumbnail and
 * fades it back in. Layout changes are animated in two steps: removeView records every other
 * child's position by adapter item id, then clearViews slides children from those spots on the
 * next draw, so removeView must run before clearViews.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.managers.ThumbnailManager;
import com.zenrotor.fancyswitcher.models.adapter.GridAdapter;
import com.zenrotor.fancyswitcher.models.interfaces.IThumbView;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.tools.ProcessTools;
import com.zenrotor.fancyswitcher.views.MainActivity;
import com.zenrotor.fancyswitcher.views.listeners.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomGridView extends GridView implements IThumbView {
    
    /**
     * Milliseconds used for every fade and slide started here.
     */
    final int animDuration = 200;
    
    /**
     * Adapter item id to child left and top, as recorded by removeView and read then emptied by
     * clearViews; both stay null until removeView first runs.
     */
    HashMap lefts;
    HashMap tops;
    
    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public final void addActivity(Activity activity, final Bundle bundle) {
        float mThumbRatio = bundle.getFloat("bundle_ithumbview_thumbratio");
        float mSpacing = bundle.getFloat("bundle_ithumbview_spacing");

        int width = Math.round(mThumbRatio * getResources().getDimension(R.dimen.thumbnail_width));
        int mScreenWidth = AppTools.getScreenWidth(activity);
        // Spacing is a percentage of the pixel value AppTools.dpToPx gives for 20dp, so a setting
        // of 50 uses half of it and 100 uses all of it.
        int spacing = (int) ((mSpacing / 100f) * AppTools.dpToPx(activity, 20));
        // Integer division floors, so a 1080 px screen with 300 px columns gives 3 columns; width
        // must be above zero or this throws ArithmeticException.
        int nbColumns = mScreenWidth / width;

        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setColumnWidth(width);
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        // The grid is made just wide enough for whole columns and the gaps between them, e.g. 3 *
        // 300 + 2 * 20 = 940 px; this needs the view to already have layout params.
        lp.width = Math.round((width * nbColumns) + ((nbColumns - 1) * spacing));
    }

    @Override
    public View getView() {
        return this;
    }

    @SuppressLint("NewApi")
    @Override
    public final void loadActivityState(final Activity activity, final Bundle bundle) {
        // Sizing waits for the first global layout, and the listener removes itself so addActivity
        // runs once; the removal method was renamed at API 16, hence the version branch.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                addActivity(activity, bundle);
            }

        });
    }
    
    @Override
    public GridAdapter getAdapter() {
        // The cast expects the adapter set by addThumbnails; until then this returns null, so
        // getCount and getTasks need addThumbnails to have run.
        return (GridAdapter) super.getAdapter();
    }
    
    @Override
    public final void restoreState(Bundle bundle) {
        setStackFromBottom(bundle.getBoolean("bundle_ithumbview_stack_bottom"));
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }
    
    @Override
    public final void addMainActivity(final MainActivity activity, final Bundle bundle) {
        // Every tile may be swiped away, and the dismissed view is taken to be a SmartbarView
        // whose label is the package name to kill.
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(this, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            
            @Override
            public boolean canDismiss() {
                return true;
            }
            
            @Override
            public void onDismiss(final View view, final int position) {
                if (view != null) {
                    
                    final SmartbarView smartbar = (SmartbarView) view;
                    ProcessTools.getInstance(activity).killPackage(smartbar.label, null);
                    // After a 100 ms delay the bundle flag decides whether the tile stays and
                    // shows as killed or is collapsed out by the activity; this Handler uses the
                    // calling thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (bundle.getBoolean("bundle_ithumbview_show_closed")) {
                                smartbar.animateKilled();
                            } else {
                                activity.collapseView(view);
                            }
                        }
                    }, 100);
                }
            }
        });
        // The same swipe listener object receives both the grid's touch events and its scroll
        // events.
        setOnTouchListener(touchListener);
        setOnScrollListener(touchListener.createScrollListener());
    }
    
    @Override
    public final void addThumbnail(final Context context, String packageName, Bundle bundle) {
        SmartbarView smartbar = null;
        int position = 0;
        // Without looping, position is the package's index in the adapter list, and smartbar is
        // picked below. A missing package leaves position equal to the list size.
        if (!bundle.getBoolean("bundle_ithumbview_loop_scroll")) {
            for (Object name : getAdapter().getPackageNames()) {
                if (name.equals(packageName)) {
                    break;
                }
                position++;
            }
        } else {
            // With looping, only the attached children are searched, and child i is matched
            // against the adapter package at the position it shows.
            position = getFirstVisiblePosition();
            for (int i = 0; i < getChildCount(); i++) {
                smartbar = (SmartbarView) getChildAt(i);
                if (getAdapter().getPackageName(position).equals(packageName)) {
                    break;
                }
                position++;
            }
        }
        // When nothing was picked, the child that shows the found position is tried.
        if (smartbar == null) {
            smartbar = (SmartbarView) getChildAt(position - getFirstVisiblePosition());
        }
        // The label check skips wrong or stale children: with first visible position 4 and the
        // package at index 6, child 2 is tried, an off-screen index makes getChildAt return null,
        // and in loop mode an unmatched search leaves the last child, whose label differs.
        if (smartbar != null && smartbar.label.equals(packageName)) {
            final GridAdapter adapter = getAdapter();
            final int foundPosition = position;
            final SmartbarView foundSmartbar = smartbar;
            // The listener runs when the fade-out ends, so the image is swapped while the tile is
            // invisible.
            smartbar.animate()
                    .alpha(0)
                    .setDuration(animDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A null thumbnail keeps the old image, but the tile still fades back
                            // in.
                            Bitmap thumbnail = ThumbnailManager.getThumbnail(adapter.getTask(foundPosition), "");
                            if (thumbnail != null) {
                                ImageView img = (ImageView) foundSmartbar.findViewById(R.id.smartview_thumbnail);
                                img.setImageBitmap(thumbnail);
                            }
                            // The listener is cleared on the fade-in because the animator keeps
                            // it, and otherwise this end callback would run again and repeat the
                            // swap.
                            foundSmartbar.animate()
                                    .alpha(1)
                                    .setDuration(animDuration)
                                    .setListener(null);
                            super.onAnimationEnd(animation);
                        }
                    });

        }
    }
    
    @Override
    public final void addThumbnails(Context context, ArrayList tasks, Bundle bundle) {
        // A count of zero leaves the current adapter as it is.
        int nbApps = bundle.getInt("bundle_ithumbview_nb_apps");
        if (nbApps != 0) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // More tasks are requested than will be shown, e.g. 8 apps asks for 18 running and 13
            // recent tasks; RECENT_IGNORE_UNAVAILABLE leaves out recent tasks that can't be
            // started.
            ArrayList<ActivityManager.RunningTaskInfo> runningTasks = new ArrayList<ActivityManager.RunningTaskInfo>(manager.getRunningTasks(nbApps + 10));
            ArrayList<ActivityManager.RecentTaskInfo> mTasks = new ArrayList<ActivityManager.RecentTaskInfo>(manager.getRecentTasks((nbApps + 5), ActivityManager.RECENT_IGNORE_UNAVAILABLE));
            setAdapter(new GridAdapter(context, mTasks, runningTasks));
        }
    }
    
    @Override
    public int getCount() {
        return getAdapter().getCount();
    }
    
    @Override
    public ArrayList getTasks() {
        return getAdapter().getTasks();
    }
    
    @Override
    public final View getViewAt(int pos) {
        // The index counts attached children, not adapter positions, so 0 is the first visible
        // tile.
        return getChildAt(pos);
    }
    
    /* Remembers the current position of every child except the given one */
    @Override
    public final void removeView(View view) {
        // Fresh maps mean positions from an earlier call never leak into the next clearViews.
        lefts = new HashMap();
        tops = new HashMap();
        int firstVisibleIndex = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are compared by identity, so only the passed view is left out and gets no
            // entry.
            if (child != view) {
                // A child's adapter position is the first visible position plus its child index.
                long itemId = getAdapter().getItemId(firstVisibleIndex + i);
                lefts.put(itemId, child.getLeft());
                tops.put(itemId, child.getTop());
            }
        }
    }
    
    /* On next draw, animates children from their remembered positions to their new ones */
    @Override
    public final void clearViews() {
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so the slide is set up for one frame only.
                observer.removeOnPreDrawListener(this);
                boolean firstAnimation = true;
                int firstVisibleIndex = getFirstVisiblePosition();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    int position = firstVisibleIndex + i;
                    long itemId = getAdapter().getItemId(position);
                    Integer startLeft = (Integer) lefts.get(itemId);
                    Integer startTop = (Integer) tops.get(itemId);
                    int newLeft = child.getLeft();
                    int newTop = child.getTop();
                    // A child with a recorded spot is moved back there and slides home, e.g.
                    // recorded left 300 and new left 0 gives translationX 300 animating to 0.
                    if (startLeft != null && startTop != null) {
                        // The Integer-to-int comparison unboxes, so values are compared and
                        // children that did not move are left alone.
                        if (startLeft != newLeft || startTop != newTop) {
                            int leftDelta = startLeft - newLeft;
                            int topDelta = startTop - newTop;
                            child.setTranslationX(leftDelta);
                            child.setTranslationY(topDelta);
                            // Only the first child that animates gets the listener that calls
                            // setEnabled(true) when its slide ends.
                            if (firstAnimation) {
                                child.animate()
                                        .setDuration(animDuration)
                                        .translationX(0)
                                        .translationY(0)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                setEnabled(true);
                                                super.onAnimationEnd(animation);
                                            }
                                        });
                                firstAnimation = false;
                            } else {
                                child.animate()
                                        .setDuration(animDuration)
                                        .translationX(0)
                                        .translationY(0);
                            }
                        }
                    } else {
                        // Children with no recorded spot, such as ones newly scrolled into view,
                        // start one tile size away: child 0 from up and left, later children from
                        // down and right.
                        int width = child.getWidth();
                        int height = child.getHeight();
                        Integer left = (i > 0 ? width : -width) + newLeft;
                        Integer top = (i > 0 ? height : -height) + newTop;
                        // Net deltas are plus or minus the tile size, e.g. width 300 gives
                        // translationX 300 for i > 0.
                        int leftDelta = left - newLeft;
                        int topDelta = top - newTop;
                        child.setTranslationX(leftDelta);
                        child.setTranslationY(topDelta);
                        if (firstAnimation) {
                            child.animate()
                                    .setDuration(animDuration)
                                    .translationX(0)
                                    .translationY(0)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            setEnabled(true);
                                            super.onAnimationEnd(animation);
                                        }
                                    });
                            firstAnimation = false;
                        } else {
                            child.animate()
                                    .setDuration(animDuration)
                                    .translationX(0)
                                    .translationY(0);
                        }
                    }
                }
                // Emptying the maps means a later clearViews without a new removeView finds no
                // recorded spots.
                lefts.clear();
                tops.clear();
                // Returning true lets this frame draw, with the start offsets already in place.
                return true;
            }
        });
    }
    
}
