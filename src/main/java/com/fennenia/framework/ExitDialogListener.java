/*
 * Handles a choice-list dialog, where which is an item position: item 0 opens the store page for
 * this app, item 1 stores -2 through setRateIt, and other values do nothing.
 */
package com.fennenia.framework;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	final DDMActivity activity;

	ExitDialogListener(DDMActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (which == 1) {
			activity.preferences.setRateIt(-2);
		} else if (which == 0) {
			activity.openMarket(activity.getPackageName());
		}
	}
}
