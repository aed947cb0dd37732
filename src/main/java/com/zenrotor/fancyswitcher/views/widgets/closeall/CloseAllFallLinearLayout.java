/*
 * A close-all button holding one inflated 30 dp icon, which broadcasts kill-all as soon as a close
 * is triggered. animateTasks sends each task view falling off screen with a random tilt while
 * reflection views fade and drop a short way. After a fixed 700 ms it posts onCloseFinished, which
 * broadcasts close and so lets the base class accept another press.
 */
package com.zenrotor.fancyswitcher.views.widgets.closeall;

import android.animation.Animator;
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

public class CloseAllFallLinearLayout extends CloseAllLinearLayout implements Animator.AnimatorListener {
    private View fallView;

    public CloseAllFallLinearLayout(Context context){
        super(context);
    }

    @Override
    @SuppressLint("NewApi")
    protected final void setupViews(){
        super.setupViews();
        Context c = getContext();

        LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fallView = inflater.inflate(R.layout.close_fall, null);

        LayoutParams fallParams = new LayoutParams(AppTools.dpToPx(c, 30.0), AppTools.dpToPx(c, 30.0));
        fallView.setLayoutParams(fallParams);
        addView(fallView);
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
    }

    @Override
    protected final void onPressedChanged(boolean isPressed){
        fallView.setPressed(isPressed);
        super.onPressedChanged(isPressed);
    }

    @Override
    protected final void onCloseTriggered(){
        super.onCloseTriggered();
        broadcastKillAll();
    }

    @Override
    public void onAnimationCancel(Animator animator) {}
    @Override
    public void onAnimationEnd(Animator animator) {
    }
    @Override
    public void onAnimationRepeat(Animator animator) {}
    @Override
    public void onAnimationStart(Animator animator) {}

    @Override
    public final void animateTasks(Activity activity, ArrayList views){
        super.animateTasks(activity, views);
        if(taskCount>0) {
            Iterator i = views.iterator();
            while(i.hasNext()) {
                View v = (View)i.next();
                // Random tilt from -120 to 120 degrees; for example, Math.random() of 0.25 gives
                // 60 - 120 = -60.
                float rotation = (float) (Math.random()*240 -120);
                if (v.getId() == R.id.task_thumbnail_reflection) {
                    v.animate().alpha(0.0f).yBy(100).setInterpolator(new AccelerateInterpolator(2.0f)).setDuration(200);
                } else {
                    // screenHeight is set by the base animateTasks call above, so each view drops
                    // a full screen height while it fades.
                    v.animate().setInterpolator(new AccelerateInterpolator(2.0f)).rotation(rotation).yBy(screenHeight).alpha(0.0f).setDuration(700);
                }
            }
        }

        // The 700 ms delay matches the falling duration, and the Handler posts on the calling
        // thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onCloseFinished();
            }
        }, 700);
    }

    @Override
    public final void onCloseFinished(){
        broadcastClose();
    }
}
