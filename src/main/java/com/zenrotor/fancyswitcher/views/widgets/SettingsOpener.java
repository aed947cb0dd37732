package com.zenrotor.fancyswitcher.views.widgets;

import android.content.Intent;

import com.zenrotor.fancyswitcher.views.settings.SettingsActivity;

class SettingsOpener implements Runnable {
    final RecentBarButtonClickListener outer;

    SettingsOpener(RecentBarButtonClickListener clickListener) {
        this.outer = clickListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        Intent intent = new Intent(outer.outer.getContext(), SettingsActivity.class);
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity from a context
        // that is not an activity.
        intent.setFlags(268435456);
        outer.outer.getContext().startActivity(intent);
    }
}
