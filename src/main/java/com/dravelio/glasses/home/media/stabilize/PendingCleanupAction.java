package com.dravelio.glasses.home.media.stabilize;

import io.reactivex.rxjava3.functions.Action;

import java.util.ArrayList;

/**
 * The stabilized-source cleanup that scheduleStabilizedCleanup queues: kind 0 (on the io thread)
 * takes the queued paths and deletes each source; kind 1 (when that is done) drains again, so
 * paths queued meanwhile get their own round.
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
        if (kind == 0) {
            ArrayList<String> paths;
            synchronized (owner.pendingLock) {
                paths = new ArrayList<>(owner.pendingCleanupPaths);
                owner.pendingCleanupPaths.clear();
            }
            for (String path : paths) {
                StabilizeManager.deleteSourceVideo(path);
            }
            return;
        }
        owner.drainPendingCleanup();
    }
}
