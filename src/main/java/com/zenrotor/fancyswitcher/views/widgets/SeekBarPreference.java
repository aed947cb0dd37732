/*
 * Keeps one int preference edited with a seek bar whose progress is shifted by the minimum, so the
 * bar runs from 0 to max minus min and the stored value is progress plus min. The framework builds
 * the row in onCreateView, then onBindView sets up the seek bar from the current value on each
 * bind. onGetDefaultValue and onSetInitialValue supply the starting value. A user drag updates and
 * persists the value at each step.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference row with a seek bar under its title that stores an int. The range comes from the
 * android:min (default 0) and android:max (default 100) attributes; the summary shows the value.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int minValue;
    private final int maxValue;
    private int value;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        minValue = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
        maxValue = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        minValue = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
        maxValue = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
    }

    /**
     * The row is a vertical LinearLayout holding the usual preference row and the seek bar.
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        layout.addView(super.onCreateView(parent));
        SeekBar seekBar = new SeekBar(getContext());
        // The fixed id lets onBindView find this seek bar again in the row it is handed.
        seekBar.setId(android.R.id.progress);
        layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewById(android.R.id.progress);
        // The listener is detached while max and progress are set, so these changes reach no
        // callback.
        seekBar.setOnSeekBarChangeListener(null);
        // Example: min 10, max 60 and value 35 give a bar max of 50 and a progress of 25.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(value - minValue);
        seekBar.setEnabled(isEnabled());
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public CharSequence getSummary() {
        return String.valueOf(value);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Falls back to 0 when the default attribute holds no int.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the current field value is the fallback if nothing is stored. Otherwise
        // the XML default is taken and written out at once.
        value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
        if (!restorePersistedValue) {
            persistInt(value);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the value, so the bind-time updates are ignored.
        if (!fromUser) {
            return;
        }
        // A progress of 25 with min 10 stores 35.
        value = progress + minValue;
        persistInt(value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The summary is refreshed once the finger is lifted.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        notifyChanged();
    }
}
