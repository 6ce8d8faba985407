package com.fennenia.framework;

final class PermissionResultRunnable implements Runnable {
	final DDMActivity activity;
	final boolean x;
	final int[] ids;
	final String[] texts;
	final int[] x1s;
	final int[] x2s;

	/**
	 * The arrays are stored as given, not copied, and passed unchanged to showChoiceView.
	 */
	PermissionResultRunnable(DDMActivity activity, boolean x, int[] ids, String[] texts, int[] x1s, int[] x2s) {
		this.activity = activity;
		this.x = x;
		this.ids = ids;
		this.texts = texts;
		this.x1s = x1s;
		this.x2s = x2s;
	}

	public final void run() {
		activity.showChoiceView(x, ids, texts, x1s, x2s);
	}
}
