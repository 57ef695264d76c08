package app.task;

import com.dravelio.glasses.ai.AIManager;

import app.avi.util.CommonHelpers;

/**
 * A clean-up that a timeout hands to the AI session's release gate; kind selects it. Kind 2: the
 * ASR connection of a session timed out (target is the ConnectionTimeoutTask of kind 0), so the
 * session ends, the glasses told, unless a newer session replaced it meanwhile.
 */
public final class ConfirmTimeoutTask implements Runnable {
    public final Object target;
    public final int kind;

    public ConfirmTimeoutTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 2) {
            return;
        }
        ConnectionTimeoutTask timeout = (ConnectionTimeoutTask) target;
        AIManager manager = ((AsrSessionManager) timeout.owner).aiManager;
        if (!manager.tryAcquireResourceLock("asr_connection_timeout_cleanup")) {
            CommonHelpers.logDebug("ASR connection timeout cleanup skipped: AI resource lock unavailable");
            return;
        }
        try {
            if (!manager.isSessionActive(timeout.generation)) {
                CommonHelpers.logVerbose("ignore stale ASR connection timeout cleanup: generation=" + timeout.generation);
                return;
            }
            manager.exit();
        } finally {
            manager.resourceLock.unlock();
        }
    }
}
