package mediadownload;

import com.dravelio.glasses.home.media.ui.widget.MediaDownloadView;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The download bar's tickers. Kind 0 cycles the dots after the labels; kind 1 ends the download's
 * start animation: the loop animation takes over and the ticker stops.
 */
public final class TimerTickListener implements Consumer<Long> {
    public final MediaDownloadView view;
    public final int kind;

    public TimerTickListener(MediaDownloadView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void accept(Long tick) {
        if (kind == 0) {
            view.showDots((int) ((tick + 1) % MediaDownloadView.DOT_FRAMES.length));
            return;
        }
        view.resetDownloadAnimations();
        view.binding.badgeView.setVisibility(android.view.View.INVISIBLE);
        view.binding.loopAnim.setVisibility(android.view.View.VISIBLE);
        view.binding.loopAnim.playAnimation();
    }
}
