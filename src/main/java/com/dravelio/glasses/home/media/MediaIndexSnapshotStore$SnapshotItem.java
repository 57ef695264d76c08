package com.dravelio.glasses.home.media;

/**
 * One media item of the persisted index: what a MediaItem is built from.
 */
public final class MediaIndexSnapshotStore$SnapshotItem {
    public int type;
    public String path;
    public String date;
    public String duration;
    public long createMills;
    public boolean antiShake;
}
