/*
 * Shows or hides the on-screen keyboard for the activity's open text field, as the show flag
 * chooses.
 */
package com.fennenia.framework;

import android.view.inputmethod.InputMethodManager;

final class SoftInputRunnable implements Runnable {
	final DDMActivity activity;
	final boolean show;

	SoftInputRunnable(DDMActivity activity, boolean show) {
		this.activity = activity;
		this.show = show;
	}

	public final void run() {
		// Does nothing if no field is open.
		if (activity.inputField != null) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService("input_method");
			if (show) {
				imm.showSoftInput(activity.inputField, InputMethodManager.SHOW_FORCED);
			} else {
				imm.hideSoftInputFromWindow(activity.inputField.getWindowToken(), 0);
				// hideSystemUi follows the keyboard hide, the same order the field-removal path in
				// MessageHandler uses.
				activity.hideSystemUi();
			}
		}
	}
}
