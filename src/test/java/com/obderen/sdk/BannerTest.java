/*
 * Checks that an embedded banner is filled by its fetch, refreshes only between willAppear and
 * didDisappear, and stops once its activity finishes. It also checks that cached markup is shown
 * immediately.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obderen.stubs.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class BannerTest extends StandInSupport {

    @Test
    public void embeddedBannerIsFilledWhenTheFetchReturnsAndRefreshesWhileVisible() throws Exception {
        BannerAdResult result = obderen.getBannerAd(host, null, BannerAdSize.SIZE_320x50);
        // The result is returned before the fetch completes and its web view is filled later,
        // hence the wait.
        assertFalse(result.hasError());
        final ShadowWebView webView = shadowOf(webViewIn(result.getView()));
        waitFor(() -> webView.getLastLoadDataWithBaseURL() != null && webView.getLastLoadDataWithBaseURL().data != null);
        assertTrue(webView.getLastLoadDataWithBaseURL().data.contains("Ad 320x50 for site 1234"));

        result.willAppear();
        BannerAdHelper helper = bannerAdOf(result).getBannerAdHelper();
        assertNotNull(helper.refreshTimerTask);
        // What the timer runs while the banner is visible (Robolectric's WebView has no size to be visible with)
        helper.refreshAdView.run();
        waitFor(() -> StandInServer.received("/ads").size() == 2);

        // didDisappear drops the timer task; the following willAppear creates a new one.
        result.didDisappear();
        assertNull(helper.refreshTimerTask);
        result.willAppear();
        host.finish();
        // When it runs while its activity is finishing, the task ends the refresh cycle itself and
        // nulls its field.
        helper.refreshTimerTask.run();
        assertNull(helper.refreshTimerTask);
    }

    @Test
    public void cachedBannerIsShownAtOnce() throws Exception {
        obderen.cacheBannerAd(host, null, BannerAdSize.SIZE_300x250);
        waitFor(() -> BannerAdHelper.adCacheMgr.getCache(host, null, BannerAdSize.SIZE_300x250, false) != null);

        BannerAdResult result = obderen.getBannerAd(host, null, BannerAdSize.SIZE_300x250);
        // No wait is needed, because cached markup is loaded as soon as the result is created.
        assertTrue(shadowOf(webViewIn(result.getView())).getLastLoadDataWithBaseURL().data.contains("Ad 300x250"));
    }

    /**
     * mBannerAd is private, so the BannerAd is reached by reflection.
     */
    private static BannerAd bannerAdOf(BannerAdResult result) throws Exception {
        java.lang.reflect.Field ad = BannerAdResult.class.getDeclaredField("mBannerAd");
        ad.setAccessible(true);
        return (BannerAd) ad.get(result);
    }
}
