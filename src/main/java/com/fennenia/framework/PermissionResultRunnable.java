package com.fennenia.framework;

/**
 * Holds the arguments for showChoiceView and passes them on unchanged when run, so the choice view
 * opens later with the camera side, overlays, images, frames and callback ids given at creation.
 */
final class PermissionResultRunnable implements Runnable {
	final DDMActivity activity;
	final boolean rear;
	final int[] overlays;
	final String[] images;
	final int[] frames;
	final int[] callbackIds;

	PermissionResultRunnable(DDMActivity activity, boolean rear, int[] overlays, String[] images, int[] frames, int[] callbackIds) {
		this.activity = activity;
		this.rear = rear;
		this.overlays = overlays;
		this.images = images;
		this.frames = frames;
		this.callbackIds = callbackIds;
	}

	public final void run() {
		activity.showChoiceView(rear, overlays, images, frames, callbackIds);
	}
}
