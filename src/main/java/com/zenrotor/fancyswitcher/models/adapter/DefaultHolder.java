/*
 * Holds the child views of one DefaultAdapter row, looked up once when the row is created and kept
 * as its tag, together with the adapter that built it.
 */
package com.zenrotor.fancyswitcher.models.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.views.widgets.RunningIndicator;

class DefaultHolder {
     ImageView thumbnail;
     LinearLayout infoHolder;
    public LinearLayout txtHolder;
     TextView appName;
     ImageView icon;
    public ImageView icon2;
     View border;
     ImageView gradient;
     RunningIndicator runningIndicator;

    /**
     * A reference to the enclosing adapter
     */
    final DefaultAdapter adapter;

    DefaultHolder(DefaultAdapter adapter) {
        this.adapter = adapter;
    }
}
