/*
 * Checks FavsListActivity against favs_apps, a list of package names where each name ends with
 * ';'. Moves and removals in the drag-sort list rewrite the list. The edit menu's app list toggles
 * apps in and out. Picking more than five favourites without gold saves nothing and shows a limit
 * dialog that leads to the gold purchase in settings. A second test closes the screen while the
 * app list is still loading and expects the list dialog never to receive its list.
 */
package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.Wait;
import com.zenrotor.fancyswitcher.views.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavsListActivityTest {
	/** Opens the app list of the edit menu and taps the rows of the given apps. */
	private static AlertDialog editAndTap(Activity activity, String... labels) throws Exception {
		// The menu item starts loading the app list in the background.
		shadowOf(activity).clickMenuItem(R.id.edit_item);
		// The list is loaded in the background behind a progress dialog.
		Wait.until("the app list", () -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		for (String label : labels) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (label.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
					// Tapping a row toggles that app, so tapping a current favourite removes it.
					row.performClick();
				}
			}
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Two seconds of host time let the choice be saved and the screen refreshed.
		Wait.idle(2000);
		return dialog;
	}

	@Test
	public void favouritesAreReorderedRemovedEditedAndLimitedToFiveWithoutGold() throws Exception {
		Phone.withApps("com.example.mail", "com.example.maps", "com.example.music", "com.example.alarm",
				"com.example.books", "com.example.camera");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Phone.context());
		// Stored order: mail, maps, music.
		prefs.edit().putString("favs_apps", "com.example.mail;com.example.maps;com.example.music;").commit();
		Activity activity = Phone.launch(new Intent(Phone.context(), FavsListActivity.class));
		DragSortListView list = (DragSortListView) activity.findViewById(android.R.id.list);
		assertEquals(3, list.getCount());

		// Moving item 0 to position 2 turns mail;maps;music into maps;music;mail, which is written
		// at once.
		list.moveItem(0, 2);
		assertEquals("com.example.maps;com.example.music;com.example.mail;", prefs.getString("favs_apps", null));
		// Index 1 is music; after the wait, maps;mail remains.
		list.removeItem(1);
		Wait.idle(2000);
		assertEquals("com.example.maps;com.example.mail;", prefs.getString("favs_apps", null));
		assertEquals(2, list.getCount());

		// Picked in the app list: camera in, maps out.
		editAndTap(activity, "camera", "maps");
		assertEquals("com.example.camera;com.example.mail;", prefs.getString("favs_apps", null));
		assertEquals(2, list.getCount());

		// Six without gold: nothing saved, the limit dialog leads to the purchase in settings.
		editAndTap(activity, "alarm", "books", "maps", "music");
		assertEquals("com.example.camera;com.example.mail;", prefs.getString("favs_apps", null));
		AlertDialog limit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.limited_favs), shadowOf(limit).getTitle().toString());
		// Its positive button is expected to open SettingsActivity with the go-gold action.
		limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.idle(2000);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("com.zenrotor.fancyswitcher.intent_go_gold", settings.getAction());
	}

	@Test
	public void aScreenGoneWhileTheAppListLoadsGetsNoDialog() throws Exception {
		Phone.withApps(Phone.APPS);
		ActivityController<FavsListActivity> screen = Robolectric.buildActivity(FavsListActivity.class).setup();
		shadowOf(screen.get()).clickMenuItem(R.id.edit_item);
		// turned (a new screen is made) before the list is ready
		screen.pause().stop().destroy();
		Wait.idle(2000);
		// The latest dialog is still the progress dialog, without a list, so no list dialog was
		// shown for the destroyed screen.
		assertNull(ShadowAlertDialog.getLatestAlertDialog().getListView());
	}
}
