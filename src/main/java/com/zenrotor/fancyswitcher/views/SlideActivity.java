/*
 * Shows the slide layout and closes itself when a "slide.killme" broadcast arrives. The receiver
 * is registered in onResume and unregistered in onPause, so it only hears broadcasts while the
 * activity is resumed.
 */
package com.zenrotor.fancyswitcher.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zenrotor.fancyswitcher.R;

public class SlideActivity extends Activity {
	
	private BroadcastReceiver receiver;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		setContentView( R.layout.slide_layout );
		super.onCreate( savedInstanceState );
	}
	
	@Override
	protected void onPause () {
		
		if (receiver != null) {
			unregisterReceiver( receiver );
		}
		super.onPause();
	}
	
	@Override
	protected void onResume () {
		// A new receiver is made on each resume, so the one unregistered in onPause is the one
		// registered last.
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive ( Context context, Intent intent ) {
				// The filter admits only this action, so each delivered intent passes this check.
				if (intent.getAction().equals( "slide.killme" )) {
					finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction( "slide.killme" );
		registerReceiver( receiver, filter );
		super.onResume();
	}
}
