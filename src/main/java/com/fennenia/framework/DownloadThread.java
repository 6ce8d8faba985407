/*
 * A worker thread that downloads one URL into a file, resolving relative URLs and paths against
 * its queue's base URL and folder. It writes the body to a temporary file and then swaps that file
 * in for the target. Under the pending lock it removes its own entry and picks the next one, then
 * reports to the listener and finally starts the next download, which keeps one download running
 * per queue.
 */
package com.fennenia.framework;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadThread extends Thread
{
	/**
	 * 100 KB buffer, reused for every read.
	 */
	byte[] buffer = new byte[1024 * 100];
	final DownloadQueue owner;
	String url, path;
	
	public DownloadThread(DownloadQueue owner, String url, String path)
	{
		this.owner = owner;
		this.url = url;
		this.path = path;
	}
	
	@Override
	public final void run()
	{
		boolean complete = false;
		int length = 0;
		
		String fully_qualified_url = url;
		// A URL containing "http" anywhere is used as is; "img/a.png" with base "B" becomes
		// "B/img/a.png".
		if(!fully_qualified_url.contains("http"))
			fully_qualified_url = owner.baseUrl + "/" + fully_qualified_url;
		
		if(!path.startsWith("/"))			
			path = owner.folder + "/" + path;
		
		// The target is only replaced after the whole body is read, so a failed read leaves the
		// old target in place.
		String temp_path = path + "_tmp";
		
		FileOutputStream file = null;
		HttpURLConnection connection = null;
		
		try
		{
			URL source = new URL(fully_qualified_url);	    
		    connection = (HttpURLConnection) source.openConnection();
		        	        
			InputStream input = connection.getInputStream();

			// An empty body still creates the temp file, and the empty file then replaces the
			// target.
			length = input.read(buffer);
			
			file = new FileOutputStream(temp_path);
							
			while(length > 0)
			{
				file.write(buffer,0,length);
				length = input.read(buffer);
			}
			
			file.flush();
			
			File f = new File(path);
			File ft = new File(temp_path);
            
			int count = 0;
            
            if (f.exists()) {
            
            	boolean deleted = f.delete();
            
            	// Retries the delete up to 20 times, 100 ms apart, which is about two seconds.
            	while(!deleted && count < 20){
                
            		Thread.sleep(100L);
            		count++;
            		deleted = f.delete();
            	}
            }
            
            if (!f.exists()) {
             
            	boolean renamed = ft.renameTo(f);
            	if (!renamed) {
                
            		Log.e("DownLoadManager failed to rename file",path);
            	}
            }
            else {
            
            	Log.e("DownLoadManager failed to delete file", path);
            	
            }
            
			// Failed deletes or renames are only logged; only an exception marks the download as
			// failed.
			complete = true;
		}
		catch(Exception ex)
		{
			Log.e("DownloadManager", "failed to download " + fully_qualified_url);
		}
		finally
		{
			if(connection != null)
				connection.disconnect();
			try
			{
				if(file != null)
				{
					file.close();
					file = null;
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		
		String nextUrl = null;
		String nextDst = null;
		// Shares the lock with enqueue, so an enqueue that sees size 1 knows no thread will pick
		// up its entry.
		synchronized(owner.pending)
		{
			owner.pending.remove(url);
			
			if(owner.pending.size() > 0)
			{
				// The next entry is the first key in HashMap iteration order, not the order of
				// enqueue.
				nextUrl = (String)owner.pending.keySet().toArray()[0];
				nextDst = (String)owner.pending.get(nextUrl);
			}
		}
		
		if(complete)
		{
			Log.d("downLoadManager", url);
			
			// The config download never reaches the listener; on success it reloads AppConfig and
			// replaces the queue's base URL.
			if (url.contains("DuckConfigAndroid.plist")) {
				
				owner.loadingConfig = true;
				AppConfig.loadConfig();
				owner.baseUrl = AppConfig.getConfigUrl();							
			}
			else {
		
				if (owner.listener != null) {
					
					owner.listener.onComplete();
				}
			}
		}
		else {
			
			Log.e("downLoadManager", url);
			
			if (owner.listener != null && !url.contains("DuckConfigAndroid.plist")) {
				
				owner.listener.onFailed(url);
			}				
		}
		
		// Started last, so a relative url after the config reads the new baseUrl.
		if(nextUrl != null)
			owner.startDownload(nextUrl, nextDst);
	}
}
