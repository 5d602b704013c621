/*
 * Fetches banner markup on a background thread and stores it in a shared MarkupCache, then, on the
 * UI thread, notifies an optional callback and hands the cached markup to an optional delegate.
 * clear() runs before the request, so when the fetch throws, the delegate gets whatever the cache
 * holds after clearing.
 */
package com.obderen.sdk;

import android.os.AsyncTask;

import com.obderen.clientapi.ObderenClient;
import com.obderen.clientapi.ObderenClientImpl;
import com.obderen.clientapi.GetAdsConfig;

class AsyncInterstitialCache extends AsyncTask<Void, Integer, Void> {
	private static final String TAG = "obderen.InterstitialCache";
	private final GetAdsConfig getAdsConfig;
	private final MarkupCache markupCache;
	private final CacheCallback callback;
	private final ObderenClient obderenClient;
	private final BannerAdCacheMgr.DataRequestDelegate delegate;
	/**
	 * Set to true at the end of doInBackground, on success or failure, and again in onPostExecute.
	 */
	private boolean mIsFinished = false;

	public boolean isFinished(){
		return mIsFinished;
		
	}
	
	public AsyncInterstitialCache(MarkupCache markupCache, GetAdsConfig getAdsConfig,
			BannerAdCacheMgr.DataRequestDelegate delegate, CacheCallback callback, ObderenClient obderenClient) {
		this.markupCache = markupCache;
		this.getAdsConfig = getAdsConfig;
		this.callback = callback;
		this.delegate = delegate;
		
		// A null client falls back to ObderenClientImpl.
		this.obderenClient = (obderenClient == null) ? new ObderenClientImpl() : obderenClient;
	}

	protected Void doInBackground(Void... params) {
		markupCache.clear();
		try {
			String markup = obderenClient
					.getBannerMarkup(getAdsConfig);
			markupCache.setMarkup(markup);
			ObderenLogger
					.d(TAG, "Interstitial markup cache success");
		} catch (Exception e) {
			// Any exception is logged and swallowed, so the task still finishes and onPostExecute
			// still runs its callbacks.
			ObderenLogger.i(TAG,
					"Error retrieving Interstitial markup for caching: "
							+ e.getMessage());
		}
		// Set here too, so a poller of isFinished sees completion before onPostExecute reaches the
		// UI thread.
		mIsFinished = true;
		return null;
	}

	/**
	 * Runs on the UI thread after doInBackground; the callback fires first, then the delegate
	 * reads the cache.
	 */
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mIsFinished = true;
		if (callback != null) {
			callback.doCallback();
		}
		if (delegate != null) {
			delegate.handleAdData(markupCache.getMarkup());
		}
	}

	public MarkupCache getMarkupCache() {
		return markupCache;
	}
}
