/*
 * Collects named events in memory during a session and turns them into a tab-separated report when
 * the session ends. The report has a Session line, optional App and Device lines, and one line per
 * event name with its count and timed seconds. The report is posted as a form field to the
 * analytics URL; if that fails, it is appended to events.txt in the files dir. A later
 * postSavedEvents hands that file to EventPostThread, which posts and clears it. Timed events use
 * pausedTotal, so pauseSession and resumeSession change their durations. The context must be a
 * DDMActivity.
 */
package com.fennenia.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

 public final class EventManager {
	 /**
	  * Each new EventManager replaces this, so it points at the last one constructed.
	  */
	 public static EventManager instance = null; //using a static instance for events, that way can
	 //call the instance easily
	 
	 Map eventLists; //list of events
	 Context context; //context for resources, files folder
	 
	 /**
	  * Set by EventPostThread once the saved file is posted or found empty; after that,
	  * postSavedEvents starts no more threads.
	  */
	 boolean sessionPosted = false;
	 
	 /**
	  * Millisecond times; pauseStart of 0 means not paused, and EventRecord reads pausedTotal.
	  */
	 long sessionStart, sessionEnd, pausedTotal, pauseStart;
	 
 	 public EventManager(Context context) {
 		 //just storing the context 
 		 
 		 eventLists = new HashMap(); 
 		 this.context = context;
 		 instance = this;
 	 }
 	 
 	 //add to the hash table
 	 private void addEntry(String eventName, boolean timed) {
 		 
 		 // Each name gets its list on first use; logging "Tap" three times gives three records and
 		 // a count of 3.
 		 List eventList = (List)eventLists.get(eventName);
 		 if (eventList == null) {
 			 eventList = new ArrayList();
 			 eventLists.put(eventName, eventList);
 		 }
 		 
 		 EventRecord record = new EventRecord(this,eventName,timed);
 		 eventList.add(record);
 	 }
 	 //stores the session start time
 	 public final void startSession() 
 	 {
 		 sessionStart = System.currentTimeMillis();
 	 }
 	 
 	 /*
 	  * log events here.
 	  */
 	 public final void logEvent(String eventName) 
 	 {
 		 addEntry(eventName, false);
 	 }
 	 
 	 /**
 	  * The read and post run on a new thread, off the caller's thread.
 	  */
 	 public final void postSavedEvents(boolean connected) 
 	 {	 
 		 if (connected) { //check for background thread posting
 			 if (!sessionPosted) {
 				 new EventPostThread(this).start();
 			 }
 		 }
 	 }
 	 
 	 
 	 //post the session data, or append it to the events file if posting fails
 	 public final void endSession() 
 	 {
 		 //bail if the session already ended
 		 if (sessionEnd > 0) return;
 		 //store session when end
 		 sessionEnd = System.currentTimeMillis();
 		 
 		 //resume session when resume, concat the duration
 		 if (pauseStart != 0) {
 			 // Folds an open pause into pausedTotal before the records below are finished, so
 			 // running timed events lose that pause too.
 			 resumeSession();
 		 }
 		 //print it out into a string
 		 StringBuilder session_description = new StringBuilder();
 		 String uid = ((DDMActivity)context).getAndroidId();
 		 // Whole seconds, truncated: 125400 ms gives 125.
 		 int session_duration_secs = (int) ((sessionEnd - sessionStart) / 1000);
 		 // Start time as fractional epoch seconds; the US locale keeps a dot as the decimal mark.
 		 double session_start_secs = sessionStart / 1000d;
 		 // The leading "" forces string concatenation of whatever getBasePath returns.
 		 String product_id = "" + ((DDMActivity)context).getBasePath() + "-a";
 		 //append our session
 		 session_description.append(String.format(Locale.US, "Session\t%d\t%s\t%s\t%d\t%f\n", 
 				 1, product_id, uid, session_duration_secs, session_start_secs));
 		 
 		 //app and device data, only sent when it changed
 		 AppPreferences ap = new AppPreferences(context);
 		 // The last stored fingerprint, or the given default if none is stored.
 		 String last_description = ap.prefs.getString("eventAnalysticData", "");
 		 // The parts are joined with no separators; a change in any of them counts as changed.
 		 String current_description
 		 	= ((DDMActivity)context).getAndroidId()
 		 	+ getDeviceName()
 		 	+ Build.VERSION.RELEASE
		 	+ getCountry()
 		 	+ getAppVersion()
 		 	+ AppConfig.getAnalyticsRefresh() + ""
 		 	+ AppConfig.getAnalyticsUrl();
 		 
 		 boolean include_app_device = !last_description.equals(current_description);
 		 
 		 if (include_app_device) {
 			 
 			 // Stored before the post is tried, so if posting fails the saved report still carries
 			 // these lines and the next session omits them.
 			 SharedPreferences.Editor editor = ap.prefs.edit();
 			 editor.putString("eventAnalysticData", current_description);
 			 editor.commit();
 		 }
 		 //append all device and app data as well
 		 if(include_app_device) {
 			 
 			 session_description.append(String.format("App\t%s\t%s\n", product_id, getAppVersion()));
	 			
 			 session_description.append(String.format("Device\t%s\t%s\t%s\t%s\n",
 					 uid, getDeviceName(), Build.VERSION.RELEASE, getCountry()));
 		 }
 		 //goes through all the events, including timed ones
 		 for (Iterator it = eventLists.keySet().iterator(); it.hasNext(); ) {
 			 
 			 String eventName = (String)it.next();
 			 
 			 int occurrences = 0;
 			 long total_duration_ms = 0;
 			 
 			 List eventList = (List)eventLists.get(eventName);
 			 
 			 for (Iterator eit = eventList.iterator(); eit.hasNext(); ) {
 				 
 				 EventRecord record = (EventRecord)eit.next();
 				 
 				// A timed event still running is closed now, so it counts up to the session end.
 				if (!record.isFinished()) {
 					
 					record.finish();
 				}
 				
 				occurrences += 1;
 				// Untimed records have start and end 0 and add nothing. A timed record started at
 				// 1000 and finished at 9000 with 2000 ms paused in between adds 6000 ms.
 				total_duration_ms += (record.endTime - record.startTime);
 			 }
 			 //append to description
 			 if (total_duration_ms > 0) {
 				 
 				 // Timed total 6000 ms for "Level" seen 3 times gives "Level\t3\t6"; totals under
 				 // 1000 ms give 0 seconds.
 				 session_description.append(String.format(Locale.US, "%s\t%d\t%d\n", eventName, occurrences, (int) (total_duration_ms / 1000)));
                
 			 } else {
 				 
 				 // Untimed-only names end in an empty third column.
 				 session_description.append(String.format(Locale.US, "%s\t%d\t\n", eventName, occurrences));
 			}
 		 }
 		 
 		 // With no network, postSession is not called; otherwise it blocks this thread until the
 		 // request ends.
 		 if (!NetworkUtil.isConnected(context) || !postSession(session_description.toString())) {
 			 
 			 String sessionDataPath;
 			 
 			 String description_to_write = session_description.toString();
 			 sessionDataPath = context.getFilesDir().getPath() + File.separator + "events.txt";			
 			 try{
 				 File f = new File(sessionDataPath);
 				 if(!f.exists()){
 					 f.createNewFile();
 					 f = new File(sessionDataPath);
 				 }
 				 // Seeks to the end so reports from earlier failed sessions build up in the file;
 				 // getBytes uses the default charset.
 				 RandomAccessFile raf = new RandomAccessFile(f,"rw");
 				 
 				 long length = raf.length();
 				 raf.seek(length);
             
 				 raf.write(description_to_write.getBytes());
 				 raf.close();
 			 }catch(Exception e){
 				 // On a write error the report is only logged and is not kept.
 				 Log.e("EventManager, failed to write file", description_to_write);
 			 }
 		 }
 	 }
 	 
 	 private String getCountry(){  //gets your country location
	  		Locale locale = context.getResources().getConfiguration().locale; 
	  		String cc = locale.getCountry();
	  		
	  		return cc;
	  	}
	  	
	  	
	/**
	 * Builds "maker-model(product)": maker "M", model "X1" and product "x1e" give "M-X1(x1e)". The
	 * product is left out when it equals the model. An empty maker falls back to the brand and an
	 * empty model to the product.
	 */
	private static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		if (manufacturer == null || manufacturer.length() == 0)
			manufacturer = Build.BRAND;
		if (manufacturer == null)
			manufacturer = "";
		
		String model = Build.MODEL;
		if (model == null || model.length() == 0) {
			model = Build.PRODUCT;
		} else {
			if (Build.PRODUCT != null && !Build.PRODUCT.equals(model))
				model += "(" + Build.PRODUCT + ")";			
		}
		if (model == null)
			model = "";

		return manufacturer + "-" + model;

	}
	  	
	  	//get the app version
	private String getAppVersion() { 
		// Returns the package's versionName, or "" when the package lookup fails.
		String app_version = "";
		try {
			final PackageManager packageManager = context.getPackageManager();
			final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			app_version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        	app_version = "";
            e.printStackTrace();
        }
		return app_version;
	}
	//pause session
	 public final void pauseSession()
	 {
		 // A second pause before a resume overwrites the start, so the earlier paused time is not
		 // counted.
		 pauseStart = System.currentTimeMillis();
     }
	 //resume session, adding the paused time to the paused total
	 public final void resumeSession() 
	 {
		 // The guard makes a resume without a pause do nothing; the reset to 0 stops a second
		 // resume from adding the same time again.
		 if (pauseStart > 0) {
		
			 pausedTotal += (System.currentTimeMillis() - pauseStart);
			 pauseStart = 0;
		 }		
	 }
	 //starting a timed event
	 public final void startTimedEvent(String eventName)
     {
		 addEntry(eventName, true);
     }
	 //ending a timed event
	 public final void endTimedEvent(String eventName) 
	 {
		 // Closes the earliest unfinished record under the name, since records are in start order.
		 // Start "A" twice and end once, and the first is closed. Untimed records count as
		 // finished and are skipped.
		 List eventList = (List)eventLists.get(eventName);
		 if (eventList != null) {
			 for (Iterator eit = eventList.iterator(); eit.hasNext(); ) {
				 EventRecord record = (EventRecord)eit.next();
				 if (record.eventName.equals(eventName)) {
					 if (record.isFinished() == false) {
						 record.finish();
						 return;
					 }				
				 }
			 }
		 }
		 
		 Log.e("EventManager", eventName + " not started");
	 }	
	 
	 /**
	  * Static so EventPostThread can call it. Returns true only on HTTP 200; any exception returns
	  * false.
	  */
	 static boolean postSession(String session_description) {
		 Log.d("EventManager, post session", session_description);
         boolean success = false;
         HttpPost httppost = new HttpPost(AppConfig.getAnalyticsUrl());
         List<NameValuePair> nvps = new ArrayList<NameValuePair>();
         nvps.add(new BasicNameValuePair("events", session_description));
         try {
                 httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
                 HttpClient httpClient = new DefaultHttpClient();
                 // Sets only the connect timeout, 1500 ms.
                 httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 1500);
                 // Connect to the server with 1.5 seconds timeout
                 HttpResponse response = httpClient.execute(httppost);        
                 int statusCode = response.getStatusLine().getStatusCode();
                 // Catch status code from server
                 if (statusCode == 200) {
                         success = true;
                 } else {
                         // Server status code not good
                         Log.e("EventManager", "Failed to post to server on code:" + statusCode);
                 } 
         } catch (Exception e) {
                 Log.e("EventManager", e.toString());
         }
         return success;
	 }
	 
	 /**
	  * Returns null when the file is missing or reading fails.
	  */
	 final String readSavedEvents()
	 {    
		 String sessionDataPath;
		 sessionDataPath = context.getFilesDir().getPath() + File.separator + "events.txt";
		 String sessionDescriptions = null;
		
		 try{
			File f = new File(sessionDataPath);
			if(f.exists()){
				FileInputStream fsi = new FileInputStream(f);
				// The buffer is sized from the file length and decoded with the default charset.
				byte [] sessionBytes = new byte[(int)f.length()];
				fsi.read(sessionBytes);
				fsi.close();	
				sessionDescriptions = new String(sessionBytes);
			}
		}catch(Exception e){
			Log.e("EventManager, failed to read file", sessionDataPath);
		}
		
		 return sessionDescriptions;
	 }
	 
	 /**
	  * Called by EventPostThread after the saved text was posted.
	  */
	 final void clearSavedEvents()
	 {
		 String sessionDataPath = context.getFilesDir().getPath() + File.separator + "events.txt";
		 try{
			File f = new File(sessionDataPath);
			if (f.exists() && !f.delete()) {			
				 Log.e("EventManager", "can not delete session file");
			}
		}catch(Exception e){
			Log.e("EventManager, try to clear sessions, while there is no sessions", sessionDataPath);
		}
	 }
 }
