/*
 * A size-capped LinkedHashMap: the map calls removeEldestEntry after each put, so at most one
 * eldest entry is dropped per insertion. The three-argument constructor selects mode 0 and the
 * no-argument one mode 1; with accessOrder true, the eldest entry is the least recently accessed
 * one.
 */
package com.dravelio.glasses.home.media;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 超过上限时淘汰最旧条目的 LinkedHashMap：
 * mode 0 上限为 256，否则上限为 FFmpegKitConfig.b。
 */
public final class LruMediaCache extends LinkedHashMap {
    public final int mode;

    public LruMediaCache() {
        super();
        this.mode = 1;
    }

    public LruMediaCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.mode = 0;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
        switch (mode) {
            case 0:
                // For example with 256 entries in mode 0, the next put makes size 257 > 256, so
                // the eldest is removed and 256 remain.
                return size() > 256;
            default:
                return size() > FFmpegKitConfig.b;
        }
    }
}
