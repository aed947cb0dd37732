/*
 * Plain preference row with a gold label whose visibility request is kept. setGoldValue stores the
 * request in labelVisibility and applies it at once if a label exists, and onCreateView applies it
 * to each newly built label.
 */
package com.zenrotor.fancyswitcher.views.widgets.golds;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.interfaces.IGoldPreference;
import com.zenrotor.fancyswitcher.tools.AppTools;

public class GoldPreference extends Preference implements IGoldPreference {
    private View goldLabel;
    /**
     * -1 means nothing requested yet; it matches none of View.VISIBLE (0), INVISIBLE (4) or GONE
     * (8).
     */
    private int labelVisibility = -1;

    public GoldPreference(Context context) {
        super(context);
    }

    public GoldPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoldPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        try {
            LinearLayout result = (LinearLayout) super.onCreateView(parent);
            RelativeLayout view = AppTools.addGoldLabel(getContext(), result);
            goldLabel = view.findViewById(R.id.gold_label);
            // A visibility asked for before this row existed is applied now.
            if (goldLabel != null && labelVisibility != -1) {
                goldLabel.setVisibility(labelVisibility);
            }
            return view;
        } catch (Exception e) {
            // The fallback row has no label; labelVisibility stays for the next build.
            return super.onCreateView(parent);
        }
    }

    @Override
    public final void setGoldValue(int value) {
        // Stored so that, for example, setGoldValue(View.GONE) called before the row is built
        // still hides the label once it appears.
        labelVisibility = value;
        if (goldLabel != null) {
            goldLabel.setVisibility(value);
        }
    }
}
