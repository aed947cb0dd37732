package com.zenrotor.fancyswitcher.views.widgets;

import android.view.View;

/**
 * A click on the layer outside the list closes the popup.
 */
class CustomPopup$2 implements View.OnClickListener {

	final CustomPopup popup;
	
	CustomPopup$2(CustomPopup this$0) {
		popup = this$0;
	}
	
	
	@Override
	public void onClick(View v) {
		popup.hide();
	}

}
