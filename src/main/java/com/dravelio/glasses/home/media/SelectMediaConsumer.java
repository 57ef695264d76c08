/*
 * Per-item callback that applies one fixed selection state to each item whose type is not 0, both
 * in the owner's selection and on the item itself; type 0 items stay unchanged.
 */
package com.dravelio.glasses.home.media;

import com.dravelio.glasses.bean.MediaItem;

import java.util.function.Consumer;

public final class SelectMediaConsumer implements Consumer {
    public final boolean selected;
    public final MediaFragment owner;

    public SelectMediaConsumer(MediaFragment owner, boolean selected) {
        this.owner = owner;
        this.selected = selected;
    }

    @Override
    public final void accept(Object arg) {
        MediaItem item = (MediaItem) arg;
        if (item.getType() != 0) {
            owner.setItemSelected(item, selected);
            item.setSelected(selected);
        }
    }
}
