/*
 * Runnable that opens the favourites list activity from the floating area's context.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.content.Intent;

import com.zenrotor.fancyswitcher.views.FavsListActivity;

class FavsListOpener implements Runnable {
    final RecentBarItemClickListener parentClick;

    FavsListOpener(RecentBarItemClickListener clickListener) {
        this.parentClick = clickListener;
    }

    @Override
    public void run() {
        Intent intent = new Intent(parentClick.floatingArea.getContext(), FavsListActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view's context is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        parentClick.floatingArea.getContext().startActivity(intent);
    }
}
