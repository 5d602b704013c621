/*
 * Covers showing the app wall as a popup, full screen and as an embedded view, with and without
 * cached markup. It also covers the wall cache's timed refresh and the siteId check. Activities
 * are built from the Intents the SDK recorded, so their web views can be inspected.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.obderen.stubs.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class AppWallTest extends StandInSupport {

    @Test
    public void displayWallOpensPopupWithRequestUrlAndClose() throws Exception {
        obderen.displayWall(host, Obderen.WallDisplayType.POPUP);
        Intent started = nextStartedActivity();
        assertEquals(DisplayAppWallActivity.class.getName(), started.getComponent().getClassName());

        DisplayAppWallActivity shown = Robolectric.buildActivity(DisplayAppWallActivity.class, started).setup().get();
        // With nothing cached, the popup is given the wall URL with only the siteId appended, and
        // it loads that URL directly.
        assertEquals("http://127.0.0.1:18765/wall/?siteId=1234", shadowOf(shown.getAdView().getWebView()).getLastLoadedUrl());
        ViewGroup frame = (ViewGroup) shown.getAdView().getParent();
        // The child at index 1 of the ad view's parent is the close control; clicking it finishes
        // the activity.
        frame.getChildAt(1).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void cachedWallIsShownFullScreenOnTheWallUrlAndRefilled() throws Exception {
        obderen.cacheAppWall(host);
        // Markup cached through obderen is visible from a newly created AppWall's helper.
        waitFor(() -> obderen.createAppWall(host, null).appWallHelper.getAppWallCache().getMarkup() != null);

        obderen.displayWall(host, Obderen.WallDisplayType.FULL_SCREEN);
        Intent started = nextStartedActivity();
        assertEquals(DisplayFullscreenAppWallActivity.class.getName(), started.getComponent().getClassName());
        DisplayFullscreenAppWallActivity shown = Robolectric.buildActivity(DisplayFullscreenAppWallActivity.class, started).setup().get();
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(shown.getAdView().getWebView()).getLastLoadDataWithBaseURL();
        // Cached markup is loaded with the wall URL, without its query, as the base.
        assertEquals("http://127.0.0.1:18765/wall/", loaded.baseUrl);
        assertTrue(loaded.data.contains("App wall for site 1234"));
        // A second wall request shows that displaying the cached wall starts a refill.
        waitFor(() -> StandInServer.received("/wall").size() == 2);
    }

    @Test
    public void wallCacheRefreshesItselfAfterItsTimeout() throws Exception {
        AppWall appWall = obderen.createAppWall(host, null);
        AppWallMarkupCache cache = new AppWallMarkupCache();
        cache.timeoutSecs = 1;
        appWall.appWallHelper.setAppWallCache(cache);
        appWall.appWallHelper.cacheAppWall(host);

        // Two wall requests are expected: the initial fetch and the refresh started once the
        // one-second timeout expired the markup.
        waitFor(() -> StandInServer.received("/wall").size() == 2);
        waitFor(() -> {
            try {
                return cache.getMarkup() != null;
            } catch (ExpiredCacheException refreshStillRunning) {
                return false;
            }
        });
        // A long timeout is restored before clearing, so this cache does not keep refreshing once
        // the test is over.
        cache.timeoutSecs = 3600;
        cache.clear();
    }

    @Test
    public void displayWallWithoutSiteIdThrows() {
        obderen.setSiteId(0);
        try {
            obderen.displayWall(host, Obderen.WallDisplayType.POPUP);
            fail("displayWall without a siteId");
        } catch (IllegalStateException expected) {
        }
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void getWallGivesTheWallViewOrTheReasonItFailed() throws Exception {
        WallResult wall = obderen.getWall(host);
        assertFalse(wall.hasError());
        assertEquals("http://127.0.0.1:18765/wall/?siteId=1234", shadowOf(webViewIn(wall.getView())).getLastLoadedUrl());

        obderen.setSiteId(0);
        WallResult failed = obderen.getWall(host);
        assertTrue(failed.hasError());
        assertNull(failed.getView());
        assertTrue(failed.getErrorText(), failed.getErrorText().contains("siteId"));

        // Letting earlier background work settle before clearing keeps a late fetch from refilling
        // the cache, so the wall for site 77 is loaded from its URL as asserted.
        quiesce();
        obderen.clearCache();
        // The explicit siteId is used even though the SDK's own siteId is 0 at this point.
        WallResult forSite = obderen.getWall(host, 77, null);
        assertFalse(forSite.getErrorText(), forSite.hasError());
        assertEquals("http://127.0.0.1:18765/wall/?siteId=77", shadowOf(webViewIn(forSite.getView())).getLastLoadedUrl());
    }
}
