package scroll;

import android.animation.ValueAnimator;
import android.widget.ScrollView;

import app.galroza.ScrollAnimatorListener;

/**
 * The teleprompter's auto-scroller: it animates its scroll view to the reading line. cancel stops
 * a running scroll; cancelled tells the listener that the last scroll was cut short.
 */
public final class ResumeTicket {
    public ScrollView target;
    public ValueAnimator animator;
    public boolean cancelled;

    public ResumeTicket(ScrollView target) {
        this.target = target;
    }

    /** Scrolls smoothly from the current position to toY over durationMs; a running scroll is cancelled first. */
    public final void scrollTo(int toY, long durationMs) {
        ScrollView view = this.target;
        if (view == null) {
            return;
        }
        cancel();
        int fromY = view.getScrollY();
        if (fromY == toY) {
            return;
        }
        cancelled = false;
        ValueAnimator scroll = ValueAnimator.ofInt(fromY, toY);
        scroll.setDuration(durationMs);
        scroll.addUpdateListener(animation -> {
            ScrollView current = this.target;
            if (current != null) {
                current.scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scroll.addListener(new ScrollAnimatorListener(this, fromY, toY));
        animator = scroll;
        scroll.start();
    }

    public final void cancel() {
        ValueAnimator running = this.animator;
        this.animator = null;
        if (running != null && running.isRunning()) {
            running.cancel();
        }
    }
}
