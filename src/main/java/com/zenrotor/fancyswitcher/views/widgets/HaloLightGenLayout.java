/*
 * Spawns small halo views at random spots in this layout and floats each one up past the top edge.
 * start records the horizontal and vertical spawn ranges and posts the first RunnableHalo after a
 * random delay. Each RunnableHalo adds its own view to the layout when it is built. When it runs,
 * it places and animates that view, removes it at the end of the animation, and posts the next
 * RunnableHalo. As a result, halos keep appearing at random intervals, and several can be on
 * screen at once.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.tools.AppTools;

public class HaloLightGenLayout extends RelativeLayout
{
	private int duration;
	private int width;
	int maxX;
	int yRange;
	LayoutInflater inflater;
	float ratio;
	private int delay;

	public HaloLightGenLayout(Context context)
	{
		super(context);
		init();
	}

	public HaloLightGenLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public HaloLightGenLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	private void init()
	{
		// ratio 0.1 is the share of the rise spent in the first and in the last step: a halo
		// covers the bottom 10% and the top 10% of its path in 300 ms each, and the middle 80% in
		// between.
		ratio = 0.1f;
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		delay = getContext().getResources().getInteger(R.integer.halo_delay);
	}

	public final void start(int width, int duration)
	{
		this.duration = duration;
		this.width = width;
		// The vertical range is derived from duration, not from a height: duration 900 gives
		// yRange 300, so halos start between y 150 and 300.
		this.yRange = duration / 3;
		maxX = this.width;

	    int delay = getNextDelay();
		postDelayed(new RunnableHalo(this), delay);
	}

	final int getNextDelay()
	{
		// Uniform in [0, halo_delay): with halo_delay 2000 and Math.random returning 0.4 the wait
		// is 800 ms.
		return (int) (this.delay * Math.random());
	}
	
	static class RunnableHalo implements Runnable
	{
		final HaloLightGenLayout outer;
		View haloView;
		
		public RunnableHalo(HaloLightGenLayout outer)
		{
			this.outer = outer;
			// The view joins the layout as soon as the runnable is built, before the wait ends and
			// run places it. With a null parent, the halo_layout root's own layout attributes are
			// not applied, and addView gives it default parameters.
			haloView = outer.inflater.inflate(R.layout.halo_layout, null);
			outer.addView(haloView);

		}
		@Override
		public void run()
		{
            int x = (int) (Math.random() * outer.maxX);
            int y = (int) (Math.random() * outer.yRange *0.5 + outer.yRange *0.5);
            // Scale lands in [0.2, 1.0), so halos differ in size.
            float s = (float) (Math.random() * 0.8f + 0.2);

            final float topY = AppTools.dpToPx(outer.getContext(), -40);
            // With topY at -80 px and y at 200, the span is 280, so fadeY is -80 + 252 = 172 and
            // endY is -80 + 28 = -52.
            final float fadeY = topY + (y - topY) * (1.0f - outer.ratio);
            final float endY = topY + (y - topY) * outer.ratio;

            haloView.setX(x);
            haloView.setY(y);

            // Rise in three linear steps, then remove the halo view
            haloView.animate()
            .alpha(1)
            .scaleX(s)
            .scaleY(s)
            .y(fadeY)
            .setInterpolator(new LinearInterpolator())
            .setDuration(300)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // The middle step's time is scaled by its distance over the first step's
                    // distance, so the speed stays constant: 300 × (172 − (−52)) / (200 − 172) =
                    // 300 × 224 / 28 = 2400 ms, which with ratio 0.1 comes to 300 × 8 for any
                    // start.
                    haloView.animate()
                            .y(endY)
                            .setInterpolator(new LinearInterpolator())
                            .setDuration((int) (300 * (fadeY - endY) / (y - fadeY)))
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                    haloView.animate()
                                            .y(topY)
                                            .setInterpolator(new LinearInterpolator())
                                            .setDuration(300)
                                            .setListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    super.onAnimationEnd(animation);
                                                    // Removing the view after the final step keeps the
                                                    // layout from gaining one leftover child per spawn.
                                                    outer.removeView(haloView);
                                                }
                                            });
                                }
                            });
                }
            });
	    
            // The next halo is scheduled as soon as this one starts animating, not when it
            // finishes, so halos overlap whenever a delay is shorter than a halo's lifetime of
            // about three seconds.
            int delay = outer.getNextDelay();
            outer.postDelayed(new RunnableHalo(outer), delay);
		}
	}

}
