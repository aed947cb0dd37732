package com.zenrotor.fancyswitcher.views.settings;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class SettingsActivity$13 implements Runnable {
	final SettingsActivity activity;
	private final EditText text;

	SettingsActivity$13(SettingsActivity settingsactivity, EditText edittext) {
		super();
		activity = settingsactivity;
		text = edittext;
	}

	/**
	 * Asks for the soft keyboard on the field. Here 1 is SHOW_IMPLICIT and "input_method" is
	 * INPUT_METHOD_SERVICE.
	 */
	@Override
	public void run() {
		((InputMethodManager) activity.getSystemService("input_method")).showSoftInput(text, 1);
	}
}
