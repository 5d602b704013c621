/*
 * Unchecked; CacheTest expects getMarkup to throw it once the timeout has passed.
 */
package com.obderen.sdk;

/**
 * Thrown when cached markup has passed its timeout and been removed.
 */
class ExpiredCacheException extends RuntimeException {

	ExpiredCacheException(String message) {
		super(message);
	}
}
