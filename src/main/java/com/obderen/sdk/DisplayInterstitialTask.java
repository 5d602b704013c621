package com.obderen.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;

import com.obderen.clientapi.EmptyGetAdsException;

/**
 * Response to an Interstitial Ad request.
 *
 * <p/>
 * Package-private class.
 *
 */
class DisplayInterstitialTask extends AsyncTask<Void, Integer, Intent> {

    private static final String TAG = "obderen.DispIntrstlTask";

    private Context mContext;
    protected BannerAd interstitialAd; // need this for getting data to go to activity
    protected BannerAdHelper bannerAdHelper;  // creating a new instance per ad instead of a shared singleton.
    protected BannerAdCacheMgr adCacheMgr = BannerAdHelper.adCacheMgr;
    private boolean cacheIndicatorEnabled;
    private BannerAdCacheMgr.Tuple<String, BannerAdSize> cacheData;

    DisplayInterstitialTask(final Context context, final BannerAd interstitialAd) {
        super();
        this.mContext = context;
        this.interstitialAd = interstitialAd;
        // The ad and this task share one helper, so setContext below reaches the helper the ad
        // uses too.
        this.bannerAdHelper = new BannerAdHelper(mContext, this.interstitialAd);
        this.interstitialAd.setBannerAdHelper(bannerAdHelper);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Intent doInBackground(Void... params) {
        Intent intent = null;
        // Stays true only if the intent was built without an exception, and only then is a cache
        // refresh requested.
        boolean clearCache = true;
        try
        {
            intent = new Intent(mContext, DisplayBannerActivity.class);
            // When a cached entry exists, its size is used in place of
            // interstitialAd.bannerAdSize.
            cacheData = getCacheData();
            if (cacheData != null)
            {
                ObderenLogger.i(TAG, "Using cached interstitial with size: " + cacheData.y);

                intent.putExtra(DisplayBannerActivity.BANNER_INTERSTITIAL_SIZE_EXTRA, (Parcelable) cacheData.y);
                intent.putExtra(DisplayBannerActivity.BANNER_MARKUP_CACHED_EXTRA, cacheData.x);
                // Only the cached path passes the indicator flag, and the other path adds no such
                // extra.
                intent.putExtra(DisplayBannerActivity.BANNER_CACHE_INDICATOR_ENABLED, isCacheIndicatorEnabled());
            }
            else
            {
                ObderenLogger.i(TAG, "Not using cached interstitial data! Downloading explicitly.");
                intent.putExtra(DisplayBannerActivity.BANNER_INTERSTITIAL_SIZE_EXTRA,
                        (Parcelable) interstitialAd.bannerAdSize);
                // The markup is downloaded synchronously here, off the main thread.
                String markup = bannerAdHelper.downloadBannerMarkup();
                intent.putExtra(DisplayBannerActivity.BANNER_MARKUP_EXTRA, markup);
            }
        }
        catch (EmptyGetAdsException e) {
            ObderenLogger.d(TAG, e.getMessage());
            ObderenLogger.i(TAG, "No banner ad is currently available for this device");
            // An empty ad response is not an error, so it is logged at info level and no refresh
            // follows. With no markup, no activity is started.
            clearCache = false;
            intent = null;
        }
        catch(Exception e) {
            clearCache = false;
            intent = null;
            ObderenLogger.e(TAG, "Exception displaying Interstitial: " + e.getMessage());
        }
        finally {
            if (clearCache) {
                bannerAdHelper.doRefreshCache();
            }
        }

        return intent;
    }

    @Override
    protected void onPostExecute(Intent result) {
        super.onPostExecute(result);
        // onPostExecute runs on the main thread. A failure to start the activity is logged and not
        // rethrown.
        if (result != null) {
            try {
                mContext.startActivity(result);
            }
            catch(Exception e) {
                ObderenLogger.e(TAG, "Exception starting interstitial activity: "  + e.getMessage());
            }
        }
    }

    /**
     * @return the cached markup and size, or null if nothing is cached
     */
    private BannerAdCacheMgr.Tuple<String, BannerAdSize> getCacheData() {
        BannerAdCacheMgr.Tuple<String, BannerAdSize> cacheData = null;

        // A null manager, whether from BannerAdHelper or from setAdCacheMgr, means the task always
        // downloads.
        if (adCacheMgr != null) {
            cacheData = adCacheMgr.getCache(mContext, interstitialAd.getAdParameters(),
                    interstitialAd.bannerAdSize, true);
        }
        return cacheData;
    }

    /**
     * @return The context of this activity
     */
    public Context getContext()
    {
        return mContext;
    }

    /**
     * Set a different context instance for the activity.  This can happen if the parent activity is destroyed
     * and the activity is associated with a new one.
     *
     * @param context
     */
    public void setContext(Context context)
    {
        // Updates the helper too, so its context does not lag behind this task's.
        if (bannerAdHelper != null)
        {
            bannerAdHelper.setContext(context);
        }

        this.mContext = context;
    }

    /**
     * @return the interstitialSize
     */
    public BannerAdSize getInterstitialSize() {
        return interstitialAd.bannerAdSize;
    }

    /**
     * @param interstitialSize the interstitialSize to set
     */
    public void setBannerAdSize(BannerAdSize interstitialSize) {
        // Writes into the shared ad object, so the new size also affects the cache lookup key.
        interstitialAd.bannerAdSize = interstitialSize;
    }

    /**
     * @return the adCacheMgr
     */
    public BannerAdCacheMgr getAdCacheMgr() {
        return adCacheMgr;
    }

    /**
     * @param adCacheMgr the adCacheMgr to set
     */
    public void setAdCacheMgr(BannerAdCacheMgr adCacheMgr) {
        this.adCacheMgr = adCacheMgr;
    }

    /**
     * @return the cacheIndicatorEnabled
     */
    public boolean isCacheIndicatorEnabled() {
        return cacheIndicatorEnabled;
    }

    /**
     * @param cacheIndicatorEnabled the cacheIndicatorEnabled to set
     */
    public void setCacheIndicatorEnabled(boolean cacheIndicatorEnabled) {
        this.cacheIndicatorEnabled = cacheIndicatorEnabled;
    }
}
