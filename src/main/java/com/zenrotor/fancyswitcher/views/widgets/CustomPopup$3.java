package com.zenrotor.fancyswitcher.views.widgets;

import android.view.KeyEvent;
import android.view.View;

/**
 * Any key, down or up, closes the popup.
 */
class CustomPopup$3 implements View.OnKeyListener {

	final CustomPopup popup;
	
	CustomPopup$3(CustomPopup this$0) {
		popup = this$0;
	}
	
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent e) {
		popup.hide();
		// Every key is consumed.
		return true;
	}

}
