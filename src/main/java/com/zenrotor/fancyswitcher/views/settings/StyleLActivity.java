/*
 * Shows the L style's settings screen from R.xml.settings_style_l, where the thumbnail ratio
 * seekbar is the only preference gated on GoldTools.isGoldUnlocked(). The reflection loop in
 * onCreate treats every declared field whose type name starts with "Gold" alike: it enables the
 * preference only when unlocked and sets gold value 8 when unlocked, 0 otherwise. Adding a Gold
 * field plus its findPreference lookup, placed before the loop, brings it under the same gating.
 */
package com.zenrotor.fancyswitcher.views.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.interfaces.IGoldPreference;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.tools.GoldTools;
import com.zenrotor.fancyswitcher.views.widgets.golds.GoldColorPickerPreference;
import com.zenrotor.fancyswitcher.views.widgets.golds.GoldListPreference;
import com.zenrotor.fancyswitcher.views.widgets.golds.GoldSeekbarPreference;

import java.lang.reflect.Field;

public class StyleLActivity extends PreferenceActivity {

    private Resources resources;
    private SharedPreferences sharedPreferences;

    private GoldSeekbarPreference thumbRatioPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_style_l);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        resources = getResources();

        thumbRatioPreference = (GoldSeekbarPreference) findPreference("pref_key_thumb_ratio");

        boolean isGoldUnlocked = GoldTools.isGoldUnlocked();
        // Of the three declared fields, only thumbRatioPreference passes the "Gold" prefix test.
        Field[] fields = StyleLActivity.class.getDeclaredFields();
        for (Field field : fields) {
            String fieldType = field.getType().getSimpleName();
            if (!fieldType.startsWith("Gold"))
                continue;
            try {
                // If the key lookup returned null, the call below throws and the catch skips the
                // field silently.
                IGoldPreference goldView = (IGoldPreference) field.get(this);
                if (!fieldType.equals(GoldListPreference.class.getSimpleName()) &&
                        !fieldType.equals(GoldColorPickerPreference.class.getSimpleName())) {
                    goldView.setEnabled(isGoldUnlocked);
                }
                goldView.setGoldValue(isGoldUnlocked ? 8 : 0);
            } catch (IllegalAccessException | IllegalArgumentException e) {
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The window title shows the stored switcher style, or "Classic" when none is stored.
        getWindow().setTitle(sharedPreferences.getString("pref_key_switcher_style", "Classic"));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppTools.animateSettingsClose(this);
    }

}
