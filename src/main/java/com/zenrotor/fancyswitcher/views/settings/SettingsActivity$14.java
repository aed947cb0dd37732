package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class SettingsActivity$14 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;
	private final EditText text;

	SettingsActivity$14(SettingsActivity settingsactivity, EditText edittext) {
		super();
		activity = settingsactivity;
		text = edittext;
	}

	@Override
	public void onClick(DialogInterface i1, int i2) {
		try {
			// The code is lowercased and trimmed before redeeming, so case and surrounding spaces
			// do not matter. Empty input does nothing.
			String code = text.getText().toString().toLowerCase().trim();

			if (!code.isEmpty()) {
				SettingsActivity.redeemCode(activity, code);
			}
		} catch (Exception e) {
			Toast.makeText(activity, "An error occured: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
