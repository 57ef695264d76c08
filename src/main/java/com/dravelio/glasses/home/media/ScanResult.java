package com.dravelio.glasses.home.media;

import com.dravelio.glasses.bean.MediaItem;

import java.util.List;
import java.util.Map;

/**
 * What one local media scan found: the merged items, each listener's share of them, and the
 * deletion stamp and snapshot version the scan started from, so a stale result can be told apart.
 */
public final class ScanResult {
    public final List<MediaItem> items;
    public final Map<String, List<MediaItem>> listenerResults;
    public final long deletionStamp;
    public final long snapshotVersion;

    public ScanResult(List<MediaItem> items, Map<String, List<MediaItem>> listenerResults, long deletionStamp, long snapshotVersion) {
        this.items = items;
        this.listenerResults = listenerResults;
        this.deletionStamp = deletionStamp;
        this.snapshotVersion = snapshotVersion;
    }
}
