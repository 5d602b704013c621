/*
 * Carries the inputs for building an app wall request; ObderenClientImpl reads the package-private
 * fields directly.
 */
package com.obderen.clientapi;

import com.obderen.sdk.AdParameters;

/**
 * What one AppWall request asks the app wall server for.
 */
public class AppWallConfig {
	/**
	 * The only mutable field, so setSiteId can change which site an existing config asks for.
	 */
	int siteId;
	final String appWallUrl;
	final String userAgent;
	final ObderenHttpApiParameters usageParams;
	final AdParameters adParameters;

	public AppWallConfig(int siteId, String appWallUrl, String userAgent, ObderenHttpApiParameters usageParams,
			AdParameters adParameters) {
		this.siteId = siteId;
		this.appWallUrl = appWallUrl;
		this.userAgent = userAgent;
		this.usageParams = usageParams;
		this.adParameters = adParameters;
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
}
