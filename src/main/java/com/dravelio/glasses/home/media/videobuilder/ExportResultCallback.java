/*
 * Finishes a video export from the template activity as the callback that receives its result. On
 * success it opens the export success screen and passes the output path in the "video_path" extra.
 * On failure it logs the message and shows a toast. Both outcomes log the total cost against the
 * start time, with a success flag and, on failure, the Throwable.
 */
package com.dravelio.glasses.home.media.videobuilder;

import app.func.Callback;
import app.log.AppLog;

import android.content.Intent;
import android.widget.Toast;
import com.dravelio.glasses.R;

/**
 * Ends an export: kind 0 receives the output path, other kinds a Throwable. Both paths hide the
 * loading indicator and clear loading, so the activity is never left marked as exporting
 * whichever way the export ends.
 */
public final class ExportResultCallback implements Callback {
    public final int kind;
    public final VideoBuilderTemplateActivity activity;
    /**
     * Time the export began; logTotalCost measures the elapsed time from it.
     */
    public final long startTime;

    public ExportResultCallback(VideoBuilderTemplateActivity videoBuilderTemplateActivity, long j, int i) {
        this.kind = i;
        this.activity = videoBuilderTemplateActivity;
        this.startTime = j;
    }

    @Override
    public final void accept(Object obj) {
        long startTime = this.startTime;
        VideoBuilderTemplateActivity videoBuilderTemplateActivity = this.activity;
        switch (this.kind) {
            case 0:
                String str = (String) obj;
                int initMarker = VideoBuilderTemplateActivity.INIT_MARKER;
                // The busy state and the loading flag are reset before the success screen is
                // started.
                videoBuilderTemplateActivity.setBusy(false);
                videoBuilderTemplateActivity.loading = false;
                VideoBuilderTemplateActivity.logTotalCost("导出视频", startTime, true, null);
                Intent intent = new Intent(videoBuilderTemplateActivity, VideoBuilderExportSuccessActivity.class);
                intent.putExtra("video_path", str);
                videoBuilderTemplateActivity.startActivity(intent);
                break;
            default:
                Throwable th = (Throwable) obj;
                int marker = VideoBuilderTemplateActivity.INIT_MARKER;
                videoBuilderTemplateActivity.getClass();
                // Only the message is logged here, not the stack trace.
                AppLog.logError("VideoBuilderTemplate", "Engine export failed: " + th.getMessage());
                videoBuilderTemplateActivity.setBusy(false);
                videoBuilderTemplateActivity.loading = false;
                VideoBuilderTemplateActivity.logTotalCost("导出视频", startTime, false, th);
                Toast.makeText(videoBuilderTemplateActivity, R.string.video_export_failed, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
