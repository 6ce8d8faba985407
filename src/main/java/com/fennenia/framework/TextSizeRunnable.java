package com.fennenia.framework;

final class TextSizeRunnable implements Runnable {
	final DDMActivity activity;
	final int size;
	final boolean bold;

	TextSizeRunnable(DDMActivity activity, int size, boolean bold) {
		this.activity = activity;
		this.size = size;
		this.bold = bold;
	}

	public final void run() {
		if (activity.inputField != null) {
			int fs = (int)(size * activity.scale);
			// 0 is TypedValue.COMPLEX_UNIT_PX, so size is scaled pixels, truncated. For example,
			// 20 × 1.5 gives 30px.
			activity.inputField.setTextSize(0, fs);
			// 1 is Typeface.BOLD and 0 is Typeface.NORMAL, applied on the current typeface.
			activity.inputField.setTypeface(activity.inputField.getTypeface(), bold ? 1 : 0);
		}
	}
}
