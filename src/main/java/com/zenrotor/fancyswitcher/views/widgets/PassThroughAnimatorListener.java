/*
 * Animator listener that holds a floating area; its animation-end handler only calls the adapter's
 * default, adding no behaviour.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class PassThroughAnimatorListener extends AnimatorListenerAdapter {
    final FloatingArea floatingArea;

    PassThroughAnimatorListener(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }
}
