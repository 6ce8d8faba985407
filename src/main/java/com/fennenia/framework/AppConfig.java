package com.fennenia.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Holds values from the DuckConfigAndroid.plist main dictionary, loaded when the class is first
 * used. DDMActivity.instance must be set by then.
 */
public final class AppConfig
{
	@SuppressWarnings("unchecked")
	static Map values = null;
	
	static{

		loadConfig();
	}
	
	/**
	 * Returns null when the value is absent or of another type.
	 */
	public static String valueAsString(com.longevitysoft.android.b.a.a.i value){
        String s = null;
        if (value instanceof com.longevitysoft.android.b.a.a.l)
            s = ((com.longevitysoft.android.b.a.a.l)value).a();
        return s;
	}

	/**
	 * A downloaded copy in the download dir wins over the bundled asset. Calling this again
	 * reloads it.
	 */
	public static void loadConfig(){
		Map model = readPlistFromStorage();
		if(model == null){
			model = readPlistFromAssets();
		}
		values = model;
	}
	
	/**
	 * Returns -1 when the value is absent or not of the numeric type.
	 */
	private static int valueAsInt(com.longevitysoft.android.b.a.a.i value){
        int ret = -1;
        if (value instanceof com.longevitysoft.android.b.a.a.f)
            ret = ((com.longevitysoft.android.b.a.a.f)value).a().intValue();
        return ret;
	}
	
	//property functions
    @SuppressWarnings("unchecked")
	public static String getConfigUrl(){
    	return valueAsString((com.longevitysoft.android.b.a.a.i)values.get("configUrl"));
    }
    @SuppressWarnings("unchecked")
	public static int getUpdateFrequencyInHours(){
    	return valueAsInt((com.longevitysoft.android.b.a.a.i)values.get("updateFrequencyInHours"));
    }
    @SuppressWarnings("unchecked")
	public static String getAnalyticsUrl(){
    	return valueAsString((com.longevitysoft.android.b.a.a.i)values.get("analyticsUrl"));
    }
    @SuppressWarnings("unchecked")
	public static int getAnalyticsRefresh(){
    	return valueAsInt((com.longevitysoft.android.b.a.a.i)values.get("analyticsRefresh"));
    }
    
    //assets
    @SuppressWarnings({"unchecked", "deprecation" })
	private static Map readPlistFromAssets(){
    	Map model = null;
    	com.longevitysoft.android.b.a.e parser = new com.longevitysoft.android.b.a.e();
        com.longevitysoft.android.b.a.b plistBuilder = new com.longevitysoft.android.b.a.b();
        parser.a( plistBuilder );
        try
        {
            InputStream inputStream = DDMActivity.instance.getAssets().open("plist/DuckConfigAndroid.plist");
            parser.a(inputStream);
            inputStream.close();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            return null;
        }

        com.longevitysoft.android.b.a.b plist = (com.longevitysoft.android.b.a.b)parser.a();
        model = ((com.longevitysoft.android.b.a.a.d) plist.a().a()).a();// main dict 
		return model;
    }
    
    //downloaded copy in storage
    @SuppressWarnings({ "unchecked" })
	private static Map readPlistFromStorage(){
    	Map model = null;
    	com.longevitysoft.android.b.a.e parser = new com.longevitysoft.android.b.a.e();
        com.longevitysoft.android.b.a.b plistBuilder = new com.longevitysoft.android.b.a.b();
        parser.a( plistBuilder );
        try
        {
            String path = DDMActivity.instance.getDownloadDir();
            String filename = path + File.separator + "DuckConfigAndroid.plist";
            InputStream inputStream = new FileInputStream(filename);
            parser.a(inputStream);
            inputStream.close();
        }
        catch (Exception e)
        {
            // Any failure, including a missing file, falls back to the assets copy without
            // logging.
            return null;
        }

        com.longevitysoft.android.b.a.b plist = (com.longevitysoft.android.b.a.b)parser.a();
        model = ((com.longevitysoft.android.b.a.a.d) plist.a().a()).a(); // main dict 
		return model;
    }

} //end of AppConfig
