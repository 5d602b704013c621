/*
 * Exercises the banner and wall caches: interstitial pre-caching, clearCache, behaviour without a
 * network connection, and MarkupCache expiry with its refresh hook.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.obderen.stubs.StandInServer;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class CacheTest extends StandInSupport {

    @Test
    public void cachedInterstitialServesTheNextDisplayOfItsSize() throws Exception {
        obderen.cacheInterstitial(host, InterstitialSize.SIZE_300x50, InterstitialSize.SIZE_320x480);
        // cacheInterstitial makes one request per size it is given.
        waitFor(() -> StandInServer.received("/ads").size() == 2);
        // The interstitial cache is looked up under BannerAdSize, the same key that
        // displayInterstitial is given below.
        waitFor(() -> BannerAdHelper.adCacheMgr.getCache(host, null, BannerAdSize.SIZE_320x480, false) != null);

        obderen.displayInterstitial(host, null, BannerAdSize.SIZE_320x480);
        Intent started = nextStartedActivity();
        // Cached markup travels in BANNER_MARKUP_CACHED_EXTRA, and the non-cached extra is left
        // unset.
        assertTrue(started.getStringExtra(DisplayBannerActivity.BANNER_MARKUP_CACHED_EXTRA).contains("Ad 320x480 for site 1234"));
        assertNull(started.getStringExtra(DisplayBannerActivity.BANNER_MARKUP_EXTRA));
    }

    @Test
    public void clearCacheEmptiesBannerAndWallCaches() throws Exception {
        obderen.cacheBannerAd(host, null, BannerAdSize.SIZE_320x50);
        obderen.cacheAppWall(host);
        waitFor(() -> BannerAdHelper.adCacheMgr.getCache(host, null, BannerAdSize.SIZE_320x50, false) != null);
        waitFor(() -> obderen.createAppWall(host, null).appWallHelper.getAppWallCache().getMarkup() != null);

        obderen.clearCache();
        assertNull(BannerAdHelper.adCacheMgr.getCache(host, null, BannerAdSize.SIZE_320x50, true));
        obderen.displayWall(host, Obderen.WallDisplayType.POPUP);
        // With the wall cache empty, the display Intent carries the wall URL instead of markup.
        assertTrue(nextStartedActivity().hasExtra(DisplayAppWallBase.APP_WALL_URL_EXTRA));
    }

    @Test
    public void withoutConnectionNothingIsCachedAndNoErrorIsRaised() throws Exception {
        // Without active network info, ConnectionManager reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        obderen.cacheInterstitial(host, InterstitialSize.SIZE_320x50);
        obderen.cacheBannerAd(host, null, BannerAdSize.SIZE_300x50);
        obderen.cacheAppWall(host);
        // A siteId of 0 combined with no connection must still not throw.
        obderen.setSiteId(0);
        obderen.cacheAppWall(host);
        // An absence gives no condition to wait on, so a fixed pause gives any stray background
        // request time to arrive.
        Thread.sleep(300);
        assertTrue(StandInServer.received().isEmpty());
        assertNull(BannerAdHelper.adCacheMgr.getCache(host, null, BannerAdSize.SIZE_320x50, true));
    }

    @Test
    public void expiredMarkupThrowsAndStartsARefresh() throws Exception {
        final AtomicInteger refreshes = new AtomicInteger();
        // Overriding refreshCache counts the refreshes without making any network request.
        MarkupCache cache = new MarkupCache() {
            protected void refreshCache() {
                refreshes.incrementAndGet();
            }
        };
        // A zero timeout makes the markup expire as soon as it is set, which triggers one refresh.
        cache.timeoutSecs = 0;
        cache.setMarkup("<p>old</p>");
        waitFor(() -> refreshes.get() == 1);
        try {
            cache.getMarkup();
            fail("expired markup was returned");
        } catch (ExpiredCacheException expected) {
        }

        cache.timeoutSecs = 3600;
        cache.setMarkup("<p>new</p>");
        assertEquals("<p>new</p>", cache.getMarkup());
        cache.clear();
        // A cleared cache returns null instead of throwing.
        assertNull(cache.getMarkup());
    }
}
