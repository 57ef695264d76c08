/*
 * Reacts to the death of the stabilize worker's process by posting a mode-2 WorkerExitRunnable,
 * which calls scheduleReconnect.
 */
package media.stabilize.worker;

import android.os.IBinder;

public final class WorkerDeathRecipient implements IBinder.DeathRecipient {
    public final WorkerServiceConnection owner;

    public WorkerDeathRecipient(WorkerServiceConnection workerServiceConnection) {
        this.owner = workerServiceConnection;
    }

    @Override
    public final void binderDied() {
        WorkerServiceConnection connection = this.owner;
        // binderDied runs on a binder thread, so the follow-up is moved onto the main looper where
        // the connection's other callbacks run.
        connection.mainHandler.post(new WorkerExitRunnable(connection, 2));
    }
}
