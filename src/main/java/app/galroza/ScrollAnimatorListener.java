/*
 * Logs the start, cancel and end of one scroll animation between two positions, and marks the
 * shared ResumeTicket as cancelled when the animation is cancelled.
 */
package app.galroza;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.log.AppLog;
import app.reminder.StateNames;

import app.format.LogFormatter;

import scroll.ResumeTicket;

public final class ScrollAnimatorListener extends AnimatorListenerAdapter {
    public final int fromPos;
    public final int toPos;
    /**
     * Its cancelled flag is the only state this listener changes, and the end log reads it back.
     */
    public final ResumeTicket owner;

    public ScrollAnimatorListener(ResumeTicket owner, int fromPos, int toPos) {
        this.owner = owner;
        this.fromPos = fromPos;
        this.toPos = toPos;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Animator calls onAnimationCancel before onAnimationEnd, so the end log already sees the
        // flag set.
        owner.cancelled = true;
        AppLog.logDebug("ScrollAnimator", "Scroll animation cancelled");
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        LogFormatter.logWithFlag("ScrollAnimator", new StringBuilder("Scroll animation ended, cancelled="), owner.cancelled);
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        StateNames.logIntWithBuilder(toPos, "ScrollAnimator", (new StringBuilder("Scroll animation started: ")).append(fromPos).append(" -> "));
    }
}
