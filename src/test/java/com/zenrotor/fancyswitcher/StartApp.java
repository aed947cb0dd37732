package com.zenrotor.fancyswitcher;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app (README: the start command): the launcher activity, followed to the one that stays, saved as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Phone.withApps(Phone.APPS);
		Activity shown = Phone.launch(Phone.launcherIntent());
		System.out.println("Shown: " + shown.getClass().getName() + " -> " + Phone.screenshot(shown, "start").getAbsolutePath());
	}
}
