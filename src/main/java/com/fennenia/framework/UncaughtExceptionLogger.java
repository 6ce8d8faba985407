/*
 * Crash hook that writes the stack trace to logcat. When an EventManager exists, it also logs the
 * trace as an event and ends the session, then hands the crash to the handler it wraps.
 */
package com.fennenia.framework;

import android.util.Log;

final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
	final DDMApplication application;
	Thread.UncaughtExceptionHandler defaultHandler;

	public UncaughtExceptionLogger(DDMApplication application, Thread.UncaughtExceptionHandler defaultHandler) {
		this.application = application;
		this.defaultHandler = defaultHandler;
	}

	public final void uncaughtException(Thread thread, Throwable ex) {
		String stack = Log.getStackTraceString(ex);
		Log.e("DDMExceptionHandler", stack);
		if (EventManager.instance != null) {
			EventManager.instance.logEvent("UncaughtException: " + stack);
			EventManager.instance.endSession();
		}
		// Chaining on leaves whatever the previous handler does with the crash in place after the
		// logging.
		defaultHandler.uncaughtException(thread, ex);
	}
}
