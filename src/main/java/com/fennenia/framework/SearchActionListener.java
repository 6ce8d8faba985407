package com.fennenia.framework;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchActionListener implements TextView.OnEditorActionListener {
	final DDMActivity activity;
	final TextEditParams data;

	SearchActionListener(DDMActivity activity, TextEditParams data) {
		this.activity = activity;
		this.data = data;
	}

	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Text is copied to the surface before the event, so the handler reads current input.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			activity.glView.renderer.textContent = activity.getInputText();
			activity.glView.sendCallbackTrue(data.eventId);
		}
		// Returning false leaves the editor's default action handling in place.
		return false;
	}
}
