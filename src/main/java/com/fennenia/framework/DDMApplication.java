/*
 * At startup, wraps the existing default uncaught-exception handler in an UncaughtExceptionLogger
 * for all threads.
 */
package com.fennenia.framework;

import android.app.Application;

public class DDMApplication extends Application{
	@Override
	public void onCreate()
	{
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger(this, Thread.getDefaultUncaughtExceptionHandler()));		
	}
}
