/*
 * Runs one delayed stability recheck of the recovery cleanup. It clears the controller's
 * timeoutTask if that still refers to this task, then asks for the pending peers again with the
 * carried stableCheck count.
 */
package app.p2p;

public final class StabilityRecheckTask implements Runnable {
    public final int action;
    public final int failureReason;
    public final int generation;
    public final int stableCheck;
    public final P2pRecoveryController recovery;

    public StabilityRecheckTask(P2pRecoveryController recovery, int generation, int action, int failureReason, int stableCheck) {
        this.recovery = recovery;
        this.generation = generation;
        this.action = action;
        this.failureReason = failureReason;
        this.stableCheck = stableCheck;
    }

    @Override
    public final void run() {
        P2pRecoveryController recovery = null;
        synchronized (this.recovery) {
            recovery = this.recovery;
            // Only this task is cleared, so a newer task stored in the meantime stays in place.
            if (recovery.timeoutTask == this) recovery.timeoutTask = null;
        }
        P2pRecoveryController.requestPendingPeers(recovery, generation, action, failureReason, stableCheck);
    }
}
