/*
 * sendUserData returns at once and only logs the outcome, while sendEventData blocks its caller
 * until the post finishes.
 */
package com.obderen.clientapi;

import com.obderen.sdk.ObderenLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Posts user data and events on threads of their own, since callers may be on the main thread.
 */
public class UserTrackingProviderImpl implements UserTrackingProvider {

	private static final String TAG = "obderen.UserTracking";

	@Override
	public void sendUserData(final String url, final ObderenHttpApiParameters parameters) {
		new Thread(new Runnable() {
			public void run() {
				try {
					ObderenClientImpl.post(url, parameters);
					ObderenLogger.i(TAG, "UserData sent to " + url);
				} catch (Exception e) {
					ObderenLogger.e(TAG, "Error sending UserData: " + e.getMessage());
				}
			}
		}).start();
	}

	@Override
	public String sendEventData(final String url, final ObderenHttpApiParameters parameters) {
		FutureTask<String> post = new FutureTask<String>(new Callable<String>() {
			public String call() {
				return ObderenClientImpl.post(url, parameters);
			}
		});
		// The post runs on the new thread, but get() still blocks the calling thread until it
		// completes.
		new Thread(post).start();
		try {
			return post.get();
		} catch (Exception e) {
			ObderenLogger.e(TAG, "Error sending event: " + e.getMessage());
			return null;
		}
	}
}
