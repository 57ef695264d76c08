/*
 * Runs one of several small media jobs chosen by kind, casting target to the type that kind needs.
 * A target of the wrong type for its kind throws ClassCastException in run.
 */
package com.dravelio.glasses.home.media;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.prefs2.PrefsHolder;

import storage.KeyValueStore;


import app.home.InterpolateListener;

/**
 * 相册相关的任务，按 kind 分发执行。
 */
public final class MediaTaskRunner implements Runnable {
    /**
     * kind 0 writes pending index snapshots, 1 and 2 set tip flags, 3 re-applies the current page,
     * and any other kind refreshes the shown items.
     */
    public final int kind;
    /**
     * A MediaIndexStore for kind 0, a MediaShowActivity for kind 3, an InterpolateListener whose
     * owner is a MediaShowActivity for the default kind, and not read for kinds 1 and 2.
     */
    public final Object target;

    public MediaTaskRunner(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                MediaIndexStore mediaIndexStore = (MediaIndexStore) obj;
                AtomicBoolean atomicBoolean = mediaIndexStore.scheduled;
                AtomicReference atomicReference = mediaIndexStore.pendingSnapshot;
                try {
                    while (true) {
                        // getAndSet(null) takes and clears the newest pending snapshot, so each
                        // pass writes whatever arrived since the last write; the loop ends once
                        // nothing is pending.
                        MediaIndexStore.Snapshot snapshot = (MediaIndexStore.Snapshot) atomicReference.getAndSet(null);
                        if (snapshot == null) {
                            return;
                        } else {
                            mediaIndexStore.writeSnapshot(snapshot);
                        }
                    }
                } finally {
                    // The flag is cleared before the recheck, so a snapshot posted after the
                    // loop's last empty read still triggers scheduleSave. This also runs if
                    // writeSnapshot throws.
                    atomicBoolean.set(false);
                    if (atomicReference.get() != null) {
                        mediaIndexStore.scheduleSave();
                    }
                }
            case 1:
                KeyValueStore prefs = PrefsHolder.prefs;
                prefs.putBoolean("camera_clean_tip_first_import_shown", true);
                // Records the tip flag and the last show time in milliseconds; the time goes
                // through the raw editor and is committed by apply.
                long currentTimeMillis = System.currentTimeMillis();
                SharedPreferences.Editor editor = prefs.editor;
                editor.putLong("camera_clean_tip_last_show_time", currentTimeMillis);
                editor.apply();
                return;
            case 2:
                PrefsHolder.prefs.putBoolean("gallery_video_duration_tip_shown", true);
                return;
            case 3:
                ArrayList arrayList = MediaShowActivity.pendingItems;
                MediaShowActivity mediaShowActivity = (MediaShowActivity) obj;
                // Re-runs page selection for the pager's current index so the shown page is set up
                // again.
                mediaShowActivity.onPageSelected(mediaShowActivity.binding.viewPager.getCurrentItem());
                return;
            default:
                MediaShowActivity mediaShowActivity2 = (MediaShowActivity) ((InterpolateListener) obj).owner;
                // Skipped when the activity is finishing or destroyed, since the task may run
                // after the screen has closed.
                if (mediaShowActivity2.isFinishing() || mediaShowActivity2.isDestroyed()) {
                    return;
                }
                ArrayList arrayList2 = MediaShowActivity.pendingItems;
                mediaShowActivity2.refreshItems();
                return;
        }
    }
}
