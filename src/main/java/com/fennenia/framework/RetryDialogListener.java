package com.fennenia.framework;

import android.content.DialogInterface;

/**
 * Dialog listener that shuts the activity down for any button or item, since which is never read.
 */
final class RetryDialogListener implements DialogInterface.OnClickListener {
	final DDMActivity activity;

	RetryDialogListener(DDMActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.shutdown();
	}
}
