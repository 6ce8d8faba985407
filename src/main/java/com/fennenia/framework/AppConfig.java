/*
 * Parses a property-list dictionary of app settings when the class is first used, preferring the
 * downloaded copy in the activity's download directory and falling back to the copy bundled in the
 * assets. Getters look a key up in that shared dictionary and convert the entry with valueAsString
 * or valueAsInt, and loadConfig can be called again to reload it.
 */
package com.fennenia.framework;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

public final class AppConfig
{
	/**
	 * Root plist dictionary, read through its Map interface; null if neither source parsed, and
	 * then every getter throws NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	static Map values = null;
	
	static{

		loadConfig();
	}
	
	/**
	 * Null for a missing key and for any entry that is not a string.
	 */
	public static String valueAsString(NSObject value){
        String s = null;
        if (value instanceof NSString)
            s = ((NSString)value).getContent();
        return s;
	}

	public static void loadConfig(){
		Map model = readPlistFromStorage();
		if(model == null){
			model = readPlistFromAssets();
		}
		values = model;
	}
	
	/**
	 * Yields -1 for a missing key, a non-number or a non-integer such as 2.5, so a stored -1 looks
	 * the same as these cases.
	 */
	private static int valueAsInt(NSObject value){
        int ret = -1;
        if (value instanceof NSNumber && ((NSNumber)value).isInteger())
            ret = ((NSNumber)value).intValue();
        return ret;
	}
	
	//property functions
    @SuppressWarnings("unchecked")
	public static String getConfigUrl(){
    	return valueAsString((NSObject)values.get("configUrl"));
    }
    @SuppressWarnings("unchecked")
	public static int getUpdateFrequencyInHours(){
    	return valueAsInt((NSObject)values.get("updateFrequencyInHours"));
    }
    @SuppressWarnings("unchecked")
	public static String getAnalyticsUrl(){
    	return valueAsString((NSObject)values.get("analyticsUrl"));
    }
    @SuppressWarnings("unchecked")
	public static int getAnalyticsRefresh(){
    	return valueAsInt((NSObject)values.get("analyticsRefresh"));
    }
    
    //assets
    @SuppressWarnings({"unchecked", "deprecation" })
	private static Map readPlistFromAssets(){
    	Map model = null;
    	NSObject root;
        try
        {
            InputStream inputStream = DDMActivity.instance.getAssets().open("plist/DuckConfigAndroid.plist");
            root = PropertyListParser.parse(inputStream);
            inputStream.close();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            return null;
        }

        // The cast sits after the try, so a plist whose root is not a dictionary throws
        // ClassCastException to the caller.
        model = (NSDictionary) root;// main dict 
		return model;
    }
    
    //downloaded copy in storage
    @SuppressWarnings({ "unchecked" })
	private static Map readPlistFromStorage(){
    	Map model = null;
    	NSObject root;
        try
        {
            String path = DDMActivity.instance.getDownloadDir();
            String filename = path + File.separator + "DuckConfigAndroid.plist";
            InputStream inputStream = new FileInputStream(filename);
            root = PropertyListParser.parse(inputStream);
            inputStream.close();
        }
        catch (Exception e)
        {
            // A missing or unreadable download returns null quietly, and loadConfig then reads the
            // asset copy.
            return null;
        }

        model = (NSDictionary) root; // main dict 
		return model;
    }

} //end of AppConfig
