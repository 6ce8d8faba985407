package com.fennenia.framework;

/**
 * Carries one flag so captureOrPickImage can run wherever this is posted.
 */
final class BooleanActivityRunnable implements Runnable {
	final DDMActivity activity;
	final boolean param;

	BooleanActivityRunnable(DDMActivity activity, boolean param) {
		this.activity = activity;
		this.param = param;
	}

	public final void run() {
		activity.captureOrPickImage(param);
	}
}
