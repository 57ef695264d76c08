/*
 * Keeps MediaShowActivity's current media in step with the ViewPager; only page selection is
 * handled, and scroll and scroll-state events are ignored.
 */
package com.dravelio.glasses.home.media;

import androidx.viewpager.widget.ViewPager;


public final class MediaPageChangeListener implements ViewPager.OnPageChangeListener {
    public final MediaShowActivity activity;

    public MediaPageChangeListener(MediaShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        MediaShowActivity activity = this.activity;
        // The item is stored before the activity's onPageSelected runs, so that method already
        // sees the new current media; position must be a valid index into mediaItems.
        activity.currentMedia = activity.mediaItems.get(position);
        activity.onPageSelected(position);
    }
}
