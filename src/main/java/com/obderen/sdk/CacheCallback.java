/*
 * Package-private; implementers get no arguments and return nothing.
 */
package com.obderen.sdk;

/**
 * Called once a cache task has finished, before its markup is handed on.
 */
interface CacheCallback {
	void doCallback();
}
