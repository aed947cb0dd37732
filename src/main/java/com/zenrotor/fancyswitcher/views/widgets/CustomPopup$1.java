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
		// Without a delay (the recents screen) the action runs at once, before the owner is
		// notified, so the list it reloads shows it; with one (the recent bar) the owner hides
		// first and the action runs after delay ms.
		new StringBuilder("Package clicked = ").append(popup.packageName);
		popup.hide();
		CustomPopup$1$1 action = new CustomPopup$1$1(this, position);
		if (delay == 0)
			action.run();
		else
			popup.postDelayed(action, delay);
		if (popup.onHidePopup != null)
			popup.onHidePopup.onHide();
	}

}
