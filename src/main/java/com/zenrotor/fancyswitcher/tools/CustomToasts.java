package com.zenrotor.fancyswitcher.tools;

import android.content.Context;
import android.widget.Toast;

import com.zenrotor.fancyswitcher.R;

/**
 * Short helpers around Toast. duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
public class CustomToasts {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showResourceToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /* A short toast from an activity */
    public static void showActivityToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /* Tells that the settings were reset */
    public static void showClearedToast(Context context) {
        showResourceToast(context, R.string.settings_cleared, Toast.LENGTH_SHORT);
    }
}
