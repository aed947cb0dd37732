package com.zenrotor.fancyswitcher.tools;

import android.graphics.drawable.Drawable;

/**
 * Receives one icon per requested package. index is its position in the request list, and icon may
 * be null.
 */
public  interface IconManager$OnGetIconListener {
    void onIconLoaded(int index, Drawable icon);
}
