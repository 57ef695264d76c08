/*
 * Holds four public mutable long values and has no behavior of its own.
 */
package com.dravelio.glasses.home.media.utils;

public final class MediaStats {
    public long first;
    public long second;
    public long third;
    public long fourth;
}
