/*
 * Draws an ImageView's image tinted by a color read from the default shared preferences, falling
 * back to a resource integer when the preference is unset. The constructor builds the paint before
 * refreshColor runs, because refreshColor needs it. refreshColor swaps in a new multiply filter
 * and invalidates, and onDraw applies that filter.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.zenrotor.fancyswitcher.R;

public class TintedIndicator extends ImageView {

    private int indicatorColor;
    private Paint paint;
    private PorterDuffColorFilter colorFilter;


    public TintedIndicator(Context context) {
        super(context);
        paint = new Paint();
        refreshColor();
    }


    public final void refreshColor() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        indicatorColor = sharedPref.getInt("pref_key_swipearea_indicator_color", getContext().getResources().getInteger(R.integer.pref_default_indic_color));
        colorFilter = new PorterDuffColorFilter(indicatorColor, PorterDuff.Mode.MULTIPLY);
        paint.setColorFilter(colorFilter);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas){
        // The layer is composited back through paint when restore runs, so the multiply filter
        // tints everything super.onDraw drew into it.
        canvas.saveLayer(null, paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.restore();
    }
}
