package com.fennenia.framework;

/**
 * A deferred task that only hides the activity's choice view when it runs.
 */
final class LayoutRefreshRunnable implements Runnable {
	final DDMActivity activity;

	LayoutRefreshRunnable(DDMActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.hideChoiceView();
	}
}
