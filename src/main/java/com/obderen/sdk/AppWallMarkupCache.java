package com.obderen.sdk;

import com.obderen.clientapi.AppWallConfig;

class AppWallMarkupCache extends MarkupCache {

	private AppWallConfig config;
	private AppWallHelper helper;

	/**
	 * Sets the config for this cache. 
	 * 
	 * @param c
	 *            AppWallConfig that is used to refresh this cache.
	 */
	public void setAppWallConfig( AppWallConfig c ) {
		this.config = c;
	}
	
	/**
	 * Sets the AppWallHelper instance that uses this cache.
	 * @param h
	 */
	public void setAppWallHelper(AppWallHelper h) {
		this.helper = h;
	}

	/*
	 * Refreshes the cache through the AppWallHelper using the configured
	 * config; throws if no helper has been set.
	 */
	@Override
	public void refreshCache() {
		// Rebinds the helper to this cache and takes siteId from the stored config, so a refresh
		// works even if the helper was changed meanwhile. The config must already be set.
		if (helper!=null) {
			helper.setAppWallCache(this);
			helper.setSiteId(config.getSiteId());
			helper.cacheAppWall(config);
		} else {
			throw new IllegalStateException("AppWallHelper is missing!");
		}
	}

}
