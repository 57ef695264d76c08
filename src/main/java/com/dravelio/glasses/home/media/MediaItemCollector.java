/*
 * Consumer that appends one new FeatureFlags(0) to the caller's collected list for each MediaItem
 * it receives, whatever the item's type.
 */
package com.dravelio.glasses.home.media;

import app.feature.FeatureFlags;
import com.dravelio.glasses.bean.MediaItem;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class MediaItemCollector implements Consumer {
    public final ArrayList collected;

    public MediaItemCollector(ArrayList collected) {
        this.collected = collected;
    }
    @Override
    public final void accept(Object arg) {
        // arg must be a MediaItem or the cast throws. The list is the caller's own instance, so
        // each addition is visible to the caller.
        MediaItem item = (MediaItem) arg;
        int type = item.getType();
        ArrayList target = collected;
        if (type == 1) {
            System.currentTimeMillis();
            target.add(new FeatureFlags(0));
        } else {
            System.currentTimeMillis();
            target.add(new FeatureFlags(0));
        }
    }
}
