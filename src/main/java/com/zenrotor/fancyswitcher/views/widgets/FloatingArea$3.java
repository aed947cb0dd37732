package com.zenrotor.fancyswitcher.views.widgets;

import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Resizes the size preview while the seek bar is dragged.
 */
class FloatingArea$3 implements SeekBar.OnSeekBarChangeListener {
    int maxWidth;
    final FloatingArea floatingArea;

    FloatingArea$3(FloatingArea area) {
        this.floatingArea = area;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Preview width = maxWidth * progress / (100 * barWidth).
        float percentage = ((float) progress) / (100.0f * ((float) floatingArea.barWidth));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) floatingArea.sizePreviewView.getLayoutParams();
        params.width = (int) (((float) this.maxWidth) * percentage);
        floatingArea.sizePreviewView.setLayoutParams(params);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // maxWidth is captured only when a drag starts, so before the first drag it is 0 and the
        // preview width is 0.
        this.maxWidth = floatingArea.barWidth;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
