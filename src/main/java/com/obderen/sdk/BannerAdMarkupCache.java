/*
 * A markup cache for banner ads that stores the ads config, banner size and cache manager given
 * through its setters. On refresh it passes all three, plus itself, to the manager's
 * cacheBannerAd.
 */
package com.obderen.sdk;

import com.obderen.clientapi.GetAdsConfig;

class BannerAdMarkupCache extends MarkupCache {
    private GetAdsConfig config;
    private BannerAdSize bannerAdSize;
    private BannerAdCacheMgr cacheManager;

    public void setAdsConfig(GetAdsConfig adsConfig) {
        this.config = adsConfig;
    }

    public void setBannerAdSize(BannerAdSize size) {
        this.bannerAdSize = size;
    }

    public void setBannerAdCacheManager(BannerAdCacheMgr manager) {
        this.cacheManager = manager;
    }

    @Override
    public void refreshCache() {
        // setBannerAdCacheManager must be called before refreshCache, or refreshing throws
        // IllegalStateException.
        if (this.cacheManager != null) {
            this.cacheManager.cacheBannerAd(config, bannerAdSize, this, null);
        } else {
            throw new IllegalStateException("Cache Manager is missing!");
        }
    }
}
