/*
 * Callback for when a queued download finishes or fails.
 */
package com.fennenia.framework;

interface DownloadListener {
	void onComplete();
	
	void onFailed(String path);
}
