/*
 * Supplies DDMActivity with base path "framework", which GetAppID reports too.
 */
package com.fennenia.framework;

/**
 * The activity the launcher starts.
 */
public class MainActivity extends DDMActivity {
	@Override
	public String getBasePath() {
		return "framework";
	}
}
