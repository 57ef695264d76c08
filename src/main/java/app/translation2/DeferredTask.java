/*
 * Runs delayed work whose branch is chosen by mode. Modes 0 and 1 end a glasses or phone result
 * drain that has timed out. Modes 4 and 5 time out a read in a CommandRuntime reached through a
 * VideoNormalizer. Mode 2 forwards a setup timeout, mode 6 reposts itself wrapped in a
 * DispatchTask2, and any other mode does nothing.
 */
package app.translation2;

import app.avi.util.CommonHelpers;
import app.binding2.CommandRuntime;
import app.binding2.DispatchTask2;
import app.binding2.ProgressCallback;
import app.bridge2.VideoNormalizer;
import app.command.Command;
import app.command.Packet;
import app.command.ReadTarget;
import app.device.MediaImportSession;



import java.util.Objects;

import lut.AuthExecutor;

/**
 * A delayed task. Modes 0, 1, 4 and 5 act only if their target still has the captured generation.
 * Mode 2 passes the generation to the target, and mode 6 reposts.
 */
public final class DeferredTask implements Runnable {
    public final int mode;
    public final Object target;
    /**
     * Drain or read-session generation captured at scheduling time and compared with live state
     * when the task runs.
     */
    public final long generation;

    /**
     * Arguments are (target, generation, mode).
     */
    public DeferredTask(Object obj, long j, int i) {
        this.mode = i;
        this.target = obj;
        this.generation = j;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // Glasses drain timeout, run under the manager's monitor. A drain that was restarted
            // after scheduling has a new generation and is left alone.
            case 0:
                GlassesTranslationManager glassesTranslationManager = (GlassesTranslationManager) this.target;
                synchronized (glassesTranslationManager) {
                    ResultDrainState resultDrainState = ((GlassesTranslationManager) this.target).drainState;
                    long j = this.generation;
                    if (resultDrainState.active && resultDrainState.generation == j) {
                        // The current sentence id, or the pending id if there is none, raises
                        // maxSentenceId. For example, sentenceId -1, pending 7 and max 5 give max
                        // 7 and clear pending.
                        int i = resultDrainState.sentenceId;
                        if (i == -1) {
                            i = resultDrainState.pendingSentenceId;
                        }
                        if (i != -1) {
                            resultDrainState.maxSentenceId = Math.max(resultDrainState.maxSentenceId, i);
                            if (resultDrainState.pendingSentenceId == i) {
                                resultDrainState.pendingSentenceId = -1;
                            }
                        }
                        // Resets the drain state, drops the timeout handle, clears queued frames
                        // and stops the consumer. The connection is closed only when the playback
                        // state is not draining.
                        resultDrainState.active = false;
                        resultDrainState.resultText = null;
                        resultDrainState.sentenceId = -1;
                        resultDrainState.lastSentenceId = -1;
                        glassesTranslationManager.drainTimeout = null;
                        glassesTranslationManager.frames.clear();
                        glassesTranslationManager.stop();
                        CommonHelpers.logVerboseTagged("GlassesTranslationManager", "GLASSES result drain timeout: generation=" + this.generation + ", finalState=timeout, active=" + glassesTranslationManager.translationState.draining + ", closeConnection=" + (!glassesTranslationManager.translationState.draining));
                        if (!glassesTranslationManager.translationState.draining) {
                            glassesTranslationManager.disconnectIfInactive("GLASSES result drain timeout");
                        }
                    }
                }
                return;
            // Phone version of mode 0, working on chunk indexes. It also sets state to 1 and
            // clears drainStartTime, but does not stop the consumer. It closes the connection only
            // when no translation is running.
            case 1:
                PhoneTranslationManager phoneTranslationManager = (PhoneTranslationManager) this.target;
                synchronized (phoneTranslationManager) {
                    TranslationSession translationSession = ((PhoneTranslationManager) this.target).resultState;
                    long j2 = this.generation;
                    if (translationSession.active && translationSession.version == j2) {
                        int i2 = translationSession.expectedIndex;
                        if (i2 == -1) {
                            i2 = translationSession.pendingChunk;
                        }
                        if (i2 != -1) {
                            translationSession.maxChunk = Math.max(translationSession.maxChunk, i2);
                            if (translationSession.pendingChunk == i2) {
                                translationSession.pendingChunk = -1;
                            }
                        }
                        translationSession.active = false;
                        translationSession.state = 1;
                        translationSession.pendingText = null;
                        translationSession.expectedIndex = -1;
                        translationSession.baseIndex = -1;
                        phoneTranslationManager.drainTimeout = null;
                        phoneTranslationManager.frames.clear();
                        phoneTranslationManager.drainStartTime = -1L;
                        CommonHelpers.logVerboseTagged("PhoneTranslationManager", "PHONE result drain timeout: generation=" + this.generation + ", finalState=timeout, active=" + phoneTranslationManager.translating + ", closeConnection=" + (!phoneTranslationManager.translating) + ", preserveQueuedPlayback=true");
                        if (!phoneTranslationManager.translating) {
                            phoneTranslationManager.disconnectIfInactive("PHONE result drain timeout");
                        }
                    }
                }
                return;
            // Hands the generation to MediaImportSession, which checks it itself.
            case 2:
                ((MediaImportSession) this.target).onSetupTimeout(this.generation);
                return;
            // Read-session timeout, applied only if the runtime is still on this session id.
            // compareAndSet lets only one caller finish the command, so notifySuccess and onDone
            // run only for the winner, while finishCurrent runs either way.
            case 4:
                VideoNormalizer videoNormalizer = (VideoNormalizer) this.target;
                CommandRuntime commandRuntime = (CommandRuntime) videoNormalizer.tertiary;
                long j3 = commandRuntime.activeReadSessionId;
                long j4 = this.generation;
                if (j3 == j4) {
                    commandRuntime.state = 5;
                    Command command = (Command) videoNormalizer.primary;
                    boolean compareAndSet = command.finished.compareAndSet(false, true);
                    if (compareAndSet) {
                        commandRuntime.notifySuccess(command);
                    }
                    ProgressCallback callback = ((ReadTarget) videoNormalizer.secondary).getCallback();
                    if (compareAndSet && callback != null) {
                        callback.onDone(j4);
                    }
                    ((CommandRuntime) videoNormalizer.tertiary).finishCurrent();
                    return;
                }
                return;
            // Decides how a timed-out read ends. A pending reset finishes it, and a buffered
            // response is handled. A missing or retryable request moves state to 4. Otherwise the
            // request is completed as in mode 4, but without the progress callback.
            case 5:
                CommandRuntime commandRuntime2 = (CommandRuntime) ((VideoNormalizer) this.target).tertiary;
                if (commandRuntime2.activeReadSessionId == this.generation) {
                    if (commandRuntime2.awaitingReset) {
                        commandRuntime2.finishCurrent();
                        return;
                    }
                    Packet packet = commandRuntime2.currentResponse;
                    if (packet != null) {
                        commandRuntime2.handleResponse(packet);
                        return;
                    }
                    Command command2 = commandRuntime2.currentRequest;
                    if (command2 == null || command2.retryAllowed) {
                        commandRuntime2.state = 4;
                        return;
                    }
                    commandRuntime2.state = 5;
                    if (command2.finished.compareAndSet(false, true)) {
                        commandRuntime2.notifySuccess(command2);
                    }
                    commandRuntime2.finishCurrent();
                    return;
                }
                return;
            // Reposts this task to the runtime wrapped in a DispatchTask2 tagged 11.
            case 6:
                DispatchTask2 dispatchTask2 = new DispatchTask2(this, 11);
                ((CommandRuntime) this.target).post(dispatchTask2);
                return;
        }
    }
}
