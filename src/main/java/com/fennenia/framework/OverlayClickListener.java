package com.fennenia.framework;

import android.view.View;

/**
 * Hands the overlay's prescale value to activity.setRenderMode on click.
 */
final class OverlayClickListener implements View.OnClickListener {

	final CameraOverlay owner;
	final int index;
	
	OverlayClickListener(CameraOverlay overlay, int i) {
		owner = overlay;
		index = i;
	}

	@Override
	public final void onClick(View v) {
		owner.activity.setRenderMode(index);
	}

} //end of OverlayClickListener
