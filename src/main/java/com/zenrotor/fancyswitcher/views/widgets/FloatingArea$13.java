package com.zenrotor.fancyswitcher.views.widgets;

/**
 * Posted task that clears the thumbnail so the bitmap is no longer shown.
 */
class FloatingArea$13 implements Runnable {
    final FloatingArea floatingArea;

    FloatingArea$13(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void run() {
        floatingArea.smartThumbnail.setImageBitmap(null);
    }
}
