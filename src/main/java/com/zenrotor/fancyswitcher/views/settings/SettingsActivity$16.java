package com.zenrotor.fancyswitcher.views.settings;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class SettingsActivity$16 implements Runnable {
	final SettingsActivity activity;
	private final EditText text;

	SettingsActivity$16(SettingsActivity settingsactivity, EditText edittext) {
		super();
		activity = settingsactivity;
		text = edittext;
	}

	/**
	 * Requests the soft keyboard for the field. Flag 1 is SHOW_IMPLICIT and "input_method" is
	 * INPUT_METHOD_SERVICE.
	 */
	@Override
	public void run() {
		((InputMethodManager) activity.getSystemService("input_method")).showSoftInput(text, 1);
	}
}
