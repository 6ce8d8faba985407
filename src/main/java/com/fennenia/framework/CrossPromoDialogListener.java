package com.fennenia.framework;

import android.content.DialogInterface;

final class CrossPromoDialogListener implements DialogInterface.OnClickListener {
	final CrossPromoView thiz;

	CrossPromoDialogListener(CrossPromoView thiz) {
		this.thiz = thiz;
	}

	/**
	 * Intentionally empty; choosing OK just dismisses the dialog.
	 */
	public final void onClick(DialogInterface dialog, int which) {
	}
}
