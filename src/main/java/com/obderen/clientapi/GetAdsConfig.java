/*
 * Holds the inputs of one ad request, read field by field by ObderenClientImpl.getBannerMarkup.
 */
package com.obderen.clientapi;

import com.obderen.sdk.AdParameters;

/**
 * What one ad request asks the ad server for.
 */
public class GetAdsConfig {
	final int siteId;
	final String adServerUrl;
	final int adTypeId;
	final String sessionId;
	final String userAgent;
	final AdParameters adParameters;
	/**
	 * Not set by the constructor and may stay null, in which case the request carries no usage
	 * tracking pairs.
	 */
	ObderenHttpApiParameters usageTrackingParams;

	public GetAdsConfig(int siteId, String adServerUrl, int adTypeId, String sessionId, String userAgent,
			AdParameters adParameters) {
		this.siteId = siteId;
		this.adServerUrl = adServerUrl;
		this.adTypeId = adTypeId;
		this.sessionId = sessionId;
		this.userAgent = userAgent;
		this.adParameters = adParameters;
	}

	public void setUsageTrackingParams(ObderenHttpApiParameters usageTrackingParams) {
		this.usageTrackingParams = usageTrackingParams;
	}
}
