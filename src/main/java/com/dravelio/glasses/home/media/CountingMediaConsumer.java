/*
 * Per-item callback that counts each item whose type is not 0 in a shared one-slot counter and
 * copies the owner's selection state onto that item's selected flag.
 */
package com.dravelio.glasses.home.media;

import com.dravelio.glasses.bean.MediaItem;

import java.util.function.Consumer;

public final class CountingMediaConsumer implements Consumer {
    public final MediaFragment owner;
    /**
     * One-element array so that increments are visible to whoever passed it in once iteration
     * ends.
     */
    public final int[] counter;

    public CountingMediaConsumer(MediaFragment owner, int[] counter) {
        this.owner = owner;
        this.counter = counter;
    }

    @Override
    public final void accept(Object arg) {
        MediaItem item = (MediaItem) arg;
        // Type 0 items are neither counted nor updated
        if (item.getType() != 0) {
            counter[0]++;
            item.setSelected(owner.isSelected(item));
        }
    }
}
