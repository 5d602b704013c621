/*
 * Runs one app wall fetch on an AsyncTask worker and hands the result to the cache it was given.
 */
package com.obderen.sdk;

import android.os.AsyncTask;

import com.obderen.clientapi.AppWallConfig;
import com.obderen.clientapi.ObderenClientImpl;

/**
 * Fetches the AppWall markup in the background and stores it in the AppWall cache.
 */
class AsyncAppWallCache extends AsyncTask<Void, Integer, Void> {
	private static final String TAG = "obderen.AppWallCache";
	private final AppWallMarkupCache appWallCache;
	private final AppWallConfig appWallConfig;

	AsyncAppWallCache(AppWallMarkupCache appWallCache, AppWallConfig appWallConfig) {
		this.appWallCache = appWallCache;
		this.appWallConfig = appWallConfig;
	}

	protected Void doInBackground(Void... params) {
		try {
			// If the fetch throws, setMarkup is not called and the failure is only logged at info
			// level, so the cache keeps what it had.
			appWallCache.setMarkup(new ObderenClientImpl().getAppWallMarkup(appWallConfig));
			ObderenLogger.d(TAG, "AppWall markup cache success");
		} catch (Exception e) {
			ObderenLogger.i(TAG, "Error retrieving AppWall markup for caching: " + e.getMessage());
		}
		return null;
	}
}
