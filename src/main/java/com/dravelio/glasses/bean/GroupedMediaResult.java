/*
 * Carries three MediaItem lists (images, videos and all items) fixed by the constructor. Each
 * getter returns the stored list reference itself, typed as a raw List.
 */
package com.dravelio.glasses.bean;

import java.util.List;

public class GroupedMediaResult {
    private List<MediaItem> imageItems;
    private List<MediaItem> videoItems;
    private List<MediaItem> allItems;

    public GroupedMediaResult(List<MediaItem> imageItems, List<MediaItem> videoItems, List<MediaItem> allItems) {
        this.imageItems = imageItems;
        this.videoItems = videoItems;
        this.allItems = allItems;
    }

    public final List getAllItems() {
        return this.allItems;
    }

    public final List getImageItems() {
        return this.imageItems;
    }

    public final List getVideoItems() {
        return this.videoItems;
    }

}
