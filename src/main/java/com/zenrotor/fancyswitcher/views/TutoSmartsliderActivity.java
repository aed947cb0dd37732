package com.zenrotor.fancyswitcher.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;

/**
 * Smart slider tutorial, opened by MainActivity until "tuto_smartslider_seen" is set. While it is
 * in the foreground the floating area reports a touch with an AREA_TOUCHED broadcast instead of
 * launching; the first touch marks the tutorial as seen and closes it.
 */
public class TutoSmartsliderActivity extends Activity {
	
	private BroadcastReceiver receiver;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.tuto_smartslider );
		( ( TextView ) findViewById( R.id.txt_tuto_top ) ).setText( getString( R.string.tuto_slide_bottom, getString( R.string.app_name ) ) );
	}
	
	@Override
	protected void onResume () {
		// Same pattern as SlideActivity: a touch reported while paused is not received.
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive ( Context context, Intent intent ) {
				if (intent.getAction().equals( "com.zenrotor.fancyswitcher.AREA_TOUCHED" )) {
					PreferenceManager.getDefaultSharedPreferences( TutoSmartsliderActivity.this ).edit()
							.putBoolean( "tuto_smartslider_seen", true ).commit();
					finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction( "com.zenrotor.fancyswitcher.AREA_TOUCHED" );
		registerReceiver( receiver, filter );
		ThumbnailReceiverService.setFloatingAreaEnabled( true );
		ThumbnailReceiverService.setFloatingAreaActive( true );
		super.onResume();
	}
	
	@Override
	protected void onPause () {
		// The area goes back to launching apps as soon as the tutorial leaves the foreground.
		ThumbnailReceiverService.setFloatingAreaActive( false );
		ThumbnailReceiverService.setFloatingAreaEnabled( false );
		if (receiver != null) {
			unregisterReceiver( receiver );
			receiver = null;
		}
		super.onPause();
	}
}
