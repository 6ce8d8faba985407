package com.fennenia.framework;

import android.graphics.Typeface;
import android.util.TypedValue;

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
			// size is scaled pixels, truncated. For example, 20 × 1.5 gives 30px.
			activity.inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, fs);
			// Applied on the current typeface.
			activity.inputField.setTypeface(activity.inputField.getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL);
		}
	}
}
