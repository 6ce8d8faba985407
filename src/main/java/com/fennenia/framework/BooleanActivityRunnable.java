/*
 * Runs a single captureOrPickImage call on the activity, passing the capture-or-pick flag fixed
 * when the task was created.
 */
package com.fennenia.framework;

final class BooleanActivityRunnable implements Runnable {
	final DDMActivity activity;
	final boolean isCapture;

	BooleanActivityRunnable(DDMActivity activity, boolean isCapture) {
		this.activity = activity;
		this.isCapture = isCapture;
	}

	public final void run() {
		activity.captureOrPickImage(isCapture);
	}
}
