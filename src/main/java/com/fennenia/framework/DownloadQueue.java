/*
 * Keeps a map of pending download URLs to destination paths and runs them one at a time, each on
 * its own DownloadThread. The thread that finishes a download starts the next pending one. The
 * constructor creates the target folder if it is missing.
 */
package com.fennenia.framework;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class DownloadQueue {

	Map pending;
	String baseUrl;
	String folder;
	boolean loadingConfig = false;
	DownloadListener listener;
	
	public DownloadQueue(String baseUrl, String folder, DownloadListener listener)
	{
		this.baseUrl = baseUrl;
		this.folder = folder;
		this.listener = listener;
		pending = new HashMap(5);
		
		File dir = new File(folder);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				Log.e("failed to create folder", folder);
			}
		}
	}
	
	public final void enqueue(String url, String destination)
	{
		synchronized(pending)
		{
			// A URL that is already pending is ignored, even with a different destination.
			if(!pending.containsKey(url))
			{
				pending.put(url,destination);

				// A size of 1 means no download was running, so this call starts it; otherwise the
				// running thread picks the entry up when it finishes.
				if(pending.size() == 1)
					startDownload(url, destination);
			}
		}
	}
	
	public final boolean hasPending()
	{
		synchronized(pending)
		{
			return pending.size() > 0;
		}
	}
	
	final void startDownload(String url, String destination)
	{
		new DownloadThread(this,url,destination).start();
	}
}
