/*
 * Shows a row of dots, one per page of an attached ViewPager, growing the current page's dot and
 * shrinking the others as the pager scrolls. attachPager must run before the pager scrolls,
 * because it builds the dot list that the scroll and selection callbacks index by page position,
 * and it registers this view as the pager's listener. onPageScrolled blends the two dots around
 * the scroll position, and onPageSelected shrinks every other dot. An exact landing on the last
 * page reports to the callback once, a second later.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.tools.AppTools;

import java.util.ArrayList;

public class PageDotIndicatorLayout extends LinearLayout implements ViewPager.OnPageChangeListener
{

	private ArrayList dots;
	private int pageCount;
	private ViewPager pager;
	
	PageDotIndicatorCallback callback;
	
	public interface PageDotIndicatorCallback
	{
		void onLastPageReached();
	}
	

	public PageDotIndicatorLayout(Context context) {
		super(context);
		
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppTools.dpToPx(getContext(), 50), 1f));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // setBackground exists only from API 16, so older versions set the same drawable through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(getResources().getDrawable(R.drawable.bg_tuto_indicator));
		}
		else
		{
			setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tuto_indicator));
		}
	}

	
	
    public final void attachPager(ViewPager pager)
    {
        this.pager = pager;
        // The page count is read once here, so the adapter must already be set, and the dots are
        // not rebuilt if its count changes later.
        this.pageCount = pager.getAdapter().getCount();
        // setOnPageChangeListener holds a single listener, so this replaces any listener set on
        // the pager before.
        pager.setOnPageChangeListener(this);

        this.dots = new ArrayList();

        for (int i = 0; i < pageCount; i++) {
            ImageView iv = new ImageView(this.getContext());
            iv.setImageResource(R.drawable.pager_dot);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppTools.dpToPx(getContext(), 16), AppTools.dpToPx(getContext(), 16));
            lp.rightMargin = AppTools.dpToPx(getContext(), 5);
            lp.leftMargin = AppTools.dpToPx(getContext(), 5);
            iv.setLayoutParams(lp);
            
            // Each dot starts at 1/8 of its 16 dp size, and only scrolling brings a dot up to full
            // size.
            iv.setScaleX(0.125f); // smaller size
            iv.setScaleY(0.125f);

            this.addView(iv);
            dots.add(iv);
        }
    }

 
    
    public void setCallback(PageDotIndicatorCallback callback)
    {
		this.callback = callback;
	}



	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}
	

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		float pos = position + positionOffset;

        // With an offset of 0, floor and ceil are the same index, so both lookups return the same
        // dot.
        int floor = (int) Math.floor(pos);
        int ceil = (int) Math.ceil(pos);

        final ImageView ivFloor = (ImageView) dots.get(floor);
        ImageView ivCeil = (ImageView) dots.get(ceil);

        final float bigSize = 1f;
        final float smallSize = 0.125f;

        // Scales move linearly between 1 and 0.125: position 1 with offset 0.25 gives dot 1 a
        // scale of 1 − 0.875 × 0.25 = 0.78125 and dot 2 a scale of 0.125 + 0.21875 = 0.34375.
        final float floorScale = bigSize - (bigSize - smallSize) * positionOffset;
        final float ceilScale = smallSize + (bigSize - smallSize) * positionOffset;

        // Settled exactly on a page: only its dot is resized, to full size
        if (positionOffset != 0) {
            ivFloor.setScaleX(floorScale);
            ivFloor.setScaleY(floorScale);

            ivCeil.setScaleX(ceilScale);
            ivCeil.setScaleY(ceilScale);
        }else
        {
            ivFloor.setScaleX(1f);
            ivFloor.setScaleY(1f);
        }
        
        
        // Only an exact landing on the last page counts. Each such call (a drag against the end
        // makes several) posts another one-second-delayed callback; only the first one runs it.
        if(pos == pageCount-1)
        {
        	// A Handler built here uses the looper of the thread delivering the pager callbacks,
        	// so the callback runs on that thread one second later.
        	new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					if(callback != null)
					{
						PageDotIndicatorCallback reached = callback;
						// Because the field is cleared before calling out, setCallback must be
						// called again to be notified a second time.
						callback = null;
						reached.onLastPageReached();
					}
				}
        	}, 1000);
        }
        
	}

	@Override
	public final void onPageSelected(int position) {
		
		

        // The selected dot is left alone here because its size comes from onPageScrolled; with no
        // dots the loop does nothing.
        for (int i=0; i<dots.size(); i++)
        {
            if (i != position) {
                ImageView iv = (ImageView) dots.get(i);
                iv.setScaleX(0.125f);
                iv.setScaleY(0.125f);
            }
        }

	}

}
