package com.dravelio.glasses.home.media;

import com.dravelio.glasses.bean.MediaItem;

public final class MediaPageChangeListener implements Y1.f_2 {
    public final MediaShowActivity activity;

    public MediaPageChangeListener(MediaShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(float positionOffset, int value) {
    }

    @Override
    public final void b(int state) {
    }

    @Override
    public final void c(int position) {
        MediaShowActivity activity = this.activity;
        // currentMedia is set before onPageSelected so the handler sees the new item. position
        // must be within mediaItems, or get throws.
        activity.currentMedia = (MediaItem) activity.mediaItems.get(position);
        activity.onPageSelected(position);
    }
}
