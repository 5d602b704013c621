package com.obderen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        WebView banner = webViewIn(app.banner.getView());
        settle();
        System.out.println("== banner web view was given: " + shown(banner));

        app.interstitialButton.performClick();
        settle();
        Intent interstitial = shadowOf(app).getNextStartedActivity();
        System.out.println("== interstitial: started " + interstitial.getComponent().getShortClassName());
        Activity shownInterstitial = Robolectric.buildActivity(DisplayBannerActivity.class, interstitial).setup().get();
        System.out.println("== interstitial web view was given: " + shown(webViewIn(shownInterstitial.getWindow().getDecorView())));

        app.wallButton.performClick();
        settle();
        Intent wall = shadowOf(app).getNextStartedActivity();
        System.out.println("== app wall: started " + wall.getComponent().getShortClassName());
        Activity shownWall = Robolectric.buildActivity(DisplayAppWallActivity.class, wall).setup().get();
        System.out.println("== app wall web view was given: " + shown(webViewIn(shownWall.getWindow().getDecorView())));

        System.out.println("== the stand-in received:");
        for (StandInServer.Request request : StandInServer.received()) {
            System.out.println("   " + request);
        }
    }

    /** Lets the SDK's background work finish (the stand-in quiet for half a second) and reach the main thread. */
    private static void settle() throws InterruptedException {
        for (int quiet = 0, seen = -1; quiet < 5; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = StandInServer.received().size();
            quiet = (now == seen) ? quiet + 1 : 0;
            seen = now;
        }
    }

    private static String shown(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        ShadowWebView.LoadDataWithBaseURL loaded = shadow.getLastLoadDataWithBaseURL();
        if (loaded != null) {
            return "markup" + (loaded.baseUrl != null ? " on " + loaded.baseUrl : "") + ": " + loaded.data;
        }
        return "URL: " + shadow.getLastLoadedUrl();
    }

    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
