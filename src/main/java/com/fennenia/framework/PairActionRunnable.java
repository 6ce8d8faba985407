package com.fennenia.framework;

final class PairActionRunnable implements Runnable {
	final DDMActivity activity;
	final String s1;
	final String s2;

	PairActionRunnable(DDMActivity activity, String s1, String s2) {
		this.activity = activity;
		this.s1 = s1;
		this.s2 = s2;
	}

	/**
	 * Passes both strings to showMessage in the same order.
	 */
	public final void run() {
		activity.showMessage(s1, s2);
	}
}
