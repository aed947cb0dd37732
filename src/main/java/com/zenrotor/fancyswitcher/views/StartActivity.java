/*
 * Plays an animated intro. Once the halo layout is started, a Handler reveals the halo, two text
 * blocks, the bottom block and the go text at staggered delays from 1500 to 4800 ms. Each of these
 * views slides by a dp offset while fading in. At 4800 ms the icon begins an endless pulse, and
 * touches on the bottom layout are accepted from then on. Pressing shrinks the icon, and releasing
 * it starts a decaying bounce. When the bounce dies out the whole layout slides up and fades,
 * TutoActivity starts and this activity finishes. The touchEnabled flag is shared between the
 * touch listener and the delayed pulse.
 */
package com.zenrotor.fancyswitcher.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.views.widgets.HaloLightGenLayout;

public class StartActivity extends Activity {
	
	private TextView startText1;
	private TextView startText2;
	private TextView goText;
	private LinearLayout startTextContainer;
	
	private TextView appText1;
	private TextView appText2;
	private LinearLayout appTextContainer;
	
	private HaloLightGenLayout haloContainer;
	
	private RelativeLayout startIconLayout;
	private RelativeLayout startIconHalo;
	
	FrameLayout startAllLayout;
	
	private LinearLayout startBottomLayout;
	
	ImageView startIcon;
	
	boolean touchEnabled;
	
	/**
	 * Stays null until the pulse runnable runs at 4800 ms, which is why the touch listener checks
	 * it before cancelling.
	 */
	AnimatorSet pulseAnimator;
	/**
	 * Replaced by a new set on each step of the bounce chain.
	 */
	AnimatorSet shrinkAnimator;
	AnimatorSet pressAnimator;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.start );
		startText1 = ( TextView ) findViewById( R.id.txt_start_1 );
		startText2 = ( TextView ) findViewById( R.id.txt_start_2 );
		
		goText = ( TextView ) findViewById( R.id.txt_go );
		
		startTextContainer = ( LinearLayout ) findViewById( R.id.txt_start_container );
		
		appText1 = ( TextView ) findViewById( R.id.txt_app_1 );
		appText2 = ( TextView ) findViewById( R.id.txt_app_2 );
		
		appTextContainer = ( LinearLayout ) findViewById( R.id.txt_app_container );
		
		haloContainer = ( HaloLightGenLayout ) findViewById( R.id.halos_container );
		
		startIconLayout = ( RelativeLayout ) findViewById( R.id.start_icon_layout );
		startIcon = ( ImageView ) findViewById( R.id.start_icon );
		
		startIconHalo = ( RelativeLayout ) findViewById( R.id.start_icon_halo );
		
		startAllLayout = ( FrameLayout ) findViewById( R.id.start_all_layout );
		
		startBottomLayout = ( LinearLayout ) findViewById( R.id.start_bottom_layout );
		
		// Roboto thin
		Typeface lightTypeface = Typeface.createFromAsset( getAssets(), "Roboto-Thin.ttf" );
		startText1.setTypeface( lightTypeface );
		startText2.setTypeface( lightTypeface );
		
		appText1.setTypeface( lightTypeface );
		appText2.setTypeface( lightTypeface );
		
		goText.setTypeface( lightTypeface );
		
		// Touches are ignored and not consumed until the pulse starts at 4800 ms, and again once
		// the icon is released.
		touchEnabled = false;
		startBottomLayout.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch ( View view, MotionEvent event ) {
				if (touchEnabled) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Cancelling stops the infinite pulse. Each press animator has one
							// target value, so it starts from the icon's current scale.
							if (pulseAnimator != null) {
								pulseAnimator.cancel();
							}
							ObjectAnimator scaleDownX = ObjectAnimator.ofFloat( startIcon, "scaleX", 0.85f );
							ObjectAnimator scaleDownY = ObjectAnimator.ofFloat( startIcon, "scaleY", 0.85f );
							pressAnimator = new AnimatorSet();
							pressAnimator.playTogether( scaleDownX, scaleDownY );
							pressAnimator.setDuration( 100 );
							
							pressAnimator.start();
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							// Touch is switched off first so that further taps cannot start a
							// second bounce chain.
							touchEnabled = false;
							// Starting at -0.1 scales the icon to 1.1, then 0.95, 1.025 and
							// 0.9875. The next amount, -0.00625, is within 0.01, so
							// hideAndStartTuto runs after four 100 ms steps.
							bounceIcon( -0.1f );
							break;
						default:
							break;
					}
					// While enabled, every event is consumed; when disabled, false leaves the
					// event to the view's own handling.
					return true;
				}
				return false;
			}
		} );
		
		Handler handler = new Handler();
		
		// The halo layout is started with the screen size right away, but it is only revealed at
		// 1500 ms.
		haloContainer.start( AppTools.getScreenWidth( StartActivity.this ),
				AppTools.getScreenHeight( StartActivity.this ) );
		// Offsets are in dp. A negative offset starts the view above its place and moves it down,
		// while a positive one starts it below and moves it up.
		handler.postDelayed( new DisplayRunnable( haloContainer, 0 ), 1500 );
		handler.postDelayed( new DisplayRunnable( startTextContainer, -20 ), 2000 );
		handler.postDelayed( new DisplayRunnable( appTextContainer, 20 ), 3000 );
		handler.postDelayed( new DisplayRunnable( startBottomLayout, 30 ), 4000 );
		handler.postDelayed( new DisplayRunnable( goText, 0 ), 4800 );
		
		/**
		 * Pulse
		 */
		handler.postDelayed( new Runnable() {
			
			@Override
			public void run () {
				// An intro left before this point starts no endless pulse.
				if (isFinishing()) {
					return;
				}
				// With REVERSE and INFINITE the icon shrinks to 0.9 over 1250 ms, grows back over
				// 1250 ms, and repeats.
				float scaleAmount = 0.9f;
				// Scale down animation
				ObjectAnimator scaleDownX = ObjectAnimator.ofFloat( startIcon, "scaleX", scaleAmount );
				ObjectAnimator scaleDownY = ObjectAnimator.ofFloat( startIcon, "scaleY", scaleAmount );
				
				scaleDownX.setRepeatMode( ValueAnimator.REVERSE );
				scaleDownY.setRepeatMode( ValueAnimator.REVERSE );
				scaleDownX.setRepeatCount( ValueAnimator.INFINITE );
				scaleDownY.setRepeatCount( ValueAnimator.INFINITE );
				
				pulseAnimator = new AnimatorSet();
				pulseAnimator.playTogether( scaleDownX, scaleDownY );
				pulseAnimator.setDuration( 900 + 350 );
				
				pulseAnimator.start();
				// Touch is enabled only after the pulse exists, so a press always has an animator
				// to cancel.
				touchEnabled = true;
				
			}
		}, 4800 );
		
	}
	
	@Override
	protected void onResume () {
		
		super.onResume();
	}
	
	@Override
	public void onBackPressed () {
		super.onBackPressed();
		// The close-animation helper is called after the default back handling has run.
		AppTools.animateSettingsClose( this );
	}
	
	/**
	 * Scales the icon to 1 - scaleAmount, then bounces back with half the amount in the
	 * opposite direction until the bounce becomes negligible.
	 */
	private void bounceIcon ( final float scaleAmount ) {
		ObjectAnimator scaleBackX = ObjectAnimator.ofFloat( startIcon, "scaleX", 1f - scaleAmount );
		ObjectAnimator scaleBackY = ObjectAnimator.ofFloat( startIcon, "scaleY", 1f - scaleAmount );
		shrinkAnimator = new AnimatorSet();
		shrinkAnimator.playTogether( scaleBackX, scaleBackY );
		shrinkAnimator.addListener( new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd ( Animator animation ) {
				float nextAmount = -scaleAmount * 0.5f;
				// Each step halves the amount and flips its sign. Once the magnitude reaches 0.01
				// or less, the chain ends and the layout is hidden.
				if (Math.abs( nextAmount ) > 0.01f) {
					bounceIcon( nextAmount );
				} else {
					hideAndStartTuto();
				}
				super.onAnimationEnd( animation );
			}
		} );
		shrinkAnimator.setDuration( 100 );
		shrinkAnimator.start();
	}
	
	private void hideAndStartTuto () {
		// Moves the whole intro up by 20 dp while fading it out over 200 ms. The next activity
		// starts only when this animation ends.
		startAllLayout.animate()
				.yBy( AppTools.dpToPx( StartActivity.this, -20 ) )
				.alpha( 0 ).setDuration( 200 )
				.setListener( new AnimatorListenerAdapter() {
					
					@Override
					public void onAnimationEnd ( Animator animation ) {
						/**
						 * START TUTO ACTIVITY
						 */
						Intent intent = new Intent( StartActivity.this, TutoActivity.class );
						StartActivity.this.startActivity( intent );
						StartActivity.this.finish();
						// Called right after startActivity and finish, this replaces the default
						// transition with a cross-fade.
						overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
						super.onAnimationEnd( animation );
					}
				} );
	}
	
	/**
	 * Reveals one view: it shifts the view by the offset, then animates it to full alpha while
	 * moving it back the same distance over 800 ms.
	 */
	class DisplayRunnable implements Runnable {
		private View view;
		private float offset;
		private int duration = 800;
		
		public DisplayRunnable ( View view, float offset ) {
			this.view = view;
			// The offset is converted from dp to pixels once, at construction.
			this.offset = AppTools.dpToPx( StartActivity.this, offset );
		}
		
		@Override
		public void run () {
			// A zero offset skips the pre-shift, so the view only fades in place.
			if (Math.abs( offset ) > 0) {
				view.setTranslationY( offset );
			}
			// A ViewPropertyAnimator starts by itself on the next frame, so no start call is
			// needed.
			view.animate().setInterpolator( new DecelerateInterpolator( 2 ) ).alpha( 1 ).yBy( -offset )
					.setDuration( duration );
			
		}
	}
	
}
