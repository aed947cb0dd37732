/*
 * Applies each integer from a ValueAnimator as the height of one view; the FAQ screen uses it to
 * collapse answers to 0.
 */
package com.zenrotor.fancyswitcher.views;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class HeightAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	
	final FAQActivity	activity;
	private final View	animatedView;
	
	HeightAnimatorUpdateListener(FAQActivity faqActivity, View view) {
		activity = faqActivity;
		animatedView = view;
	}
	
	@Override
	public void onAnimationUpdate(final ValueAnimator animation) {
		// The params are changed in place and set again so that the view is laid out anew on each
		// frame.
		final int value = (Integer) animation.getAnimatedValue();
		final ViewGroup.LayoutParams layoutParams = animatedView.getLayoutParams();
		layoutParams.height = value;
		animatedView.setLayoutParams(layoutParams);
	}
	
}
