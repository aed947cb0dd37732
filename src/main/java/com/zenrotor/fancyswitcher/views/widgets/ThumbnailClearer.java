/*
 * Runnable that clears the floating area's smart thumbnail by setting its image bitmap to null.
 */
package com.zenrotor.fancyswitcher.views.widgets;

class ThumbnailClearer implements Runnable {
    final FloatingArea floatingArea;

    ThumbnailClearer(FloatingArea area) {
        this.floatingArea = area;
    }

    @Override
    public void run() {
        floatingArea.smartThumbnail.setImageBitmap(null);
    }
}
