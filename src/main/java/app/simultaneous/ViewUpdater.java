/*
 * Writes to the fragment's bound views: kind 0 ticks a timer, kind 1 sets the subtitle text and
 * any other kind sets the footer text. Both text kinds then post Runnable_Reload kind 9 to the
 * matching scroll view.
 */
package app.simultaneous;

import app.func.Callback;
import dialogue.Runnable_Reload;

import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * Callback that updates the fragment's timer and text views.
 */
public final class ViewUpdater implements Callback {
    public final int kind;
    public final SimultaneousFragment fragment;

    public ViewUpdater(SimultaneousFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0 -> {
                Long timestamp = (Long) value;
                // The timestamp is not used; each call while a stop is pending advances the
                // counter by one and shows it as hours:minutes:seconds, so 3725 becomes 01:02:05.
                if (fragment.isStopPending) {
                    fragment.playbackPositionMs++;
                    TextView timerText = fragment.binding.captionText;
                    timerText.setText(
                            String.format(
                                    Locale.getDefault(),
                                    "%02d:%02d:%02d",
                                    fragment.playbackPositionMs / 3600,
                                    (fragment.playbackPositionMs % 3600) / 60,
                                    fragment.playbackPositionMs % 60));
                }
            }
            case 1 -> {
                String text = (String) value;
                fragment.binding.subtitleText.setText(text);
                View target = fragment.binding.leftScroll;
                // View.post queues the follow-up on the view's message queue, so it runs after
                // this setText call has returned rather than inline.
                target.post(new Runnable_Reload(target, 9));
            }
            default -> {
                String text = (String) value;
                fragment.binding.footerText.setText(text);
                View target = fragment.binding.rightScroll;
                target.post(new Runnable_Reload(target, 9));
            }
        }
    }
}
