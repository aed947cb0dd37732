package com.zenrotor.fancyswitcher.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Sets GONE only once shrinking ends, so the animation stays visible.
 */
class CustomPopup$4 extends AnimatorListenerAdapter {

	final CustomPopup popup;
	
	CustomPopup$4(CustomPopup this$0) {
		popup = this$0;
	}
	
	@Override
	public void onAnimationEnd(Animator a) {
		popup.setVisibility(View.GONE);
		super.onAnimationEnd(a);	
	}

}
