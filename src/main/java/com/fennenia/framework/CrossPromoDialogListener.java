package com.fennenia.framework;

import android.content.DialogInterface;

/**
 * Item listener for the promo view's store-missing alert; its handler takes no action, so picking
 * the item just lets the list dialog dismiss itself.
 */
final class CrossPromoDialogListener implements DialogInterface.OnClickListener {
	final CrossPromoView owner;

	CrossPromoDialogListener(CrossPromoView owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
