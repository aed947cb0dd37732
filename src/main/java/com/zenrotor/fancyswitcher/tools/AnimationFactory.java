package com.zenrotor.fancyswitcher.tools;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Animations shared by the list adapters.
 */
public class AnimationFactory {

    /**
     * Flips a pair of views holding the same icon about the Y axis, as the two faces of one 3D
     * icon: "from" turns away, then "to" turns in. Earlier animations on the pair are cancelled
     * first. The widths are the layout widths (the views may not be measured yet) and give the
     * pivots.
     */
    public static void animateFlipPair(View from, int fromWidth, final View to, int toWidth) {
        clearAnimation(from);
        clearAnimation(to);
        long duration = from.getResources().getInteger(android.R.integer.config_mediumAnimTime);

        from.setPivotX(fromWidth / 2f);
        to.setPivotX(toWidth / 2f);
        // The back face waits edge-on until the front face has turned away.
        to.setRotationY(-90f);
        to.setAlpha(0f);

        final View front = from;
        from.animate().rotationY(90f).setStartDelay(0).setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        front.setAlpha(0f);
                    }
                });
        to.animate().rotationY(0f).setStartDelay(duration).setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        to.setAlpha(1f);
                    }
                });
    }

    /**
     * Stops a flip and puts the view back flat, so a recycled row shows no leftover turn.
     */
    public static void clearAnimation(View view) {
        view.animate().cancel();
        view.animate().setStartDelay(0);
        view.clearAnimation();
        view.setRotationY(0f);
        view.setPivotX(view.getWidth() / 2f);
        view.setAlpha(1f);
    }
}
