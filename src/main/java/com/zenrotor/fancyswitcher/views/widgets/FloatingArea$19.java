package com.zenrotor.fancyswitcher.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.tools.AppTools;

/**
 * Runs when the open animation ends and either drops the smart bar or prepares it.
 */
class FloatingArea$19 extends AnimatorListenerAdapter {
    final FloatingArea floatingArea;

    FloatingArea$19(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        floatingArea.thumbnailView.setImageBitmap(null);
        // Without a smart-bar request, the bar is cancelled and the area reinitialised at once.
        if (!floatingArea.smartBarRequested) {
            FloatingArea.cancelSmartBar(floatingArea);
            FloatingArea.init(floatingArea);
        } else {
            floatingArea.windowParams.flags = 16777472;
            Rect r = new Rect();
            floatingArea.getWindowVisibleDisplayFrame(r);
            AppTools.dpToPx(floatingArea.getContext(), 30);
            floatingArea.updateWindowLayout();
            floatingArea.smartBarShown = true;
            // The smart view starts invisible and the running indicator hidden.
            floatingArea.smartView.setAlpha(0.0f);

            ((RunningIndicator) floatingArea.smartView.findViewById(R.id.running_indicator)).hideIndicator();
            // The list starts fully off-screen on its own side, past offscreenMargin. The
            // background task later slides it in.
            floatingArea.smartBarList.setTranslationX(floatingArea.onLeftSide ? -floatingArea.smartBarList.getLayoutParams().width - FloatingArea.offscreenMargin : floatingArea.screenWidth + FloatingArea.offscreenMargin);
            // Both lists follow the same reverse-scrolling preference, which is off by default.
            floatingArea.smartBarList.setStackFromBottom(floatingArea.preferences.getBoolean("pref_key_scrolling_reverse", false));
            floatingArea.favList.setStackFromBottom(floatingArea.preferences.getBoolean("pref_key_scrolling_reverse", false));
            new FloatingArea$19$1(this).execute(new Void[0]);
            // init runs right after the adapter load starts, before that load finishes.
            FloatingArea.init(floatingArea);
        }
        super.onAnimationEnd(animation);
    }
}
