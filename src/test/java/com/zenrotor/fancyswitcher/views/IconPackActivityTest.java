/*
 * Checks that IconPackActivity finds icon packs through the intent filters of their activities and
 * lists each package once, even a package that answers two theme actions. iconPack registers an
 * activity named after the package plus ".Theme" and attaches the given filters to it.
 */
package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconPackActivityTest {
	private static void iconPack(String pkg, IntentFilter... filters) {
		PackageManager pm = Phone.context().getPackageManager();
		ComponentName theme = new ComponentName(pkg, pkg + ".Theme");
		shadowOf(pm).addActivityIfNotPresent(theme);
		for (IntentFilter filter : filters) {
			// Each filter also gets the default category so that queries limited to
			// default-category activities still match it.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(pm).addIntentFilterForActivity(theme, filter);
		}
	}

	@Test
	public void installedIconPacksAreListedOnceEach() throws Exception {
		Phone.withApps("com.example.adwpack", "com.example.apexpack");
		IntentFilter apex = new IntentFilter(Intent.ACTION_MAIN);
		apex.addCategory("com.anddoes.launcher.THEME");
		// adwpack answers two theme actions, so a lookup without de-duplication would list it
		// twice.
		iconPack("com.example.adwpack", new IntentFilter("org.adw.launcher.THEMES"), new IntentFilter("com.gau.go.launcherex.theme"));
		// apexpack is matched through the MAIN action plus a theme category rather than a theme
		// action.
		iconPack("com.example.apexpack", apex);

		Activity activity = Phone.launch(new Intent(Phone.context(), IconPackActivity.class));
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		assertEquals(2, list.getAdapter().getCount());
		// Both adapter entries also have laid-out rows, so the labels can be read below.
		assertEquals(2, list.getChildCount());
		// adwpack is expected in the first row and apexpack in the second.
		assertEquals("adwpack", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("apexpack", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
	}
}
