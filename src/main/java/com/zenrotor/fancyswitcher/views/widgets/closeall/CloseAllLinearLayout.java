/*
 * A square 40 dp vertical container that works as a close-all button. dispatchTouchEvent consumes
 * every touch and reports a pressed state to onPressedChanged. On lift or cancel after a down, it
 * calls onCloseTriggered once; the closing flag blocks further triggers until broadcastClose
 * clears it. Subclasses fill the hooks, send the broadcasts and read the taskCount and screen size
 * that animateTasks stores.
 */
package com.zenrotor.fancyswitcher.views.widgets.closeall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.tools.AppTools;

import java.util.ArrayList;

public class CloseAllLinearLayout extends LinearLayout {

    protected int screenWidth;
    protected int screenHeight;
    private boolean touchDown;
    private boolean closing;
    protected int taskCount;
    private ArrayList tasks;

    public CloseAllLinearLayout(Context context) {
        super(context);
        setupViews();
    }

    /**
     * Runs from the constructor before any subclass constructor body or field initializer, so
     * overrides must not depend on those.
     */
    protected void setupViews(){
        touchDown = false;
        closing = false;
        Context c = getContext();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppTools.dpToPx(c, 40.0), AppTools.dpToPx(c, 40.0));

        setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setClipChildren(false);
        setClipToPadding(false);

        setId(R.id.btn_close_all);
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only down and move report pressed; up, cancel and any other action report not pressed.
        boolean pressed = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                pressed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up without a prior down, or one that arrives while a close is still running,
                // does nothing.
                if (touchDown &&! closing) {
                    closing = true;
                    touchDown = false;
                    onCloseTriggered();
                }
                break;
        }
        onPressedChanged(pressed);
        return true;
    }

    protected void onPressedChanged(boolean isPressed){

    }

    protected void onCloseTriggered(){

    }

    protected final void broadcastKillAll(){

        getContext().sendBroadcast(new Intent("com.zenrotor.fancyswitcher.KILL_ALL"));
    }

    protected final void broadcastClose(){

        getContext().sendBroadcast(new Intent("com.zenrotor.fancyswitcher.CLOSE"));
        // Clearing closing here lets the next down-then-up pair trigger a new close.
        closing = false;
    }

    public void animateTasks(Activity activity, ArrayList views){
        this.tasks = views;
        taskCount = views.size();

        this.screenWidth = AppTools.getScreenWidth(activity);
        this.screenHeight = AppTools.getScreenHeight(activity);
    }

    protected void onCloseFinished(){

    }
}
