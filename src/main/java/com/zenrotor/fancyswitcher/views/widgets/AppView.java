/*
 * Displays one recent task in the switcher: its thumbnail, a reflection below it, a running
 * indicator and a label. The style ("Coverflow" or not) and the thumbnail ratio are read from
 * default preferences once at construction. The child views are bound in onFinishInflate, which
 * must run before onSizeChanged, fadeOut or fadeIn. fadeOut hides the thumbnail container, calls
 * updateThumbnail while it is invisible and fades it back, and the shown flag marks that cycle.
 * updateThumbnail loads bitmaps through ThumbnailManager or falls back to gradients in the task's
 * average icon color. fadeIn animates the whole view back to its resting offsets and alphas.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.managers.ThumbnailManager;

import java.util.Calendar;

public class AppView extends LinearLayout {
    private String packageName;
    private ActivityManager.RecentTaskInfo task;
    private int taskId;
    private int avgIconColor;
    private Context context;

    private ImageView thumbnailOverlay;
    private ImageView thumbnail;
    private ImageView reflectionThumbnail;

    private SharedPreferences sharedPreferences;

    private long lastRefreshTime;
    private boolean isCoverflowStyle;
    private float thumbRatio;

    private LinearLayout thumbWithReflectionContainer;

    /**
     * Duration in milliseconds of each half of fadeOut, taken from the platform's short animation
     * time.
     */
    long ANIM_DURATION;
    /**
     * False from the start of fadeOut until its fade-in half ends.
     */
    boolean shown;

    private boolean shouldDrawReflection;

    public AppView(Context context) {
        super(context);
        initialize(context);
    }

    public AppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public void setTaskId(int id) {
        taskId = id;
    }

    public void setTask(ActivityManager.RecentTaskInfo task) {
        this.task = task;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public void setAvgIconColor(int color) {
        avgIconColor = color;
    }

    public void setReflection(boolean value) {
        shouldDrawReflection = value;
    }

    public void setKilledByUser(boolean killedByUser) {
        // The cast assumes the inflated layout has a RunningIndicator with id running_indicator.
        RunningIndicator indicator = (RunningIndicator) findViewById(R.id.running_indicator);
        indicator.setRunning(!killedByUser);
    }

    public ActivityManager.RecentTaskInfo getTask() {
        return task;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getAvgIconColor() {
        return avgIconColor;
    }

    public String getPackage() {
        return packageName;
    }

    public final boolean isThumbnailShown() {
        return shown;
    }

    private void initialize(Context context) {

        // A hardware layer lets the alpha and transform animations below composite the view
        // without redrawing its children each frame.
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        this.context = context;
        lastRefreshTime = 0;
        ANIM_DURATION = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        shown = true;
        shouldDrawReflection = true;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        isCoverflowStyle = sharedPreferences.getString("pref_key_switcher_style", "Classic").equals("Coverflow");
        // The stored value is a percentage: the default 100 gives a ratio of 1.0, and 60 gives
        // 0.6.
        thumbRatio = sharedPreferences.getInt("pref_key_thumb_ratio", 100) / 100f;
    }

    @Override
    protected void onFinishInflate() {
        // These lookups must happen before super.onFinishInflate and before any sizing or
        // animation, because onSizeChanged dereferences thumbWithReflectionContainer without a
        // null check.
        thumbnail = (ImageView) findViewById(R.id.task_thumbnail);
        reflectionThumbnail = (ImageView) findViewById(R.id.task_thumbnail_reflection);
        thumbWithReflectionContainer = (LinearLayout) findViewById(R.id.thumb_with_reflection_container);
        thumbnailOverlay = (ImageView) findViewById(R.id.task_thumbnail_overlay);
        super.onFinishInflate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // In Coverflow the pivot is the container's center, for example 150,100 for a 300 by 200
        // container, using integer division. Other styles pivot at the top-left corner, which
        // changes where scaling and rotation are anchored.
        if (isCoverflowStyle) {
            thumbWithReflectionContainer.setPivotX(thumbWithReflectionContainer.getMeasuredWidth() / 2);
            thumbWithReflectionContainer.setPivotY(thumbWithReflectionContainer.getMeasuredHeight() / 2);
        } else {
            thumbWithReflectionContainer.setPivotX(0);
            thumbWithReflectionContainer.setPivotY(0);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public final boolean isRefreshAllowed() {
        Calendar cal = Calendar.getInstance();
        long newTime = cal.getTimeInMillis();
        // Refreshes are throttled to one per 3000 ms. lastRefreshTime starts at 0, so the first
        // call passes. After a pass at time t, a call at t+2000 returns false without moving the
        // window, and one at t+3500 returns true and restarts it.
        if (cal.getTimeInMillis() - lastRefreshTime < 3000)
            return false;
        lastRefreshTime = newTime;
        return true;
    }

    public final void fadeOut() {
        shown = false;

        // Both animators take only a target value, so each starts from the container's alpha at
        // the moment it runs. The fade-in is built now but started from the fade-out's end
        // listener.
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(thumbWithReflectionContainer, "alpha", 0.f);
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(thumbWithReflectionContainer, "alpha", 1.f);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At midpoint, update thumbnails
                updateThumbnail();

                AnimatorSet fullFadeIn = new AnimatorSet();
                fullFadeIn.playTogether(fadeIn);
                fullFadeIn.setDuration(ANIM_DURATION);
                fullFadeIn.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        shown = true;
                        // Once the thumbnail is fully visible again, selection and focus are
                        // cleared.
                        setSelected(false);
                        clearFocus();
                    }
                });
                fullFadeIn.start();
            }
        });

        AnimatorSet fullFadeOut = new AnimatorSet();
        fullFadeOut.playTogether(fadeOut);
        fullFadeOut.setDuration(ANIM_DURATION);
        fullFadeOut.start();
    }

    public final void updateThumbnail() {
        // Returns before onFinishInflate has bound the image views.
        if (thumbnail == null || reflectionThumbnail == null)
            return;
        // The "" suffix requests the main thumbnail and "_r" the reflection bitmap.
        Bitmap thumb = ThumbnailManager.getThumbnail(task, "");
        Bitmap r_thumb = null;

        // With no stored thumbnail, gradients in avgIconColor fill the thumbnail and, if enabled,
        // the reflection.
        if (thumb == null) {
            thumbnail.setImageDrawable(ThumbnailManager.createBottomUpGradient(
                avgIconColor));

            if (shouldDrawReflection)
                reflectionThumbnail.setImageDrawable(ThumbnailManager.createTopDownGradient(avgIconColor));

        } else {
            if (shouldDrawReflection)
                r_thumb = ThumbnailManager.getThumbnail(task, "_r");
            // Scaling applies only below 0.8. With a ratio of 0.6, a 400 by 300 bitmap becomes 240
            // by 180. A ratio of 0.85 leaves it at full size.
            if (thumbRatio < 0.8f) {
                thumb = Bitmap.createScaledBitmap(thumb,
                    (int) (thumb.getWidth() * thumbRatio), (int) (thumb.getHeight() * thumbRatio),
                    true);
                if (shouldDrawReflection)
                    r_thumb = Bitmap.createScaledBitmap(r_thumb,
                        (int) (r_thumb.getWidth() * thumbRatio),
                        (int) (r_thumb.getHeight() * thumbRatio), true);
            }
            thumbnail.setImageBitmap(thumb);
            if (shouldDrawReflection)
                reflectionThumbnail.setImageBitmap(r_thumb);
        }

        thumbnail.setVisibility(View.VISIBLE);
        // The reflection is made INVISIBLE rather than GONE, so it still takes up layout space.
        if (shouldDrawReflection)
            reflectionThumbnail.setVisibility(View.VISIBLE);
        else
            reflectionThumbnail.setVisibility(View.INVISIBLE);
    }

    public final void fadeIn() {
        // Percentage from preferences: the default 50 leaves the thumbnail at alpha 0.5, while the
        // view, its containers and the label return to 1.
        float SWITCHER_ALPHA = sharedPreferences.getInt("pref_key_alpha_thumb", 50) / 100f;

        final View thumbContainer = findViewById(R.id.thumbnail_container);
        final View reflectionContainer = findViewById(R.id.reflection_container);
        final View label = findViewById(R.id.task_name);

        // Animating translationY to 0 returns each view to its laid-out position from whatever
        // offset it has.
        ObjectAnimator selfY = ObjectAnimator.ofFloat(this, "translationY", 0);
        ObjectAnimator selfA = ObjectAnimator.ofFloat(this, "alpha", 1.f);

        ObjectAnimator imageY = ObjectAnimator.ofFloat(thumbnail, "translationY", 0);
        ObjectAnimator imageA = ObjectAnimator.ofFloat(thumbnail, "alpha", SWITCHER_ALPHA);

        ObjectAnimator reflectionA = ObjectAnimator.ofFloat(reflectionContainer, "alpha", 1.f);
        ObjectAnimator reflectionY = ObjectAnimator.ofFloat(reflectionContainer, "translationY", 0);

        ObjectAnimator containerA = ObjectAnimator.ofFloat(thumbContainer, "alpha", 1.f);
        ObjectAnimator containerY = ObjectAnimator.ofFloat(thumbContainer, "translationY", 0);

        ObjectAnimator labelA = ObjectAnimator.ofFloat(label, "alpha", 1.f);

        final AnimatorSet fadeIn = new AnimatorSet();
        fadeIn.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        fadeIn.playTogether(selfY, selfA, imageY, imageA, reflectionA, reflectionY, containerA, containerY, labelA);
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                invalidate();
            }
        });

        // Posting delays the start until the next pass of the UI message queue, after the current
        // frame's work.
        post(new Runnable() {
            @Override
            public void run() {
                fadeIn.start();
            }
        });
    }

}
