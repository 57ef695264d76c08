/*
 * Runnable that, after a TTS batch completes, asks the owner's processor's TimestampSyncManager
 * for a sync tagged tts_batch_complete and then runs the next DispatchTask on the same thread.
 */
package app.reminder;

import app.db.dao.BatchCallback;

public final class TtsBatchCompleteTask implements Runnable {

    public final BatchCallback owner;
    public final int kind;
    public final DispatchTask nextTask;

    public TtsBatchCompleteTask(BatchCallback owner, DispatchTask nextCallback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.nextTask = nextCallback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((TimestampSyncManager) owner.processor.pending).requestSync("tts_batch_complete");
                // Runs synchronously after the sync request; every kind takes this same path.
                nextTask.run();
                return;
            default:
                ((TimestampSyncManager) owner.processor.pending).requestSync("tts_batch_complete");
                nextTask.run();
                return;
        }
    }
}
