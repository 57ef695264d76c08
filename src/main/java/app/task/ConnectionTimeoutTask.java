/*
 * Runs one timeout action, chosen by kind, for an ASR session manager, a media download session or
 * an answer dispatcher held in owner. Each branch first checks under the owner's lock that this
 * task is still the current timeout and returns silently if not. The timeout itself is then
 * applied outside that lock. A run that arrives after being replaced or cleared therefore does
 * nothing.
 */
package app.task;

import com.dravelio.glasses.ai.AIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.log.AppLog;
import app.avi.util.CommonHelpers;
import media.download.MediaDownloadEvent;
import media.download.MediaDownloadSession;
import media.download.ValidationState;

/**
 * Runnable whose action is selected by {@code kind}:
 * 0 handles an ASR connection timeout, 1 handles a download that timed out waiting for BLE,
 * 2 ends the AI answer dispatcher's wait for a memory prompt result.
 */
public final class ConnectionTimeoutTask implements Runnable {
    public final int kind;
    public final Object owner;
    /**
     * Kind 0 compares this with the state timestamp, kind 1 uses it as the download session id,
     * and kind 2 holds the answer id.
     */
    public final long generation;
    /**
     * Kind 0 compares this with the state's generation counter; kind 1 only logs it.
     */
    public final long timeoutMs;

    public ConnectionTimeoutTask(int kind, long generation, long timeoutMs, Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Kind 2: the memory prompt wait of this answer id, on the answer dispatcher.
     */
    public ConnectionTimeoutTask(int answerId, int unused, Object dispatcher) {
        // The second argument is not read; timeoutMs is set to zero.
        this(2, answerId, 0L, dispatcher);
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                // Still the waiting prompt's own timeout: the wait ends as a completion would.
                AnswerDispatcher dispatcher = (AnswerDispatcher) owner;
                synchronized (dispatcher.aiManager) {
                    // The identity check drops a task that the dispatcher has since replaced or
                    // cleared.
                    if (!dispatcher.memoryPending || dispatcher.timeoutTask != this) {
                        return;
                    }
                }
                // Called outside the lock, as a normal completion would be.
                dispatcher.onMemoryPromptComplete("timeout");
                return;
            }
            case 0: {
                AsrSessionManager mgr = (AsrSessionManager) owner;
                SunTimesState state = mgr.state;
                synchronized (state) {
                    // The state must still be 2 and carry both values captured at scheduling, or
                    // this timeout is stale.
                    if (mgr.state.state != 2 || mgr.state.timestamp != generation
                            || mgr.state.generation != timeoutMs) {
                        return;
                    }
                    mgr.state.state = 4;
                    // Incrementing generation makes every other task holding the old value fail
                    // the check above.
                    mgr.state.generation++;
                    // The field is cleared only when it still points here, so a newer task stays
                    // registered.
                    if (mgr.timeoutTask == this) {
                        mgr.timeoutTask = null;
                    }
                }
                // A second check against the AIManager's active session catches a session that has
                // already moved on.
                if (!((AIManager) mgr.eventSink.target).isSessionActive(generation)) {
                    CommonHelpers.logVerbose("ignore stale ASR connection timeout: generation=" + generation);
                    return;
                }
                CommonHelpers.logError("ASR connection timeout: generation=" + generation + ", timeoutMs=" + 10000);
                // startErrorCleanup returns false when a cleanup is already running; that case is only
                // logged.
                if (!mgr.dispatcher.startErrorCleanup(
                        new ConfirmTimeoutTask(this, 2))) {
                    CommonHelpers.logDebug("ASR connection timeout cleanup already active: generation=" + generation);
                }
                return;
            }
            case 1: {
                MediaDownloadSession downloader = (MediaDownloadSession) owner;
                long sessionId = generation;
                synchronized (downloader.waitBleTasks) {
                    // Removing the entry under the lock means a second run of this task finds no
                    // match and returns.
                    if (downloader.waitBleTasks.get(sessionId) != this) {
                        return;
                    }
                    downloader.waitBleTasks.remove(Long.valueOf(sessionId));
                }
                ValidationState sessionState = downloader.sessionState;
                synchronized (sessionState) {
                    // Skips the timeout if the session changed, the BLE wait already ended, or a
                    // cancel was requested.
                    if (!sessionState.matchesSession(generation) || !sessionState.waitBleBeforeDownload || downloader.cancelRequested) {
                        return;
                    }
                    sessionState.armed = false;
                    sessionState.waitBleBeforeDownload = false;
                }
                AppLog.logError("MediaFileDownloader", "event=wait_ble_before_download_timeout,sessionId=" + generation + ",timeoutMs=" + timeoutMs);
                // The session is finished before the failure event is applied.
                downloader.finishSession("wait_ble_before_download_timeout");
                List paths = Collections.EMPTY_LIST;
                MediaDownloadEvent event = new MediaDownloadEvent(8);
                event.failureSource = 4;
                event.downloadFolderPath = "";
                // The failure event carries an empty folder path and an empty, unmodifiable
                // success list.
                event.downloadSuccessPathList = paths != null ? Collections.unmodifiableList(new ArrayList<>(paths)) : paths;
                downloader.applyTaskEvent(event);
                downloader.cleanupFileSyncSession();
                return;
            }
        }
    }
}
