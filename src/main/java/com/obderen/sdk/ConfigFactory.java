/*
 * Builds the request configs the SDK sends: AppWallConfig for the app wall and GetAdsConfig for
 * ads. Both take the site id and server URLs from Obderen.getObderen(context), usage-tracking
 * parameters from UsageTrackingParameterBuilder, and the ad's parameters when an ad is given. Two
 * lazily filled static values are shared across calls: the WebView user-agent string and a session
 * id. Once either is set, every later config reuses it.
 */
package com.obderen.sdk;

import android.content.Context;
import android.provider.Settings;
import android.webkit.WebView;

import com.obderen.clientapi.AppWallConfig;
import com.obderen.clientapi.ObderenHttpApiParameters;
import com.obderen.clientapi.GetAdsConfig;

import java.util.Random;

class ConfigFactory {
    private static final String TAG = "obderen.ConfigFactory";
    private static final String SESSION_PREFIX = "APPIASDK";
    private static String userAgentHeader;
    private static final UsageTrackingParameterBuilder parameterBuilder = new UsageTrackingParameterBuilder();
    private static String sessionId;

    /**
     * Return an instance of AppWallConfig
     */
    public static AppWallConfig createAppWallConfig(Context context, Ad ad) {
        // Builds a WebView only to read its default user-agent string, so this call needs a
        // context and thread on which a WebView can be created, which in Android is the UI thread.
        if (userAgentHeader == null) {
            WebView wv = new WebView(context);
            setUserAgentHeader(wv.getSettings().getUserAgentString());
        }

        ObderenHttpApiParameters usageParams = parameterBuilder.buildObderenHttpApiParametersForGetAds(context);

        AppWallConfig config = new AppWallConfig(
                Obderen.getObderen(context).getSiteId(),
                Obderen.getObderen(context).getAppWallUrl(),
                userAgentHeader,
                usageParams,
                ad != null ? ad.getAdParameters() : null
        );

        return config;
    }

    /**
     * Return an instance of GetAdsConfig
     */
    public static GetAdsConfig createGetAdsConfig(Context context, Ad ad,
                                                  int adTypeId) {
        GetAdsConfig gac = new GetAdsConfig(
                Obderen.getObderen(context).getSiteId(),
                Obderen.getObderen(context).getAdServerUrl(),
                adTypeId,
                getSessionId(context),
                getUserAgentHeader(context),
                ad != null ? ad.getAdParameters() : null
        );

        // Unlike createAppWallConfig, this uses a fresh parameter builder on each call rather than
        // the shared static one.
        gac.setUsageTrackingParams(new UsageTrackingParameterBuilder().buildObderenHttpApiParametersForGetAds(context));

        return gac;
    }

    private static String getSessionId(Context context) {
        // After the first successful build, every config in the process shares this one session
        // id.
        if (sessionId != null) {
            return sessionId;
        }

        try {
            Random rnd = new Random();
            // nextInt(900000) gives 0 to 899999, so n always has six digits (100000 to 999999).
            // The id is the prefix, those six digits, then the Android ID, for example
            // APPIASDK123456 followed by that ID.
            int n = 100000 + rnd.nextInt(900000);

            sessionId = String.format("%s%d%s",
                    SESSION_PREFIX,
                    n,
                    Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID)
            );
        } catch (Exception e) {
            ObderenLogger.w(TAG, "Unable to get Android ID. " + e.getMessage());
        }

        return sessionId;
    }

    public static String getUserAgentHeader(Context context) {
        if (userAgentHeader == null) {
            WebView wv = new WebView(context);
            setUserAgentHeader(wv.getSettings().getUserAgentString());
        }
        return userAgentHeader;
    }

    private static void setUserAgentHeader(String userAgentHeader) {
        ConfigFactory.userAgentHeader = userAgentHeader;
    }

}
