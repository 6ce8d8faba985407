/*
 * A picture-saved listener that reports success for the activity's pending callback id.
 */
package com.fennenia.framework;

final class PendingValueCallback implements PictureSavedListener {
	final DDMActivity activity;

	PendingValueCallback(DDMActivity activity) {
		this.activity = activity;
	}

	public final void onPictureSaved() {
		// Zero means nothing is pending; resetting it after sending means one save fires the
		// callback only once.
		if (activity.pendingIndex > 0) {
			activity.glView.sendCallbackTrue(activity.pendingIndex);
			activity.pendingIndex = 0;
		}
	}
}
