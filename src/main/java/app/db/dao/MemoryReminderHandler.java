package app.db.dao;

import android.os.Handler;
import android.os.Looper;
import app.bluetooth.AiModule;
import app.reminder.DecisionAckCallback;
import app.reminder.SyncHolder;
import app.task.PendingReminder;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

/**
 * Two roles. A device config session (no-argument constructor): buffer holds the session's
 * CompositeDisposable, primary the device address and lock the device type it was started for.
 * The memory reminder handler (kind 3, made when the reminder trigger listener is registered):
 * lock guards pendingReminder, the BK reminder that waits for the app's decision, and handler
 * runs its deadlines on the main thread.
 */
public final class MemoryReminderHandler {
    public Object buffer;
    public Object primary;
    public Object lock;
    public Object handler;
    public Object pendingReminder;

    public MemoryReminderHandler() {
    }

    public MemoryReminderHandler(int kind) {
        this.lock = new Object();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Decides the pending reminder once and sends the decision to the glasses; their ACK ends the
     * session. A reminder that is no longer pending, or already decided, is left alone.
     */
    public final void handleReminderDecision(PendingReminder reminder, int decision, String reason) {
        synchronized (this.lock) {
            if (this.pendingReminder != reminder || reminder.decided) {
                return;
            }
            reminder.decided = true;
        }
        MediaStabilizeUtils.logInfo("BK reminder decision timestamp=" + reminder.timestamp + ", result=" + decision + ", reason=" + reason);
        AiModule.instance.controller.sendTimedRequest(reminder.timestamp, decision, new DecisionAckCallback(this, reminder, reason, decision));
    }

    /**
     * Ends the session of this reminder if it is still the pending one; the timestamp sync it held
     * may go on.
     */
    public final void endSession(PendingReminder reminder, String reason) {
        synchronized (this.lock) {
            if (this.pendingReminder != reminder) {
                return;
            }
            this.pendingReminder = null;
        }
        MediaStabilizeUtils.logInfo("BK reminder session end timestamp=" + reminder.timestamp + ", reason=" + reason);
        SyncHolder.manager.setDecisionPending(reason, false);
    }

    /** The answer to a trigger that other devices get without a device round trip: logged only. */
    public static void replyResult(int result, String reason) {
        MediaStabilizeUtils.logInfo("reminder trigger reply local result=" + result + ", reason=" + reason);
    }
}
