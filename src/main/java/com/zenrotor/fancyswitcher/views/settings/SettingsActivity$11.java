package com.zenrotor.fancyswitcher.views.settings;

import android.content.DialogInterface;
import android.widget.EditText;

class SettingsActivity$11 implements DialogInterface.OnClickListener {
	final SettingsActivity activity;
	private final EditText text;

	SettingsActivity$11(SettingsActivity settingsactivity, EditText edittext) {
		super();
		activity = settingsactivity;
		text = edittext;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Non-numeric, overflowing, zero or negative input ends in the catch, so the stored task
		// count stays unchanged.
		try {
			int j = Integer.parseInt(text.getText().toString());

			if (j > 0) {
				activity.prefs.edit().putInt("pref_key_number_tasks", j).commit();
			} else {
				throw new Exception();
			}
		} catch (Exception exception) {
		}
	}
}
