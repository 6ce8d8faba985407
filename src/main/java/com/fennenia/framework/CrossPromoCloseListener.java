package com.fennenia.framework;

import android.view.View;

/**
 * Click listener for the promo header's close button, passing every click to the view's close
 * method.
 */
final class CrossPromoCloseListener implements View.OnClickListener {
	final CrossPromoView owner;

	CrossPromoCloseListener(CrossPromoView owner) {
		this.owner = owner;
	}

	public final void onClick(View view) {
		owner.close();
	}
}
