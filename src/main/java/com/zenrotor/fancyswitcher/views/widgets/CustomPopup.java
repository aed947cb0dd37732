package com.zenrotor.fancyswitcher.views.widgets;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.adapter.PopupAdapter;

import java.util.ArrayList;

/**
 * Full-screen layer holding a five-entry app menu; clicks on the layer outside the list, or any
 * key, close it.
 */
public class CustomPopup extends RelativeLayout {

	/* Labels and icon ids used for this Popup */
	private static ArrayList<String> labels;
	/**
	 * Static, so all instances share one list, filled once from the first context's resources. The
	 * order must match the action numbers in CustomPopup$1$1.
	 */
	private static ArrayList<Integer> iconIds;
	
	/* ListView used by the Popup */
	private ListView listView;
	
	/* Represents whether this View is shown */
	private boolean shown;
	
	/* Width and max Height of the Popup */
	private int popupWidth, maxHeight;
	
	/* Package name and taskinfo of the app represented by this Popup */
	String packageName;
	ActivityManager.RecentTaskInfo taskInfo;
	
	CustomPopup$OnHidePopup onHidePopup;
	
	public ListView getListview() {
		return listView;
	}

	public final boolean isShowing() {
		return shown;
	}
	
	public CustomPopup(Context c) {
		super(c);
		initialize();
	}
	
	public CustomPopup(Context c, AttributeSet attrs) {
		super(c, attrs);
		initialize();
	}

	public CustomPopup(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		initialize();
	}
	
	private void initialize() {
		final Resources r = this.getContext().getResources();
		
		if (labels == null) {
			labels = new ArrayList<String>();
			labels.add(r.getString(R.string.menu_info));
			labels.add(r.getString(R.string.menu_store));
			labels.add(r.getString(R.string.menu_exclude));
			labels.add(r.getString(R.string.menu_uninstall));
			labels.add(r.getString(R.string.menu_halo));
		}
		
		if (iconIds == null) {
			iconIds = new ArrayList<Integer>();
			iconIds.add(R.drawable.pref_help);
			iconIds.add(R.drawable.menu_store);
			iconIds.add(R.drawable.menu_exclude);
			iconIds.add(R.drawable.menu_uninstall);
			iconIds.add(R.drawable.menu_halo);
		}
		
		shown = false;
		popupWidth = (int) getResources().getDimension(R.dimen.popup_width);
		
		// One row per menu entry
		int items = 5;
		
		// Room for every row, e.g. 48px rows * 5 = 240px, used to keep the list above the bottom
		// edge.
		maxHeight = (int) getResources().getDimension(R.dimen.popup_item_height) * items;
	}
	
	
	@Override
	protected void onFinishInflate() {
		// listView is set only here, so show() needs this view inflated from a layout holding
		// popup_menu.
		listView = (ListView) findViewById(R.id.popup_menu);		
		PopupAdapter pA = new PopupAdapter(getContext(), labels, iconIds);
		if (listView != null) {
			listView.setAdapter(pA);
		}
		super.onFinishInflate();
	}
	
	
	public final void show(CustomPopup$OnHidePopup onHide, View anchorView, ActivityManager.RecentTaskInfo taskInfo, String packageName, final int launchDelay) {
		shown = true;
		this.packageName = packageName;
		this.taskInfo = taskInfo;
		onHidePopup = onHide;
		setVisibility(View.VISIBLE);

		int[] position = new int[2];
		// The list opens at the centre of the anchor.
		position[0] = (anchorView.getLeft() + anchorView.getRight()) / 2;
	    position[1] = (anchorView.getTop() + anchorView.getBottom()) / 2;
		
		Rect bounds = new Rect();
	    getWindowVisibleDisplayFrame(bounds);

	    // Shifts left or up by the overflow, e.g. x 900, width 300, right edge 1080: 120 over, so
	    // x becomes 780.
	    if (position[0] + popupWidth > bounds.right) 
	        position[0] -= (position[0] + popupWidth - bounds.right);
	    if (position[1] + maxHeight > bounds.bottom) 
	        position[1] -= (position[1] + maxHeight - bounds.bottom); 
		
	    listView.setTranslationX(position[0]);
		listView.setTranslationY(position[1]);
		
		// Start from nothing so each show grows in.
		setScaleX(0);
		setScaleY(0);
		setAlpha(0);
		
		animate().scaleX(1).scaleY(1).alpha(1).setDuration(200)
		.setInterpolator(new OvershootInterpolator(1.5f)).setListener(null);
		
		setListener(launchDelay);
	}
	
	/**
	 * Listeners are rebuilt on each show so item clicks use this call's launchDelay.
	 */
	private void setListener(final int launchDelay) {
		listView.setOnItemClickListener(new CustomPopup$1(this, launchDelay));
		setOnClickListener(new CustomPopup$2(this));
		// Gives this view focus so the key listener below receives keys.
		requestFocus();
		setOnKeyListener(new CustomPopup$3(this));
	}
	
	public final void hide() {
		// Guard so repeated clicks or keys start only one shrink animation.
		if (shown) {
			shown = false;
			animate().scaleX(0).scaleY(0).alpha(0).setDuration(200)
				.setInterpolator(new AnticipateInterpolator(1.5f)).setListener(new CustomPopup$4(this));
		}
	}
	
}
