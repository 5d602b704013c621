/*
 * Shows a banner ad as a dimmed interstitial with a close button. onCreate stops when there is no
 * connection and picks cached markup over fresh markup from the intent. displayBanner then builds
 * a BannerAd of the parceled size, takes its frame layout from BannerAdHelper, adds the close
 * button and attaches the web view through initUI. The helper and web view are kept after the
 * first run, so a configuration change rebuilds the layout around the same helper and web view.
 */
package com.obderen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class DisplayBannerActivity extends Activity {
    public final static String BANNER_MARKUP_EXTRA = "com.obderen.sdk.BANNER_MARKUP_EXTRA";
    public final static String BANNER_MARKUP_CACHED_EXTRA = "com.obderen.sdk.BANNER_MARKUP_CACHED_EXTRA";
    public final static String BANNER_INTERSTITIAL_SIZE_EXTRA = "com.obderen.sdk.BANNER_INTERSTITIAL_SIZE_EXTRA";
    public final static String BANNER_CACHE_INDICATOR_ENABLED = "com.obderen.sdk.BANNER_CACHE_INDICATOR_ENABLED";
    private static final String TAG = "obderen.DisplayBannerAct";
    private static final int VIEW_ID_TOP_LEVEL = 1;

    private static final int VIEW_ID_WEBVIEW_PLACEHOLDER = 2;
    BannerAd bannerAd;
    protected RelativeLayout webViewPlaceholder;
    protected ObderenAdView adView;
    protected WebView webView;
    boolean indicatorEnabled;
    String bannerMarkupCached;
    String bannerMarkup;
    String markup;
    BannerAdSize bannerAdSize;
    private int interstitialW;
    private int interstitialH;
    private int borderColor;
    BannerAdHelper bannerAdHelper;
    BannerAdResult bannerAdResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the style:
        setTheme(android.R.style.Theme_Panel);
        super.onCreate(savedInstanceState);

        // Perform setup / do one time stuff:
        if (!ConnectionManager.isActiveConnection(this)) {
            // finish() does not return from onCreate, so the setup below is skipped here.
            ObderenLogger
                    .i(TAG,
                            "No internet connection for Banner display ... finishing()");
            this.finish();
            return;
        }

        // Read intent extras:
        final Intent intent = getIntent();
        bannerMarkupCached = intent.getStringExtra(BANNER_MARKUP_CACHED_EXTRA);
        bannerMarkup = intent.getStringExtra(BANNER_MARKUP_EXTRA);
        // Required by displayBanner, which reads the size's width and height.
        bannerAdSize = intent
                .getParcelableExtra(BANNER_INTERSTITIAL_SIZE_EXTRA);

        // Cached markup wins when both extras are present. With neither, markup stays null and is
        // still handed to BannerAdHelper.
        markup = bannerMarkup;
        if (bannerMarkupCached != null) {
            this.markup = bannerMarkupCached;
            ObderenLogger.i(TAG, "Loading interstitial using cached markup");
        }

        // Setup the dim:
        dimWindow();

        // Display banner:
        displayBanner(); // displays w/ closeBtn too..

    }

    protected void displayBanner() {
        // A new BannerAd is made on every call, including after rotation. The helper built with
        // the first one is kept and only attached to the new ad.
        bannerAd = new BannerAd(true);
        bannerAd.bannerAdSize = bannerAdSize;
        this.indicatorEnabled = (getIntent().getBooleanExtra(
                BANNER_CACHE_INDICATOR_ENABLED, false));
        interstitialW = bannerAd.bannerAdSize.getWidth();
        interstitialH = bannerAd.bannerAdSize.getHeight();

        if (bannerAdHelper == null) {
            bannerAdHelper = new BannerAdHelper(this, bannerAd, markup);
        }

        bannerAd.setBannerAdHelper(bannerAdHelper);
        bannerAdResult = bannerAdHelper.getBannerAd(bannerAd.bannerAdSize,
                indicatorEnabled);

        bannerAd.willAppear();

        // Get frame-layout containing the web-view & close button:
        FrameLayout fl = (FrameLayout) bannerAdResult.getView();

        // Add the close-button to the FrameLayout:
        addCloseButton(fl);

        // Set as the content view for the activity:
        setContentView(fl);

        initUI(); // attaches the web view to its placeholder
    }

    protected void addCloseButton(FrameLayout fl) {

        // A result with no view leaves nothing to decorate, so only a warning is logged.
        if (fl == null) {
            ObderenLogger.w(TAG,
                    "Couldn't add close button. No view provided.");
            return;
        }

        // Get close-button & set margins etc..
        Bitmap bm = DrawingUtils.getCloseButton(this);
        // A missing bitmap gives zero sizes, so no padding or offset is applied.
        final int bmW = (bm != null ? bm.getWidth() : 0);
        final int bmH = (bm != null ? bm.getHeight() : 0);

        // Set FrameLayout padding to account for (placed) close-button:
        fl.setPadding((bmW / 2), (bmH / 2), (bmW / 2), (bmH / 2));

        // Add the close-bitmap:
        ImageView cb = new ImageView(this);
        cb.setImageBitmap(bm);
        cb.setPadding(0, 0, 0, 0);
        cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DisplayBannerActivity.this.finish();
            }
        });
        FrameLayout.LayoutParams cBLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cBLayoutParams.gravity = Gravity.RIGHT;
        // Negative top and right margins of half the bitmap pull the button outward, inside the
        // half-size padding set above, so its centre sits on the content's top-right corner. For
        // example, a 40x40 bitmap gives 20px padding and -20 margins.
        cBLayoutParams.setMargins(0, -(bmH / 2), -(bmW /2), 0);

        fl.addView(cb, cBLayoutParams);
    }

    protected void dimWindow() {

        // Setup the dim:
        // Setup the window that the appliction will make use of....
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // dimAmount runs from 0 (no dim) to 1 (fully dark), so the content behind this panel is
        // darkened to 62.5%.
        lp.dimAmount = 0.625f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (webView != null) {
            // Detaches the web view so the new layout from displayBanner can take it, because
            // initUI only adds it when it has no parent.
            webViewPlaceholder.removeView(webView);
        }
        ObderenLogger.i(TAG, "Reconfiguring .... ");
        super.onConfigurationChanged(newConfig);
        if (bannerAdResult != null) {
            // Notifies the previous result's BannerAd before displayBanner replaces
            // bannerAdResult.
            bannerAdResult.willRotateToInterfaceOrientation(0, 0.0);
        }
        ObderenLogger.i(TAG, "Configuration Change");
        displayBanner();
    }

    public void initUI() {
        // Requires the content view set in displayBanner to contain a RelativeLayout with id
        // VIEW_ID_WEBVIEW_PLACEHOLDER.
        webViewPlaceholder = (RelativeLayout) findViewById(VIEW_ID_WEBVIEW_PLACEHOLDER);
        RelativeLayout.LayoutParams wvLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        wvLayoutParams.setMargins(0,0,0,0);

        // Take the web view from the helper's ad view the first time:
        if(null == webView) {
            adView = bannerAdHelper.adView;
            webView = adView.getWebView();
        }

        // ViewGroup.addView rejects a child that already has a parent, so the view is added only
        // while it is detached.
        if(webView.getParent() == null){
            webViewPlaceholder.addView(webView, wvLayoutParams);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ObderenLogger.i(TAG, "Saving WebView state");
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ObderenLogger.i(TAG, "Restoring WebView state");
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
