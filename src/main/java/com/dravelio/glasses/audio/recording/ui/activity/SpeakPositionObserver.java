/*
 * Scrolls the transcript to the playing item whenever speakIndex changes, unless the index is
 * negative or null, the user is scrolling, or the user scrolled within the last 3000 ms. A row
 * already laid out is scrolled to directly through scrollToView. Otherwise, any pending
 * DeferredTask is removed and a new one of kind 3 is posted to the list and kept in
 * activity.scrollRunnable, so onDestroy can remove it. Only a LinearLayoutManager is handled, and
 * nothing happens while the list or the scroll view is still null.
 */
package com.dravelio.glasses.audio.recording.ui.activity;

import app.ai.history.DeferredTask;

import androidx.databinding.Observable;

import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class SpeakPositionObserver extends Observable.OnPropertyChangedCallback {
    public final PlayRecordActivity activity;

    public SpeakPositionObserver(PlayRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPropertyChanged(Observable observer, int propertyId) {
        PlayRecordActivity activity = this.activity;
        Integer index = (Integer) activity.viewModel.speakIndex.mValue;
        if (index != null && index >= 0 && !activity.isUserScrolling) {
            // Do not auto-scroll within 3 seconds of the user's last scroll.
            if (activity.lastUserScrollTime != 0 && SystemClock.elapsedRealtime() - activity.lastUserScrollTime < 3000) {
                return;
            }

            RecyclerView list = activity.transcriptList;
            if (list == null || activity.transcriptScrollView == null) {
                return;
            }

            RecyclerView.LayoutManager recyclerViewLayoutManager = list.getLayoutManager();
            if (recyclerViewLayoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewLayoutManager;

                // findViewByPosition returns null for rows that are not currently laid out, which
                // is why the scroll is deferred until after the next layout pass.
                View target = linearLayoutManager.findViewByPosition(index);
                if (target == null) {
                    if (activity.scrollRunnable != null) {
                        activity.transcriptList.removeCallbacks(activity.scrollRunnable);
                    }
                    activity.scrollRunnable = new DeferredTask(activity, linearLayoutManager, index, 3);
                    activity.transcriptList.post(activity.scrollRunnable);
                } else {
                    activity.scrollToView(target);
                }
            }
        }
    }
}
