package com.zenrotor.fancyswitcher.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animation listener that passes the end event to the default adapter behaviour.
 */
class FloatingArea$11 extends AnimatorListenerAdapter {
    final FloatingArea floatingArea;

    FloatingArea$11(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }
}
