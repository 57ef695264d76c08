/*
 * Downloads files from the glasses over FTP on one worker thread and reports a single result to a
 * DownloadCallbackBridge. start copies the FTP endpoint from the shared P2P session and submits a
 * DownloadTask. listRemoteFiles connects and lists files, selectFiles filters and orders them,
 * downloadFile fetches one entry through a ".part" file, and onFileSaved deletes the remote copy.
 * The client, stream, temporary file, future and flags are shared with whoever cancels, so every
 * read or write of them happens under lock. The finish methods and abandonSession go through
 * claimDelivery so only one result is sent, and release tears everything down.
 */
package ftp.download;

import app.avi.util.CommonHelpers;
import app.device.DownloadSession;
import app.feature.FeatureFlags;
import app.p2p.P2pAddressSession;
import app.p2p.SessionHolder;
import app.p2p.SocketConfig;
import app.progress.ProgressTracker;
import app.web.FtpServerEndpoint;
import com.dravelio.glasses.conn.bean.CRPFileDownloadFailure;
import com.dravelio.glasses.conn.bean.CRPFileDownloadResult;
import ledger.BkFailureLedger;
import media.download.FileTransferOutcome;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import storage.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * BK FTP 下载工作会话：登录眼镜的 FTP，列出文件，逐个下载到下载目录并校验大小，保存后删除远端副本。
 *
 * The coordinator cancels it by taking the client, output stream, temporary file and future under
 * lock; a result is delivered at most once. Codes: 1 connect or login, 11 list or transfer, 12
 * verify, 13 local storage, 14 partial, 15 cancelled.
 */
public final class ConfirmCallback {
    /**
     * Guards every mutable field below, plus warnings; the worker and the cancelling side both
     * take it before they touch the client, stream, temporary file or flags.
     */
    public final Object lock = new Object();
    /** Requested names; empty means every file the glasses list. */
    public final List<String> fileNames;
    /**
     * A single thread, so files download strictly one after another; release shuts it down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final HostSourceProvider hostSource = new FeatureFlags(0);
    /**
     * Delete failures from onFileSaved, copied under lock into the warnings list of each result.
     */
    public final ArrayList<CRPFileDownloadFailure> warnings = new ArrayList<>();
    public DownloadCallbackBridge callbackBridge;
    public long sessionId;
    /**
     * Nothing in this class sets cancelled or cancelReason; checkCancelled and the abort paths
     * read them under lock, and cancelReason becomes the FtpAbortException message.
     */
    public boolean cancelled;
    public boolean closed;
    /**
     * Set once, by whichever caller wins claimDelivery.
     */
    public boolean delivered;
    public String cancelReason;
    /**
     * These three are published here so release can close the stream, delete the partial file and
     * disconnect even while a transfer is in progress.
     */
    public FTPClient client;
    public OutputStream outputStream;
    public File tempFile;
    public File downloadDir;
    public Future<?> pendingFuture;

    public ConfirmCallback(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    /** Reads the glasses' FTP host and login and runs the download on the worker thread. */
    public void start(DownloadCallbackBridge bridge, long sessionId) {
        // Copied under the session's own monitor, so host, port, user and password all come from
        // the same snapshot.
        P2pAddressSession config = SessionHolder.SESSION;
        FtpServerEndpoint endpoint;
        synchronized (config) {
            endpoint = new FtpServerEndpoint(
                config.localAddress, config.ftpPort, config.ftpUserName, config.ftpUserPassword);
        }
        // If a cancel has already landed, this returns before onStart, so the bridge hears nothing
        // at all.
        synchronized (lock) {
            callbackBridge = bridge;
            this.sessionId = sessionId;
            if (cancelled) return;
        }
        // onStart runs outside the lock, so a cancel can arrive during it; the second check then
        // stops the submit.
        bridge.onStart();
        synchronized (lock) {
            if (cancelled) return;
            pendingFuture = executor.submit(new DownloadTask(this, bridge, endpoint, sessionId));
        }
    }

    public void checkCancelled() throws FtpAbortException {
        synchronized (lock) {
            if (cancelled) throw new FtpAbortException(cancelReason);
        }
        // A thread interrupt also aborts the work, with the message "interrupted", even when
        // cancelled is false.
        if (Thread.currentThread().isInterrupted()) throw new FtpAbortException("interrupted");
    }

    public File prepareDownloadDir() throws FileDownloadException {
        File dir = new File(StorageDirs.getDownloadPath());
        // A plain file sitting at this path fails too, because isDirectory is false and mkdirs
        // then returns false; this is reported as code 13 at stage VERIFY.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new FileDownloadException(failure(CRPFileDownloadFailure.Stage.VERIFY, 13, null,
                -1L, -1L, "download directory unavailable: " + dir.getPath()));
        }
        downloadDir = dir;
        return dir;
    }

    /** Connects through the P2P host source's socket factory, logs in and lists the login root. */
    public List<RemoteFileEntry> listRemoteFiles(FtpServerEndpoint endpoint, long sessionId)
        throws FileDownloadException, FtpAbortException {
        FTPClient ftp = new FTPClient();
        try {
            SocketConfig source = hostSource.getHostSource();
            // The default socket factory is replaced only when both the source and its factory are
            // non-null.
            if (source != null && source.socketFactory != null) {
                ftp.setSocketFactory(source.socketFactory);
            }
        } catch (IOException error) {
            throw new FileDownloadException(failure(CRPFileDownloadFailure.Stage.HOST, 1, null,
                -1L, -1L, error.getMessage()), error);
        }
        // The client is published before the slow connect, so it can be closed from outside while
        // the connect or login is still pending.
        synchronized (lock) {
            if (cancelled) throw new FtpAbortException(cancelReason);
            client = ftp;
        }
        try {
            // Timeouts are 15 s for the control connection and the connect, and 30 s for data
            // reads.
            ftp.setDefaultTimeout(15000);
            ftp.setConnectTimeout(15000);
            ftp.setDataTimeout(Duration.ofMillis(30000));
            ftp.setControlEncoding("UTF-8");
            ftp.connect(endpoint.host, endpoint.port);
            // A refused connect and a false login are both turned into IOException, so both end in
            // the same CONNECT failure with code 1.
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                throw new IOException("FTP connect refused, reply=" + ftp.getReplyCode());
            }
            if (!ftp.login(endpoint.userName, endpoint.password)) {
                throw new IOException("FTP login failed, reply=" + ftp.getReplyCode());
            }
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
        } catch (IOException error) {
            // This check comes first, so an error caused by a cancel surfaces as an abort rather
            // than as a connect failure.
            checkCancelled();
            throw new FileDownloadException(failure(CRPFileDownloadFailure.Stage.CONNECT, 1, null,
                -1L, -1L, error.getMessage()), error);
        }
        checkCancelled();
        FTPFile[] listed;
        try {
            listed = ftp.mlistDir();
        } catch (IOException error) {
            checkCancelled();
            throw new FileDownloadException(failure(CRPFileDownloadFailure.Stage.MLSD, 11, null,
                -1L, -1L, error.getMessage()), error);
        }
        ArrayList<RemoteFileEntry> entries = new ArrayList<>();
        if (listed != null) {
            for (FTPFile file : listed) {
                // Null entries and directories are skipped; the listed name serves as both the
                // remote path and the file name, and the size is -1 when the listing gives none.
                if (file != null && file.isFile()) {
                    entries.add(new RemoteFileEntry(file.getName(), file.getName(), file.getSize()));
                }
            }
        }
        CommonHelpers.logVerbose("BK FTP listed: session=" + sessionId + ", files=" + entries.size());
        return entries;
    }

    /** Keeps the requested names (all when none were asked for), in name order. */
    public List<RemoteFileEntry> selectFiles(List<RemoteFileEntry> files, BkFailureLedger ledger, long sessionId) {
        ArrayList<RemoteFileEntry> selected = new ArrayList<>();
        for (RemoteFileEntry entry : files) {
            // Matching is exact and case-sensitive; for example, with names [b.jpg] and a listing
            // of a, b and c, only b is kept.
            if (fileNames.isEmpty() || fileNames.contains(entry.fileName)) selected.add(entry);
        }
        // String.compareTo orders by character code, so "B.jpg" sorts before "a.jpg".
        Collections.sort(selected, (a, b) -> a.fileName.compareTo(b.fileName));
        return selected;
    }

    public static File resolveTarget(File dir, String fileName) {
        // getName strips any directory part, so "DCIM/x.jpg" saves as dir/x.jpg and always lands
        // directly in dir.
        return new File(dir, new File(fileName).getName());
    }

    /**
     * Fetches one file into a temporary file beside the target, checks its size against the
     * listing and moves it into place. A lost connection stops the remaining files; a full or
     * unwritable disk stops them too, and a file that cannot be moved into place ends the download.
     */
    public FileTransferOutcome downloadFile(FtpServerEndpoint endpoint, RemoteFileEntry entry, File target,
        DownloadCallbackBridge callback, ProgressTracker tracker, int completed, int index, int total,
        long sessionId) throws FtpAbortException, IOException {
        FileTransferOutcome outcome = new FileTransferOutcome(0);
        FTPClient ftp;
        // The temporary file sits beside the target, so the final renameTo stays within one
        // directory.
        File temp = new File(target.getPath() + ".part");
        ProgressOutputStream output;
        try {
            // If the temporary file cannot be opened, the failure is a local one (code 13) and the
            // remaining files stop.
            output = new ProgressOutputStream(new FileOutputStream(temp), entry.size, callback, tracker, index);
        } catch (IOException error) {
            outcome.failure = failure(CRPFileDownloadFailure.Stage.RETR, 13, entry.fileName, entry.size, -1L,
                error.getMessage());
            outcome.stopRemaining = true;
            return outcome;
        }
        synchronized (lock) {
            ftp = client;
            // The stream and temporary file are not registered yet, so this path closes and
            // deletes them itself before aborting.
            if (cancelled || ftp == null) {
                closeQuietly(output);
                deleteFile(temp);
                throw new FtpAbortException(cancelReason);
            }
            // Once registered here, release can close and delete them if the worker ends
            // mid-transfer.
            tempFile = temp;
            outputStream = output;
        }
        boolean retrieved;
        try {
            retrieved = ftp.retrieveFile(entry.remotePath, output);
            // The stream is closed before its length is measured, so all written bytes are
            // counted.
            output.close();
        } catch (IOException error) {
            closeQuietly(output);
            dropTemp(temp);
            checkCancelled();
            // A WrappedIOException counts as a local write failure (code 13); any other
            // IOException is a transfer failure (code 11); either way the remaining files stop.
            boolean localWrite = error instanceof WrappedIOException;
            outcome.failure = failure(CRPFileDownloadFailure.Stage.RETR, localWrite ? 13 : 11, entry.fileName,
                entry.size, output.bytesWritten, error.getMessage());
            outcome.stopRemaining = true;
            return outcome;
        }
        synchronized (lock) {
            outputStream = null;
        }
        checkCancelled();
        // A refused RETR fails only this file; stopRemaining stays false, so the next file is
        // still tried.
        if (!retrieved) {
            dropTemp(temp);
            outcome.failure = failure(CRPFileDownloadFailure.Stage.RETR, 11, entry.fileName, entry.size,
                output.bytesWritten, "FTP RETR refused, reply=" + ftp.getReplyCode());
            return outcome;
        }
        long size = temp.length();
        // The check is skipped when the listed size is negative; for example, listed 1000 and
        // received 998 gives code 12 with actual 998.
        if (entry.size >= 0 && size != entry.size) {
            dropTemp(temp);
            outcome.failure = failure(CRPFileDownloadFailure.Stage.VERIFY, 12, entry.fileName, entry.size, size,
                "downloaded size differs from the listing");
            return outcome;
        }
        // Unlike the per-file failures above, this throws, so the exception leaves the method
        // instead of being returned as an outcome.
        if (!temp.renameTo(target)) {
            dropTemp(temp);
            throw new IOException("could not move the download into place: " + target.getPath());
        }
        synchronized (lock) {
            tempFile = null;
        }
        tracker.update(index, 100);
        outcome.success = true;
        return outcome;
    }

    /** The saved file is removed from the glasses; a failed delete is kept as a warning. */
    public void onFileSaved(RemoteFileEntry entry, BkFailureLedger ledger, long sessionId) {
        FTPClient ftp;
        synchronized (lock) {
            ftp = client;
        }
        String message;
        try {
            // A successful delete returns quietly; a refusal or a missing client falls through and
            // is recorded as a DELETE warning.
            if (ftp != null && ftp.deleteFile(entry.remotePath)) return;
            message = ftp == null ? "no FTP client" : "FTP DELE refused, reply=" + ftp.getReplyCode();
        } catch (IOException error) {
            message = error.getMessage();
        }
        CRPFileDownloadFailure warning = failure(CRPFileDownloadFailure.Stage.DELETE, 11, entry.fileName,
            -1L, -1L, message);
        synchronized (lock) {
            warnings.add(warning);
        }
        reportFailure(sessionId, 2, warning);
    }

    /** The FTP client's last reply code, recorded with a failure (0 without a client). */
    public int currentRetryCount() {
        synchronized (lock) {
            return client == null ? 0 : client.getReplyCode();
        }
    }

    public void reportFailure(long sessionId, int kind, CRPFileDownloadFailure failure) {
        // Kind 1 is logged as a failure and any other kind as a warning; onFileSaved passes 2.
        CommonHelpers.logError("BK FTP " + (kind == 1 ? "failure" : "warning") + ": session=" + sessionId
            + ", stage=" + failure.getStage() + ", code=" + failure.getErrorCode()
            + ", file=" + failure.getFileName() + ", reason=" + failure.getMessage());
    }

    public void finishSuccess(DownloadCallbackBridge callback, long sessionId, BkFailureLedger ledger,
        String dirPath, boolean notifyFiles) {
        // Unlike deliver, this takes the directory path and the notify choice from the caller
        // instead of using downloadDir.
        if (!claimDelivery(false)) return;
        CommonHelpers.logInfo("BK FTP download finished: session=" + sessionId
            + ", files=" + ledger.downloaded.size());
        if (notifyFiles) callback.onAllFilesDownloaded(dirPath, new ArrayList<>(ledger.downloaded));
        callback.onDownloadResult(result(ledger, CRPFileDownloadResult.Status.SUCCESS, 0));
        callback.onSuccess();
    }

    public void finishWithStatus(DownloadCallbackBridge callback, long sessionId, BkFailureLedger ledger,
        CRPFileDownloadResult.Status status, int code) {
        if (!claimDelivery(false)) return;
        deliver(callback, sessionId, ledger, status, code);
    }

    public void finishFailed(DownloadCallbackBridge callback, long sessionId, BkFailureLedger ledger, int code) {
        finishWithStatus(callback, sessionId, ledger, CRPFileDownloadResult.Status.FAILED, code);
    }

    /** The coordinator's cancel: it has already set cancelled, so only the delivery is claimed. */
    public void finishCancelled(DownloadCallbackBridge callback, long sessionId, BkFailureLedger ledger,
        CRPFileDownloadResult.Status status, int code) {
        // Passing true lets this through even though cancelled is set; it is still refused once
        // delivered is true.
        if (!claimDelivery(true)) return;
        deliver(callback, sessionId, ledger, status, code);
    }

    /** Cancelled without a result: the transfer token goes back at once. */
    public void abandonSession(long sessionId) {
        // The claim result is ignored; the point is to block any later finish, and the token is
        // released either way.
        claimDelivery(true);
        DownloadSession.releaseToken(sessionId);
        CommonHelpers.logVerbose("BK FTP worker abandoned: session=" + sessionId);
    }

    /** Runs when the worker ends: the connection, stream and temporary file go, and the thread. */
    public void release() {
        FTPClient ftp;
        OutputStream output;
        File temp;
        synchronized (lock) {
            // The fields are taken and cleared under lock, but closed afterwards, so no network or
            // file I/O happens while the lock is held.
            closed = true;
            ftp = client;
            client = null;
            output = outputStream;
            outputStream = null;
            temp = tempFile;
            tempFile = null;
            pendingFuture = null;
        }
        closeQuietly(output);
        deleteFile(temp);
        disconnect(ftp, true);
        executor.shutdown();
    }

    public static void disconnect(FTPClient ftp, boolean logout) {
        // A client that is null or already disconnected is left alone; any logout or disconnect
        // error is swallowed.
        if (ftp == null || !ftp.isConnected()) return;
        try {
            if (logout) ftp.logout();
        } catch (IOException ignored) {
        }
        try {
            ftp.disconnect();
        } catch (IOException ignored) {
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists() && !file.delete()) {
            CommonHelpers.logDebug("BK FTP temp file not deleted: " + file.getPath());
        }
    }

    private boolean claimDelivery(boolean fromCancel) {
        synchronized (lock) {
            // If delivered is true, this refuses; if cancelled is true and the caller is not the
            // cancel path, it refuses; otherwise the caller claims delivery. For example,
            // finishSuccess after a cancel returns false, while finishCancelled returns true once.
            if (delivered || (cancelled && !fromCancel)) return false;
            delivered = true;
            return true;
        }
    }

    private void deliver(DownloadCallbackBridge callback, long sessionId, BkFailureLedger ledger,
        CRPFileDownloadResult.Status status, int code) {
        CommonHelpers.logInfo("BK FTP download ended: session=" + sessionId + ", status=" + status
            + ", code=" + code + ", files=" + ledger.downloaded.size());
        // The file list goes out only when at least one file was saved and prepareDownloadDir
        // succeeded.
        if (!ledger.downloaded.isEmpty() && downloadDir != null) {
            callback.onAllFilesDownloaded(downloadDir.getPath(), new ArrayList<>(ledger.downloaded));
        }
        callback.onDownloadResult(result(ledger, status, code));
        if (status == CRPFileDownloadResult.Status.SUCCESS) {
            callback.onSuccess();
        } else {
            callback.onFail(code);
        }
    }

    private CRPFileDownloadResult result(BkFailureLedger ledger, CRPFileDownloadResult.Status status, int code) {
        ArrayList<CRPFileDownloadFailure> failures = new ArrayList<>();
        // The ledger's secondary entries become the failures, the warnings are snapshotted under
        // lock, and every list is a fresh copy.
        for (Object failure : ledger.secondary) failures.add((CRPFileDownloadFailure) failure);
        ArrayList<CRPFileDownloadFailure> kept;
        synchronized (lock) {
            kept = new ArrayList<>(warnings);
        }
        return new CRPFileDownloadResult(status, new ArrayList<>(ledger.downloaded), failures, kept,
            new ArrayList<>(ledger.skipped), code);
    }

    private CRPFileDownloadFailure failure(CRPFileDownloadFailure.Stage stage, int code, String fileName,
        long expected, long actual, String message) {
        // The retry-count slot is filled with the client's last reply code, as currentRetryCount
        // returns it.
        return new CRPFileDownloadFailure(stage, code, fileName, expected, actual, currentRetryCount(), false, message);
    }

    private void dropTemp(File temp) {
        synchronized (lock) {
            // tempFile is cleared only if it still refers to this file, while outputStream is
            // always cleared.
            if (tempFile == temp) tempFile = null;
            outputStream = null;
        }
        deleteFile(temp);
    }

    private static void closeQuietly(OutputStream output) {
        if (output == null) return;
        try {
            output.close();
        } catch (IOException ignored) {
        }
    }
}
