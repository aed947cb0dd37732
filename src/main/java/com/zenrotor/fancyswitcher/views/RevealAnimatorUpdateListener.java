/*
 * Drives the expand animation of an FAQ answer, setting the view's height to the animated value on
 * each frame. On the first frame it clears the upward shift that ExpandPreDrawListener put on the
 * views below. Later frames make the answer opaque.
 */
package com.zenrotor.fancyswitcher.views;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

class RevealAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	
	final ExpandPreDrawListener	expandListener;
	private final View			view;
	// true until the update listener has been called for the first time
	private boolean				firstFrame;
	
	RevealAnimatorUpdateListener(ExpandPreDrawListener expandPreDrawListener, View view) {
		expandListener = expandPreDrawListener;
		this.view = view;
		firstFrame = true;
	}
	
	@Override
	public void onAnimationUpdate(final ValueAnimator animation) {
		// Update the layout parameters
		final int animatedValue = (Integer) animation.getAnimatedValue();
		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		layoutParams.height = animatedValue;
		view.setLayoutParams(layoutParams);
		
		// Example: for a 0 to 300 px expand, offsets are reset while the height is still near 0,
		// so the views below start in their old place and move down as the height grows.
		if (firstFrame) {
			firstFrame = false;
			boolean found = false;
			for (int i = 0; i < expandListener.activity.container.getChildCount(); i++) {
				final View child = expandListener.activity.container.getChildAt(i);
				if (found) {
					child.setTranslationY(0);
				}
				if (child == view) {
					found = true;
				}
			}
		} else {
			// Alpha stays 0 through the first frame, and setting it to 1 again on later frames has
			// no further effect.
			view.setAlpha(1);
		}
	}
	
}
