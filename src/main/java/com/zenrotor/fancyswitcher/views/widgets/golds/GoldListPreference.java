/*
 * List preference whose row gains a gold label in onCreateView; setGoldValue then toggles that
 * label's visibility.
 */
package com.zenrotor.fancyswitcher.views.widgets.golds;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.interfaces.IGoldPreference;
import com.zenrotor.fancyswitcher.tools.AppTools;

public class GoldListPreference extends ListPreference implements IGoldPreference {
    /**
     * Points at the label in the last row built with a label, or null if no such row has been
     * built.
     */
    private View goldLabel;

    public GoldListPreference(Context context) {
        super(context);
    }

    public GoldListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected View onCreateView(ViewGroup parent) {
        try {
            LinearLayout result = (LinearLayout) super.onCreateView(parent);
            // The returned RelativeLayout, not the original row, becomes the preference's view,
            // and the label is looked up inside it.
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
