package com.dravelio.glasses.home.media.videobuilder;

import com.dravelio.glasses.bean.MediaItem;

import java.util.ArrayList;

/**
 * What one picker import gave: the imported items, and how many of the picked files failed.
 */
public final class MediaSelection {
    public final int failedCount;
    public final ArrayList<MediaItem> items;

    public MediaSelection(int failedCount, ArrayList<MediaItem> items) {
        this.failedCount = failedCount;
        this.items = items;
    }
}
