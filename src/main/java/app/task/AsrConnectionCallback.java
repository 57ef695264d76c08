/*
 * Runs one ASR connection-state change, but only while AIManager.acquireForGeneration admits this
 * callback's generation, and it releases that hold in finally. A connect retires the pending
 * connection timeout and then pushes audio and a drain check through the pipeline. A disconnect
 * clears listening state and arms a reconnect timeout.
 */
package app.task;

import com.dravelio.glasses.ai.AIManager;

import app.avi.util.CommonHelpers;

/**
 * Handles ASR connection state changes for one connection generation.
 */
public final class AsrConnectionCallback {
    public final AIManager manager;
    public final long generation;

    public AsrConnectionCallback(AIManager manager, long generation) {
        this.manager = manager;
        this.generation = generation;
    }

    public void onConnectionStateChanged(final boolean connected) {
        // A false result means a newer generation owns the manager, so nothing is touched and
        // release is not called.
        if (!AIManager.acquireForGeneration(manager, generation)) {
            CommonHelpers.logVerbose("ignore stale ASR connection callback: generation=" + generation);
            return;
        }
        try {
            CommonHelpers.logVerbose("ASR onConnectionStateChange: " + connected);
            if (connected) {
                // Returns false when the timeout record is bound to another generation or has
                // already timed out, so a late connect changes nothing.
                if (!manager.asrSessionManager.markConnectionEstablished(generation)) {
                    CommonHelpers.logDebug("ignore late ASR connection after terminal state: generation=" + generation);
                    return;
                }
                manager.asrSessionManager.reconnecting = true;
                manager.audioPipeline.sendAudioToAsr(null, generation, null);
                manager.audioPipeline.checkDrainResult(generation);
            } else {
                manager.asrSessionManager.reconnecting = false;
                manager.asrSessionManager.resetListening();
                manager.asrSessionManager.scheduleConnectionTimeout(generation, true);
            }
        } finally {
            AIManager.release(manager);
        }
    }
}
