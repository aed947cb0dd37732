/*
 * Gives a color picker preference row the same gold label, built in onCreateView and shown or
 * hidden through setGoldValue once that row exists.
 */
package com.zenrotor.fancyswitcher.views.widgets.golds;

import afzkl.development.colorpickerview.preference.ColorPickerPreference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.interfaces.IGoldPreference;
import com.zenrotor.fancyswitcher.tools.AppTools;

public class GoldColorPickerPreference extends ColorPickerPreference implements IGoldPreference {
    /**
     * Null until onCreateView succeeds, and left unchanged when it falls back.
     */
    private View goldLabel;

    public GoldColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoldColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        try {
            LinearLayout result = (LinearLayout) super.onCreateView(parent);
            RelativeLayout view = AppTools.addGoldLabel(getContext(), result);
            goldLabel = view.findViewById(R.id.gold_label);
            return view;
        } catch (Exception e) {
            // On any failure the base class rebuilds the row without the label, so the preference
            // still displays.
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
