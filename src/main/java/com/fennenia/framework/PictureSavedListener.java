/*
 * Callback that CameraView.capture runs once its JPEG has been written.
 */
package com.fennenia.framework;

interface PictureSavedListener {
	void onPictureSaved();
}
