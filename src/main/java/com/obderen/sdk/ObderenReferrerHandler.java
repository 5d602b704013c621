package com.obderen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 *  The purpose of this handler is to receive an intent send by the Android OS when the application has been
 *  installed.  If the the referrer string indicates this is an Obderen install, this receiver will start a
 *  service to track the Obderen install back with the Obderen server.
 **/
public class ObderenReferrerHandler extends BroadcastReceiver {
    
    private static final String TAG = "obderen.ReferrerHandler";
    private static final String OBDEREN_REFERRER_PREFIX = "OBDEREN";
    /**
     * matches() needs the whole string to fit, so "OBDEREN123" passes while "OBDEREN", "obderen1" or
     * "xOBDEREN1" do not.
     */
    private static final Pattern REFERRER_PATTERN = Pattern.compile(OBDEREN_REFERRER_PREFIX + "[0-9]+");
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
        	ObderenLogger.d(TAG, "Not processing install further. This is not the INSTALL_REFERRER intent.");
        	return;
        }
        // Any failure while parsing or starting the service is logged and swallowed, so a bad
        // referrer never escapes the broadcast.
        try {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                ObderenLogger.d(TAG, "Not processing install further.  Referrer is not available.");
            } else {
                String referrer = parseObderenReferrerId(extras.getString("referrer"));
                if (referrer == null) {
                    ObderenLogger.d(TAG, "Not processing install further. We're not processing an Obderen referrer.");
                } else {
                    ObderenLogger.d(TAG, "I'm an Obderen referrer");
                    // The referrer is not stored here, so an install received with no active
                    // connection is not reported by this path.
                    if (ConnectionManager.isActiveConnection(context)) {
                        ObderenLogger.d(TAG, "Starting ObderenReferrerService");
                        Intent startServiceIntent = new Intent(context, ObderenReferrerService.class);
                        startServiceIntent.putExtra(ObderenReferrerService.EXTRA_OBDEREN_REFERRER, referrer);
                        context.startService(startServiceIntent);
                    } else {
                        ObderenLogger.d(TAG, "There is no active network connection.");
                    }
                }
            }
        } catch (Exception e) {
        	ObderenLogger.e(TAG, e.getMessage());
        } 
    }
    
    /**
     * An Obderen Referrer (Click ID) looks like OBDEREN123.  We also support URLs encoded like foo=OBDEREN123.
     * @param referrer        the referrer string which may be URL encoded
     * @return                the OBDEREN Referrer string if one was found, otherwise <code>null</code>
     **/
    private String parseObderenReferrerId(String referrer) {
        // A missing "referrer" extra ends up here and yields null.
        if (referrer == null) return null;
        String foundObderenReferrer = null;
        try {
            // The referrer may be encoded, so decode it
            //   E.g. %3d = '=', %26 = '&', and %31 = '1'
            String decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
            // Now see if we find an OBDEREN referrer from the decoded string
            if (decodedReferrer.contains("=") || !isValidObderenClickId(decodedReferrer)) {
                // Treat this as a URL
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // A bare click id like "OBDEREN123" skips this branch. Otherwise the string is split
                // on '&' and the first value that is a full click id wins, e.g.
                // "utm_source=x&utm_content=OBDEREN42" gives "OBDEREN42".
                Scanner scanner = new Scanner(decodedReferrer).useDelimiter("&");
                URLEncodedUtils.parse(params, scanner,"UTF-8");
                for (NameValuePair param : params) {
                    String log = String.format("Query Param Name = %s Value = %s", param.getName(), param.getValue());
                    ObderenLogger.d(TAG, log);
                    if (isValidObderenClickId(param.getValue())) {
                        foundObderenReferrer = param.getValue();
                        break;
                    }
                }
            } else {
                // Treat this as an Obderen Click ID
                foundObderenReferrer = decodedReferrer;
            }
            if (foundObderenReferrer != null) {
                ObderenLogger.i(TAG, "Found referrer: " + foundObderenReferrer);
            }
        } catch (Exception e) {
            ObderenLogger.e(TAG, e.getMessage());
        }
        // null when nothing matched or when decoding or parsing threw.
        return foundObderenReferrer;
    }

    private static boolean isValidObderenClickId(String clickId) {
        // null never matches, so absent query values are skipped.
        if (clickId == null) return false;
        Matcher match = REFERRER_PATTERN.matcher(clickId);
        return match.matches();
    }
    
}
