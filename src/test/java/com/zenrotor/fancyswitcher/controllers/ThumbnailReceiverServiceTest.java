/*
 * Checks two paths of the thumbnail service on a simulated device. In the first test, a bitmap
 * handed to ExtendedThumnailReceiver for task 101 must end up as a pair of cache files for the
 * maps package and then as the image on that package's row of the recents screen. MainActivity is
 * launched, and its rows are awaited, before the bitmap is handed over, so the row already exists
 * when the new image arrives. In the second test, destroying and recreating
 * ThumbnailReceiverService must leave just the new monitor runnable queued on the service's static
 * handler.
 */
package com.zenrotor.fancyswitcher.controllers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.Wait;
import com.zenrotor.fancyswitcher.controllers.managers.CacheManager;
import com.zenrotor.fancyswitcher.controllers.managers.ThumbnailManager;
import com.zenrotor.fancyswitcher.views.MainActivity;
import com.zenrotor.fancyswitcher.views.widgets.AppView;
import com.zenrotor.fancyswitcher.views.widgets.FloatingAreaTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailReceiverServiceTest {
	@Test
	public void aThumbnailHandedToTheReceiverLandsInTheCacheAndOnTheRecentsScreen() throws Exception {
		// With first_launch false, the launcher intent opens the recents screen, which the cast to
		// MainActivity below relies on.
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putBoolean("first_launch", false).commit();
		FloatingAreaTest.startArea();
		MainActivity main = (MainActivity) Phone.launch(Phone.launcherIntent());
		Wait.until("the maps row", () -> row(main, "com.example.maps") != null);

		Bitmap shot = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		// Task 101 must belong to com.example.maps, since the files and thumbnail checked next are
		// the ones for that package.
		new ExtendedThumnailReceiver().newThumbnail(101, shot, null);
		File file = CacheManager.getCacheFile(Phone.context(), "com.example.maps");
		assertTrue(file.exists());
		// A second file, named like the first plus "_r", is written next to it.
		assertTrue(new File(file.getPath() + "_r").exists());
		Bitmap cached = ThumbnailManager.getThumbnail("com.example.maps", "");
		assertNotNull(cached);

		ImageView shown = (ImageView) row(main, "com.example.maps").findViewById(R.id.task_thumbnail);
		// The row picks up the new image asynchronously, so the test polls in 50 ms steps of host
		// time, for at most 20 s.
		Wait.until("the new thumbnail", () -> shown.getDrawable() instanceof BitmapDrawable);
		// assertSame requires the row to show the very Bitmap object that ThumbnailManager
		// returns, not a second decoded copy.
		assertSame(cached, ((BitmapDrawable) shown.getDrawable()).getBitmap());
	}

	@Test
	public void theMonitorStopsWithTheServiceAndARestartPollsOnce() {
		Phone.withApps(Phone.APPS);
		ServiceController<ThumbnailReceiverService> service = Robolectric.buildService(ThumbnailReceiverService.class).create().startCommand(0, 0);
		// monitorRunnable is a static field that the second start reassigns, so the first instance
		// is kept here for the check at the end.
		Runnable first = ThumbnailReceiverService.monitorRunnable;
		service.destroy();
		Robolectric.buildService(ThumbnailReceiverService.class).create().startCommand(0, 0);
		// One second of host time lets any runnable posted by either start run and post itself
		// again.
		Wait.idle(1000);
		// Destroying the first service must have removed its runnable from the shared handler;
		// otherwise both monitors would keep polling.
		assertFalse(ThumbnailReceiverService.handler.hasCallbacks(first));
		assertTrue(ThumbnailReceiverService.handler.hasCallbacks(ThumbnailReceiverService.monitorRunnable));
	}

	/** The recents screen's row of the package, if shown. */
	private static AppView row(MainActivity main, String packageName) {
		// Before the list is inflated, the first child is null; the loop then returns null so that
		// Wait.until keeps polling. Every child is cast to AppView.
		ViewGroup list = (ViewGroup) ((ViewGroup) main.findViewById(R.id.container_appviews)).getChildAt(0);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (packageName.equals(((AppView) list.getChildAt(i)).getPackage())) {
				return (AppView) list.getChildAt(i);
			}
		}
		return null;
	}
}
