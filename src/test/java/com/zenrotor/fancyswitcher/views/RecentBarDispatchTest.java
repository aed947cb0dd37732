/*
 * Checks the launcher-shortcut path of RecentBarDispatch. Created for ACTION_CREATE_SHORTCUT, it
 * returns RESULT_OK with a shortcut intent aimed at itself. Started from that intent, it finishes
 * at once and has the floating area started earlier show its recent bar, with two entries and full
 * window width.
 */
package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.views.widgets.FloatingArea;
import com.zenrotor.fancyswitcher.views.widgets.FloatingAreaTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentBarDispatchTest {
	@Test
	public void theLauncherShortcutOpensTheRecentBar() {
		FloatingArea area = FloatingAreaTest.startArea();
		// the launcher asks for a shortcut, and the shortcut it gets comes back here
		Activity creator = Robolectric.buildActivity(RecentBarDispatch.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(creator).getResultCode());
		Intent shortcut = shadowOf(creator).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(RecentBarDispatch.class.getName(), shortcut.getComponent().getClassName());

		Activity dispatch = Robolectric.buildActivity(RecentBarDispatch.class, shortcut).setup().get();
		assertTrue(dispatch.isFinishing());
		// The area shows the bar asynchronously, so the test waits for it before checking
		// visibility, entry count and width.
		FloatingAreaTest.awaitBar(area);
		assertEquals(View.VISIBLE, area.findViewById(R.id.smartbar).getVisibility());
		assertEquals(2, ((ListView) area.findViewById(R.id.smartbar_lv)).getCount());
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, area.getWindowParams().width);
	}
}
