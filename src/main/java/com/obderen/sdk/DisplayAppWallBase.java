/*
 * Base activity that shows the app wall in a web view. oneTimeSetup reads the launching intent: a
 * base URL plus either cached markup or a request URL, which init validates. It then enables
 * hardware acceleration unless the intent turns it off. getAdView lazily creates the AppWallView
 * and loads whichever source init stored, so subclasses call oneTimeSetup before getAdView.
 * Subclasses supply initUI and getWebViewPlaceholder. On a configuration change the web view is
 * detached from the placeholder, and initUI re-attaches it.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

abstract class DisplayAppWallBase extends Activity {
    protected final static String TAG = "obderen.DispAppWallBase";
    public final static String APP_WALL_URL_EXTRA = "com.obderen.sdk.APP_WALL_URL_EXTRA";
    public final static String APP_WALL_MARKUP_CACHE_EXTRA = "com.obderen.sdk.APP_WALL_MARKUP_CACHE_EXTRA";
    public final static String APP_WALL_BASE_URL_EXTRA = "com.obderen.sdk.APP_WALL_BASE_URL_EXTRA";
    public final static String APP_WALL_ENABLE_HW_ACCEL_EXTRA = "com.obderen.sdk.APP_WALL_ENABLE_HW_ACCEL_EXTRA";
    public final static String APP_WALL_CACHE_INDICATOR_ENABLED = "com.obderen.sdk.APP_WALL_CACHE_INDICATOR_ENABLED";
    private String landingPageCache;     // if load from cache
    private String baseUrl;       // user-input baseUrl to load webview
    private String requestUrl;    // request url if not loading webview from cache
    /**
     * Created on the first getAdView call and returned on later calls, so its content is loaded
     * only once per activity instance.
     */
    private ObderenAdView adView;
    private ObderenWebView webView;

    /**
     * Check for connectivity
     */
    private void connectivityCheck() {
        // finish() does not stop the caller, so init still stores the URLs after this check fails.
        if (!ConnectionManager.isActiveConnection(this)) {
            ObderenLogger.i(TAG,
                    "No internet connection for AppWall display ... finishing()");
            this.finish();
        }
    }

    /**
     * init w/ intent
     */
    protected void oneTimeSetup() {
        Intent intent = getIntent();

        // Init app wall:
        if (intent.hasExtra(APP_WALL_MARKUP_CACHE_EXTRA)) {
            this.init(intent.getStringExtra(APP_WALL_BASE_URL_EXTRA),
                    intent.getStringExtra(APP_WALL_MARKUP_CACHE_EXTRA), null);
        } else {
            this.init(intent.getStringExtra(APP_WALL_BASE_URL_EXTRA), null,
                    intent.getStringExtra(APP_WALL_URL_EXTRA));
        }

        // Enable hardware acceleration unless the intent disables it:
        if (intent.getBooleanExtra(APP_WALL_ENABLE_HW_ACCEL_EXTRA, true)) {
            enableHardwareAccel(getWindow());
        }
    }


    /**
     * Enable hardware acceleration
     *
     * @param window
     */
    @SuppressLint("InlinedApi")
    public static void enableHardwareAccel(Window window) {
        // FLAG_HARDWARE_ACCELERATED exists from API 11 (Honeycomb). Older devices skip it, and no
        // log line is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            ObderenLogger.i(TAG,
                    "Use hardware acceleration has been enabled for AppWall window");
        }
    }

    private void init(String baseUrl, String landingPageCache, String requestUrl) {
        // Requires a non-null baseUrl and exactly one non-null source. For example, (base, markup,
        // null) passes, while (base, null, null) and (base, markup, url) throw.
        if (baseUrl == null) {
            throw new IllegalStateException(
                    "Base URL must be supplied to init()");
        } else if ((landingPageCache != null) && (requestUrl != null)) {
            throw new IllegalStateException(
                    "Either landing page cache or request URL should be supplied, but not both");
        } else if ((landingPageCache == null) && (requestUrl == null)) {
            throw new IllegalStateException(
                    "Landing page cache or request URL must be supplied");
        } else {
            this.connectivityCheck();
            this.baseUrl = baseUrl;
            this.landingPageCache = landingPageCache;
            this.requestUrl = requestUrl;
        }
    }

    protected abstract void initUI();

    protected abstract ViewGroup getWebViewPlaceholder();

    /**
     * Create an {@link ObderenAdView}, or return the previously created one, and start loading its
     * content.
     */
    public ObderenAdView getAdView() {
        if (adView != null) {
            return adView;
        }

        // webView is taken from the new view here. onConfigurationChanged, isLoading and the
        // instance-state save and restore all read it.
        adView = createAdView();
        webView = adView.getWebView();

        if (landingPageCache != null) {
            loadWebView(webView, landingPageCache, baseUrl);
        } else {
            loadWebView(webView, requestUrl);
        }

        return adView;
    }

    /**
     * Load up a {@link WebView} with (already downloaded) markup
     *
     * @param webView
     * @param landingPageCache
     * @param baseUrl
     */
    public static void loadWebView(WebView webView, String landingPageCache,
                                   String baseUrl) {
        ObderenLogger.i(TAG, "Loading AppWall using cached markup");

        // baseUrl resolves relative links in the cached markup, and the null last argument means
        // no history URL is recorded.
        webView.loadDataWithBaseURL(baseUrl, landingPageCache, "text/html",
                "utf-8", null);
    }

    /**
     * Load up a {@link WebView} using a request URL
     */
    public static void loadWebView(WebView webView, String requestUrl) {
        ObderenLogger.i(TAG, "Loading AppWall using request URL: " + requestUrl);

        webView.loadUrl(requestUrl);
    }

    /**
     * Create the {@link AppWallView} and make the window fill its parent
     *
     * @return the created view
     */
    @SuppressLint("SetJavaScriptEnabled")
    private ObderenAdView createAdView() {
        // Assigns the field as well as returning it, then stretches the window to MATCH_PARENT in
        // both directions.
        adView = new AppWallView(this, baseUrl);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();

        /** override the defaults... */
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(attributes);

        // ---------------
        return adView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (webView != null) {
            if (getWebViewPlaceholder() != null) {
                // Detaching first lets initUI add the same web view again without it still having
                // a parent.
                getWebViewPlaceholder().removeView(webView);
            }
        }
        ObderenLogger.d(TAG, "Reconfiguring .... ");
        super.onConfigurationChanged(newConfig);
        ObderenLogger.d(TAG, "Configuration Change");
        initUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ObderenLogger.d("com.obderen.sdk", "Saving WebView state");
        // Depends on getAdView having set webView during setup.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ObderenLogger.d("com.obderen.sdk", "Restoring WebView state");
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    public boolean isLoading() {
        // Reports false until getAdView has created the web view.
        if (webView == null) {
            return false;
        }

        return webView.isLoading();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * A simple specialisation of {@link ObderenAdView} to interact with JS
     *
     */
    public static class AppWallView extends ObderenAdView {
        public AppWallView(Context context, String baseUrl) {
            super(context);
            ObderenWebView wv = this.getWebView();
            // Stores the base URL on the web view itself. LOAD_NO_CACHE makes each load ignore the
            // HTTP cache.
            wv.baseUrl = baseUrl;
            wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        }
    }
}
