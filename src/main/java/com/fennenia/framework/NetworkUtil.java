/*
 * Reads the active network from ConnectivityManager and reduces it to yes-or-no answers.
 */
package com.fennenia.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers from ConnectivityManager's active network.
 */
final class NetworkUtil {

	static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
	}

	static boolean isConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// No active network means false; otherwise it is NetworkInfo's connected state.
		return info != null && info.isConnected();
	}

	static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Same as isConnected, but it reports NetworkInfo's available state instead.
		return info != null && info.isAvailable();
	}
}
