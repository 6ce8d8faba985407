package com.fennenia.framework;

import android.view.View;

/**
 * One per icon; the package name is fixed when the grid is built.
 */
final class CrossPromoAppClickListener implements View.OnClickListener {
	final CrossPromoView thiz;
	final String pkg;

	CrossPromoAppClickListener(CrossPromoView thiz, String pkg) {
		this.thiz = thiz;
		this.pkg = pkg;
	}

	public final void onClick(View view) {
		thiz.openApp(pkg);
	}
}
