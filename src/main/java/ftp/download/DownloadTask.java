/*
 * Runs one FTP download session on a background thread. It lists the remote files through the
 * ConfirmCallback session, filters them into a BkFailureLedger, and downloads them in order,
 * putting saved paths, failures and skipped remote paths into the ledger's downloaded, secondary
 * and skipped lists. The outcome is chosen from those lists: success, PARTIAL_SUCCESS with code 14
 * if anything was saved, or FAILED with the first failure's code. Exceptions map to fixed results:
 * a FileDownloadException keeps its own failure, FtpAbortException becomes CANCELLED 15 unless the
 * session was already cancelled, IOException becomes 12 at VERIFY and RuntimeException becomes 11
 * at RETR. session.release runs in finally.
 */
package ftp.download;

import app.avi.util.CommonHelpers;
import app.progress.ProgressTracker;
import media.download.FileTransferOutcome;
import app.web.FtpServerEndpoint;
import com.dravelio.glasses.conn.bean.CRPFileDownloadFailure;
import com.dravelio.glasses.conn.bean.CRPFileDownloadResult;
import ledger.BkFailureLedger;
import storage.StorageDirs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/** FTP 后台下载任务：逐个下载文件并汇总结果。 */
public final class DownloadTask implements Runnable {
    /**
     * Worker state shared with FtpDownloadCoordinator.cancel, which sets its cancelled and closed
     * flags under session.lock from another thread.
     */
    public final ConfirmCallback session;
    public final DownloadCallbackBridge callback;
    public final FtpServerEndpoint endpoint;
    public final long sessionId;

    public DownloadTask(
        ConfirmCallback session, DownloadCallbackBridge callback,
        FtpServerEndpoint endpoint, long sessionId
    ) {
        this.session = session;
        this.callback = callback;
        this.endpoint = endpoint;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        ConfirmCallback session = this.session;
        DownloadCallbackBridge callback = this.callback;
        FtpServerEndpoint endpoint = this.endpoint;
        long sessionId = this.sessionId;
        // A fresh ledger for each run; finishSuccess, finishWithStatus and finishFailed all
        // receive it to build the final result.
        BkFailureLedger ledger = new BkFailureLedger(10);
        new File(StorageDirs.getDownloadPath()).getPath();
        try {
            // Checked before any remote work and again before each file, so a cancel is noticed
            // between files rather than only at the end.
            session.checkCancelled();
            File downloadDir = session.prepareDownloadDir();
            String dirPath = downloadDir.getPath();
            ArrayList files = (ArrayList) session.selectFiles(
                session.listRemoteFiles(endpoint, sessionId), ledger, sessionId);
            CommonHelpers.logVerbose("BK FTP file count: session=" + sessionId + ", count=" + files.size());
            // An empty selection still ends as success, but with the last flag false, whereas the
            // normal success path below passes true.
            if (files.isEmpty()) {
                session.finishSuccess(callback, sessionId, ledger, dirPath, false);
                return;
            }
            int total = files.size();
            ProgressTracker tracker = new ProgressTracker(callback, total);
            int index = 0;
            boolean stopRemaining = false;
            while (index < files.size()) {
                session.checkCancelled();
                RemoteFileEntry entry = (RemoteFileEntry) files.get(index);
                File target = ConfirmCallback.resolveTarget(downloadDir, entry.fileName);
                // completed counts the files saved before this one, and index is incremented
                // before the call so downloadFile gets a 1-based position; for example, the first
                // of 3 files goes out as index 1, total 3, completed 0.
                int completed = ((ArrayList) ledger.downloaded).size();
                index++;
                FileTransferOutcome outcome = session.downloadFile(
                    endpoint, entry, target, callback, tracker, completed, index, total, sessionId);
                if (outcome.success) {
                    String savedPath = target.getPath();
                    ((ArrayList) ledger.downloaded).add(savedPath);
                    callback.onFileDownloaded(savedPath);
                    session.onFileSaved(entry, ledger, sessionId);
                } else {
                    ((ArrayList) ledger.secondary).add((CRPFileDownloadFailure) outcome.failure);
                    // The outcome decides whether one failed file ends the whole run or the loop
                    // moves on to the next file.
                    stopRemaining = outcome.stopRemaining;
                    if (stopRemaining) {
                        // 其余文件不再下载，记为跳过
                        while (index < files.size()) {
                            ((ArrayList) ledger.skipped).add(((RemoteFileEntry) files.get(index)).remotePath);
                            index++;
                        }
                        break;
                    }
                }
            }
            if (stopRemaining) {
                // Marks the bridge partial so that a later onFail arms the listener's recovery for
                // the files that were never attempted.
                callback.partial = true;
            }
            // Full success needs both no recorded failure and no early stop; otherwise any saved
            // file makes the run PARTIAL_SUCCESS, and only a run that saved nothing is FAILED.
            if (((ArrayList) ledger.secondary).isEmpty() && !stopRemaining) {
                session.finishSuccess(callback, sessionId, ledger, dirPath, true);
            } else if (!((ArrayList) ledger.downloaded).isEmpty()) {
                session.finishWithStatus(callback, sessionId, ledger, CRPFileDownloadResult.Status.PARTIAL_SUCCESS, 14);
            } else {
                // FAILED reports the first recorded failure's error code, with 11 used if the
                // failure list is empty.
                int code = ((ArrayList) ledger.secondary).isEmpty() ? 11
                    : ((CRPFileDownloadFailure) ((ArrayList) ledger.secondary).get(0)).getErrorCode();
                session.finishWithStatus(callback, sessionId, ledger, CRPFileDownloadResult.Status.FAILED, code);
            }
        } catch (FileDownloadException error) {
            // A P2P bind cause marks the run partial only while the session is neither closed nor
            // cancelled, so a deliberate stop does not arm recovery.
            if (error.getCause() instanceof P2pBindException) {
                boolean stopped;
                synchronized (session.lock) {
                    stopped = session.closed || session.cancelled;
                }
                if (!stopped) {
                    callback.partial = true;
                }
            }
            ((ArrayList) ledger.secondary).add(error.failure);
            session.finishFailed(callback, sessionId, ledger, error.failure.getErrorCode());
        } catch (FtpAbortException error) {
            boolean cancelled;
            synchronized (session.lock) {
                cancelled = session.cancelled;
            }
            // A cancel that came through the session was already handled by the coordinator's
            // cancel path, so only aborts from other causes are reported here as CANCELLED 15.
            if (!cancelled) {
                ((ArrayList) ledger.secondary).add(new CRPFileDownloadFailure(
                    CRPFileDownloadFailure.Stage.CANCEL, 15, null, -1L, -1L, 0, false, error.getMessage()));
                session.finishWithStatus(callback, sessionId, ledger, CRPFileDownloadResult.Status.CANCELLED, 15);
            }
        } catch (IOException error) {
            // A plain IOException that was not wrapped in FileDownloadException is recorded at
            // VERIFY with code 12 and the current retry count, reported, and then ends the
            // session.
            CRPFileDownloadFailure failure = new CRPFileDownloadFailure(
                CRPFileDownloadFailure.Stage.VERIFY, 12, null, -1L, -1L,
                session.currentRetryCount(), false, error.getMessage());
            ((ArrayList) ledger.secondary).add(failure);
            session.reportFailure(sessionId, 1, failure);
            session.finishFailed(callback, sessionId, ledger, 12);
        } catch (RuntimeException error) {
            // Any unexpected runtime error is recorded the same way at RETR with code 11.
            CRPFileDownloadFailure failure = new CRPFileDownloadFailure(
                CRPFileDownloadFailure.Stage.RETR, 11, null, -1L, -1L,
                session.currentRetryCount(), false, error.getMessage());
            ((ArrayList) ledger.secondary).add(failure);
            session.reportFailure(sessionId, 1, failure);
            session.finishFailed(callback, sessionId, ledger, 11);
        } finally {
            // release runs on every path, including the cancelled abort that reports nothing.
            session.release();
        }
    }
}
