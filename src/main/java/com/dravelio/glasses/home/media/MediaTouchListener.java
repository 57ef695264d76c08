package com.dravelio.glasses.home.media;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sends both RecyclerView touch callbacks to handleTouchEvent; the last argument is true only for b,
 * whose result is returned.
 */
public final class MediaTouchListener implements RecyclerView.OnItemTouchListener {

    public final MediaFragment owner;

    public MediaTouchListener(MediaFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onTouchEvent(RecyclerView view, MotionEvent event) {
        MediaFragment.handleTouchEvent(owner, view, event, false);
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        return MediaFragment.handleTouchEvent(owner, view, event, true);
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
