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
		// With a delay (the recent bar) it hides and notifies first and acts after delay ms;
		// without one (the recents screen) it acts first, so the list reloaded on hide shows it.
		new StringBuilder("Package clicked = ").append(popup.packageName);
		popup.hide();
		CustomPopup$1$1 action = new CustomPopup$1$1(this, position);
		if (delay == 0)
			action.run();
		if (popup.onHidePopup != null)
			popup.onHidePopup.onHide();
		
		if (delay > 0)
			popup.postDelayed(action, delay);
	}

}
