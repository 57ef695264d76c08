/*
 * One-shot handle for a pending VIDEO orientation request, tied to a sender, a generation and a
 * timeout task. cancel flips an atomic flag, so only the first call returns true, and that call
 * removes the handle from the sender's pending list while holding the sender's lock.
 */
package app.binding2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CancellableRequest {
    public final CameraOrientationTimeoutTask timeoutTask;
    public final int generation;
    public final String target;
    public final BkCommandSender commandSender;
    public final AtomicBoolean cancelled = new AtomicBoolean();

    public final boolean cancel() {
        // compareAndSet lets exactly one caller win, even across threads. Every later call returns
        // false and leaves the pending list alone.
        if (!this.cancelled.compareAndSet(false, true)) {
            return false;
        }
        Object obj = this.commandSender.lock;
        BkCommandSender bkCommandSender = this.commandSender;
        // The removal runs under the sender's lock so that it does not interleave with other code
        // that guards the pending list with the same lock.
        synchronized (obj) {
            bkCommandSender.pendingOrientationRequests.remove(this);
        }
        return true;
    }

    public CancellableRequest(BkCommandSender bkCommandSender, int i, CameraOrientationTimeoutTask cameraOrientationTimeoutTask) {
        this.commandSender = bkCommandSender;
        this.generation = i;
        this.target = "VIDEO";
        this.timeoutTask = cameraOrientationTimeoutTask;
    }
}
