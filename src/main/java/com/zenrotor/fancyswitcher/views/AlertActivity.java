/*
 * Shows a dark-themed warning dialog as soon as the activity is created; both of its buttons end
 * the activity through small listener classes.
 */
package com.zenrotor.fancyswitcher.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.zenrotor.fancyswitcher.R;

public class AlertActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_activity);

		// The negative button stores false under "warn_kill" before finishing, while OK only
		// finishes.
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).setTitle(getResources().getString(R.string.warning)).setMessage(R.string.warn_kill)
				.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, new FinishOnClickListener(this))
				.setNegativeButton(R.string.do_not_show_again, new DisableWarningOnClickListener(this)).show();

	}

}
