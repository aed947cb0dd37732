package com.zenrotor.fancyswitcher.views.widgets;

import android.content.Intent;

import com.zenrotor.fancyswitcher.views.settings.SettingsActivity;

class SettingsOpener implements Runnable {
    final RecentBarButtonClickListener outer;

    SettingsOpener(RecentBarButtonClickListener clickListener) {
        this.outer = clickListener;
    }

    @Override
    public void run() {
        Intent intent = new Intent(outer.outer.getContext(), SettingsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        outer.outer.getContext().startActivity(intent);
    }
}
