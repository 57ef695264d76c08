package com.dravelio.glasses.home.media.stabilize;

import io.reactivex.rxjava3.functions.Action;

/**
 * Runs when a pending-mapping recovery pass (PendingMappingRecoveryTask 0, which
 * scheduleStabilizedCleanup queues) is done: drains again, so candidates queued meanwhile get
 * their own pass.
 */
public final class PendingCleanupAction implements Action {
    public final StabilizeManager owner;
    public final int kind;

    public PendingCleanupAction(StabilizeManager owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        owner.drainPendingCleanup();
    }
}
