/*
 * Handles the outcome of an engine preview render for the video builder activity: kind 0 receives
 * the output path and any other kind receives a Throwable. Each outcome is checked against the
 * activity's lastRequestKey, so only the newest request changes the screen. Older outcomes are
 * logged and dropped, and a stale output file is deleted. A current success unmutes, sets
 * pendingPlay, stores the path in previewCache under the key and publishes it to the view model's
 * position. A current failure unmutes, logs the cost and shows a toast.
 */
package com.dravelio.glasses.home.media.videobuilder;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.functions.Consumer;
import app.log.AppLog;
import app.reminder.StateNames;

import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

public final class EnginePreviewCallback implements Consumer {
    public final int kind;
    public final VideoBuilderTemplateActivity activity;
    public final String previewKey;
    public final String label;
    /**
     * Start of the request, handed to logTotalCost so the elapsed time can be reported.
     */
    public final long startTime;

    public EnginePreviewCallback(VideoBuilderTemplateActivity videoBuilderTemplateActivity, String str, String str2, long j, int i) {
        this.kind = i;
        this.activity = videoBuilderTemplateActivity;
        this.previewKey = str;
        this.label = str2;
        this.startTime = j;
    }

    @Override
    public final void accept(Object obj) {
        long startTime = this.startTime;
        String label = this.label;
        String previewKey = this.previewKey;
        VideoBuilderTemplateActivity videoBuilderTemplateActivity = this.activity;
        switch (this.kind) {
            case 0:
                String path = (String) obj;
                // A key that differs from lastRequestKey means a newer request has replaced this
                // one.
                if (!TextUtils.equals(videoBuilderTemplateActivity.lastRequestKey, previewKey)) {
                    // Deletes the file of a discarded result so it is not left on disk. An empty
                    // or null path has no file to delete.
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            AppLog.logDebug("VideoBuilderTemplate", "Delete stale preview file " + path + ": " + file.delete());
                        }
                    }
                    AppLog.logDebug("VideoBuilderTemplate", "Ignore stale engine preview result: " + previewKey);
                } else {
                    videoBuilderTemplateActivity.viewModel.muted.setValue(Boolean.FALSE);
                    // Set before the path is published, so the flag is already true when observers
                    // of position run.
                    videoBuilderTemplateActivity.pendingPlay = true;
                    boolean success = true;
                    VideoBuilderTemplateActivity.logTotalCost(label, startTime, success, null);
                    videoBuilderTemplateActivity.previewCache.put(previewKey, path);
                    videoBuilderTemplateActivity.viewModel.position.setValue(path);
                }
                break;
            default:
                Throwable th = (Throwable) obj;
                int initMarker = VideoBuilderTemplateActivity.INIT_MARKER;
                videoBuilderTemplateActivity.getClass();
                // The failure is logged before the key check, so stale failures are logged as
                // well.
                StateNames.logThrowableWithBuilder(th, new StringBuilder("Engine preview failed: "), "VideoBuilderTemplate");
                if (!TextUtils.equals(videoBuilderTemplateActivity.lastRequestKey, previewKey)) {
                    AppLog.logDebug("VideoBuilderTemplate", "Ignore stale engine preview failure: " + previewKey);
                } else {
                    // Clearing lastRequestKey makes any later callback for this key count as
                    // stale.
                    videoBuilderTemplateActivity.lastRequestKey = "";
                    videoBuilderTemplateActivity.viewModel.muted.setValue(Boolean.FALSE);
                    VideoBuilderTemplateActivity.logTotalCost(label, startTime, false, th);
                    Toast.makeText(videoBuilderTemplateActivity, R.string.video_export_failed, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
