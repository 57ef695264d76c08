/*
 * Wraps an SDK download callback for one media import session and forwards its events. Start and
 * progress events set the owner's state to 9 while the session id still matches. When an earlier
 * partial result is supplied, progress, file lists and warnings are merged with it so the listener
 * sees one continuous download. onDownloadResult only stores the merged result; onSuccess and
 * onFail then deliver it, finish the session and call the wrapped callback in that order, so a
 * result that arrives after the terminal event is not delivered. With recovery armed, a failure of
 * a fresh download may instead hand its partial result back to the owner and start a bounded P2P
 * recovery.
 */
package app.device;

import android.os.SystemClock;

import app.translation2.DeferredTask;
import app.avi.util.CommonHelpers;

import com.dravelio.glasses.conn.bean.CRPFileDownloadFailure;
import com.dravelio.glasses.conn.bean.CRPFileDownloadResult;
import com.dravelio.glasses.conn.callback.CRPFileDownloadCallback;
import com.dravelio.glasses.conn.callback.CRPFileDownloadResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Routes SDK download callbacks through the active BK session. */
public final class DownloadResultForwarder implements CRPFileDownloadResultCallback {
    private final MediaImportSession owner;
    private final CRPFileDownloadCallback callback;
    private final long session;
    /**
     * Result of an earlier pass; when non-null, onStart is not forwarded and counts are offset by
     * its successful files.
     */
    private final CRPFileDownloadResult initialResult;
    /**
     * Set only by armRecovery and read only by onFail.
     */
    private boolean recoveryArmed;
    /**
     * Latest merged result from onDownloadResult; stays null if that callback never arrives before
     * the terminal event.
     */
    private CRPFileDownloadResult result;

    public DownloadResultForwarder(MediaImportSession owner,
                                   CRPFileDownloadCallback callback,
                                   long session,
                                   CRPFileDownloadResult initialResult) {
        this.owner = owner;
        this.callback = callback;
        this.session = session;
        this.initialResult = initialResult;
    }

    @Override
    public void onStart() {
        synchronized (owner.lock) {
            if (owner.sessionId == session) {
                owner.state = 9;
            }
        }
        // A continued download suppresses a second start so the listener sees one start.
        if (initialResult == null) {
            callback.onStart();
        }
    }

    @Override
    public void onProgress(int current, int total, int percent) {
        synchronized (owner.lock) {
            if (owner.sessionId == session) {
                owner.state = 9;
            }
        }
        if (initialResult == null) {
            callback.onProgress(current, total, percent);
            return;
        }
        // Earlier files count as 100% and current files at the reported percent. Example: 3
        // earlier, current 2, total 5, percent 50 gives totalFiles 8 and (2*50 + 3*100)/5 = 80, so
        // the callback gets (5, 8, 80).
        int completedBefore = initialResult.getSuccessfulFiles().size();
        int totalFiles = Math.max(0, total) + completedBefore;
        int safeCompleted = Math.max(0, completedBefore);
        int safeCurrent = Math.max(0, current);
        int weight = safeCompleted + safeCurrent;
        int safePercent = Math.max(
                0,
                Math.min(100, percent)
        );
        // A zero weight yields 0 instead of dividing by zero; the long product avoids int
        // overflow.
        int aggregatePercent = weight == 0 ? 0 : (int) Math.min(
                100L,
                (
                        (long) safeCurrent * safePercent
                                + safeCompleted * 100L
                ) / weight
        );
        callback.onProgress(
                completedBefore + current,
                totalFiles,
                aggregatePercent
        );
    }

    @Override
    public void onFileDownloaded(String fileId) {
        callback.onFileDownloaded(fileId);
    }

    @Override
    public void onDownloadSpeed(int speedKbps) {
        callback.onDownloadSpeed(speedKbps);
    }

    @Override
    public void onAllFilesDownloaded(String folderPath, List<String> files) {
        // Earlier filenames come first, then new ones, with duplicates dropped.
        if (initialResult != null) {
            files = unionFilenames(
                    initialResult.getSuccessfulFiles(),
                    files
            );
        }
        callback.onAllFilesDownloaded(folderPath, files);
    }

    @Override
    public void onSuccess() {
        CRPFileDownloadResult finalResult = result;
        MediaImportSession.notifyResult(callback, finalResult);
        // The result is delivered and the session finished before the wrapped callback hears of
        // success.
        owner.finishSession(session, "success");
        callback.onSuccess();
    }

    @Override
    public void onDownloadResult(CRPFileDownloadResult downloadResult) {
        if (initialResult != null) {
            // A null result from the SDK falls back to the earlier result unchanged.
            if (downloadResult == null) {
                downloadResult = initialResult;
            } else {
                List<String> files = unionFilenames(
                        initialResult.getSuccessfulFiles(),
                        downloadResult.getSuccessfulFiles()
                );
                // Warnings are concatenated without removing duplicates, while failures, skipped
                // files, status and terminal code come only from the new result.
                ArrayList<CRPFileDownloadFailure> warnings =
                        new ArrayList<>(initialResult.getWarnings());
                warnings.addAll(downloadResult.getWarnings());
                downloadResult = new CRPFileDownloadResult(
                        downloadResult.getStatus(),
                        files,
                        downloadResult.getFailures(),
                        warnings,
                        downloadResult.getSkippedFiles(),
                        downloadResult.getTerminalErrorCode()
                );
            }
        }
        result = downloadResult;
    }

    @Override
    public void onFail(int errorCode) {
        // Recovery applies only to a fresh download whose recovery was armed.
        if (initialResult == null && recoveryArmed) {
            // Try a bounded P2P recovery that keeps the partial result instead of failing.
            CRPFileDownloadResult partial = result;
            boolean recovering = false;
            int cycle = 0;
            synchronized (owner.lock) {
                // Requires a callback, a stored partial result, no teardown yet, state 9 and the
                // same session id.
                if (callback != null && partial != null && !owner.teardownStarted
                        && owner.state == 9 && owner.sessionId == session) {
                    boolean claimed;
                    synchronized (DownloadSession.class) {
                        // The claim is taken under the DownloadSession class lock: it needs
                        // generation 4, this session's token and a media-download handle. Setting
                        // generation to 2 makes any later claim on the same condition fail.
                        claimed = DownloadSession.generation == 4
                                && DownloadSession.isActiveToken(session)
                                && DownloadSession.downloadHandle != null
                                && DownloadSession.downloadHandle.owner == TransferOwner.MEDIA_DOWNLOAD;
                        if (claimed) {
                            DownloadSession.generation = 2;
                        }
                    }
                    if (claimed) {
                        // The owner takes over the callback and partial result, resets its P2P
                        // flags and gets a 120-second deadline.
                        owner.teardownStarted = true;
                        owner.callback = callback;
                        owner.result = partial;
                        owner.activeTransfer = null;
                        owner.state = 3;
                        owner.deadlineElapsedMs = SystemClock.elapsedRealtime() + 120000L;
                        owner.deviceMediaActive = false;
                        owner.pendingIdleWait = false;
                        owner.featureQueried = false;
                        owner.recoveryCycles = 0;
                        // The attempt count read under the lock becomes the cycle passed to
                        // recoverP2p.
                        cycle = owner.attemptCount;
                        // The old timeout is cancelled before the new 120-second DeferredTask is
                        // scheduled, so only one is pending.
                        owner.cancelTimeout();
                        DeferredTask timeoutTask = new DeferredTask(owner, session, 2);
                        owner.timeoutFuture = MediaImportSession.scheduler.schedule(
                                timeoutTask, 120000L, TimeUnit.MILLISECONDS);
                        recovering = true;
                    }
                }
            }
            // Listener registration and recoverP2p run outside both locks. Returning here skips
            // onFail; the saved callback and result carry the outcome forward.
            if (recovering) {
                owner.deviceConnection.getBkEventDispatcher().addMediaListener(owner);
                CommonHelpers.logDebug("BK media import starts bounded P2P recovery: session=" + session
                        + ", success=" + partial.getSuccessfulFiles().size()
                        + ", failed=" + partial.getFailures().size()
                        + ", skipped=" + partial.getSkippedFiles().size());
                owner.recoverP2p(
                        cycle,
                        session,
                        "FTP transport recovery"
                );
                return;
            }
        }
        // Reached when recovery is not armed, the conditions fail or the claim is lost; the stored
        // result, possibly null, is delivered before failing.
        MediaImportSession.notifyResult(callback, result);
        owner.finishSession(session, "failure code=" + errorCode);
        callback.onFail(errorCode);
    }

    public void armRecovery() {
        recoveryArmed = true;
    }

    /**
     * Null lists count as empty; order of first appearance is kept, and contains makes each insert
     * a linear scan.
     */
    private static ArrayList<String> unionFilenames(
            List<String> first,
            List<String> second
    ) {
        ArrayList<String> files = new ArrayList<>();
        if (first != null) {
            for (String name : first) {
                if (!files.contains(name)) files.add(name);
            }
        }
        if (second != null) {
            for (String name : second) {
                if (!files.contains(name)) files.add(name);
            }
        }
        return files;
    }
}
