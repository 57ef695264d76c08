package app.reminder;

import android.os.SystemClock;

import app.db.dao.MemoryReminderHandler;
import app.task.PendingReminder;

/**
 * Delayed check on a reminder session. It acts only if the handler still holds this reminder as pending,
 * so timers left from ended sessions do nothing.
 */
public final class DeadlineRunnable implements Runnable {

    public final int kind;
    public final MemoryReminderHandler owner;
    public final PendingReminder task;

    public DeadlineRunnable(MemoryReminderHandler memoryReminderHandler, PendingReminder entry, int kind) {
        this.kind = kind;
        this.owner = memoryReminderHandler;
        this.task = entry;
    }

    @Override
    public void run() {
        switch (this.kind) {
            // kind 0: the app did not decide in time; otherwise the firmware fallback deadline passed
            case 0: {
                boolean current;
                synchronized (this.owner.lock) {
                    current = this.owner.pendingReminder == this.task;
                }
                // Does nothing if a decision already arrived. Otherwise it stops phone playback
                // and records decision 0 as a timeout.
                if (current && !this.task.decided) {
                    ((ReminderAudioController) ManagerHolder.instance.buffer).cancel();
                    this.owner.handleReminderDecision(this.task, 0, "app_decision_timeout");
                }
                return;
            }
            default: {
                boolean current;
                synchronized (this.owner.lock) {
                    current = this.owner.pendingReminder == this.task;
                }
                if (current) {
                    // Playback is stopped only when undecided, but the session ends either way,
                    // with its elapsed milliseconds in the reason.
                    if (!this.task.decided) {
                        ((ReminderAudioController) ManagerHolder.instance.buffer).cancel();
                    }
                    this.owner.endSession(this.task, "firmware_fallback_deadline:" + (SystemClock.elapsedRealtime() - this.task.elapsedRealtime));
                }
                return;
            }
        }
    }
}
