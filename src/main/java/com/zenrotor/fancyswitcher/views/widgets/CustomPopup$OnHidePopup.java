package com.zenrotor.fancyswitcher.views.widgets;

/**
 * Called when a menu item is picked, before its delayed action runs.
 */
public interface CustomPopup$OnHidePopup {
	void onHide();
}
