/*
 * Shows either a green or a red dot from running_indicator_layout to mark a running or stopped
 * state, and can hide itself as a whole.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenrotor.fancyswitcher.R;

public class RunningIndicator extends RelativeLayout
{

	private View greenDot;
	private View redDot;

	public RunningIndicator(Context context) {
		super(context);
		init();
	}
	
    public RunningIndicator(Context context, AttributeSet attrs) {

        super(context, attrs);
		init();
        
    }

    public RunningIndicator(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
		init();

    }
    
    private void init()
    {
    	// Clears any children first, then inflates running_indicator_layout with this view as its
    	// parent, and finds its dots, for every constructor.
    	removeAllViews();
    	LayoutInflater.from(getContext()).inflate(R.layout.running_indicator_layout, this);
    	greenDot = findViewById(R.id.green_dot);
    	redDot = findViewById(R.id.red_dot);
    }

	public void setRunning(boolean running)
	{
		// After each call exactly one dot is visible, and GONE also takes the hidden dot out of
		// the layout.
		greenDot.setVisibility(running ? View.VISIBLE : View.GONE);
		redDot.setVisibility(running ? View.GONE : View.VISIBLE);
	}

	public void showIndicator()
	{
		// Showing or hiding the whole indicator leaves the dot chosen by setRunning unchanged.
		setVisibility(View.VISIBLE);
	}

	public void hideIndicator()
	{
		setVisibility(View.GONE);
	}

	// Does nothing
	public static void start()
	{
	}

	// Does nothing
	public static void stop()
	{
	}

}
