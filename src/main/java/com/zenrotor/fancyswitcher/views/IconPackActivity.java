/*
 * Inflates a layout holding a DynamicListView and binds to it an IconPackAdapter that is built
 * with this activity as its context.
 */
package com.zenrotor.fancyswitcher.views;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.adapter.IconPackAdapter;
import com.zenrotor.fancyswitcher.views.widgets.DynamicListView;

public class IconPackActivity extends Activity {
	
	private SharedPreferences preferences;
	
	private DynamicListView listView;
	
	private IconPackAdapter adapter;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		setContentView( R.layout.iconpack_activity );
		
		// The default shared preferences are fetched once here and kept in the field for the
		// activity's lifetime.
		preferences = PreferenceManager.getDefaultSharedPreferences( this );
		
		listView = ( DynamicListView ) findViewById( R.id.list_view );
		
		// The adapter is built only after the list view is found, so setAdapter receives a ready
		// adapter.
		adapter = new IconPackAdapter( this );
		listView.setAdapter( adapter );
		
		super.onCreate( savedInstanceState );
	}
	
	@Override
	public boolean onCreateOptionsMenu ( Menu menu ) {
		
		return super.onCreateOptionsMenu( menu );
	}
}
