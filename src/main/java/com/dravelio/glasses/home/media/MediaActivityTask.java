/*
 * Runnable whose kind selects a MediaActivity action: 0 checks download requirements, 1 ends a
 * list submission, 2 submits the pending list, and any other kind shows the video-duration tip.
 */
package com.dravelio.glasses.home.media;

import android.app.Dialog;

import app.databinding.MediaDownloadBinding2;
import app.prefs2.PrefsHolder;

public final class MediaActivityTask implements Runnable {
    public final int kind;
    public final MediaActivity activity;

    public MediaActivityTask(MediaActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                MediaActivity act = activity;
                act.checkDownloadRequirements();
            }
            case 1 -> {
                MediaActivity act = activity;
                // Clears submitting. If items arrived meanwhile and the activity is still alive,
                // it posts kind 2 to the RecyclerView, so the next submission runs on a later UI
                // pass rather than inside this callback.
                act.submitting = false;
                if (act.pendingItems != null && !act.isFinishing() && !act.isDestroyed()) {
                    MediaDownloadBinding2 binding = act.binding;
                    binding.recyclerView.post(new MediaActivityTask(act, 2));
                }
            }
            case 2 -> {
                MediaActivity act = activity;
                act.submitPendingList();
            }
            default -> {
                MediaActivity act = activity;
                if (!act.isFinishing() && !act.isDestroyed()) {
                    // The tip shows only while the gallery_video_duration_tip_shown preference is
                    // false and no earlier tip dialog is still showing.
                    if (!PrefsHolder.prefs.preferences.getBoolean("gallery_video_duration_tip_shown", false)) {
                        Dialog shownDialog = act.videoDurationTipDialog;
                        if (shownDialog == null || !shownDialog.isShowing()) {
                            HighlightTipDialog tipDialog = new HighlightTipDialog(act);
                            act.videoDurationTipDialog = tipDialog;
                            tipDialog.listener = new MediaTaskRunner(null, 2);
                            tipDialog.show();
                        }
                    }
                }
            }
        }
    }
}
