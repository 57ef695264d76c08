/*
 * Pairs an image path with a stamp value; it counts as up to date only while
 * ImageStampCache.stampsByPath, read under stampLock, still maps that path to the same value, with
 * an absent path reading as 0.
 */
package com.dravelio.glasses.home.media;

public final class CacheStamp {
    public final String path;
    public final long stamp;

    public CacheStamp(String path, long stamp) {
        this.path = path;
        this.stamp = stamp;
    }

    public final boolean isUpToDate() {
        synchronized (ImageStampCache.stampLock) {
            return stamp == (Long) ImageStampCache.stampsByPath.getOrDefault(path, 0L);
        }
    }
}
