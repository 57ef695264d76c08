package com.dravelio.glasses.home.media;

import android.text.TextUtils;

import com.dravelio.glasses.bean.MediaItem;

import java.util.function.Consumer;

/**
 * Counts the items the select sheet can select (media with a path) into count[0].
 */
public final class MediaItemCounter implements Consumer<MediaItem> {
    public final MediaFragment fragment;
    public final int[] count;

    public MediaItemCounter(MediaFragment fragment, int[] count) {
        this.fragment = fragment;
        this.count = count;
    }

    @Override
    public void accept(MediaItem item) {
        if (item != null && item.getType() != 0 && !TextUtils.isEmpty(item.getPath())) {
            count[0]++;
        }
    }
}
