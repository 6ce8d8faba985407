package com.fennenia.framework;

/**
 * Applies a colour to the open text field when run; with no field open, the colour is dropped
 * rather than kept.
 */
final class TextColorRunnable implements Runnable {
	final DDMActivity activity;
	final int color;

	TextColorRunnable(DDMActivity activity, int color) {
		this.activity = activity;
		this.color = color;
	}

	public final void run() {
		if (activity.inputField != null) {
			activity.inputField.setTextColor(color);
		}
	}
}
