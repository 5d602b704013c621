/*
 * Drives Obderen.displayInterstitial against StandInServer, then builds DisplayBannerActivity from
 * the intent the host was asked to start. It checks the extras passed, the ad request sent, the
 * window dimming and the close control. Each test relies on StandInSupport's per-test reset (site
 * 1234, emptied ad cache, cleared request log), so request counts start at zero. The best-fit test
 * fixes the screen through a Robolectric qualifier, and that screen decides which cached size
 * fits.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obderen.stubs.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.EnumSet;

public class InterstitialTest extends StandInSupport {

    @Test
    public void displayInterstitialFetchesMarkupAndOpensDimmedActivityWithClose() throws Exception {
        obderen.displayInterstitial(host, null, BannerAdSize.SIZE_300x250);
        // nextStartedActivity idles the main looper and polls until the ad answer has come back
        // and the host was asked to start an activity, failing after 10 s.
        Intent started = nextStartedActivity();

        String markup = started.getStringExtra(DisplayBannerActivity.BANNER_MARKUP_EXTRA);
        assertTrue(markup, markup.contains("Ad 300x250 for site 1234"));
        // StandInServer answers only adTypeId 4 to 10 and indexes its size table at adTypeId minus
        // 4, so 6 − 4 = 2 selects "300x250", the size named in the markup checked above.
        assertEquals("6", StandInServer.received("/ads").get(0).params.get("adTypeId"));
        // setup() runs create, start and resume, so the web view has already been given the markup
        // when the assertions run.
        DisplayBannerActivity shown = Robolectric.buildActivity(DisplayBannerActivity.class, started).setup().get();
        assertEquals(markup, shadowOf(shown.webView).getLastLoadDataWithBaseURL().data);
        WindowManager.LayoutParams window = shown.getWindow().getAttributes();
        // The dim amount is compared with zero tolerance, and FLAG_DIM_BEHIND is checked too,
        // because on Android the dim amount has no effect without that flag.
        assertEquals(0.625f, window.dimAmount, 0f);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);

        ((ViewGroup) shown.bannerAdResult.getView()).getChildAt(1).performClick();
        // The close control is reached as the second child of the ad result's view, so reordering
        // the views in that layout breaks this test.
        assertTrue(shown.isFinishing());
    }

    @Test
    public void deprecatedInterstitialSizeAsksForItsOwnSize() throws Exception {
        obderen.displayInterstitial(host, null, InterstitialSize.SIZE_480x320);
        Intent started = nextStartedActivity();

        // The deprecated size must become the BannerAdSize of the same dimensions, and adTypeId 8
        // maps to index 8 − 4 = 4 in StandInServer's table, "480x320".
        assertEquals(BannerAdSize.SIZE_480x320, started.getParcelableExtra(DisplayBannerActivity.BANNER_INTERSTITIAL_SIZE_EXTRA));
        assertEquals("8", StandInServer.received("/ads").get(0).params.get("adTypeId"));
    }

    /**
     * The qualifiers give a 320 by 470 dp screen at mdpi. That makes 1024x768 too large, and
     * 320x480 too tall (480 > 470), while 300x250 fits. So 300x250 is expected even though 320x50
     * is asked for.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void bestFitTakesWidestCachedSizeThatFitsTheScreenElseTheLastCached() throws Exception {
        obderen.cacheBannerAd(host, null, EnumSet.of(BannerAdSize.SIZE_1024x768, BannerAdSize.SIZE_320x480, BannerAdSize.SIZE_300x250));
        // Caching answers arrive in the background, so the cache is polled until all three sizes
        // are present before the display call reads it.
        waitFor(() -> cached(BannerAdSize.SIZE_1024x768) && cached(BannerAdSize.SIZE_320x480) && cached(BannerAdSize.SIZE_300x250));

        obderen.displayInterstitial(host, null, BannerAdSize.SIZE_320x50);
        Intent started = nextStartedActivity();
        assertEquals(BannerAdSize.SIZE_300x250, started.getParcelableExtra(DisplayBannerActivity.BANNER_INTERSTITIAL_SIZE_EXTRA));
        // The cached markup travels in BANNER_MARKUP_CACHED_EXTRA, showing that it came from the
        // cache filled above.
        assertTrue(started.getStringExtra(DisplayBannerActivity.BANNER_MARKUP_CACHED_EXTRA).contains("Ad 300x250"));

        // With only 1024x768 cached, no cached size fits the 320 by 470 screen, so the last cached
        // size is expected even though it is larger than the screen.
        BannerAdHelper.adCacheMgr.clearCache();
        obderen.cacheBannerAd(host, null, BannerAdSize.SIZE_1024x768);
        waitFor(() -> cached(BannerAdSize.SIZE_1024x768));
        obderen.displayInterstitial(host, null, BannerAdSize.SIZE_320x50);
        assertEquals(BannerAdSize.SIZE_1024x768, nextStartedActivity().getParcelableExtra(DisplayBannerActivity.BANNER_INTERSTITIAL_SIZE_EXTRA));
    }

    private boolean cached(BannerAdSize size) {
        // adCacheMgr is static and shared by every Obderen instance; freshSdk empties it before
        // each test, so only this test's entries are seen.
        return BannerAdHelper.adCacheMgr.getCache(host, null, size, false) != null;
    }

    @Test
    public void noAdAnswerOpensNothingAndStartsNoRefresh() throws Exception {
        // StandInServer replies 204 with an empty body for site 404, so the SDK gets no markup to
        // show.
        obderen.setSiteId(StandInServer.SITE_WITHOUT_ADS);
        obderen.displayInterstitial(host, null, BannerAdSize.SIZE_320x50);
        waitFor(() -> StandInServer.received("/ads").size() == 1);
        // quiesce waits until three 100 ms rounds pass with no new request, giving any refresh
        // request time to arrive before the count of one is asserted.
        quiesce();

        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(1, StandInServer.received("/ads").size());
    }

    @Test
    public void siteIdChecksThrowBeforeAnyRequest() {
        // A siteId of 0 must make all three entry points throw IllegalStateException before
        // anything is sent; the empty request log at the end confirms that.
        obderen.setSiteId(0);
        try {
            obderen.displayInterstitial(host, null, BannerAdSize.SIZE_320x50);
            fail("displayInterstitial without a siteId");
        } catch (IllegalStateException expected) {
        }
        try {
            obderen.displayInterstitial(host, InterstitialSize.SIZE_320x50);
            fail("deprecated displayInterstitial without a siteId");
        } catch (IllegalStateException expected) {
        }
        try {
            obderen.cacheInterstitial(host, InterstitialSize.SIZE_320x50);
            fail("cacheInterstitial without a siteId");
        } catch (IllegalStateException expected) {
        }
        assertTrue(StandInServer.received().isEmpty());
    }

    @Test
    public void cachedInterstitialWithIndicatorGetsTheYellowBorder() {
        // BannerAdSize is an enum, so it is Serializable as well as Parcelable. The cast picks the
        // Parcelable putExtra overload, which would otherwise be ambiguous. The activity is built
        // from this hand-made intent, so no fetch takes place.
        Intent intent = new Intent(host, DisplayBannerActivity.class)
                .putExtra(DisplayBannerActivity.BANNER_INTERSTITIAL_SIZE_EXTRA, (android.os.Parcelable) BannerAdSize.SIZE_320x50)
                .putExtra(DisplayBannerActivity.BANNER_MARKUP_CACHED_EXTRA, "<p style=\"color:#333\">100% cached</p>")
                .putExtra(DisplayBannerActivity.BANNER_CACHE_INDICATOR_ENABLED, true);
        DisplayBannerActivity shown = Robolectric.buildActivity(DisplayBannerActivity.class, intent).setup().get();

        // With the indicator enabled, the placeholder background is a LayerDrawable whose first
        // layer is a ShapeDrawable painted DrawingUtils.SHADE_OF_YELLOW.
        LayerDrawable border = (LayerDrawable) shown.webViewPlaceholder.getBackground();
        assertEquals(DrawingUtils.SHADE_OF_YELLOW, ((ShapeDrawable) border.getDrawable(0)).getPaint().getColor());
        // Handed as plain markup: loadData would read "#" and "%" as URL encoding
        assertEquals("<p style=\"color:#333\">100% cached</p>", shadowOf(shown.webView).getLastLoadDataWithBaseURL().data);
    }
}
