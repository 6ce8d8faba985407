package com.fennenia.framework;

import android.view.View;

/**
 * Click listener for one promoted app icon; it keeps that icon's package name and hands it to the
 * promo view's openApp.
 */
final class CrossPromoAppClickListener implements View.OnClickListener {
	final CrossPromoView owner;
	final String pkg;

	CrossPromoAppClickListener(CrossPromoView owner, String pkg) {
		this.owner = owner;
		this.pkg = pkg;
	}

	public final void onClick(View view) {
		owner.openApp(pkg);
	}
}
