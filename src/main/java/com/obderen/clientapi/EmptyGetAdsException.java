/*
 * Unchecked, so getBannerMarkup can throw it without a throws clause.
 */
package com.obderen.clientapi;

/**
 * The ad server answered, but with no ad for the request.
 */
public class EmptyGetAdsException extends RuntimeException {

	public EmptyGetAdsException(String message) {
		super(message);
	}
}
