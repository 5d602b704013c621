package com.obderen.sdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Base class for classes wishing to provide a timed expiring cache
 * of markup.  When setting the cache, a timer will be started to
 * remove the cache after a set amount of time.  This timer
 * will fire the refreshCache() method, which allows concrete classes
 * to download and cache new markup.
 *
 */
abstract class MarkupCache {
    private final String TAG = "obderen.MarkupCache";
    /**
     * One hour. Changing it only affects expiry timers scheduled by later setMarkup calls.
     */
    protected int timeoutSecs = 3600;

    /**
     * A single thread runs expiry tasks one at a time, and refreshCache runs on this thread rather
     * than the caller's.
     */
    private final ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(1);

    private String markup;
    private boolean isCached;
    private boolean isExpired;

    ScheduledFuture<?> cacheRemoverHandle;
    final Runnable cacheRemover = new Runnable() {

        public void run() {
            // Under the lock, so a setMarkup on another thread comes wholly before or after this.
            synchronized (MarkupCache.this) {
                clearCache();
                // From now on getMarkup throws until setMarkup resets this flag.
                isExpired = true;
            }
            ObderenLogger.d(TAG, "CacheRemover has run and has removed expired cache. Will now refresh cache.");
            // Called outside the lock, so a refresh may call setMarkup, which reschedules this
            // task.
            refreshCache();
        }
    };

    /**
     * Sets up a timer to expire the markup after a set cache time
     *
     * @param markup The markup to store in memory
     */
    public void setMarkup(String markup) {
        synchronized (this) {
            if (isCached) {
                // Drop the previously cached markup and its pending expiry task
                clear();
            }
            this.markup = markup;
            isCached = true;
            isExpired = false;
            cacheRemoverHandle = scheduler.schedule(cacheRemover, timeoutSecs, TimeUnit.SECONDS);
        }
    }

    /**
     * Clears cache and cancels the task to remove the cache after a set amount of time
     */
    public void clear() {
        synchronized (this) {
            clearCache();
            if (cacheRemoverHandle != null) {
                // The expiry flag is left unchanged, so after clear getMarkup returns null rather
                // than throwing.
                cacheRemoverHandle.cancel(true);
            }
        }
    }

    /**
     * Clears the in-memory cache
     */
    private void clearCache() {
        synchronized (this) {
            markup = null;
            isCached = false;
            ObderenLogger.d(TAG, "Markup cache cleared");
        }
    }

    /**
     * Retrieves markup from the cache.  Throws an ExpiredCacheException if the
     * markup has passed the timer interval.
     *
     * @return An HTML markup string representing the ad
     * @throws ExpiredCacheException if the cache has been cleared
     */
    public String getMarkup() throws ExpiredCacheException {
        synchronized (this) {
            if (isExpired) {
                throw new ExpiredCacheException("Markup is expired and had been removed from storage");
            } else {
                // Null if nothing has been set yet or the cache was cleared.
                return this.markup;
            }
        }
    }

    /**
     * A method for concrete classes to define how to refresh the cache when it has expired.  For
     * example, concrete classes may want to download new markup and save it to cache.  Downloading
     * may not be wanted right away because the user may not access the cache again and explicitly
     * download markup, wasting data.
     */
    protected abstract void refreshCache();
}
