/*
 * Wraps a checkbox preference row with a gold label and lets setGoldValue show or hide it.
 * onCreateView stores the label view, so setGoldValue acts only after a row exists.
 */
package com.zenrotor.fancyswitcher.views.widgets.golds;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.interfaces.IGoldPreference;
import com.zenrotor.fancyswitcher.tools.AppTools;

public class GoldCheckboxPreference extends CheckBoxPreference implements IGoldPreference {
    private View goldLabel;

    public GoldCheckboxPreference(Context context) {
        super(context);
    }

    public GoldCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoldCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        try {
            // A root that is not a LinearLayout throws ClassCastException, which the catch turns
            // into a plain row without the label.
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
