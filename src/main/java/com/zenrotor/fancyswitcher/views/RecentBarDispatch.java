/*
 * Chooses between two roles by the intent action. For ACTION_CREATE_SHORTCUT it returns, as the
 * activity result, a shortcut intent that carries the recent bar's name and the launcher icon and
 * points back at this activity. For any other action, or none, it resets the service's floating
 * area. In both cases it finishes within onCreate.
 */
package com.zenrotor.fancyswitcher.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;

public class RecentBarDispatch extends Activity {
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		
		Intent.ShortcutIconResource iconResource =
				Intent.ShortcutIconResource.fromContext( RecentBarDispatch.this, R.drawable.ic_launcher );
		
		// was it called to create a new shortcut ? Then return a shortcut object
		if (getIntent().getAction() != null && getIntent().getAction().equals( Intent.ACTION_CREATE_SHORTCUT )) {
			
			// Creating the Intent to perform the shortcut action when clicked
			Intent shortcutIntent = new Intent();
			// The shortcut target is this activity with no action set, so tapping the shortcut
			// takes the else branch below.
			Intent destination = new Intent( RecentBarDispatch.this, RecentBarDispatch.class );
			// Clear-task together with new-task makes each tap start a fresh task instead of
			// stacking on an old one.
			destination.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
			destination.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			destination.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			
			// calling the shortcut will just open the RecentBar
			shortcutIntent.putExtra( Intent.EXTRA_SHORTCUT_NAME, getString( R.string.pref_swipearea_recentbar ) );
			
			shortcutIntent.putExtra( Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource );
			// The icon is given both as a resource reference and as a decoded bitmap.
			shortcutIntent.putExtra( Intent.EXTRA_SHORTCUT_ICON, BitmapFactory.decodeResource( getResources(), R.drawable.ic_launcher ) );
			
			shortcutIntent.putExtra( Intent.EXTRA_SHORTCUT_INTENT, destination );
			
			// The result is set before finish, so the caller receives it.
			setResult( RESULT_OK, shortcutIntent );
		} else {
			ThumbnailReceiverService.resetFloatingArea();
		}
		super.onCreate( savedInstanceState );
		finish();
	}
}
