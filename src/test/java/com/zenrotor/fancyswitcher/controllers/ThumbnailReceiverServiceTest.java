package com.zenrotor.fancyswitcher.controllers;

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
import com.zenrotor.fancyswitcher.controllers.managers.CacheManager;
import com.zenrotor.fancyswitcher.controllers.managers.ThumbnailManager;
import com.zenrotor.fancyswitcher.views.MainActivity;
import com.zenrotor.fancyswitcher.views.widgets.AppView;
import com.zenrotor.fancyswitcher.views.widgets.FloatingAreaTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailReceiverServiceTest {
	@Test
	public void aThumbnailHandedToTheReceiverLandsInTheCacheAndOnTheRecentsScreen() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putBoolean("first_launch", false).commit();
		FloatingAreaTest.startArea();
		MainActivity main = (MainActivity) Phone.launch(Phone.launcherIntent());
		FloatingAreaTest.idle(4000);

		Bitmap shot = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		new ExtendedThumnailReceiver().newThumbnail(101, shot, null);
		File file = CacheManager.getCacheFile(Phone.context(), "com.example.maps");
		assertTrue(file.exists());
		assertTrue(new File(file.getPath() + "_r").exists());
		Bitmap cached = ThumbnailManager.getThumbnail("com.example.maps", "");
		assertNotNull(cached);

		ViewGroup list = (ViewGroup) ((ViewGroup) main.findViewById(R.id.container_appviews)).getChildAt(0);
		AppView maps = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			if ("com.example.maps".equals(((AppView) list.getChildAt(i)).getPackage())) {
				maps = (AppView) list.getChildAt(i);
			}
		}
		ImageView shown = (ImageView) maps.findViewById(R.id.task_thumbnail);
		FloatingAreaTest.await(() -> shown.getDrawable() instanceof BitmapDrawable);
		assertSame(cached, ((BitmapDrawable) shown.getDrawable()).getBitmap());
	}
}
