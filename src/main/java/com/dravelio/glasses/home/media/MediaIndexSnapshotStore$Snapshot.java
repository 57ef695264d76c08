package com.dravelio.glasses.home.media;

import java.util.List;

/**
 * The persisted media index (media_items.json): a format version (1) and the indexed items.
 */
public final class MediaIndexSnapshotStore$Snapshot {
    public int version;
    public List<MediaIndexSnapshotStore$SnapshotItem> items;

    public MediaIndexSnapshotStore$Snapshot(int version, List<MediaIndexSnapshotStore$SnapshotItem> items) {
        this.version = version;
        this.items = items;
    }
}
