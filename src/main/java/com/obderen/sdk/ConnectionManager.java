/*
 * A single static check that works from any Context.
 */
package com.obderen.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device can reach the network before the SDK tries to.
 */
class ConnectionManager {

	/**
	 * @return true when the active network is connected
	 */
	static boolean isActiveConnection(Context context) {
		// A missing ConnectivityManager and a missing active network both give false, which is how
		// CacheTest simulates being offline.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = (cm == null) ? null : cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
