/*
 * Stand-in for the Batch SDK (unlock and ads service), written for this project: only the members the
 * project calls. It reaches no server, so it unlocks nothing: every redeemed code fails and a restore
 * finds no earlier offer.
 */
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

public final class Batch {

	private Batch() {
	}

	/** The stand-in reaches no server, so the key is not used. */
	public static void setConfig(Config config) {
	}

	public static void onStart(Activity activity) {
	}

	/** Intents carry no offer for this stand-in, so nothing is read from them. */
	public static void onNewIntent(Activity activity, Intent intent) {
	}

	public static void onDestroy(Activity activity) {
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
			listener.onRedeemCodeFailed(code, "Invalid code");
		}

		/** Re-applies the offers redeemed before; none was ever redeemed here, so nothing is unlocked. */
		public static void restore(Activity activity) {
		}
	}
}
