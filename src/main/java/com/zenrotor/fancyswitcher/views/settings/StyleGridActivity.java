/*
 * Shows the grid style's settings screen from R.xml.settings_style_grid and gates its premium
 * preferences on GoldTools.isGoldUnlocked(). onCreate must fill the five Gold fields by key before
 * the reflection loop, which visits every declared field whose type name starts with "Gold". For
 * each one it enables the preference only when unlocked and sets gold value 8 when unlocked, 0
 * otherwise. onResume titles the window with the stored switcher style, and a back press adds the
 * settings close animation after the default handling.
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

public class StyleGridActivity extends PreferenceActivity {

    private Resources resources;
    private SharedPreferences sharedPreferences;


    private GoldSeekbarPreference thumbRatioPreference;
    private GoldSeekbarPreference alphaThumbPreference;
    private GoldSeekbarPreference thumbSpacingPreference;
    private GoldCheckboxPreference showLabelPreference;
    private GoldCheckboxPreference showIconPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_style_grid);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        resources = getResources();

        showIconPreference = (GoldCheckboxPreference) findPreference("pref_key_show_icon");
        showLabelPreference = (GoldCheckboxPreference) findPreference("pref_key_show_label");
        alphaThumbPreference = (GoldSeekbarPreference) findPreference("pref_key_alpha_thumb");
        thumbRatioPreference = (GoldSeekbarPreference) findPreference("pref_key_thumb_ratio");
        thumbSpacingPreference = (GoldSeekbarPreference) findPreference("pref_key_thumb_spacing");

        boolean isGoldUnlocked = GoldTools.isGoldUnlocked();
        // resources and sharedPreferences appear here too but fail the "Gold" prefix test. Only
        // fields declared in this class are visited, not inherited ones.
        Field[] fields = StyleGridActivity.class.getDeclaredFields();
        for (Field field : fields) {
            String fieldType = field.getType().getSimpleName();
            if (!fieldType.startsWith("Gold"))
                continue;
            try {
                // A field left null, for example when its key is missing from the XML, or a type
                // not implementing IGoldPreference, throws here. The empty catches then skip that
                // preference.
                IGoldPreference goldView = (IGoldPreference) field.get(this);
                // List and color-picker preferences stay enabled either way and only get the gold
                // value.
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
        // The title defaults to "Classic" when no style has been stored.
        getWindow().setTitle(sharedPreferences.getString("pref_key_switcher_style", "Classic"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppTools.animateSettingsClose(this);
    }

}
