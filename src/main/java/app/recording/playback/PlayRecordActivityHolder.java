package app.recording.playback;

import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;
import com.google.android.material.appbar.AppBarLayout;

/** The record player's app bar listener: the title bar's title fades in as the header collapses. */
public final class PlayRecordActivityHolder implements AppBarLayout.OnOffsetChangedListener {

    public final PlayRecordActivity activity;

    public PlayRecordActivityHolder(PlayRecordActivity playRecordActivity) {
        this.activity = playRecordActivity;
    }

    @Override // com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        PlayRecordActivity playRecordActivity = this.activity;
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        float factor = playRecordActivity.speedFactor;
        // speedFactor is NaN until LayoutListener has measured the divider-to-duration gap.
        if (playRecordActivity.titleView == null || totalScrollRange <= 0 || Float.isNaN(factor)) {
            return;
        }
        // Fully shown once the header has scrolled by that gap (speedFactor of the range).
        float fraction = Math.abs(verticalOffset) / (totalScrollRange * factor);
        playRecordActivity.titleView.setAlpha(Math.max(0.0f, Math.min(1.0f, fraction)));
    }
}
