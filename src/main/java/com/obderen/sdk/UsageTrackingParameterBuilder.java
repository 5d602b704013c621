package com.obderen.sdk;

import android.content.Context;
import android.os.Looper;

import com.obderen.clientapi.ObderenHttpApiParameters;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Builds up the set of request parameters we collect by default for each ad request.
 *
 */
public class UsageTrackingParameterBuilder {

    /**
     * Lets the advertising ID lookup be swapped through the package-private setter below.
     */
    interface AdvertisingIdProvider {

        public String getAaid(Context context);
    }

    private static class GooglePlayAdvertisingIdProvider implements AdvertisingIdProvider {

        public String getAaid(Context context) {
            String aaid = null;
            try {
                // The ID is requested only when Play Services reports SUCCESS. Any other code
                // leaves it null.
                int rtnCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                if (rtnCode == ConnectionResult.SUCCESS) {
                    // This call blocks, which is why init refuses to run on the main thread.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    aaid = adInfo.getId();
                    ObderenLogger.d(TAG, "Got Advertising ID: " + aaid);
                } else {
                    ObderenLogger.w(TAG, "Advertising Identifier cannot be obtained - GooglePlayServices are not available.  Return code: " + rtnCode);
                }
            } catch (Exception e) {
                // Any failure yields null instead of failing init.
                ObderenLogger.e(TAG, "Advertising Identifier cannot be obtained due to exception", e);
            }
            return aaid;
        }
    }
    private static final String TAG = "obderen.ParameterBuilder";
    private static final String OBDEREN_INSTALL_REFERRER_PARAM = "referrer";
    private static final String OBDEREN_INSTALL_PACKAGE_NAME_PARAM = "packageName";
    private static final String OBDEREN_INSTALL_AAID = "aaid";
    /*
     * The Advertising Identifier (aka aaid), obtained in init() and kept for later requests.
     */
    private static String aaid;
    /**
     * Replacing the provider only affects later init calls, because an ID already stored stays as
     * it is.
     */
    private static AdvertisingIdProvider advertisingIdProvider = new GooglePlayAdvertisingIdProvider();

    /**
     * Initializes class for parameter building.
     *
     * This needs to be done once for the lifecycle of the application only and must not be called
     * from the main UI thread.
     *
     * @param context
     * @throws IllegalAccessException when called from the main UI thread
     */
    public static void init(Context context) throws IllegalAccessException {
        /*
         * The getAaid() method call should NEVER be done from the MAIN UI thread!!
         */
        Looper l = Looper.getMainLooper();
        // The check compares against the main looper's thread, so any background thread may call
        // init.
        if (l.getThread().equals(Thread.currentThread())) {
            throw new IllegalAccessException("Cannot call init() from the main UI thread");
        }

        // Each call overwrites the stored ID, and a null result makes later requests omit the aaid
        // parameter.
        aaid = advertisingIdProvider.getAaid(context);
    }

    /**
     * Generate ObderenHttpApiParameters with all the usage tracking parameters the builder
     * knows about.  Note:  We will not have a referrer in this case.
     *
     * @param context
     * @return an object containing request parameters
     */
    public ObderenHttpApiParameters buildObderenHttpApiParameters(Context context) {
        return buildObderenHttpApiParameters(context, null);
    }

    /**
     * Generate ObderenHttpApiParameters with all the usage tracking parameters the builder
     * knows about.
     *
     * @param context
     * @param referrer  Can be null
     *
     * @return an object containing request parameters
     */
    public ObderenHttpApiParameters buildObderenHttpApiParameters(Context context, String referrer) {
        ObderenHttpApiParameters params = new ObderenHttpApiParameters();

        // Only null omits the referrer, so an empty string is still sent.
        if (referrer != null) {
            params.addNameValuePair(OBDEREN_INSTALL_REFERRER_PARAM, referrer);
        }

        String packageName = getPackageName(context);
        // A null or empty package name is left out rather than sent blank.
        if (packageName != null && packageName.length() > 0) {
            params.addNameValuePair(OBDEREN_INSTALL_PACKAGE_NAME_PARAM, packageName);
        } else {
            ObderenLogger.d(TAG, "Package Name is not available");
        }

        // Empty until init has stored an ID, so requests built before init carry no aaid.
        if (aaid != null && aaid.length() > 0) {
            params.addNameValuePair(OBDEREN_INSTALL_AAID, aaid);
        } else {
            ObderenLogger.i(TAG, "Advertising Identifier is not available");
        }
        return params;
    }

    /**
     * Generate ObderenHttpApiParameters with appwall usage tracking parameters for get ads request.
     *
     * @param context
     *
     * @return an object containing request parameters
     */
    public ObderenHttpApiParameters buildObderenHttpApiParametersForGetAds(Context context) {
        ObderenHttpApiParameters params = new ObderenHttpApiParameters();

        // Get-ads requests carry only the advertising ID, never the package name or referrer.
        if (aaid != null && aaid.length() > 0) {
            params.addNameValuePair(OBDEREN_INSTALL_AAID, aaid);
        } else {
            ObderenLogger.i(TAG, "Advertising Identifier is not available");
        }

        return params;
    }

    /*
     * Returns native android app package name, or null.
     *
     */
    private String getPackageName(Context context) {
        try {
            // Context.getApplicationContext() may return null if there is
            // no application associated with this context.
            Context applicationContext = context.getApplicationContext();
            // Null here means no application is associated with this context.
            if (applicationContext == null) {
                return null;
            } else {
                return applicationContext.getPackageName();
            }
        } catch (Exception e) {
            // Any failure is logged and treated the same as a missing package name.
            ObderenLogger.d(TAG, "Unable to get package name. " + e.getMessage());
            return null;
        }
    }

    static AdvertisingIdProvider getAdvertisingIdProvider() {
        return advertisingIdProvider;
    }

    static void setAdvertisingIdProvider(AdvertisingIdProvider advertisingIdProvider) {
        UsageTrackingParameterBuilder.advertisingIdProvider = advertisingIdProvider;
    }
}
