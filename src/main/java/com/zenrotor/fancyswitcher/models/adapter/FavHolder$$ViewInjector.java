/*
 * Binds the three FavHolder view fields to the fav_icon, fav_icon2 and fav_add children of a row;
 * reset sets them back to null.
 */
package com.zenrotor.fancyswitcher.models.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.zenrotor.fancyswitcher.R;

// ButterKnife finds this injector by the holder's class name plus "$$ViewInjector"
public class FavHolder$$ViewInjector {
    public static void inject(Finder finder, final FavHolder target, Object source) {
        // The quoted field name is used in the error raised when the required view is missing.
        target.icon = (ImageView) finder.findRequiredView(source, R.id.fav_icon, "field 'icon'");
        target.icon2 = (ImageView) finder.findRequiredView(source, R.id.fav_icon2, "field 'icon2'");
        target.txt = (TextView) finder.findRequiredView(source, R.id.fav_add, "field 'txt'");
    }

    public static void reset(FavHolder target) {
        target.icon = null;
        target.icon2 = null;
        target.txt = null;
    }
}
