package com.obderen.clientapi;

/**
 * Fetches ad markup from the Obderen ad server.
 */
public interface ObderenClient {

	/**
	 * @return the markup of one ad
	 * @throws EmptyGetAdsException when the server has no ad for the request
	 */
	String getBannerMarkup(GetAdsConfig config);
}
