/*
 * Starts an answer's expand animation once its wrap-content height is measured. On the first
 * pre-draw it unregisters itself and shifts every view below the answer up by that height so they
 * stay in place. It then animates the height from 0 to the measured value through
 * RevealAnimatorUpdateListener.
 */
package com.zenrotor.fancyswitcher.views;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

class ExpandPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	
	final FAQActivity	activity;
	private final View	view;
	private final ViewTreeObserver	observer;
	
	ExpandPreDrawListener(FAQActivity faqActivity, View view, ViewTreeObserver observer) {
		activity = faqActivity;
		this.view = view;
		this.observer = observer;
	}
	
	@Override
	public boolean onPreDraw() {
		if (view != null) {
			// Removed first, so this setup runs once even though later frames are drawn too.
			observer.removeOnPreDrawListener(this);
			final int finalHeight = view.getHeight();
			boolean found = false;
			for (int i = 0; i < activity.container.getChildCount(); i++) {
				final View child = activity.container.getChildAt(i);
				if (found) {
					// The negative offset cancels the jump caused by the new height; the reveal
					// listener resets it to 0 on its first frame.
					child.setTranslationY(-finalHeight);
				}
				if (child == view) {
					found = true;
				}
			}

			final ValueAnimator anim = ValueAnimator.ofInt(0, finalHeight);
			anim.setDuration(500L);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.addUpdateListener(new RevealAnimatorUpdateListener(this, view));
			anim.start();
		}
		// Returning true lets the current frame draw.
		return true;
	}
	
}
