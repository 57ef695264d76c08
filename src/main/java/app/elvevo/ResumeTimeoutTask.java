/*
 * Fires when a resume wait expires. It claims the attempt's ticket, then either hands off to
 * failure cleanup or reports a timeout error, and releases its own generation afterwards. If the
 * attempt has moved on, takeForCallback gives no ticket and it does nothing.
 */
package app.elvevo;

import app.binding2.BleConnection;
import app.task.DispatchTask;
import app.common.ResumeTicket;
import app.ota2.PassiveOtaListener;

/**
 * 恢复等待超时或进度 watchdog 到期时执行的清理任务。
 */
public final class ResumeTimeoutTask implements Runnable {
    public final PassiveResumeController owner;
    public final int generation;
    public final int mode;

    public ResumeTimeoutTask(PassiveResumeController owner, int generation, int mode) {
        this.owner = owner;
        this.generation = generation;
        this.mode = mode;
    }

    @Override
    public void run() {
        // mode 3 等待进度，其余模式等待会话
        int requiredState = mode == 3 ? 3 : 2;
        // Passing mode as requiredMode means a task whose timeout was replaced or cancelled gets
        // null. No session is checked and no progress is requested.
        ResumeTicket pending = owner.takeForCallback(generation, null, -1, requiredState, false, mode);
        if (pending == null) {
            return;
        }
        try {
            if (mode == 3) {
                owner.logPassiveError("progress watchdog timeout");
                owner.finishCleanup(pending, "BK OTA progress watchdog timeout");
            } else if (owner.isTerminalFor(pending)) {
                String reason;
                if (mode == 2) {
                    reason = "BLE reconnect timeout";
                } else {
                    reason = "realtime confirmation timeout";
                }
                owner.logPassiveError(reason);
                BleConnection bleSession = pending.session;
                PassiveOtaListener listener = pending.listener;
                String message = "BK OTA resume timeout: ".concat(reason);
                PassiveResumeController.invokeCallback(bleSession, "elveVoResumeError", listener,
                        new DispatchTask(19, listener, message, false));
            }
        } finally {
            // Runs even if cleanup or error delivery throws, so the controller still returns to
            // idle.
            owner.release(generation);
        }
    }
}
