package com.fennenia.framework;

import android.view.View;

/**
 * Hands the overlay's callback id to activity.onOverlayClicked on click.
 */
final class OverlayClickListener implements View.OnClickListener {

	final CameraOverlay owner;
	final int callbackId;
	
	OverlayClickListener(CameraOverlay overlay, int callbackId) {
		owner = overlay;
		this.callbackId = callbackId;
	}

	@Override
	public final void onClick(View v) {
		owner.activity.onOverlayClicked(callbackId);
	}

} //end of OverlayClickListener
