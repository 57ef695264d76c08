package com.dravelio.base.utils;

/**
 * Holds what the media modules share once the renderer service has handed it over.
 */
public final class MediaFileUtils {
    /** The renderer service's disk cache; the first one handed over is kept. */
    public static Object diskCache;
}
