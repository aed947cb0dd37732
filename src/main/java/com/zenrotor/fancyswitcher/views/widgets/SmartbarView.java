/*
 * A RelativeLayout drawn through a hardware layer, whose descendants, which it does not create
 * itself, must include a RunningIndicator with id running_indicator and a killed_container layout.
 * setKilledByUser switches the indicator's dot, and scaleDown and scaleUp set 95% or full size
 * without animation. animateKilled marks the view as killed, eases it back to its rest position
 * and full opacity, and a second later shrinks and fades killed_container.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenrotor.fancyswitcher.R;

public class SmartbarView extends RelativeLayout
{
    public String label;
    
    public int currentState;
    public int previousState;

	public SmartbarView(Context context)
	{
		super(context);
        // A hardware layer renders the view into an offscreen texture, so changes to its alpha,
        // scale and translation redraw cheaply.
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}
	
	public SmartbarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	public SmartbarView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}
    
	public void setKilledByUser(boolean killedByUser)
	{
		// findViewById returns null when no descendant has this id, and the next call then throws;
		// the cast also requires that view to be a RunningIndicator.
		RunningIndicator indicator = (RunningIndicator) findViewById(R.id.running_indicator);
		indicator.setRunning(!killedByUser);
     }
	
	public final void scaleDown()
	{
		this.setScaleX(0.95f);
		this.setScaleY(0.95f);
    }
	
	public final void scaleUp()
	{
		this.setScaleX(1f);
		this.setScaleY(1f);
    }
	
	public final void animateKilled()
	{
		setKilledByUser(true);
		
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.killed_container);

        // This reset makes a repeated call start from a visible, full-size container after the
        // previous run left it at alpha 0 and scale 0.8.
        layout.setAlpha(1f);
        layout.setScaleX(1f);
        layout.setScaleY(1f);

		// A single-value ofFloat animates from the current value, so any horizontal offset or fade
		// already applied to this view is undone over 200 ms.
		ObjectAnimator backAnim = ObjectAnimator.ofFloat(this, "translationX", 0);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 1);
		
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(200);
		animatorSet.playTogether(backAnim, alphaAnim);
		animatorSet.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				invalidate();
			}
		});


		// The set starts on a later pass of the UI message queue, after this method has returned.
		post(new Runnable() {
			@Override
			public void run() {
				animatorSet.start();
			}
		});

	    // This delay counts from the call and is independent of the 200 ms set, so the container
	    // shows fully for about a second before its 300 ms shrink and fade.
	    new Handler().postDelayed(new Runnable() {
    	  public void run() {
    		  layout.animate().scaleX(0.8f).scaleY(0.8f).alpha(0.0f).setDuration(300);
		}
    	  }, 1000);
	}

}
