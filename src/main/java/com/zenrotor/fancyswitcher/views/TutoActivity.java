/*
 * Runs the tutorial. A ViewPager shows seven TutoFragment pages through a state-keeping adapter,
 * and a dot indicator built in code follows the pager. A page transformer fades, scales and shifts
 * each page's image and texts according to its scroll position. When the indicator reports the
 * last page, first_launch is set to false, MainActivity starts with a self-launch extra, and this
 * activity finishes with a cross-fade.
 */
package com.zenrotor.fancyswitcher.views;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.views.widgets.PageDotIndicatorLayout;

public class TutoActivity extends FragmentActivity {
	
	/**
	 * Sets the count the adapter reports, so page positions run from 0 to 6.
	 */
	private final int pageCount = 7;
	
	private ViewPager viewPager;
	private PageDotIndicatorLayout dotIndicator;
	private TutoPagerAdapter pagerAdapter;
	
	private LinearLayout rootLayout;
	
	public TutoActivity () {
	}
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.tuto );
		viewPager = ( ViewPager ) findViewById( R.id.pager );
		// The indicator is created in code and added to the root layout only after it is attached
		// to the pager.
		dotIndicator = new PageDotIndicatorLayout( this );
		rootLayout = ( LinearLayout ) findViewById( R.id.tuto_root_layout );
		pagerAdapter = new TutoPagerAdapter( getSupportFragmentManager() );
		
		viewPager.setAdapter( pagerAdapter );
		dotIndicator.attachPager( viewPager );
		rootLayout.addView( dotIndicator );
		
		dotIndicator.setCallback( new PageDotIndicatorLayout.PageDotIndicatorCallback() {
			
			@Override
			public final void onLastPageReached () {
				PreferenceManager.getDefaultSharedPreferences( TutoActivity.this ).edit()
						.putBoolean( "first_launch", false ).commit();
				Intent settings = new Intent( TutoActivity.this, MainActivity.class );
				settings.putExtra( "com.zenrotor.fancyswitcher.INTENT_LAUNCHED_BY_SELF", true );
				// CLEAR_TOP removes any activities above an existing MainActivity in the task.
				settings.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				startActivity( settings );
				finish();
				overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
			}
		} );
		
		viewPager.setPageTransformer( false, new ViewPager.PageTransformer() {
			
			@Override
			public final void transformPage ( View view, float position ) {
				// Position 0 gives 1 and position ±0.5 gives 0.5. Positions beyond ±1 give
				// negative values.
				final float normalizedposition = 1 - Math.abs( position );
				int pageWidth = view.getWidth();
				
				ImageView img = null;
				TextView txtTop = null;
				TextView txtBottom = null;
				
				// On pages missing these views, or where a cast fails, the variables stay null and
				// the per-element effects are skipped.
				try {
					img = (ImageView) view.findViewById( R.id.img_tuto );
					txtTop = (TextView) view.findViewById( R.id.txt_tuto_top );
					txtBottom = (TextView) view.findViewById( R.id.txt_tuto_bottom );
				} catch ( Exception e ) {
					
				}
				
				if (img != null && txtTop != null && txtBottom != null) {
					
					txtTop.setAlpha( normalizedposition );
					// Image alpha falls as the square and bottom-text alpha as the cube, so at
					// position 0.5 they are 0.25 and 0.125 while the top text is at 0.5. Image
					// scale never drops below 0.8.
					img.setAlpha( ( float ) Math.pow( normalizedposition, 2 ) );
					img.setScaleX( Math.max( normalizedposition, 0.8f ) );
					img.setScaleY( Math.max( normalizedposition, 0.8f ) );
					// The image moves by half the page offset and the bottom text by the full
					// offset.
					img.setTranslationX( ( pageWidth * position ) / 2 );
					txtBottom.setTranslationX( pageWidth * position );
					txtBottom.setAlpha( ( float ) Math.pow( normalizedposition, 3 ) );
				}
				
				if (position < -1 || 1 < position) {
					// Page is fully off-screen. Hide the previous view to avoid overdraw.
					view.setAlpha( 0f );
				} else if (position >= 0) {
					// A page on the right is pulled back by half its offset and fades in from half
					// alpha; at position 0.5 the alpha is 0.75.
					view.setTranslationX( -( pageWidth * position ) / 2 );
					view.setAlpha( ( 1 + normalizedposition ) / 2 );
				} else {
					// A page moving out to the left keeps the pager's normal slide and full alpha.
					view.setTranslationX( 0 );
					view.setAlpha( 1 );
				}
			}
		} );
		
	}
	
	class TutoPagerAdapter extends FragmentStatePagerAdapter {
		
		public TutoPagerAdapter ( FragmentManager fm ) {
			super( fm );
		}
		
		@Override
		public final Fragment getItem ( final int position ) {
			// Each position gets a fresh fragment, and the state adapter may drop and rebuild
			// pages that are off screen.
			return TutoFragment.newInstance( position );
		}
		
		@Override
		public final int getCount () {
			return pageCount;
		}
		
	}
}
