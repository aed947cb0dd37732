package com.zenrotor.fancyswitcher.views.widgets;

import android.content.Intent;

import com.zenrotor.fancyswitcher.views.FavsListActivity;

/**
 * Opens the favourites list. A new task flag is required when starting an activity from a
 * non-Activity context.
 */
class FloatingArea$4$1 implements Runnable {
    final FloatingArea$4 parentClick;

    FloatingArea$4$1(FloatingArea$4 o) {
        this.parentClick = o;
    }

    @Override
    public void run() {
        Intent intent = new Intent(parentClick.floatingArea.getContext(), FavsListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        parentClick.floatingArea.getContext().startActivity(intent);
    }
}
