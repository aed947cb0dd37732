package com.zenrotor.fancyswitcher.models.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

class FavHolder {

    ImageView icon; // app icon
    ImageView icon2; // app icon 2
    TextView txt; // "+" text

    /**
     * Injects the views found in the passed view
     */
    public FavHolder(View view) {
        // Fills icon, icon2 and txt through FavHolder$$ViewInjector from the given row view.
        ButterKnife.inject(this, view);
    }
}
