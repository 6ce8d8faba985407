/*
 * Forwards each connectivity broadcast to DDMActivity.handleConnectivityChange, passing whether a
 * network is connected and its type name.
 */
package com.fennenia.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

/**
 * Registered by startSession for CONNECTIVITY_ACTION; hands each change to the activity.
 */
final class ConnectivityReceiver extends BroadcastReceiver {
	final DDMActivity activity;

	ConnectivityReceiver(DDMActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// With no active network, connected is false and the type name passed is the empty string.
		NetworkInfo info = NetworkUtil.activeNetwork(context);
		DDMActivity.handleConnectivityChange(activity, NetworkUtil.isConnected(context),
				info == null ? "" : info.getTypeName());
	}
}
