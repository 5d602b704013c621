package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obderen.clientapi.AppWallConfig;
import com.obderen.clientapi.ObderenClientImpl;

/**
 * Helper class for displaying and caching AppWalls.
 *
 */
class AppWallHelper {

	private static final String TAG = "obderen.AppWallHelper";

	private AppWall appWall;
	private boolean hardwareAcceleratedWall;
	private String appWallUrl;
	private AppWallMarkupCache appWallCache;

	private int siteId;
	private boolean cacheIndicatorEnabled = false;

	/**
	 * Default c'tor
	 */
	AppWallHelper() { }

	AppWallHelper(AppWall appWall) {
		this.appWall = appWall;
	}

	/**
	 * Returns the view of the AppWall in the provided activity if it successfully loaded.
	 * 
	 * @param currentActivity Activity in which the AppWall will be drawn.
	 * @return a result holding the AppWall view if retrieved successfully, or a null view
	 *         with the error flag and reason otherwise.
	 */
	@SuppressLint("NewApi")
	public WallResult getWall(Activity currentActivity) {
		WallResult result;

		try {

			ObderenAdView wallView = new DisplayAppWallBase.AppWallView(currentActivity, getAppWallUrl());
			ObderenWebView wallWebView = wallView.getWebView();

			// The short-circuit order means isHardwareAccelerated is only called on Honeycomb or
			// later. Acceleration is switched on for the whole window, and only when the web view
			// lacks it.
			if (isHardwareAcceleratedWall() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					&& !wallWebView.isHardwareAccelerated()) {
				DisplayAppWallBase.enableHardwareAccel(currentActivity.getWindow());
			}

			// Markup returned here has already been cleared from the cache, so each cached copy is
			// shown at most once.
			String appWallCacheMarkup = getCacheForWallHelper();

			if (appWallCacheMarkup != null) {
				// Load the cache
				DisplayAppWallBase.loadWebView(wallWebView, appWallCacheMarkup, getAppWallUrl());
				appWallCache.clear();
			} else {
				// Otherwise get a fresh markup
				ObderenClientImpl client = new ObderenClientImpl();
				AppWallConfig appWallConfig = ConfigFactory.createAppWallConfig(currentActivity, appWall);
				// The wall is asked for this helper's site, which getWall may have been given.
				appWallConfig.setSiteId(siteId);
				String appWallRequest = client.getAppWallRequestString(appWallConfig);

				DisplayAppWallBase.loadWebView(wallWebView, appWallRequest);
			}

			// Starts refilling the cache for the next display. This needs siteId > 0; otherwise
			// the throw is caught below and the whole call reports an error.
			cacheAppWall(currentActivity); 

			result = new WallResult(wallView, false, null);
		} catch (Exception ex) {
			ObderenLogger.e(TAG, "Could not load AppWall view: " + ex.getMessage());
			result = new WallResult(null, true, ex.getMessage());
		} 

		return result;
	}

	/**
	 * Renders the AppWall with the display type provide.
	 * 
	 * @param context
	 *            Context that will initiate the display of the AppWall.
	 * @param wallDisplayType
	 *            Display Type for the AppWall that will be shown
	 * @throws IllegalStateException
	 *             Thrown if siteId is not greater than 0.
	 */
	public void displayWall(Context context, Obderen.WallDisplayType wallDisplayType) throws IllegalStateException {

		// Checked outside the try so this exception reaches the caller instead of only being
		// logged.
		if (siteId <= 0) 
			throw new IllegalStateException("siteId must have a value greater than 0 before displayWall can be used");

		try {

			String appWallCacheMarkup = getCacheForWallHelper();

			// The cache is read before the activity starts and refilled only afterwards, so this
			// display consumes the old markup and the refill serves the next one.
			startWallActivity(context, wallDisplayType, appWallCacheMarkup);

			cacheAppWall(context);

		} catch (Exception e) {
			ObderenLogger.e(TAG, "Exception displaying AppWall: " + e);
		}
	}

	/**
	 * Caches the AppWall. This method can be called explicitly to start caching
	 * the AppWall for later use. Nothing is cached without an active connection.
	 * 
	 * @param context Context that will initiate the caching of the AppWall.
	 * 
	 * @throws IllegalStateException
	 *             Thrown if siteId is not greater than 0.
	 */
	public void cacheAppWall(Context context) throws IllegalStateException {
		// Returns silently without a connection, and before the siteId check, so no exception is
		// raised offline.
		if (!ConnectionManager.isActiveConnection(context)) {
			ObderenLogger.i(TAG, "No internet connection to cache the AppWall");
			return;
		}

		// Create the AppWall config from the parameters
		AppWallConfig appWallConfig = ConfigFactory.createAppWallConfig(context, appWall);
		// The cache keeps the config and this helper so its refreshCache can repeat the same
		// request later.
		appWallCache.setAppWallConfig(appWallConfig);
		appWallCache.setAppWallHelper(this);

		cacheAppWall(appWallConfig);
	}

	/**
	 * Caches the AppWall
	 * 
	 * @param appWallConfig
	 *            Config object that constains the details of what will be
	 *            cached.
	 * @throws IllegalStateException
	 *             Thrown if siteId is not greater than 0.
	 */
	public void cacheAppWall(AppWallConfig appWallConfig) throws IllegalStateException {
		
		if (siteId <= 0)
			throw new IllegalStateException("siteId must have a value greater than 0 before AppWall requeset can be created");
		
		// Runs asynchronously, so the method returns before any markup is stored.
		new AsyncAppWallCache(appWallCache, appWallConfig).execute();
	}

	/**
	 * Gets the AppWall cache data from the contained cache
	 * 
	 * @return Markup from the cache if valid, or null otherwise.
	 */
	private String getCacheForWallHelper() {
		boolean attemptToClearCache = false;
		String cacheData = null;

		// An expired cache yields null without being cleared, so the caller falls back to a fresh
		// request.
		try {
			cacheData = appWallCache.getMarkup();
			// If it came back with data, we should request a cache clear
			attemptToClearCache = (cacheData != null);
		} catch (ExpiredCacheException ex) {
			ObderenLogger.w(TAG, "AppWall cache has expired and will not be used during display");
		} finally {
			if (attemptToClearCache)
				appWallCache.clear();
		}
		return cacheData;
	}

	/**
	 * Starts the activity adequately to the AppWall type chosen.
	 * 
	 * @param context
	 * @param wallDisplayType
	 * @param appWallCacheMarkup
	 *            Cached markup of the AppWall, if available; otherwise a fresh
	 *            request url is passed to the activity.
	 */
	private void startWallActivity(Context context,
			Obderen.WallDisplayType wallDisplayType, String appWallCacheMarkup) {

		Intent appWallIntent = null;

		// Any other display type throws here; displayWall catches it and only logs.
		switch (wallDisplayType) {
		case POPUP:
			ObderenLogger.i(TAG, "Using Popup display type for AppWall");
			appWallIntent = new Intent(context, DisplayAppWallActivity.class);
			break;
		case FULL_SCREEN:
			ObderenLogger.i(TAG, "Using Fullscreen display type for AppWall");
			appWallIntent = new Intent(context, DisplayFullscreenAppWallActivity.class);
			break;
		default:
			throw new UnsupportedOperationException("Unsupported Display Type: " + wallDisplayType.toString());
		}

		// Required because the context may not be an Activity, and Android refuses to start an
		// activity from such a context without a new task.
		appWallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Enable Hardware Acceleration
		appWallIntent.putExtra(DisplayAppWallBase.APP_WALL_ENABLE_HW_ACCEL_EXTRA, isHardwareAcceleratedWall());
		appWallIntent.putExtra(DisplayAppWallBase.APP_WALL_BASE_URL_EXTRA, getAppWallUrl());

		// The cache-indicator flag is only sent alongside cached markup; the URL extra is used
		// only when there is none.
		if (appWallCacheMarkup != null) {
			// Pass markup to the activity
			appWallIntent.putExtra(DisplayAppWallBase.APP_WALL_MARKUP_CACHE_EXTRA,appWallCacheMarkup);
			appWallIntent.putExtra(DisplayAppWallBase.APP_WALL_CACHE_INDICATOR_ENABLED, isCacheIndicatorEnabled());
		} else {
			// Fall back to asynchronous request
			ObderenClientImpl client = new ObderenClientImpl();
			String appWallRequest = client.getAppWallRequestString(ConfigFactory.createAppWallConfig(context, appWall));
			appWallIntent.putExtra(DisplayAppWallBase.APP_WALL_URL_EXTRA, appWallRequest);
		}

		context.startActivity(appWallIntent);
	}

	public boolean isHardwareAcceleratedWall() {
		return hardwareAcceleratedWall;
	}

	public void setHardwareAcceleratedWall(boolean hardwareAcceleratedWall) {
		this.hardwareAcceleratedWall = hardwareAcceleratedWall;
	}

	public String getAppWallUrl() {
		return appWallUrl;
	}

	public void setAppWallUrl(String appWallUrl) {
		this.appWallUrl = appWallUrl;
	}

	public MarkupCache getAppWallCache() {
		return appWallCache;
	}

	public void setAppWallCache(AppWallMarkupCache appWallCache) {
		this.appWallCache = appWallCache;
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public boolean isCacheIndicatorEnabled() {
		return cacheIndicatorEnabled;
	}

	public void setCacheIndicatorEnabled(boolean cacheIndicatorEnabled) {
		this.cacheIndicatorEnabled = cacheIndicatorEnabled;
	}

	public void rotate(int orientation, double duration) {
	}
}
