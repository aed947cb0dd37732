/*
 * Shows the classic style's settings screen, inflated from R.xml.settings_style_classic, and locks
 * or unlocks its premium preferences in one pass. onCreate first looks up each Gold preference by
 * key and stores it in a field. It then walks the class's declared fields by reflection, so the
 * lookups must come first. A field still null when the loop reaches it is skipped silently. Each
 * Gold field is enabled only when GoldTools.isGoldUnlocked() returns true, and it gets gold value
 * 8 when unlocked and 0 otherwise. onResume titles the window with the chosen switcher style, and
 * a back press runs AppTools.animateSettingsClose after the default handling.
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
import com.zenrotor.fancyswitcher.views.widgets.golds.GoldCheckboxPreference;
import com.zenrotor.fancyswitcher.views.widgets.golds.GoldColorPickerPreference;
import com.zenrotor.fancyswitcher.views.widgets.golds.GoldListPreference;
import com.zenrotor.fancyswitcher.views.widgets.golds.GoldSeekbarPreference;

import java.lang.reflect.Field;

public class StyleClassicActivity extends PreferenceActivity {

    private Resources resources;
    private SharedPreferences sharedPreferences;

    private GoldSeekbarPreference thumbRatioPreference;
    private GoldSeekbarPreference rotationPreference;
    private GoldSeekbarPreference thumbSpacingPreference;
    private GoldSeekbarPreference alphaThumbPreference;
    private GoldCheckboxPreference showLabelPreference;
    private GoldCheckboxPreference showReflectionPreference;
    private GoldCheckboxPreference showIconPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_style_classic);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        resources = getResources();

        showIconPreference = (GoldCheckboxPreference) findPreference("pref_key_show_icon");
        showLabelPreference = (GoldCheckboxPreference) findPreference("pref_key_show_label");
        showReflectionPreference = (GoldCheckboxPreference) findPreference("pref_key_show_reflection");
        rotationPreference = (GoldSeekbarPreference) findPreference("pref_key_rotation");
        alphaThumbPreference = (GoldSeekbarPreference) findPreference("pref_key_alpha_thumb");
        thumbRatioPreference = (GoldSeekbarPreference) findPreference("pref_key_thumb_ratio");
        thumbSpacingPreference = (GoldSeekbarPreference) findPreference("pref_key_thumb_spacing");

        boolean isGoldUnlocked = GoldTools.isGoldUnlocked();
        // getDeclaredFields also returns resources and sharedPreferences, and the type-name test
        // below skips them. A new preference field is covered only if its type's simple name
        // starts with "Gold".
        Field[] fields = StyleClassicActivity.class.getDeclaredFields();
        for (Field field : fields) {
            String fieldType = field.getType().getSimpleName();
            if (!fieldType.startsWith("Gold"))
                continue;
            try {
                // The cast assumes each Gold type implements IGoldPreference. A failed cast, or a
                // null field because findPreference found no such key, throws an exception that is
                // caught below and leaves that preference as inflated.
                IGoldPreference goldView = (IGoldPreference) field.get(this);
                // Fields typed GoldListPreference or GoldColorPickerPreference keep their enabled
                // state and only receive the gold value.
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
        // Read on every resume, so the title follows the style stored in the default preferences,
        // or "Classic" when none is stored.
        getWindow().setTitle(sharedPreferences.getString("pref_key_switcher_style", "Classic"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppTools.animateSettingsClose(this);
    }

}
