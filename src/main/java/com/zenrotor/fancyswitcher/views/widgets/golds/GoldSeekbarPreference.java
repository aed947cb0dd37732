/*
 * Seek bar preference variant whose row gets a gold label in onCreateView, with setGoldValue
 * changing that label's visibility after the row is built.
 */
package com.zenrotor.fancyswitcher.views.widgets.golds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.interfaces.IGoldPreference;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.views.widgets.SeekBarPreference;

public class GoldSeekbarPreference extends SeekBarPreference implements IGoldPreference {
    /**
     * Null until a labeled row is built.
     */
    private View goldLabel;

    public GoldSeekbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoldSeekbarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected View onCreateView(ViewGroup parent) {
        try {
            // Needs SeekBarPreference to produce a LinearLayout root; any other root, or an error
            // from addGoldLabel, lands in the catch.
            LinearLayout result = (LinearLayout) super.onCreateView(parent);
            RelativeLayout view = AppTools.addGoldLabel(getContext(), result);
            goldLabel = view.findViewById(R.id.gold_label);
            return view;
        } catch (Exception e) {
            return super.onCreateView(parent);
        }
    }

    @Override
    public final void setGoldValue(int value) {
        if (goldLabel != null) {
            goldLabel.setVisibility(value);
        }
    }
}
