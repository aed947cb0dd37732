/*
 * A SmartBar variant of DefaultAdapter that reads the smartbar's own label, icon and
 * thumbnail-alpha settings and always uses a thumbnail scale of 1.
 */
package com.zenrotor.fancyswitcher.models.adapter;

import android.content.Context;

import java.util.ArrayList;

public class SmartBarAdapter extends DefaultAdapter
{

    public SmartBarAdapter(Context context, ArrayList tasks, ArrayList selectedTasks)
    {
		super(context, tasks, selectedTasks);
	}

	@Override
    protected final void loadPreferences()
    {
        showTitles = prefs.getBoolean("pref_key_smartbar_show_label", true);
        showIcons = prefs.getBoolean("pref_key_smartbar_show_icon", true);
        // The default of 50 becomes 0.5 alpha; all fields are set before super.loadPreferences()
        // runs.
        thumbnailAlpha = prefs.getInt("pref_key_smartbar_alpha_thumb", 50) / 100f;
        scale = 1f;
        super.loadPreferences();
    }

}
