/*
 * A pop-up menu for one app. It scales into place next to a tapped view and offers five actions:
 * app settings, store page, exclude from the list, uninstall, and a halo launch. show() stores the
 * package and task, places the list near the anchor's centre, animates in and installs the
 * listeners. A menu click, a click on the popup's background or any key press calls hide(), which
 * animates out and sets the view GONE once the animation ends. The clicked row index picks the
 * case in MenuAction, so the static label and icon lists must keep that same order.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.adapter.PopupAdapter;
import com.zenrotor.fancyswitcher.tools.AppTools;

import java.util.ArrayList;
import java.util.HashSet;

public class CustomPopup extends RelativeLayout {

	/* Labels and icon ids used for this Popup */
	private static ArrayList<String> labels;
	/**
	 * Static, so all instances share one list, filled once from the first context's resources. The
	 * order must match the action numbers in MenuAction.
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
	/**
	 * Used only by the halo action, which relaunches this recent task.
	 */
	ActivityManager.RecentTaskInfo taskInfo;
	
	/**
	 * Replaced on every show(); may be null, and is checked before it is called.
	 */
	OnHidePopup onHidePopup;
	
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
		
		// The null check fills the shared lists once, using the first instance's resources; later
		// instances reuse them.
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
		
		// Assumes every row has the fixed item height, e.g. 48 px rows give 5 × 48 = 240 px;
		// show() uses this to keep the menu inside the visible frame.
		maxHeight = (int) getResources().getDimension(R.dimen.popup_item_height) * items;
	}
	
	
	@Override
	protected void onFinishInflate() {
		// The adapter is attached only when the inflated layout contains the popup_menu list.
		listView = (ListView) findViewById(R.id.popup_menu);		
		PopupAdapter pA = new PopupAdapter(getContext(), labels, iconIds);
		if (listView != null) {
			listView.setAdapter(pA);
		}
		super.onFinishInflate();
	}
	
	
	public final void show(OnHidePopup onHide, View anchorView, ActivityManager.RecentTaskInfo taskInfo, String packageName, final int launchDelay) {
		shown = true;
		this.packageName = packageName;
		this.taskInfo = taskInfo;
		onHidePopup = onHide;
		setVisibility(View.VISIBLE);

		int[] position = new int[2];
		// Centre of the anchor, in its parent's coordinates.
		position[0] = (anchorView.getLeft() + anchorView.getRight()) / 2;
	    position[1] = (anchorView.getTop() + anchorView.getBottom()) / 2;
		
		Rect bounds = new Rect();
	    getWindowVisibleDisplayFrame(bounds);

	    // Shifts the menu left just enough to end at the frame's edge, e.g. x = 900, width 300,
	    // right = 1080 gives 900 − 120 = 780.
	    if (position[0] + popupWidth > bounds.right) 
	        position[0] -= (position[0] + popupWidth - bounds.right);
	    if (position[1] + maxHeight > bounds.bottom) 
	        position[1] -= (position[1] + maxHeight - bounds.bottom); 
		
	    // Only the list is moved; the popup itself stays at its layout size, so clicks beside the
	    // list land on the popup's background.
	    listView.setTranslationX(position[0]);
		listView.setTranslationY(position[1]);
		
		// Starts from nothing so the scale-up is visible; the overshoot interpolator briefly grows
		// past full size before settling.
		setScaleX(0);
		setScaleY(0);
		setAlpha(0);
		
		// Clearing the listener drops a HideAnimationListener left over from the last hide();
		// without this, the end of the show animation would set the view GONE again.
		animate().scaleX(1).scaleY(1).alpha(1).setDuration(200)
		.setInterpolator(new OvershootInterpolator(1.5f)).setListener(null);
		
		setListener(launchDelay);
	}
	
	/**
	 * Rebuilt on each show() so that the click listener carries this call's launch delay.
	 */
	private void setListener(final int launchDelay) {
		listView.setOnItemClickListener(new MenuItemClickListener(this, launchDelay));
		setOnClickListener(new OutsideClickListener(this));
		// Focus is needed for key events to reach the AnyKeyListener.
		requestFocus();
		setOnKeyListener(new AnyKeyListener(this));
	}
	
	public final void hide() {
		// The guard keeps repeated calls from restarting the hide animation.
		if (shown) {
			shown = false;
			animate().scaleX(0).scaleY(0).alpha(0).setDuration(200)
				.setInterpolator(new AnticipateInterpolator(1.5f)).setListener(new HideAnimationListener(this));
		}
	}
	
	public interface OnHidePopup {
		void onHide();
	}

	static class MenuItemClickListener implements AdapterView.OnItemClickListener {

		private final int delay;
		final CustomPopup popup;
	
		MenuItemClickListener(CustomPopup popup, int launchDelay) {
			this.popup = popup;
			delay = launchDelay;
		}
	
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			// Without a delay (the recents screen) the action runs at once, before the owner is
			// notified, so the list it reloads shows it; with one (the recent bar) the owner hides
			// first and the action runs after delay ms.
			popup.hide();
			// The row index, 0 to 4, selects the case in MenuAction.run().
			MenuAction action = new MenuAction(this, position);
			if (delay == 0)
				action.run();
			else
				popup.postDelayed(action, delay);
			if (popup.onHidePopup != null)
				popup.onHidePopup.onHide();
		}

	}

	/**
	 * run() reads packageName and taskInfo from the popup when it executes, so a delayed action
	 * uses whatever the popup holds at that moment.
	 */
	static class MenuAction implements Runnable {

		private final int action;
		final MenuItemClickListener clickHandler;
	
		MenuAction(MenuItemClickListener clickHandler, int action) {
			this.clickHandler = clickHandler;
			this.action = action;
		}
	
	
		@Override
		public void run() {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(clickHandler.popup.getContext());
		
			switch(action) {
			case 0:	// Info
				AppTools.openAppSettings(clickHandler.popup.getContext(), clickHandler.popup.packageName);
				break;
			case 1: // Store
				AppTools.openStorePage(clickHandler.popup.getContext(), clickHandler.popup.packageName);
				break;
			case 2: // Exclude
				SharedPreferences.Editor spE = sp.edit();
				// Copies the stored set before changing it, since a set returned by getStringSet
				// must not be modified; adding a package that is already present changes nothing.
				HashSet<String> excluded = new HashSet<String>(sp.getStringSet("excluded_apps", new HashSet<String>(0)));
				excluded.add(clickHandler.popup.packageName);
				// commit() writes synchronously, so the exclusion is saved before run() returns.
				spE.putStringSet("excluded_apps", excluded).commit();
				break;
			case 3: // Uninstall
				AppTools.uninstallPackage(clickHandler.popup.getContext(), clickHandler.popup.packageName);
				break;
			case 4: // Halo
				Bundle bundle = new Bundle();
				// These bundle entries go to launchRecentTask together with the stored task.
				bundle.putBoolean("bundle_id_halo", true);
				bundle.putString("bundle_id_pckg", clickHandler.popup.packageName);
				AppTools.launchRecentTask(null, clickHandler.popup.getContext(), clickHandler.popup.taskInfo, bundle);
				break;
			}
		}
	
	

	}

	static class OutsideClickListener implements View.OnClickListener {

		final CustomPopup popup;
	
		OutsideClickListener(CustomPopup popup) {
			this.popup = popup;
		}
	
	
		@Override
		public void onClick(View v) {
			popup.hide();
		}

	}

	static class AnyKeyListener implements View.OnKeyListener {

		final CustomPopup popup;
	
		AnyKeyListener(CustomPopup popup) {
			this.popup = popup;
		}
	
	
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent e) {
			popup.hide();
			// Returning true consumes every key, the back key included, after starting the hide.
			return true;
		}

	}

	static class HideAnimationListener extends AnimatorListenerAdapter {

		final CustomPopup popup;
	
		HideAnimationListener(CustomPopup popup) {
			this.popup = popup;
		}
	
		@Override
		public void onAnimationEnd(Animator animation) {
			// GONE is set only after the scale-down finishes, so the closing animation stays
			// visible.
			popup.setVisibility(View.GONE);
			super.onAnimationEnd(animation);	
		}

	}

}
