package com.fennenia.framework;

/**
 * A deferred task that refreshes the camera view inside the activity's choice view.
 */
final class ViewUpdateRunnable implements Runnable {
	final DDMActivity activity;

	ViewUpdateRunnable(DDMActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.choiceView.cameraView.update();
	}
}
