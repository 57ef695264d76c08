package com.dravelio.glasses.home.media.videobuilder;

import intent.ActivityTransition;

/**
 * Pairs an ActivityTransition with its index. Both fields are fixed at construction.
 */
public final class IndexedItem {
    public final ActivityTransition item;
    public final int index;

    public IndexedItem(ActivityTransition activityTransition, int index) {
        this.item = activityTransition;
        this.index = index;
    }
}
