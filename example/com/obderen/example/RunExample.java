/*
 * Drives the example activity end to end under Robolectric against StandInServer. The server is
 * started first, then the activity is built and resumed. After each step, waitForQuiet lets
 * background fetches finish before anything is printed. Robolectric only records activity starts,
 * so each button press is followed by reading the recorded Intent and building that activity from
 * it. shown then reports what the activity's web view loaded.
 */
package com.obderen.example;

import static com.obderen.sdk.StandInSupport.waitForQuiet;
import static com.obderen.sdk.StandInSupport.webViewIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.obderen.sdk.DisplayAppWallActivity;
import com.obderen.sdk.DisplayBannerActivity;
import com.obderen.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: Robolectric hosts the example app against the stand-in servers, presses its buttons,
 * opens the activities the SDK asked Android to start, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        // setup runs the activity through onResume, so the banner's willAppear has already been
        // called.
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        WebView banner = webViewIn(app.banner.getView());
        waitForQuiet(5);
        System.out.println("== banner web view was given: " + shown(banner));

        app.interstitialButton.performClick();
        waitForQuiet(5);
        // getNextStartedActivity removes the Intent it returns, so each press reads the activity
        // that this press started.
        Intent interstitial = shadowOf(app).getNextStartedActivity();
        System.out.println("== interstitial: started " + interstitial.getComponent().getShortClassName());
        Activity shownInterstitial = Robolectric.buildActivity(DisplayBannerActivity.class, interstitial).setup().get();
        System.out.println("== interstitial web view was given: " + shown(webViewIn(shownInterstitial.getWindow().getDecorView())));

        app.wallButton.performClick();
        waitForQuiet(5);
        Intent wall = shadowOf(app).getNextStartedActivity();
        System.out.println("== app wall: started " + wall.getComponent().getShortClassName());
        Activity shownWall = Robolectric.buildActivity(DisplayAppWallActivity.class, wall).setup().get();
        System.out.println("== app wall web view was given: " + shown(webViewIn(shownWall.getWindow().getDecorView())));

        System.out.println("== the stand-in received:");
        for (StandInServer.Request request : StandInServer.received()) {
            System.out.println("   " + request);
        }
    }

    /**
     * Reports markup loaded with a base URL in preference to a plain URL load; when the web view
     * got neither, the result ends in null.
     */
    private static String shown(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        ShadowWebView.LoadDataWithBaseURL loaded = shadow.getLastLoadDataWithBaseURL();
        if (loaded != null) {
            return "markup" + (loaded.baseUrl != null ? " on " + loaded.baseUrl : "") + ": " + loaded.data;
        }
        return "URL: " + shadow.getLastLoadedUrl();
    }
}
