/*
 * Checks the upgrade from stored version 30. Opening the recents screen shows the upgrade dialogs
 * and stores version 67. For a gold owner, a warning dialog is also shown, and its positive button
 * writes the preferences as Base64-encoded XML to external storage. upgradeFrom30 sets the version
 * back to 30 on each call so the upgrade runs again, and the @After method returns billing to
 * unowned for the next test.
 */
package com.zenrotor.fancyswitcher.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.zenrotor.fancyswitcher.Phone;
import com.zenrotor.fancyswitcher.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CryptoToolsTest {
	/** Opens the recents screen as an upgrade from version 30 and returns the messages of the dialogs it shows. */
	private static List<String> upgradeFrom30(List<AlertDialog> shown) throws Exception {
		Context context = Phone.context();
		// With these two flags set, the expected title lists hold only the upgrade's dialogs.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("first_launch", false)
				.putBoolean("tuto_smartslider_seen", true).putInt("version", 30).commit();
		// Clears the dialogs recorded by an earlier launch, so each call lists only its own.
		ShadowDialog.reset();
		Phone.launch(Phone.launcherIntent());
		List<String> titles = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The caller receives the dialogs in the order they were shown and clicks index 0.
			shown.add((AlertDialog) dialog);
			titles.add(shadowOf((AlertDialog) dialog).getTitle().toString());
		}
		// The launch must store the new version, which is why each call first writes 30 again.
		assertEquals(67, PreferenceManager.getDefaultSharedPreferences(context).getInt("version", 0));
		return titles;
	}

	@After
	public void unpaid() {
		// setOwned alone is not enough: initialize is called again so BillingHelper reads the
		// store's changed state.
		BillingStore.setOwned(BillingHelper.SKU_GOLD, false);
		BillingHelper.initialize(Phone.context());
	}

	@Test
	public void anUpgradeOffersAGoldUserTheBackupWhichWritesTheEncodedPreferences() throws Exception {
		Phone.withApps(Phone.APPS);
		Context context = Phone.context();
		String whatsNew = context.getString(R.string.whatsnew_title, "3.0"), warning = context.getString(R.string.warning);
		List<AlertDialog> shown = new ArrayList<AlertDialog>();
		// Without gold, only the what's-new dialog is shown; its title is formatted with "3.0".
		assertEquals(Arrays.asList(whatsNew), upgradeFrom30(shown));

		BillingStore.setOwned(BillingHelper.SKU_GOLD, true);
		// Re-initialised after the purchase so the next upgrade sees the user as a gold owner.
		BillingHelper.initialize(context);
		shown.clear();
		// The warning is shown before the what's-new dialog, so it sits at index 0 of the list.
		assertEquals(Arrays.asList(warning, whatsNew), upgradeFrom30(shown));
		shown.get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click before the backup file is read.
		shadowOf(Looper.getMainLooper()).idle();

		File backup = new File(Environment.getExternalStorageDirectory(), "FancySwitcher/backup_data");
		// The file holds Base64 text; decoding it gives UTF-8 XML of the preferences, which
		// includes the version entry.
		String xml = new String(Base64.decode(new String(Files.readAllBytes(backup.toPath()), "UTF-8"), Base64.DEFAULT), "UTF-8");
		assertTrue(xml.contains("name=\"version\""));
		assertTrue(xml.startsWith("<?xml"));
	}
}
