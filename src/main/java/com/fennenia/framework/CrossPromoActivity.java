/*
 * Gives the cross-promo panel a screen of its own: onCreate makes a new CrossPromoView the whole
 * content view.
 */
package com.fennenia.framework;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the cross-promo panel when the main activity survives a pause.
 */
public class CrossPromoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new CrossPromoView(this));
	}
}
