package com.zenrotor.fancyswitcher.views.widgets;

import android.view.View;
import android.widget.AdapterView;

class CustomPopup$1 implements AdapterView.OnItemClickListener {

	private final int delay;
	final CustomPopup popup;
	
	CustomPopup$1(CustomPopup this$0, int launchDelay) {
		popup = this$0;
		delay = launchDelay;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
			long arg3) {
		// Hides and notifies first, then runs the action after delay ms.
		new StringBuilder("Package clicked = ").append(popup.packageName);
		popup.hide();
		if (popup.onHidePopup != null)
			popup.onHidePopup.onHide();
		
		popup.postDelayed(new CustomPopup$1$1(this, position), delay);
	}

}
