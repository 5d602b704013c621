/*
 * Calls ObderenWebView's client callbacks by hand to check how ad clicks are routed. Store links
 * (market: or play.google.com) open an ACTION_VIEW activity on the host. After the first page has
 * finished, other links load in a separate DSP web view, which opens its finished page on the host
 * unless its chain already reached the store. Load errors show the view's error message as a
 * toast, except for store links.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WebViewClicksTest extends StandInSupport {

    @Test
    public void playLinksOpenAndOtherHostsGoThroughTheDspView() {
        ObderenWebView ad = new ObderenAdView(host).getWebView();
        ObderenWebView.ObderenWebViewClient client = (ObderenWebView.ObderenWebViewClient) shadowOf(ad).getWebViewClient();
        // Marks the first page as finished; before that point, links stay in the ad view itself,
        // as the third test shows.
        client.onPageFinished(ad, "http://127.0.0.1:18765/ads/");

        assertTrue(client.shouldOverrideUrlLoading(ad, "market://details?id=com.example.game"));
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("market://details?id=com.example.game", play.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(ad, "http://tracker.example/click?id=1"));
        // The click loads in the DSP view instead of opening, so the host has no activity to start
        // yet.
        WebView dsp = client.getDspWebView();
        assertEquals("http://tracker.example/click?id=1", shadowOf(dsp).getLastLoadedUrl());
        assertNull(shadowOf(host).getNextStartedActivity());

        WebViewClient dspClient = shadowOf(dsp).getWebViewClient();
        // Only once the DSP view finishes a page is that page's URL opened on the host.
        dspClient.onPageFinished(dsp, "http://shop.example/landing");
        assertEquals("http://shop.example/landing", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void dspChainThatReachesPlayOpensOnlyPlay() {
        ObderenWebView ad = new ObderenAdView(host).getWebView();
        WebView dsp = ((ObderenWebView.ObderenWebViewClient) shadowOf(ad).getWebViewClient()).getDspWebView();
        WebViewClient dspClient = shadowOf(dsp).getWebViewClient();

        // A store URL inside the DSP chain opens the store at once, and the page that finishes
        // after it is not opened, so only one activity starts.
        assertTrue(dspClient.shouldOverrideUrlLoading(dsp, "https://play.google.com/store/apps/details?id=x"));
        assertEquals("https://play.google.com/store/apps/details?id=x", shadowOf(host).getNextStartedActivity().getDataString());
        dspClient.onPageFinished(dsp, "http://shop.example/after");
        assertNull(shadowOf(host).getNextStartedActivity());

        // A later click whose chain ends off Play opens its page
        dspClient.onPageStarted(dsp, "http://tracker.example/click?id=2", null);
        // onPageStarted for the new click must come first; without it, the earlier store hit would
        // still suppress this page.
        dspClient.onPageFinished(dsp, "http://shop.example/later");
        assertEquals("http://shop.example/later", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void redirectBeforeTheFirstPageFinishesStaysAndHostlessLinksGoToTheDspView() {
        ObderenWebView ad = new ObderenAdView(host).getWebView();
        ObderenWebView.ObderenWebViewClient client = (ObderenWebView.ObderenWebViewClient) shadowOf(ad).getWebViewClient();

        // Before the first page finishes, a redirect returns false, so the ad view follows it
        // itself.
        assertFalse(client.shouldOverrideUrlLoading(ad, "http://cdn.example/wall/"));
        client.onPageFinished(ad, "http://cdn.example/wall/");
        // A mailto: link has no host, yet it still goes to the DSP view rather than straight to
        // the host.
        assertTrue(client.shouldOverrideUrlLoading(ad, "mailto:help@example.com"));
        assertEquals("mailto:help@example.com", shadowOf(client.getDspWebView()).getLastLoadedUrl());
    }

    @Test
    public void loadErrorShowsTheToastUnlessItIsAPlayLink() {
        ObderenWebView ad = new ObderenAdView(host).getWebView();
        WebViewClient client = shadowOf(ad).getWebViewClient();

        // Only the failing URL differs between the two calls, and a market: URL shows no toast.
        client.onReceivedError(ad, -2, "no route", "market://details?id=x");
        assertNull(ShadowToast.getTextOfLatestToast());
        client.onReceivedError(ad, -2, "no route", "http://127.0.0.1:18765/ads/");
        // errorMessage is read from the ad view itself, so the check follows whatever text that
        // view holds.
        assertEquals(ad.errorMessage, ShadowToast.getTextOfLatestToast());
    }
}
