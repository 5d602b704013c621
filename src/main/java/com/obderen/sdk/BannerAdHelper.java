package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obderen.clientapi.ObderenClientImpl;
import com.obderen.clientapi.EmptyGetAdsException;
import com.obderen.clientapi.GetAdsConfig;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows one banner in a WebView and refreshes it periodically while it is visible. As the
 * delegate, it receives fresh markup from the shared cache manager.
 */
public class BannerAdHelper implements BannerAdCacheMgr.DataRequestDelegate {

    public static final String TAG = "obderen.BannerAdHelper";

    /**
     * Used as both the first delay and the period, so the first refresh happens 30 s after
     * startBannerRefresh.
     */
    private static final long AD_ROTATE_TIME_MS = 30000;
    ObderenWebView webView;
    ViewTreeObserver vto;

    protected ObderenClientImpl obderenClient;

    protected GetAdsConfig getAdsConfig;
    private boolean cacheIndicatorEnabled = false;

    private String bannerAdUrl;
    private int siteId;
    private Context mContext;

    private BannerAdMarkupCache bannerAdCache;

    private BannerAd bannerAd;

    private Timer mRefreshTimer;

    private static final int VIEW_ID_TOP_LEVEL = 1;

    private static final int VIEW_ID_WEBVIEW_PLACEHOLDER = 2;

    public static ViewGroup.LayoutParams clearParams = new ViewGroup.LayoutParams(0, 0);

    // Whether or not the ad is currently visible;
    private boolean mAdIsVisible = false;

    /**
     * Shared by every helper. A refresh for a size replaces the cached task that any other helper
     * of the same size is relying on.
     */
    public static final BannerAdCacheMgr adCacheMgr = new BannerAdCacheMgr();
    BannerTimerTask refreshTimerTask;
    ObderenAdView adView;
    String markup;

    /**
     * A helper constructor that digs up the relevant info for you
     * 
     * @param context The application context
     * @param bannerAd The banner ad to display
     */
    public BannerAdHelper(Context context, BannerAd bannerAd) {
        this(context, bannerAd, null);
    }

    /**
     * A non-null markup skips both the cache lookup and the download in loadAdData. bannerAd and
     * its bannerAdSize must be non-null, since both are dereferenced here.
     */
    public BannerAdHelper(Context context, BannerAd bannerAd, String markup) {
        this.markup = markup;
        this.bannerAd = bannerAd;
        this.mContext = context;
        obderenClient = new ObderenClientImpl();
        this.getAdsConfig =
                ConfigFactory.createGetAdsConfig(mContext, bannerAd, bannerAd.bannerAdSize.getAdTypeId());

    }

    public void setBannerAd(BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    /**
     * Creates the flat banner layout.
     * 
     * @param mContext The application context
     * @param forceWidth When true, forces the banner to expand the width of
     *            its container
     * @return FrameLayout The full inflated view
     */
    private FrameLayout
            createBannerLayout(Context mContext, boolean forceWidth) {
        int useColor = cacheIndicatorEnabled ? DrawingUtils.SHADE_OF_YELLOW : android.graphics.Color.BLACK;
        // The root element in the banner layout. Make sure click,
        // focus and touch events pass through.
        final FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setId(VIEW_ID_TOP_LEVEL);
        frameLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        // Turning clipping off lets children draw past the bounds of this layout.
        frameLayout.setClipChildren(false);
        frameLayout.setClipToPadding(false);

        final RelativeLayout innerLayout = new RelativeLayout(mContext);
        innerLayout.setId(VIEW_ID_WEBVIEW_PLACEHOLDER);
        innerLayout.setBackgroundDrawable(DrawingUtils.getBorder(useColor));
        // The 1-pixel padding leaves the border drawable visible around the ad view.
        innerLayout.setPadding(1, 1, 1, 1);

        final FrameLayout.LayoutParams innerLayoutParams =
                new FrameLayout.LayoutParams(forceWidth ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        innerLayoutParams.gravity = Gravity.CENTER;
        innerLayoutParams.setMargins(0, 0, 0, 0);

        // Add the inner layout to the top-level frame layout
        frameLayout.addView(innerLayout, innerLayoutParams);

        return frameLayout;
    }

    /**
     * Runs on the Timer's background thread. Only the refresh itself is moved to the UI thread.
     */
    class BannerTimerTask extends TimerTask {

        Rect r = new Rect();

        BannerAdHelper mBannerAdHelper;

        public BannerTimerTask(BannerAdHelper bannerAdHelper) {
            this.mBannerAdHelper = bannerAdHelper;
        }

        public void run() {
            Activity activity = null;
            if (Activity.class.isInstance(mContext)) {
                activity = (Activity) BannerAdHelper.this.mContext;
            }
            // A non-Activity context or a finishing activity stops refreshing for good. Only a new
            // startBannerRefresh call resumes it.
            if (mContext == null || activity == null || activity.isFinishing()) {
                this.cancel();
                // Make sure timer is stopped.
                BannerAdHelper.this.stopBannerRefresh();
            } else {
                // getLocalVisibleRect returns false when no part of the view is visible, so hidden
                // ads are not refreshed.
                if ((webView != null) && webView.getLocalVisibleRect(r)) {
                    // TODO: Check if it's in front of or behind something which
                    // should occlude it.
                    mAdIsVisible = true;
                } else {
                    mAdIsVisible = false;
                }
                if (mAdIsVisible) {
                    activity.runOnUiThread(BannerAdHelper.this.refreshAdView);
                }
            }
        }
    }

    public Runnable refreshAdView = new Runnable() {
        public void run() {
            if (BannerAdHelper.this.webView == null) {
                return;
            }
            // Runs on the UI thread because doRefreshCache starts an AsyncTask through execute().
            BannerAdHelper.this.doRefreshCache();
        }
    };

    public void willAppear() {
        startBannerRefresh();
    }

    public void didDisappear() {
        stopBannerRefresh();
    }

    public void willRotateToInterfaceOrientation(final int toInterfaceOrientation, final double duration) {
        // Resetting the scale size to 0 makes the next measure and size change recompute scaling.
        // The rotation call is posted so that it runs from the WebView's message queue.
        adView.setScaleSize(0);
        adView.getWebView().post(new Runnable() {
            public void run() {
                adView.willRotateToInterfaceOrientation(toInterfaceOrientation, duration);
            }
        });

    }

    public void startBannerRefresh() {
        // Popups never refresh automatically.
        if (bannerAd.isPopup()) {
            return;
        }
        // Stopping first keeps a single timer per helper, so repeated calls do not stack timers.
        stopBannerRefresh();
        mRefreshTimer = new Timer();
        this.refreshTimerTask = new BannerTimerTask(this);
        mRefreshTimer
                .schedule(this.refreshTimerTask, AD_ROTATE_TIME_MS, AD_ROTATE_TIME_MS);
    }

    public void stopBannerRefresh() {
        // Both fields are cancelled and nulled, so this can be called repeatedly, including after
        // the task has cancelled itself.
        if (this.refreshTimerTask != null) {
            this.refreshTimerTask.cancel();
            this.refreshTimerTask = null;
        }
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    /**
     * A banner ad view
     */
    static class BannerAdView extends ObderenAdView {

        public int bannerWidth = 0;
        public int bannerHeight = 0;
        int lastL;
        int lastR;
        int lastT;
        int lastB;
        /**
         * Set by onMeasure when the parent imposes no exact size, then reused by onSizeChanged.
         */
        DrawingUtils.ScaleType scaleType = DrawingUtils.ScaleType.NONE;

        public BannerAdView(Context mContext, int bannerWidth, int bannerHeight) {
            super(mContext);
            this.bannerWidth = bannerWidth;
            this.bannerHeight = bannerHeight;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            // When measured with zero height, derive the height from the
            // banner's aspect ratio
            if (height == 0) {
                // For example, a 320x50 banner measured at width 640 gets height 640 * 50 / 320 =
                // 100.
                height = (int) (width * ((float) bannerHeight / (float) bannerWidth));
            }

            Double scale = 0.0;

            boolean isUnity = this.isUnity();

            // Outside Unity, once a scale size is set, measuring is left entirely to the
            // superclass.
            if ((this.getScaleSize() != 0) && !isUnity) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            ObderenLogger.d(TAG, String.format("onMeasure() MeasureSpec width=%d (%s) height=%d (%s)",
                    width, MeasureSpec.toString(widthMeasureSpec), height, MeasureSpec.toString(heightMeasureSpec)));

            // Determine if the width and/or the height need to be forced just
            // based on the
            // MeasureSpecs it received
            final boolean exactWidth =
                    this.mForceExactWidth || (widthMode == MeasureSpec.EXACTLY);
            final boolean exactHeight =
                    this.mForceExactHeight || (heightMode == MeasureSpec.EXACTLY);

            Double newWidth = null;
            Double newHeight = null;

            //
            // Scale the content to fit the container. All of the data is
            // provided by the MeasureSpecs. We only care about the content
            // dimensions and the width and height mode.
            //
            if (exactWidth || exactHeight) {

                // Conditions: One of the flags or both.
                if (exactWidth && exactHeight) {
                    // The smaller ratio keeps both sides inside the container. For example, a
                    // 640x200 container and a 320x50 banner give 2.0 and 4.0, so 2.0 is used.
                    Double scaleWidth = (double) width / (double) this.bannerWidth;
                    Double scaleHeight = (double) height / (double) this.bannerHeight;
                    scale = Math.min(scaleWidth, scaleHeight);
                } else if (exactWidth) {
                    scale = (double) width / (double) this.bannerWidth;
                } else {
                    scale = (double) height / (double) this.bannerHeight;
                }

                // Use the ceiling of the scale factor so that webview doesn't
                // try to
                // fill in empty space with scrollbars. The image will fill the
                // view.
                scale = Math.ceil(scale * 100) / 100;

                // For example, width 395 on a 320-wide banner gives 1.234, which rounds up to 1.24
                // for a width of 396.8, and the spec later truncates that to 396.
                newHeight = this.bannerHeight * scale;
                newWidth = this.bannerWidth * scale;

            } else {

                // The parent is a layout that has no idea what it's
                // supposed to do. Make the children fit if necessary.

                // Guess the scale type from the source and container dimensions
                this.scaleType =
                        DrawingUtils.getScaleType(this.bannerWidth, this.bannerHeight,
                                width, height);

                // An unrecognized scale type throws rather than measuring with an undefined scale.
                switch (this.scaleType) {
                case WIDTH:
                    scale = (double) width / (double) this.bannerWidth;
                    break;
                case HEIGHT:
                    scale = (double) height / (double) this.bannerHeight;
                    break;
                case NONE:
                    scale = 1.0;
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported scaleType: " + this.scaleType);
                }

                // Use the floor so that image is not shown bigger than desired.
                scale = Math.floor(scale * 100) / 100;

                // Do our best at scaling
                newWidth = this.bannerWidth * scale;
                newHeight = this.bannerHeight * scale;

                // Is it still too big? Continue making smaller until we fit
                // our
                // dimension
                while ((newWidth > width) || (newHeight > height)) {
                    // Decrease the scale step by step
                    scale -= 0.1;
                    // The loop always ends: once scale reaches zero or below, both products are no
                    // larger than the non-negative container sizes.
                    newWidth = this.bannerWidth * scale;
                    newHeight = this.bannerHeight * scale;
                }

                // Use the floor so that image is not shown bigger than desired.
                scale = Math.floor(scale * 100) / 100;

                // Repeated 0.1 steps can leave scale just below a two-decimal value, so this
                // second floor may drop it by one hundredth.
                newWidth = this.bannerWidth * scale;
                newHeight = this.bannerHeight * scale;
            }

            // Build measurement specifications that will force the dimensions
            // that we calculated above. The forced dimension will be the max
            // dimension and the child content may be centered within it if
            // necessary.
            int newWidthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(newWidth.intValue(), MeasureSpec.EXACTLY);
            // EXACTLY specs force the computed size on the superclass. intValue truncates any
            // fraction.
            int newHeightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(newHeight.intValue(), MeasureSpec.EXACTLY);

            getWebView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            getWebView().actualWidth = newWidth.intValue();
            getWebView().actualHeight = newHeight.intValue();
            getWebView().getSettings().setLoadWithOverviewMode(true);

            super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);

            ObderenLogger.d(TAG, String.format("onMeasure() New Width=%d New Height=%d",
                    this.getMeasuredWidth(), this.getMeasuredHeight()));

        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onSizeChanged(int w, int h, int ow, int oh) {
            lastL = this.getLeft();
            lastR = this.getRight();
            lastT = this.getTop();
            lastB = this.getBottom();

            //
            // Under Unity we do our own scaling on every size change;
            // otherwise nothing is done once a scale size has been set.
            //
            ObderenLogger.v(TAG, "onSizeChanged, scaleSize is " + this.getScaleSize() + " size is " + w + "x" + h);
            boolean isUnity = this.isUnity();

            if ((this.getScaleSize() != 0) && !isUnity) {
                return;
            }

            // A zero width changes nothing and skips the superclass. A zero height reaches the
            // superclass but leaves the scale size at 0, so the next size change tries again.
            if (w == 0) {
                return;
            }

            if (h == 0) {
                ObderenLogger.d(TAG, "onSizeChanged() height of 0 supplied");
                super.onSizeChanged(w, h, ow, oh);
                return;
            }

            // The shape of the content
            Double scale = 0.0;
            switch (this.scaleType) {
            case WIDTH:
                scale = w / (double) this.bannerWidth;
                break;
            case HEIGHT:
                scale = h / (double) this.bannerHeight;
                break;
            case NONE:
                Double scaleWidth = (double) w / (double) this.bannerWidth;
                Double scaleHeight = (double) h / (double) this.bannerHeight;
                scale = Math.min(scaleWidth, scaleHeight);
                break;
            default:
                throw new UnsupportedOperationException("Unsupported scaleType: " + this.scaleType);
            }
            ObderenLogger.d(TAG, String.format("onSizeChanged() Current w/h: %d/%d  Old w/h: %d/%d  Setting WebView scale size: %d",
                    w, h, ow, oh, scale.intValue()));

            // set the initial scale...
            int newScale = (int) Math.floor(scale * 100);
            ObderenLogger.d(TAG, "Set initial scale: " + newScale);
            this.getWebView().setInitialScale(newScale + 1);

            this.getWebView().getSettings().setLoadWithOverviewMode(true);
            this.getWebView().actualWidth = w;
            this.getWebView().actualHeight = h;

            // A non-zero scale size makes later measure and size-change calls skip scaling outside
            // Unity.
            this.setScaleSize(newScale);

            super.onSizeChanged(w, h, ow, oh);

        }

        /**
         * Detects whether the root view hierarchy belongs to Unity
         */
        private boolean isUnity() {
            // Walks a fixed path from the root: child 0, then child 1, then child 0. Any other
            // hierarchy shape throws, and that is caught and treated as not Unity.
            boolean result = false;
            try {
                ViewGroup view = (ViewGroup) this.getRootView();
                view = (ViewGroup) view.getChildAt(0);
                view = (ViewGroup) view.getChildAt(1);
                view = (ViewGroup) view.getChildAt(0);
                if (view.getClass().getName().contains("UnityPlayer")) {
                    result = true;
                }
            } catch (Exception exception) {
                // not Unity
            }

            return result;
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressLint("NewApi")
    public BannerAdResult getBannerAd(BannerAdSize bannerAdSize, boolean cacheIndicatorEnabled) {

        ObderenLogger.i(TAG, "Banner Size: " + bannerAdSize.getWidth() + " " + bannerAdSize.getHeight());
        this.cacheIndicatorEnabled = cacheIndicatorEnabled;

        //
        // Build a banner and return
        //

        BannerAdResult result = new BannerAdResult(bannerAd);

        //
        // Create an obderenAdview with the requested size.
        //
        adView =
                new BannerAdView(mContext, bannerAdSize.getWidth(), bannerAdSize.getHeight());

        // A popup stops forcing an exact width, so its width follows the container's measure spec.
        if (bannerAd.isPopup()) {
            adView.mForceExactWidth = false;
        }

        //
        // Register the view with the banner ad now that it is instantiated
        //
        bannerAd.bannerAdView = (BannerAdView) adView;

        webView = adView.getWebView();

        // Forced width: if this is a popup, the banner fills the container width.
        boolean forceWidth = bannerAd.isPopup();

        ViewGroup.LayoutParams wvLayoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout frameLayout = createBannerLayout(mContext, forceWidth);
        result.setView(frameLayout);
        // Get a handle to the inner layout
        final ViewGroup placeHolder = (ViewGroup) frameLayout.getChildAt(0);

        // Add the ad view to the placeholder.
        placeHolder.addView(adView, wvLayoutParams);

        // With no markup and nothing cached, loadAdData starts a refresh and returns normally. The
        // call below then passes null markup, and the content arrives later through the delegate.
        try {
            loadAdData();
        } catch (Exception e) {
            // No ad data could be loaded.
            result.setError(true);
            result.setErrorText("No banner ad available.");
            return result;
        }

        // Kick off the load of the ad data
        handleAdData(webView, markup);

        return result;

    }

    private void loadAdData() throws EmptyGetAdsException {
        // Supplied markup is used as is, with no cache lookup and no refresh; its cache indicator is
        // the one getBannerAd was given.
        if (markup != null) {
            ObderenLogger.v(TAG, "loadAdData(): Markup provided, no need to download");
            return;
        }
        // The lookup is exact-size only because best fit is off, so the size assigned below always
        // equals the requested one.
        cacheData = getCacheData();

        // Try to use pre-cached creative first.
        if (cacheData != null) {
            // Use pre-cached creative
            ObderenLogger.i(TAG, "Using cached banner with size: " + cacheData.y);
            bannerAd.bannerAdSize = cacheData.y;
            markup = cacheData.x;
        } else {
            // Not using cached banner, request a fresh one.
            ObderenLogger.i(TAG, "Not using cached banner data!");

            doRefreshCache();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void handleAdData(WebView webView, String markup) {

        if (webView == null) {
            ObderenLogger.e(TAG, "initBannerAdUI() needs a webview");
            return;
        }

        // Banner ads require JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setPadding(0, 0, 0, 0);
        ObderenLogger.d(TAG, "Banner Ad Markup: " + markup);

        // The markup is loaded as HTML with UTF-8 encoding; with a base URL call it is not read as
        // URL-encoded, so "#" and "%" in it stay as they are.
        webView.loadDataWithBaseURL(null, markup, "text/html", "utf-8", null);

    }

    private BannerAdCacheMgr.Tuple<String, BannerAdSize> cacheData;

    public String getBannerAdUrl() {
        return bannerAdUrl;
    }

    public void setBannerAdUrl(String bannerAdUrl) {
        this.bannerAdUrl = bannerAdUrl;
    }

    private BannerAdCacheMgr.Tuple<String, BannerAdSize> getCacheData() {
        BannerAdCacheMgr.Tuple<String, BannerAdSize> cacheData = null;
        if (adCacheMgr != null) {
            cacheData =
                    adCacheMgr.getCache(mContext, this.bannerAd.getAdParameters(),
                            this.bannerAd.bannerAdSize, false);
        }
        return cacheData;
    }

    protected void doRefreshCache() {
        try {
            // A non-null cacheData means this helper showed cached markup, and that entry is
            // purged before a new one is requested.
            if (cacheData != null) {
                adCacheMgr.clearCacheForSize(bannerAd.bannerAdSize);
            }

            // Once this completes we will run the callback
            adCacheMgr.cacheBannerAd(mContext, bannerAd.getAdParameters(),
                    bannerAd.bannerAdSize, this);

        } catch (Exception e) {
            // A failed refresh is only logged, so the current ad stays on screen.
            ObderenLogger.d(TAG, "Exception refreshing cache: " + e.getMessage());
        }

    }

    @Override
    public void handleAdData(String markup) {
        // Kept so that later loads of this helper reuse the delivered markup.
        this.markup = markup;
        handleAdData(webView, markup);
    }

    public String downloadBannerMarkup() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ObderenLogger.e(TAG, "Called downloadBannerMarkup() from main thread. This has to happen in a background thread.");
            // Returns an empty string, not null, when called on the main thread.
            return "";
        }

        return obderenClient.getBannerMarkup(getAdsConfig);
    }

    public boolean isCacheIndicatorEnabled() {
        return this.cacheIndicatorEnabled;
    }

    /**
     * Only returns the stored cache and sets nothing.
     */
    public MarkupCache setBannerAdCache() {
        return bannerAdCache;
    }

    public void setAppWallCache(BannerAdMarkupCache bannerAdCache) {
        this.bannerAdCache = bannerAdCache;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

}
