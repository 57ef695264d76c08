/*
 * Handles the device's reply to a reminder decision command. A successful acknowledgement ends the
 * owner's reminder session with a reason naming the decision. A failure only logs the task
 * timestamp, result and code, and leaves the session open so the firmware fallback deadline in
 * DeadlineRunnable can close it.
 */
package app.reminder;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import app.db.dao.MemoryReminderHandler;
import app.task.PendingReminder;

public final class DecisionAckCallback implements CRPCommandCallback {

    public final MemoryReminderHandler owner;
    public final PendingReminder task;
    public final String decision;
    public final int result;

    public DecisionAckCallback(MemoryReminderHandler owner, PendingReminder task, String decision, int result) {
        this.owner = owner;
        this.task = task;
        this.decision = decision;
        this.result = result;
    }

    @Override
    public void onSuccess() {
        this.owner.endSession(this.task, "ack_success:" + this.decision);
    }

    @Override
    public void onFailure(int code) {
        MediaStabilizeUtils.logError("BK reminder decision ACK failed timestamp=" + this.task.timestamp + ", result=" + this.result + ", code=" + code + ", wait firmware fallback");
    }
}
