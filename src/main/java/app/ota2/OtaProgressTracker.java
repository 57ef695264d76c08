/*
 * Tracks the progress of one OTA run as an immutable snapshot and posts each change on EventBus.
 * nextGeneration starts a run and returns its token. postProgress, updateStatus and markCompleted
 * change the snapshot only while the token matches the latest run and its type is 2 or 3, so
 * callers holding an older token are ignored. The snapshot is read and replaced under the object's
 * lock, and events are posted after the lock is released.
 */
package app.ota2;

import org.greenrobot.eventbus.EventBus;

import app.translation2.DialogueTask;

public final class OtaProgressTracker {

    public static final OtaProgressTracker instance = new OtaProgressTracker();
    public long generation;
    /**
     * The arguments are type, percent, owner and token; type 1 with token 0 is the state before
     * any run.
     */
    public DialogueTask progressState = new DialogueTask(1, 0, "", 0L);

    public final synchronized long nextGeneration(String owner) {
        generation++;
        progressState = new DialogueTask(2, 0, owner, generation);
        return generation;
    }

    public final synchronized DialogueTask getProgressState() {
        return progressState;
    }

    public final synchronized void markCompleted(long generation) {
        if (progressState.token == generation && (progressState.type == 2 || progressState.type == 3)) {
            progressState = new DialogueTask(3, progressState.state, (String) progressState.owner, generation);
        }
    }

    public final void postProgress(int params, long token) {
        DialogueTask snapshot;
        synchronized (this) {
            if (progressState.token != token || (progressState.type != 2 && progressState.type != 3)) {
                return;
            }
            String owner = (String) progressState.owner;
            // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
            params = Math.max(0, Math.min(params, 100));
            progressState = new DialogueTask(3, params, owner, token);
            snapshot = progressState;
        }
        EventBus.getDefault().post(new OtaProgressEvent(snapshot));
    }

    public final void updateStatus(int status, long token) {
        DialogueTask snapshot;
        synchronized (this) {
            if (progressState.token != token || (progressState.type != 2 && progressState.type != 3)) {
                return;
            }
            String owner = (String) progressState.owner;
            // A status other than 2 or 3, such as 5, ends the run, and later updates with this
            // token are then ignored.
            progressState = new DialogueTask(status, progressState.state, owner, token);
            snapshot = progressState;
        }
        EventBus.getDefault().post(new OtaProgressEvent(snapshot));
    }
}
