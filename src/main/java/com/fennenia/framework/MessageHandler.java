/*
 * Runs work on the looper it is given, dispatching on msg.what to one DDMActivity action per code.
 * The codes create or remove the text field, show a web overlay, play or skip video, shut down,
 * mark resources downloaded, or show one of three error dialogs; any other code is ignored.
 */
package com.fennenia.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

final class MessageHandler extends Handler {
	final DDMActivity activity;

	MessageHandler(DDMActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		switch(msg.what) {
			case 1:
				// msg.obj must be a TextEditParams here, a StringPair for code 3 and a String for
				// code 4, or the cast throws.
				TextEditParams data = (TextEditParams)msg.obj;
				activity.inputField = activity.createTextField(data);
				break;
			case 2:
				// The keyboard is hidden before the field is removed, while its window token is
				// still valid; a repeated code 2 does nothing once the field is null.
				if(activity.inputField != null) {
					InputMethodManager imm = (InputMethodManager)activity.getSystemService("input_method");
					imm.hideSoftInputFromWindow(activity.inputField.getWindowToken(), 0);
					activity.DeleteSubView(activity.inputField);
					activity.inputField = null;
					activity.hideSystemUi();
				}
				break;
			case 3:
				StringPair pair = (StringPair)msg.obj;
				activity.showWebOverlay(pair.first, pair.second);
				break;
			case 4:
				String path = (String)msg.obj;
				// arg1 carries an integer passed straight through to playVideo.
				activity.playVideo(path, msg.arg1, true);
				break;
			case 5:
				activity.onVideoSkipped();
				break;
			case 6:
				activity.shutdown();
				break;
			case 7:
				activity.showDialogAction("License Check Error", "Android Market is unable to verify the license of this app, so it will now exit.\nPlease confirm that you have a network connection.");
				break;
			case 8:
				activity.markResourcesDownloaded();
				break;
			case 9:
				activity.showDialogAction("No Internet Connection", "Please confirm that you have a network connection.");
				break;
			case 10:
				activity.showDialogAction("Download error", "Application error when downloading resources.\nApplication will now exit.\nPlease confirm that you have a network connection.");
				break;
		}
	}
}
