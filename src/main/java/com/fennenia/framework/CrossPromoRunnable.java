/*
 * Opens the cross-promotion page in one of two ways, chosen by the activity's finishOnPause flag:
 * inline as a view laid over the game, or as a separate CrossPromoActivity.
 */
package com.fennenia.framework;

import android.content.Intent;
import android.widget.AbsoluteLayout;

final class CrossPromoRunnable implements Runnable {
	final DDMActivity activity;

	CrossPromoRunnable(DDMActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		if (activity.finishOnPause) {
			// The renderer is paused before the full-screen overlay goes up, and the new view is
			// kept in the activity's overlayView field.
			activity.glView.renderer.onPause();
			activity.overlayView = new CrossPromoView(activity);
			// Full width and height at the top-left origin.
			activity.rootLayout.addView(activity.overlayView, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
		} else {
			Intent cp_activity = new Intent(activity, CrossPromoActivity.class);
			activity.startActivity(cp_activity);
		}
	}
}
