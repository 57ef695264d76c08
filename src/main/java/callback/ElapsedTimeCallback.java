package callback;

import com.dravelio.glasses.home.media.videobuilder.VideoBuilderSelectActivity;

import app.func.Callback;

/**
 * The video builder's preprocessing failure (kind 6): the select screen leaves its processing
 * state and preview mode, unless it is finishing, and the time since startedAt (an
 * elapsedRealtime) is logged with the error.
 */
public final class ElapsedTimeCallback implements Callback {
    public final VideoBuilderSelectActivity activity;
    public final long startedAt;
    public final int kind;

    public ElapsedTimeCallback(VideoBuilderSelectActivity activity, long startedAt, int kind) {
        this.activity = activity;
        this.startedAt = startedAt;
        this.kind = kind;
    }

    @Override
    public void accept(Object error) {
        if (!activity.isFinishing()) {
            activity.processing = false;
            activity.setPreviewMode(false);
        }
        VideoBuilderSelectActivity.logPreprocessCost(startedAt, false, (Throwable) error);
    }
}
