package com.fennenia.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

//SharedPreferences, key value pairs

/* Contains what preferences the app is generating and managing
 * 
 */
public final class AppPreferences implements Countable {
	
	SharedPreferences prefs; //the default shared preferences
	Context context; //the context passed in
	//Integer
	private int rateItCache = -1; //cached rateIt value
	private int useCountCache = -1; //cached use count
	private int spare = -1; //not used
	public AppPreferences(Context context) //uses the context to get the default shared preferences
	{
		this.context = context; //assigns the context
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	private int getInt(String key, int defaultValue) //get the value of a certain preference
	{
		
		return prefs.getInt(key, defaultValue); //if the value
		//is not there, the default value argument is returned instead
	}
	
	private void putInt(String key, int value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		//writes the changes out to disk synchronously
		editor.commit();
	}
	
	public final int getRateIt() { 
		
		//load the stored value if not cached yet
		if (rateItCache < 0) {
			// -100 marks a value never stored, and it reads as 1. Any other negative stored value
			// keeps the cache negative, so it is reread on every call.
			rateItCache = getInt("rateIt", -100);
		}
		
		if (rateItCache == -100) {
			rateItCache = 1;
		}
		
		return rateItCache;
	}
	
	public final void setRateIt(int rateIt) {
		rateItCache = rateIt;
		putInt("rateIt", rateIt);
	}
	
	public final int getUseCount() {
		
		// -1 marks not loaded. A stored -1 is reread from preferences on every call.
		if (useCountCache == -1) {
			useCountCache = getInt("useCount", 0);
		}
		
		return useCountCache;
	}
	
	public final int count() {
		return getUseCount();
	}

	public final void setUseCount(int useCount) {
		useCountCache = useCount;
		putInt("useCount", useCount);
	}

}
