package com.dravelio.glasses.home.media;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sends both RecyclerView touch callbacks to handleTouch; the last argument is true only for b,
 * whose result is returned.
 */
public final class MediaTouchListener implements androidx.recyclerview.widget.m0_2 {

    public final MediaFragment owner;

    public MediaTouchListener(MediaFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void a(RecyclerView view, MotionEvent event) {
        MediaFragment.handleTouch(owner, view, event, false);
    }

    @Override
    public final boolean b(RecyclerView view, MotionEvent event) {
        return MediaFragment.handleTouch(owner, view, event, true);
    }
}
