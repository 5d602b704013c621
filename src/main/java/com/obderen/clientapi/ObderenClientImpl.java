/*
 * Builds query strings or form bodies from ObderenHttpApiParameters and sends them over
 * HttpURLConnection through the one private request method. getBannerMarkup and getAppWallMarkup
 * issue GETs with the caller's user agent. post sends a UTF-8 form body with no user agent. All of
 * them return the response body decoded as UTF-8. Any I/O failure or non-2xx status comes back as
 * an unchecked RuntimeException, which the background callers catch.
 */
package com.obderen.clientapi;

import com.obderen.sdk.ObderenLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks HTTP to the Obderen servers: ad markup, the AppWall page, and the form posts of the
 * tracking providers.
 */
public class ObderenClientImpl implements ObderenClient {

	private static final String TAG = "obderen.ObderenClient";
	/**
	 * Used for both the connect and the read timeout. The read timeout applies to each read, so
	 * one request can take longer than this in total.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Asks the ad server for one ad of the config's ad type.
	 *
	 * @throws EmptyGetAdsException when the answer holds no ad
	 */
	@Override
	public String getBannerMarkup(GetAdsConfig config) {
		// Pairs go in a fixed order: siteId, adTypeId, sessionId, then the usage tracking pairs,
		// then whatever the ad parameters copy in.
		ObderenHttpApiParameters parameters = new ObderenHttpApiParameters();
		parameters.addNameValuePair("siteId", Integer.toString(config.siteId));
		parameters.addNameValuePair("adTypeId", Integer.toString(config.adTypeId));
		parameters.addNameValuePair("sessionId", config.sessionId);
		parameters.addAll(config.usageTrackingParams);
		if (config.adParameters != null) {
			config.adParameters.copyTo(parameters);
		}

		String markup = request("GET", withQuery(config.adServerUrl, parameters), null, config.userAgent);
		// A body holding only whitespace counts as no ad, as does an empty one.
		if (markup.trim().length() == 0) {
			throw new EmptyGetAdsException("No ad for siteId " + config.siteId + " and adTypeId " + config.adTypeId);
		}
		return markup;
	}

	/**
	 * @return the AppWall URL carrying the siteId, the usage parameters and the ad parameters
	 */
	public String getAppWallRequestString(AppWallConfig config) {
		ObderenHttpApiParameters parameters = new ObderenHttpApiParameters();
		parameters.addNameValuePair("siteId", Integer.toString(config.siteId));
		parameters.addAll(config.usageParams);
		if (config.adParameters != null) {
			config.adParameters.copyTo(parameters);
		}
		return withQuery(config.appWallUrl, parameters);
	}

	/**
	 * @return the markup of the AppWall page that getAppWallRequestString names
	 */
	public String getAppWallMarkup(AppWallConfig config) {
		return request("GET", getAppWallRequestString(config), null, config.userAgent);
	}

	/**
	 * Posts the parameters form-encoded and returns the server's answer.
	 */
	static String post(String url, ObderenHttpApiParameters parameters) {
		return request("POST", url, parameters.toEncodedString(), null);
	}

	/**
	 * A base URL without '?' gets '?' before the pairs; one that already has a query gets '&', so
	 * siteId=5 on a base ending in ?a=1 gives ?a=1&siteId=5.
	 */
	private static String withQuery(String url, ObderenHttpApiParameters parameters) {
		return url + (url.contains("?") ? "&" : "?") + parameters.toEncodedString();
	}

	private static String request(String method, String url, String form, String userAgent) {
		ObderenLogger.d(TAG, method + " " + url);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (userAgent != null) {
				connection.setRequestProperty("User-Agent", userAgent);
			}
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}

			int status = connection.getResponseCode();
			// The body of an error answer is never read; only the status and the URL go into the
			// message.
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
