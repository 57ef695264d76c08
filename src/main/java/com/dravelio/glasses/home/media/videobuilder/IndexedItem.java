package com.dravelio.glasses.home.media.videobuilder;

import com.dravelio.glasses.bean.MediaItem;

/**
 * Pairs a media item with its index. Both fields are fixed at construction.
 */
public final class IndexedItem {
    public final MediaItem item;
    public final int index;

    public IndexedItem(MediaItem activityTransition, int index) {
        this.item = activityTransition;
        this.index = index;
    }
}
