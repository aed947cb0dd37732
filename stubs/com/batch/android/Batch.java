/*
 * Stand-in for the Batch SDK (unlock and ads service), written for this project: only the members the
 * project calls. It reaches no server, so it unlocks nothing: every redeemed code fails and a restore
 * finds no earlier offer.
 */
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

public final class Batch {

	private static Config config;
	private static Activity startedActivity;

	private Batch() {
	}

	public static void setConfig(Config config) {
		Batch.config = config;
	}

	public static void onStart(Activity activity) {
		startedActivity = activity;
	}

	/** Intents carry no offer for this stand-in, so nothing is read from them. */
	public static void onNewIntent(Activity activity, Intent intent) {
		startedActivity = activity;
	}

	public static void onDestroy(Activity activity) {
		if (startedActivity == activity) {
			startedActivity = null;
		}
	}

	public static final class Unlock {

		/** Told how a redeemed code ended. */
		public interface CodeListener {
			void onRedeemCodeSuccess(String code);

			void onRedeemCodeFailed(String code, String reason);
		}

		private Unlock() {
		}

		/** No code is valid without the service: the listener always hears of a failure. */
		public static void redeemCode(String code, CodeListener listener) {
			String reason = config == null ? "Batch is not configured" : "Invalid code";
			if (listener != null) {
				listener.onRedeemCodeFailed(code, reason);
			}
		}

		/** Re-applies the offers redeemed before; none was ever redeemed here, so nothing is unlocked. */
		public static void restore(Activity activity) {
		}
	}
}
