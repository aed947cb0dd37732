/*
 * Checks FAQActivity's expanding answers. Tapping a question animates its answer from zero height
 * to a full height with alpha 1, while other answers stay closed, and a second tap closes it
 * again. The button inside an answer opens this app's system details settings. The test relies on
 * fixed child positions in faq_container: 3 is a question and 5 its answer, 0 is a question and 2
 * its answer.
 */
package com.zenrotor.fancyswitcher.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {
	@Test
	public void aQuestionTapExpandsAndCollapsesItsAnswerWhoseButtonOpensTheAppSettings() throws Exception {
		Phone.withApps(Phone.APPS);
		Activity activity = Phone.launch(new Intent(Phone.context(), FAQActivity.class));
		LinearLayout container = (LinearLayout) activity.findViewById(R.id.faq_container);
		View question = container.getChildAt(3);
		ViewGroup answer = (ViewGroup) container.getChildAt(5);
		assertEquals(0, answer.getHeight());

		question.performClick();
		// One second of host time lets the expand animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(answer.getHeight() > 0);
		assertEquals(1f, answer.getAlpha(), 0.01f);
		// The answer at position 2 belongs to another question and must stay closed.
		assertEquals(0, container.getChildAt(2).getHeight());

		question.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, answer.getHeight());

		// Opening question 0 expands the answer at position 2, so the button inside it, child 1,
		// is laid out before it is clicked.
		container.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((ViewGroup) container.getChildAt(2)).getChildAt(1).performClick();
		// The settings intent carries a package: URI for this app.
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:" + activity.getPackageName(), details.getDataString());
	}
}
