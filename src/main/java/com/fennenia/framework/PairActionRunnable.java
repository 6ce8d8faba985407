package com.fennenia.framework;

/**
 * A deferred task that shows a message, passing the title and body captured at construction to the
 * activity's showMessage.
 */
final class PairActionRunnable implements Runnable {
	final DDMActivity activity;
	final String title;
	final String msg;

	PairActionRunnable(DDMActivity activity, String title, String msg) {
		this.activity = activity;
		this.title = title;
		this.msg = msg;
	}

	public final void run() {
		activity.showMessage(title, msg);
	}
}
