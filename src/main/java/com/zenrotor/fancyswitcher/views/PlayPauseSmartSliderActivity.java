/*
 * Short-lived screen: it switches the service's floating area on or off from the launching
 * intent's action, shows a matching toast, then finishes at once.
 */
package com.zenrotor.fancyswitcher.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;

public class PlayPauseSmartSliderActivity extends Activity {
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.alert_activity );
		
		// An action containing "show" shows the area. Every other action, or none, hides it.
		ThumbnailReceiverService.setFloatingAreaShown( String.valueOf( getIntent().getAction() ).contains( "show" ) );
		
		// The toast repeats the same action test as the line above, so its message always matches
		// the state just set.
		Toast.makeText(
				this,
				String.valueOf( getIntent().getAction() ).contains( "show" ) ? R.string.smart_slider_show : R.string.smart_slider_hide,
				Toast.LENGTH_SHORT ).show();
		// Finishing inside onCreate means the alert layout never stays on screen.
		finish();
	}
	
}
