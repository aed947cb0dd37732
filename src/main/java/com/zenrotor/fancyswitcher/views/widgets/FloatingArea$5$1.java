package com.zenrotor.fancyswitcher.views.widgets;

/**
 * When the popup hides, the smart bar hides with it.
 */
class FloatingArea$5$1 implements CustomPopup$OnHidePopup {
    final FloatingArea$5 parent;

    FloatingArea$5$1(FloatingArea$5 o) {
        this.parent = o;
    }

    @Override
    public final void onHide() {
        parent.outer.hideRecentBar();
    }
}
