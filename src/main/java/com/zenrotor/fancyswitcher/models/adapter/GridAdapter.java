/*
 * A grid variant of DefaultAdapter that reads the grid's own display preferences and returns its
 * rows as SmartbarView instances.
 */
package com.zenrotor.fancyswitcher.models.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenrotor.fancyswitcher.views.widgets.SmartbarView;

import java.util.ArrayList;

public class GridAdapter extends DefaultAdapter
{
	
	public GridAdapter(Context context, ArrayList tasks, ArrayList selectedTasks)
	{
		super(context, tasks, selectedTasks);
	}
	
	@Override
    protected final void loadPreferences()
    {
        // Stored percentages become fractions: 50 gives 0.5 alpha and 100 gives a scale of 1.0.
        // All four fields are set before super.loadPreferences() runs.
        showTitles = prefs.getBoolean("pref_key_show_label", true);
        showIcons = prefs.getBoolean("pref_key_show_icon", true);
        thumbnailAlpha = prefs.getInt("pref_key_alpha_thumb", 50)/100f;
        scale = prefs.getInt("pref_key_thumb_ratio", 100)/100f;
        super.loadPreferences();
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        // The cast requires the view built by the parent class to be a SmartbarView.
        SmartbarView smartbar = (SmartbarView) super.getView(position, convertView, parent);
        return smartbar;
	}
}
