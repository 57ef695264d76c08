/*
 * Asks the batch processor's pending TimestampSyncManager for a sync and tags it with a reason
 * chosen by kind: 0 gives "device_fallback" and any other kind gives "device_give_up".
 */
package app.reminder;

import app.background.MediaBatchProcessor;

public final class DeviceFallbackTask implements Runnable {

    public final MediaBatchProcessor owner;
    public final int kind;

    public DeviceFallbackTask(MediaBatchProcessor owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((TimestampSyncManager) owner.pending).requestSync("device_fallback");
                return;
            default:
                ((TimestampSyncManager) owner.pending).requestSync("device_give_up");
                return;
        }
    }
}
