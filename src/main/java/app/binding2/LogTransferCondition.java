/*
 * Checks whether a log storage request may still go ahead. The task must not have failed or
 * finished, its sequence must equal the captured session id, and the device's synced snapshot must
 * be the task's owner. For any action other than CANCEL, the task must also not be cancelled.
 */
package app.binding2;

import com.dravelio.glasses.conn.protos.LogStorageAction;

import java.util.function.BooleanSupplier;

public final class LogTransferCondition implements BooleanSupplier {
    public final DeviceLogTransfer transfer;
    public final WriteOwner task;
    public final long sessionId;
    public final LogStorageAction action;

    public LogTransferCondition(final DeviceLogTransfer transfer, final WriteOwner task, final long sessionId, final LogStorageAction action) {
        this.transfer = transfer;
        this.task = task;
        this.sessionId = sessionId;
        this.action = action;
    }

    @Override
    public final boolean getAsBoolean() {
        final DeviceLogTransfer transfer = this.transfer;
        final WriteOwner task = this.task;
        final long sessionId = this.sessionId;
        final LogStorageAction action = this.action;
        final boolean b = !task.failed && task.sequence == sessionId && !task.finished;
        boolean b2 = b;
        if (b) {
            b2 = b;
            // CANCEL stays allowed after cancellation, so a cancelled task can still send its
            // cancel request.
            if (action != LogStorageAction.CANCEL) {
                b2 = b;
                if (task.cancelled) {
                    b2 = false;
                }
            }
        }
        return b2 && transfer.device.getSyncedSnapshot() == task.owner;
    }
}
