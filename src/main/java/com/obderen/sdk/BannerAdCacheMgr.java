package com.obderen.sdk;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;

import com.obderen.clientapi.ObderenClient;
import com.obderen.clientapi.GetAdsConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps at most one asynchronous cache task per banner ad size. Every method that touches the map
 * is synchronized on this instance.
 */
class BannerAdCacheMgr {

    private static final String TAG = "obderen.BannerAdCacheMgr";
    private final Map<BannerAdSize, AsyncInterstitialCache> cacheMap = new HashMap<BannerAdSize, AsyncInterstitialCache>();
    private CacheCallback callback;

    private ObderenClient obderenClient;

    public BannerAdCacheMgr(){

    }

    public interface DataRequestDelegate {
        void handleAdData(String markup);
    }

    public class Tuple<X, Y> {
        public final X x;
        public final Y y;

        public Tuple(X x, Y y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * No ad parameters or delegate are passed, so a finished cache is reported only through the
     * shared callback.
     */
    public synchronized void cacheInterstitial(Context context, BannerAdSize bannerAdSize) {
        cacheBannerAd(context, null, bannerAdSize, null);
    }

    public synchronized void cacheBannerAd(Context context, AdParameters adParameters, BannerAdSize bannerAdSize, DataRequestDelegate delegate) {

        // bannerAdSize must be non-null, since it is dereferenced before the connection check.
        ObderenLogger.i( TAG, String.format("Caching interstitial for size w=%d h=%d", bannerAdSize.getWidth(), bannerAdSize.getHeight()));

        // We should only attempt to cache if there is an active
        // internet connection.
        if (!ConnectionManager.isActiveConnection(context)) {
            ObderenLogger.d(TAG, "No internet connection to cache an interstitial");
            return;
        }

        // Create the default banner ad for caching. If ad parameters are
        // provided, set those as well
        final BannerAd interstitialAd = new BannerAd(true);
        interstitialAd.setAdParameters(adParameters);

        // Build the ads config and call cacheBannerAd() (see below)
        final GetAdsConfig adsConfig =
                ConfigFactory.createGetAdsConfig(context, interstitialAd,
                        bannerAdSize.getAdTypeId());

        final BannerAdMarkupCache bannerAdCache = new BannerAdMarkupCache();
        bannerAdCache.setAdsConfig(adsConfig);
        bannerAdCache.setBannerAdSize(bannerAdSize);
        bannerAdCache.setBannerAdCacheManager(this);

        cacheBannerAd(adsConfig, bannerAdSize, bannerAdCache, delegate);
    }

    public synchronized void cacheBannerAd(GetAdsConfig config, BannerAdSize bannerAdSize,
            BannerAdMarkupCache cache, DataRequestDelegate delegate) {

        // The callback and client are captured now, so setCallback or setObderenClient calls made
        // later only affect tasks created afterwards.
        final AsyncInterstitialCache async = new AsyncInterstitialCache(cache, config, delegate, callback, obderenClient);

        // If there is already a cache associated with the banner
        // ad size, purge it.
        if (cacheMap.containsKey(bannerAdSize)) {
            // Replacing an entry cancels the old task and clears its markup, so one size never has
            // two tasks filling it.
            clearCacheForSize(bannerAdSize);
        }

        // Start the asynchronous task that will cache the interstitial.
        async.execute();

        // Store a new cache
        cacheMap.put(bannerAdSize, async);
    }

    /**
     * Returns the appropriate banner cache.
     *
     * @param context The application context
     * @param parameters Optional ad parameters
     * @param adSize The ad size requested
     * @param allowBestFit If true and the requested size is not cached, falls back to the best fitting cached size.
     * @return The HTML markup retrieved from the cache together with its size. If no cached
     *         markup is available, this will return null.
     */
    public Tuple<String, BannerAdSize> getCache(Context context, AdParameters parameters, BannerAdSize adSize, boolean allowBestFit) {
        // An empty map returns null even when allowBestFit is true.
        if (this.isCacheEmpty()) {
            return null;
        } else {
            Tuple<String, BannerAdSize> result = null;
            // A size counts only once its task has finished and its markup has not expired.
            String requested = this.getCacheForSize(adSize);
            if (null != requested) {
                result = new Tuple<String, BannerAdSize>(requested, adSize);
            } else if (allowBestFit) {
                result = this.getBestFitInterstitialCache(context);
            }
            return result;
        }
    }

    /**
     * Returns the 'best fit' interstitial ad that is available from the cache.
     */
    private synchronized Tuple<String, BannerAdSize> getBestFitInterstitialCache(Context context) {

        final List<BannerAdSize> allSizes = this.getSortedCacheSizes();
        Tuple<String, BannerAdSize> bestFit = null;

        // Sizes are tried widest first, and the first cached one that fits the screen wins. If
        // none fits, bestFit keeps the last cached size seen, which is the narrowest, so an
        // oversized ad can still come back.
        for (final BannerAdSize size : allSizes) {
            final String cache = this.getCacheForSize(size);
            if (null == cache) {
                continue;
            }
            
            // Store the last fit
            bestFit = new Tuple<String, BannerAdSize>(cache, size);

            // We use the FIRST match that fits in the
            // screen size.
            if (isBannerAdSizeInScreenRange(context, size)) {
                final String msg = "Interstitial size (%s) is in screen range.";
                ObderenLogger.d(TAG, String.format(msg, size));
                break;
            }
        }

        if (null != bestFit) {
            ObderenLogger.d(TAG, String.format("Returning interstitial size (%s) as best fit.", bestFit.y));
        }
        return bestFit;
    }

    /**
     * Returns the cache for a given banner ad size.
     *
     * @param bannerAdSize The banner ad size
     * @return String Will return null if there is no cache for the size
     *         provided.
     */
    private synchronized String getCacheForSize(BannerAdSize bannerAdSize) {

        String result = null;

        if (!cacheMap.containsKey(bannerAdSize)) {
            return null;
        }

        final AsyncInterstitialCache cache = cacheMap.get(bannerAdSize);

        // Either the AsyncTask status or the task's own flag marks completion. A task still
        // running yields null rather than being waited for.
        if ((cache.getStatus() == AsyncTask.Status.FINISHED) || cache.isFinished()) {
            try {
                result = cache.getMarkupCache().getMarkup();
            } catch (ExpiredCacheException ex) {
                final String msg = "Cache for interstitial (w=%d h=%d) has expired";
                ObderenLogger.w(TAG, String.format(msg, bannerAdSize.getWidth(), bannerAdSize.getHeight()));
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns true if the banner (interstitial) ad size is within the bounds of
     * the current screen size. This will be used to determine which cached
     * interstitial we will use. If the cache is returning a 728x90 banner ad
     * (tablet size) on a small device, we will use a different markup from the
     * cache with different dimensions.
     *
     * @param context The application context
     * @param bannerAdSize The basic ad requirements
     * @return boolean True if the ad size fits within the screen size
     */
    private static boolean isBannerAdSizeInScreenRange(Context context,
            BannerAdSize bannerAdSize) {

        // Resolve the screen size
        final Point p = DrawingUtils.getScreenSize(context);

        ObderenLogger.d(TAG, String.format("Screen size: Width=%d Height=%d", p.x, p.y));
        // Both sides must fit, and equality counts as fitting. For example, 320x50 fits a 320x480
        // screen but 728x90 does not.
        return ((bannerAdSize.getWidth() <= p.x) && (bannerAdSize.getHeight() <= p.y));
    }

    /**
     * Returns all banner ad sizes sorted by width, largest first.
     */
    private List<BannerAdSize> getSortedCacheSizes() {

        final List<BannerAdSize> all = new ArrayList<BannerAdSize>();
        all.addAll(BannerAdSize.ALL_SIZES);

        // Equal widths compare as 0, and Collections.sort is stable, so ties keep their ALL_SIZES
        // order.
        Collections.sort(all, new Comparator<BannerAdSize>() {

            @Override
            public int compare(BannerAdSize lhs, BannerAdSize rhs) {
                if (lhs.getWidth() > rhs.getWidth()) {
                    return -1;
                } else if (lhs.getWidth() < rhs.getWidth()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        return all;
    }

    /**
     * Returns true if the cache is empty
     */
    private synchronized boolean isCacheEmpty() {
        return cacheMap.size() == 0;
    }

    /**
     * Clears the entire banner ad cache
     */
    public synchronized void clearCache() {
        // Removing through the iterator avoids a ConcurrentModificationException while the map is
        // being walked.
        for (final Iterator<Map.Entry<BannerAdSize, AsyncInterstitialCache>> i = this.cacheMap.entrySet().iterator(); i.hasNext();) {
            final AsyncInterstitialCache cache = i.next().getValue();
            this.finalizeCacheItem(cache);
            i.remove();
        }
    }

    /**
     * Clears the cache for one specific banner ad size
     *
     * @param bannerAdSize The banner ad size to clear
     */
    public synchronized void clearCacheForSize(BannerAdSize bannerAdSize) {

        if (this.cacheMap.containsKey(bannerAdSize)) {
            this.finalizeCacheItem(this.cacheMap.get(bannerAdSize));
            this.cacheMap.remove(bannerAdSize);
        }
    }

    /**
     * Cancels the task if it is still running and clears its markup cache.
     *
     * @param cacheItem The cache task to finalize
     */
    private void finalizeCacheItem(AsyncInterstitialCache cacheItem) {
        // Only an unfinished task is cancelled, but the markup is cleared in both cases.
        if (cacheItem.getStatus() != AsyncTask.Status.FINISHED) {
            cacheItem.cancel(true);
        }
        cacheItem.getMarkupCache().clear();
    }

    void setCallback(CacheCallback callback) {
        this.callback = callback;
    }

    void setObderenClient(ObderenClient obderenClient) {
        this.obderenClient = obderenClient;
    }

}
