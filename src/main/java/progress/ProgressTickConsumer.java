package progress;

import com.dravelio.glasses.home.media.videobuilder.VideoBuilderVideoPreviewActivity;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The video preview's progress ticker (kind 26): each tick shows the player's position, except
 * while the user drags the progress bar.
 */
public final class ProgressTickConsumer implements Consumer<Long> {
    public final VideoBuilderVideoPreviewActivity activity;
    public final int kind;

    public ProgressTickConsumer(VideoBuilderVideoPreviewActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(Long tick) {
        if (activity.player != null && !activity.isSeeking) {
            activity.updateProgress(activity.player.getCurrentPosition());
        }
    }
}
