/*
 * A close-all button built from a small top piece over a larger bottom piece, which squashes when
 * pressed and pulls task views into itself. onAnimationEnd steps through a state machine keyed by
 * animState. The first squash springs back while the top piece rotates, and then kill-all is
 * broadcast. animateTasks flies every task view to the button's center. After the longest random
 * duration, onCloseFinished rotates the top piece back and replays the squash, ending with
 * broadcastClose.
 */
package com.zenrotor.fancyswitcher.views.widgets.closeall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.tools.AppTools;

import java.util.ArrayList;
import java.util.Iterator;

public class CloseAllTrashLinearLalyout extends CloseAllLinearLayout implements Animator.AnimatorListener{

    private View topView;
    private View bottomView;

    private final String stateScaleDown = "scaleDown";
    private final String stateReverseScaleDown = "r_scaleDown";
    private final String stateScaleBack = "scaleBack";
    private final String stateReverseScaleBack = "r_scaleBack";

    private String animState;
    private long animDuration;
    private float scaleFactor;

    public CloseAllTrashLinearLalyout(Context context) {
        super(context);
    }

    @Override
    @SuppressLint("NewApi")
    protected final void setupViews(){
        super.setupViews();
        Context c = getContext();

        LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        topView = inflater.inflate(R.layout.close_trash_top, null);
        bottomView = inflater.inflate(R.layout.close_trash_bottom, null);

        LayoutParams topParams = new LayoutParams(AppTools.dpToPx(c, 20.0), AppTools.dpToPx(c, 8.0));
        topView.setLayoutParams(topParams);

        LayoutParams botParams = new LayoutParams(AppTools.dpToPx(c, 20.0), AppTools.dpToPx(c, 20.0));
        bottomView.setLayoutParams(botParams);

        addView(topView);
        addView(bottomView);
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
    }

    @Override
    protected final void onPressedChanged(boolean isPressed){
        topView.setPressed(isPressed);
        bottomView.setPressed(isPressed);
        super.onPressedChanged(isPressed);
    }

    @Override
    protected final void onCloseTriggered(){
        super.onCloseTriggered();
        // Pivots the top piece at its bottom-right corner, so the later 50-degree rotation hinges
        // around that corner.
        topView.setPivotX(topView.getWidth());
        topView.setPivotY(topView.getHeight());

        // For example, a 120 by 120 px button with no padding and 60 px top and bottom pieces
        // scales around (90, 90).
        setPivotX((float)(getWidth() - getPaddingRight() - (topView.getWidth() / 2)));
        setPivotY((float)(getHeight() - getPaddingBottom() - (bottomView.getHeight() / 2)));

        animDuration = 100;
        scaleFactor = 0.4f;
        // scaleFactor 0.4 widens the button to 1.4 and flattens it to 0.6 together, over an
        // animDuration of 100 ms.
        ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(this, "scaleX", 1.0f + scaleFactor);
        ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(this, "scaleY", 1.0f - scaleFactor);
        AnimatorSet set = new AnimatorSet();
        set.addListener(this);
        set.playTogether(scaleXOut, scaleYOut);
        set.setDuration(animDuration);

        // The state must be set before start so that onAnimationEnd knows which stage just ended.
        animState = stateScaleDown;
        set.start();

    }

    @Override
    public void onAnimationCancel(Animator animator) {}
    @Override
    public void onAnimationEnd(Animator animator) {
        // The stages run scaleDown, then scaleBack ending in kill-all; after onCloseFinished they
        // run r_scaleBack, then r_scaleDown ending in close.
        if(animState.equals(stateScaleDown)) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f);
            ObjectAnimator r = ObjectAnimator.ofFloat(topView, "rotation", 50.0f);
            AnimatorSet set = new AnimatorSet();
            set.addListener(this);
            set.playTogether(scaleX, scaleY, r);
            set.setDuration(animDuration);

            animState = stateScaleBack;
            set.start();
        }else if(animState.equals(stateReverseScaleDown)){
            broadcastClose();
        }else if(animState.equals(stateScaleBack)){
            broadcastKillAll();
        }else if(animState.equals(stateReverseScaleBack)){
            animState = stateReverseScaleDown;
            // The view animator keeps this as its listener, so this animation's end arrives as
            // r_scaleDown and broadcasts close.
            this.animate().scaleX(1.0f).scaleY(1.0f).setDuration(animDuration).setListener(this);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {}
    @Override
    public void onAnimationStart(Animator animator) {}

    @Override
    public final void animateTasks(Activity activity, ArrayList views){
        super.animateTasks(activity, views);

        int[] btnLoc = new int[2];
        // Button center in screen pixels, the target that every task view flies toward.
        getLocationOnScreen(btnLoc);//x=[0], y=[1]
        btnLoc[0] += getWidth()/2;
        btnLoc[1] += getHeight()/2;
        long maxT = 0;
        if(taskCount>0) {
            Iterator i = views.iterator();
            while(i.hasNext()) {
                final View v = (View)i.next();
                if (v.getId() == R.id.reflection_container) {
                    // Reflections only fade over 100 ms and then turn invisible, without flying to
                    // the button.
                    v.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            v.setVisibility(View.INVISIBLE);
                            super.onAnimationEnd(animation);
                        }
                    });
                } else {
                    v.setPivotX(v.getWidth() / 2);
                    v.setPivotY(v.getHeight() / 2);
                    // Random duration from 200 up to but not including 500 ms; for example, 0.5
                    // gives 350. maxT keeps the longest so the close waits for every view.
                    int time = 200 + (int)(Math.random() * (500 - 200));
                    if(maxT<time) {
                        maxT = time;
                    }

                    // Random angle from -180 to 180 degrees, reused for all three rotation axes.
                    float rotation = (float) (Math.random() * (180-(-180)) + (-180));

                    int[] tLoc = new int[2];
                    v.getLocationOnScreen(tLoc);//x=[0], y=[1]
                    tLoc[0] += v.getWidth()/2;
                    tLoc[1] += v.getHeight()/2;
                    // For example, a button center at (500, 1800) and a view center at (300, 600)
                    // give xBy 200 and yBy 1200.
                    int xDiff = btnLoc[0]-tLoc[0];
                    int yDiff = btnLoc[1]-tLoc[1];
                    v.animate().setInterpolator(new AccelerateInterpolator()).scaleX(0.0f).scaleY(0.0f).rotation(rotation).rotationY(rotation).rotationX(rotation).xBy(xDiff).yBy(yDiff).setDuration(time);
                }
            }
        }

        // With no tasks, maxT stays 0, so onCloseFinished is posted with no delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onCloseFinished();
            }
        }, maxT);
    }

    @Override
    public final void onCloseFinished(){
        // Set first so that the squash below ends in the step that unsquashes and then broadcasts
        // close.
        animState = stateReverseScaleBack;

        topView.animate().rotation(0).setDuration(animDuration);
        this.animate().scaleX(1.0f + scaleFactor).scaleY(1.0f - scaleFactor).setListener(this).setDuration(animDuration);

    }
}
