/*
 * Popup hide callback that hides the recent bar through the long-click listener's outer reference
 * each time the popup hides.
 */
package com.zenrotor.fancyswitcher.views.widgets;

class HideBarOnPopupHide implements CustomPopup.OnHidePopup {
    final RecentBarItemLongClickListener parent;

    HideBarOnPopupHide(RecentBarItemLongClickListener longClickListener) {
        this.parent = longClickListener;
    }

    @Override
    public final void onHide() {
        parent.outer.hideRecentBar();
    }
}
