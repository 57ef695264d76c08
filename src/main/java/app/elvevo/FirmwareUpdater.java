/*
 * Uploads a firmware image to the device over FTP and activates it under its final name by way of
 * a staging file and an optional backup, so that a run interrupted midway can be undone or
 * finished on the next attempt. upload drives one transaction in order: connect and log in, repair
 * what an earlier interrupted commit left, delete a stale staging file, stream the image to the
 * staging name, commit by renames, then move the ImagingOtaSession to its reboot wait and send the
 * restart command. Mutable fields are read and written under lock; cancelled is only read here,
 * and once it is set checkCancelled aborts the transaction at its next checkpoint. failureReported
 * lets at most one terminal outcome reach the session, and stateUnknown stops cleanup from
 * touching remote files whose state could not be established.
 */
package app.elvevo;


import app.binding2.BkCommandSender;
import app.binding2.CallbackRunner;

import app.callback.DeviceCallbacks;

import app.command.CommandId;

import app.avi.util.CommonHelpers;

import app.device.bk.PhotoBatchTask;

import app.firmware.ota.VisionOtaListener;

import app.task.CallbackRunnable;
import app.task.DispatchTask;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Owns one active BK imaging FTP transfer session and its cancellation state.
 */
public final class FirmwareUpdater {
    /**
     * Appended to the firmware name to form the backup name, for example "fw.bin" becomes
     * "fw.bin.__vision_ota_backup"; checkFileName refuses names that end with it.
     */
    private static final String BACKUP_SUFFIX = ".__vision_ota_backup";

    /**
     * One fixed name in the login directory, shared by every firmware name, so any staging file
     * left by an earlier upload is deleted before a new one is written.
     */
    private static final String STAGING = ".__vision_ota_staging.tmp";

    /**
     * upload shuts this executor down in its finally block, so it accepts no new tasks after one
     * transaction.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Object lock = new Object();
    /**
     * Holds an FtpState code. It goes RECOVERING, UPLOADING, COMMITTING, COMPLETED, FINISHED, or
     * falls back to IDLE in clearSession when no terminal outcome was recorded.
     */
    public int state = FtpState.IDLE;
    /**
     * The client of the running transaction. clearSession nulls it only while it is still the same
     * instance.
     */
    public FTPClient ftp;
    public ProgressInputStream download;
    public boolean cancelled;
    /**
     * Set by both failUpload and the success path of upload, so it guards every terminal report,
     * not only failures.
     */
    public boolean failureReported;
    /**
     * Once set, upload's finally block no longer deletes the staging file.
     */
    public boolean stateUnknown;
    public boolean terminated;
    public DispatchTask onTerminated;
    public Future transferFuture;

    /**
     * Closes the upload stream that is currently being sent.
     */
    public final void closeDownload() {
        ProgressInputStream download;
        // The field is swapped to null under lock and the stream is closed outside it, so a second
        // call finds null and closes nothing.
        synchronized (lock) {
            download = this.download;
            this.download = null;
        }
        closeQuietly(download);
    }

    /**
     * Forwards a percentage only when all of these hold: the updater is not cancelled, the task's
     * bits still equal session.generation, and the session is in state 6 or 7; otherwise the
     * update is dropped. The listener is read under session.lock and called outside it.
     */
    public final void publishProgress(PhotoBatchTask completionTask, int percent) {
        if (!isCancelled()) {
            ImagingOtaSession session = (ImagingOtaSession) completionTask.target;
            long requestId = completionTask.bits;
            VisionOtaListener listener;
            synchronized (session.lock) {
                if (session.generation != requestId) {
                    return;
                }
                int sessionState = session.state;
                if (sessionState != 6 && sessionState != 7) {
                    return;
                }
                listener = session.callback;
            }
            if (listener != null) {
                CallbackRunnable progressTask = new CallbackRunnable(percent, 4, listener);
                CallbackRunner.runSafely(progressTask, "bkImagingOtaProgress");
            }
        }
    }

    /**
     * Uploads a BK firmware image through FTP, commits it under its own name and requests a device reboot.
     */
    public static void upload(
            FirmwareUpdater updater,
            File file,
            DeviceCallbacks callbacks,
            PhotoBatchTask completionTask
    ) {
        // A new client for each call; it is published in ftp so that clearSession can match it
        // later.
        FTPClient ftp = new FTPClient();
        String name = file.getName();
        String backup = name + BACKUP_SUFFIX;
        // completed and marker decide what happens after finally. completed leads to the success
        // path, a non-null marker leads to one failure report, and neither (a cancellation)
        // reports nothing.
        boolean completed = false;
        String marker = null;
        synchronized (updater.lock) {
            // This return comes before the try, so none of the cleanup in finally runs for a
            // cancellation caught here.
            if (updater.cancelled) {
                return;
            }
            updater.ftp = ftp;
            updater.state = FtpState.RECOVERING;
        }
        try {
            // Refuse the reserved names used for staging and backup files.
            checkFileName(name);
            // A 15 s socket and connect timeout, and a 30 s timeout on the data connection.
            ftp.setDefaultTimeout(15000);
            ftp.setConnectTimeout(15000);
            ftp.setDataTimeout(Duration.ofMillis(30000));
            ftp.setControlEncoding("UTF-8");
            // The host comes from callbacks.state and the port from callbacks.generation; login
            // uses callbacks.pending and callbacks.source as user and password.
            ftp.connect((String) callbacks.state, callbacks.generation);
            checkConnect(ftp);
            if (!ftp.login((String) callbacks.pending, (String) callbacks.source)) {
                throw new IOException("FTP login failed, reply=" + ftp.getReplyCode());
            }
            // The reply to this command is not checked, so a server that refuses UTF-8 mode does
            // not stop the upload.
            ftp.sendCommand("OPTS", "UTF8 ON");
            // Require binary mode so the firmware bytes are not altered by text conversion.
            if (!ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
                throw new IOException("FTP binary mode rejected, reply=" + ftp.getReplyCode());
            }
            ftp.enterLocalPassiveMode();
            // Every remote name used below is relative to this login directory.
            CommonHelpers.logInfo("BK imaging FTP login root: " + ftp.printWorkingDirectory());
            // The result tells whether a file sits under the final name after recovery, which
            // decides whether commitFirmware must back it up first.
            boolean backupExists = updater.recoverInterruptedCommit(ftp, name, backup);
            updater.checkCancelled();
            // Remove a temporary file left by an earlier interrupted upload before this transaction writes the same path.
            if (remoteExists(ftp, STAGING)) {
                deleteRemote(ftp, STAGING, "stale staging cleanup failed");
            }
            updater.checkCancelled();
            updater.streamUpload(ftp, file, completionTask);
            updater.checkCancelled();
            synchronized (updater.lock) {
                updater.state = FtpState.COMMITTING;
            }
            updater.commitFirmware(ftp, name, backup, backupExists);
            synchronized (updater.lock) {
                updater.state = FtpState.COMPLETED;
            }
            // 100% is published while the session is still in state 6, before it moves to 7 below.
            updater.publishProgress(completionTask, 100);
            completed = true;
        } catch (IOException | RuntimeException error) {
            // After a cancellation marker stays null, so a cancelled run reports nothing.
            if (!updater.isCancelled()) {
                marker = messageOfException(error);
            }
        } finally {
            updater.closeDownload();
            // For a failed or cancelled run, the staging file is deleted on a best-effort basis;
            // deleteStaging sends nothing if the connection is already gone.
            if (!completed) {
                boolean finishedAfterCancel;
                synchronized (updater.lock) {
                    finishedAfterCancel = updater.stateUnknown;
                }
                // Leave the staging file alone when the remote state could not be classified.
                if (!finishedAfterCancel) {
                    deleteStaging(ftp);
                }
            }
            closeFtp(ftp);
            updater.clearSession(ftp);
            updater.executor.shutdown();
        }
        if (completed) {
            synchronized (updater.lock) {
                // A cancel or an earlier report that arrives after the commit suppresses the
                // reboot request.
                if (updater.cancelled || updater.failureReported) {
                    return;
                }
                updater.failureReported = true;
                updater.state = FtpState.FINISHED;
            }
            ImagingOtaSession session = (ImagingOtaSession) completionTask.target;
            long requestId = completionTask.bits;
            synchronized (session.lock) {
                // The session must still be in upload state 6 for this request. It then moves to 7
                // and arms a 5 s TimeoutTask of kind 3 (the reboot ACK timeout), which
                // CommandCallback2 kind 0 replaces once the ACK arrives.
                if (session.generation != requestId || session.state != 6) {
                    return;
                }
                session.state = 7;
                session.ftpTask = null;
                session.setupTimeoutFuture = session.executor.schedule(
                        new TimeoutTask(session, requestId, 3), 5000L, TimeUnit.MILLISECONDS);
            }
            CommonHelpers.logInfo("BK imaging OTA upload completed; request device reboot");
            CommandCallback2 rebootCallback = new CommandCallback2(session, requestId, 0);
            BkCommandSender commandDispatcher = session.connection.getCommandDispatcher();
            // The reply to the restart command reaches CommandCallback2 with kind 0.
            commandDispatcher.sendCommand(CommandId.RESTART_DEVICE, null, rebootCallback, null);
        } else if (marker != null) {
            // Report only one terminal failure.
            updater.failUpload(completionTask, marker);
        }
    }

    public final void checkCancelled() throws IOException {
        // Treat coordinator interruption as cancellation so the executor cannot keep running the FTP transaction.
        if (isCancelled() || Thread.currentThread().isInterrupted()) {
            // upload catches this and reports a failure only when cancelled is false, so a bare
            // interrupt is reported as "FTP upload cancelled". isInterrupted keeps the interrupt
            // flag set, so every later checkpoint throws too.
            throw new IOException("FTP upload cancelled");
        }
    }

    /**
     * Does nothing once cancelled or already terminal; otherwise it records the terminal state and
     * fails the session with code 0 for the task's request id, taken from bits.
     */
    public final void failUpload(PhotoBatchTask completionTask, String marker) {
        synchronized (lock) {
            if (cancelled || failureReported) {
                return;
            }
            failureReported = true;
            state = FtpState.FINISHED;
        }
        String marker2 = "BK imaging OTA FTP upload failed: " + marker;
        ((ImagingOtaSession) completionTask.target).failSession(0, completionTask.bits, marker2);
    }

    public final boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    public final void markStateUnknown() {
        synchronized (lock) {
            stateUnknown = true;
        }
    }

    public final void clearSession(FTPClient ftp) {
        synchronized (lock) {
            // Clears ftp only if it still refers to the client passed in, so a client installed
            // later is kept. state returns to IDLE only when no terminal outcome was recorded.
            if (this.ftp == ftp) {
                this.ftp = null;
            }
            download = null;
            transferFuture = null;
            if (!failureReported) {
                state = FtpState.IDLE;
            }
        }
    }

    /**
     * Runs the termination callback once.
     */
    public final void terminate() {
        DispatchTask onTerminated;
        // The flag and the callback are taken under lock and the callback runs outside it, so
        // concurrent calls run it at most once. A RuntimeException from it is logged and not
        // propagated.
        synchronized (lock) {
            if (terminated) {
                return;
            }
            terminated = true;
            onTerminated = this.onTerminated;
            this.onTerminated = null;
        }
        if (onTerminated != null) {
            try {
                onTerminated.run();
            } catch (RuntimeException error) {
                CommonHelpers.logDebug("BK imaging FTP termination callback failed: " + messageOfException(error));
            }
        }
    }

    public final void streamUpload(FTPClient ftp, File file, PhotoBatchTask completionTask) throws IOException {
        // The file is opened before any state changes, so a missing file throws
        // FileNotFoundException while state is still RECOVERING.
        FileInputStream source = new FileInputStream(file);
        long length = file.length();
        ProgressInputStream downloader = new ProgressInputStream(this, source, length, completionTask);
        synchronized (lock) {
            // Checking cancelled under the same lock that publishes download means either this
            // check sees the cancel or closeDownload sees the stream.
            if (cancelled) {
                closeQuietly(downloader);
                throw new IOException("FTP upload cancelled");
            }
            download = downloader;
            state = FtpState.UPLOADING;
        }
        // 0% is published before the first byte is sent.
        publishProgress(completionTask, 0);
        // Data always goes to the staging name, never the final name, so an interrupted transfer
        // cannot replace the active firmware. The client copies the stream, closes the data
        // connection and reads the completion reply.
        boolean committed = ftp.storeFile(STAGING, downloader);
        closeDownload();
        // Both storeFile's result and the last reply must show success.
        if (!committed || !FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            throw new IOException("FTP STOR rejected, reply=" + ftp.getReplyCode());
        }
    }

    /**
     * With a file under the final name, "fw.bin" is renamed to the backup, the staging file to
     * "fw.bin", and the backup is then deleted. Without one, only the staging rename happens. The
     * two flags record which renames succeeded, so rollbackReplace undoes exactly those.
     */
    public final void commitFirmware(FTPClient ftp, String name, String backup, boolean backupExists) throws IOException {
        boolean originalPreserved = false;
        boolean replacementActive = false;
        try {
            checkCancelled();
            // Preserve an existing original before activation so a failure can restore it.
            if (backupExists) {
                renameOrThrow(ftp, name, backup, "original firmware backup failed");
                originalPreserved = true;
                checkCancelled();
            }
            renameOrThrow(ftp, STAGING, name, "firmware activation rename failed");
            replacementActive = true;
            checkCancelled();
        } catch (IOException error) {
            // A successful rollback rethrows the original error. A failed one marks the state
            // unknown, so upload's finally leaves the staging file in place.
            if (!rollbackReplace(ftp, name, backup, backupExists, originalPreserved, replacementActive)) {
                markStateUnknown();
                throw new IOException(messageOfException(error) + "; safe replacement rollback failed");
            }
            throw error;
        }
        if (originalPreserved) {
            try {
                deleteRemote(ftp, backup, "backup cleanup failed");
            } catch (IOException cleanup) {
                // A failed backup delete is non-fatal only after verifying that final survives and backup is absent.
                boolean remainingBackup;
                boolean activeFinal;
                try {
                    remainingBackup = remoteExists(ftp, backup);
                    activeFinal = remoteExists(ftp, name);
                } catch (IOException inspectError) {
                    markStateUnknown();
                    throw new IOException(messageOfException(cleanup)
                            + "; backup cleanup result unknown; current final retained");
                }
                if (!remainingBackup && activeFinal) {
                    CommonHelpers.logDebug("BK imaging FTP backup delete response was ambiguous, but remote state confirms commit completed");
                    return;
                }
                // Neither the backup nor the final file exists, so nothing can be restored and the
                // state is marked unknown.
                if (!remainingBackup) {
                    markStateUnknown();
                    throw new IOException(messageOfException(cleanup) + "; backup missing and final missing; remote state preserved");
                }
                // The backup still exists, so the new final is rolled back and the original
                // restored before the cleanup error is rethrown.
                if (!rollbackReplace(ftp, name, backup, backupExists, originalPreserved, true)) {
                    markStateUnknown();
                    throw new IOException(messageOfException(cleanup) + "; safe replacement rollback failed");
                }
                throw cleanup;
            }
        }
    }

    public static void checkConnect(FTPClient ftp) throws IOException {
        // The reply left by connect must be a 2xx completion.
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            throw new IOException("FTP connect rejected, reply=" + ftp.getReplyCode());
        }
    }

    public static void renameOrThrow(
            FTPClient ftp,
            String from,
            String to,
            String context
    ) throws IOException {
        // The message joins context, both names and the last reply, for example "firmware
        // activation rename failed: .__vision_ota_staging.tmp -> fw.bin, reply=" followed by the
        // code.
        if (!renameRemote(ftp, from, to)) {
            StringBuilder filename = new StringBuilder();
            filename.append(context);
            filename.append(": ");
            filename.append(from);
            filename.append(" -> ");
            filename.append(to);
            filename.append(replySuffix(ftp));
            throw new IOException(filename.toString());
        }
    }

    public static boolean renameRemote(FTPClient ftp, String from, String to) {
        try {
            // RNFR must be answered with an intermediate reply before RNTO is sent.
            int renameFrom = ftp.sendCommand("RNFR", from);
            // Short-circuit evaluation means RNTO is never sent when RNFR did not get a 3xx reply
            // such as 350. Any IOException is logged and becomes false, so callers only see a
            // boolean.
            boolean accepted = renameFrom >= 300 && renameFrom < 400
                    && FTPReply.isPositiveCompletion(ftp.sendCommand("RNTO", to))
                    && FTPReply.isPositiveCompletion(ftp.getReplyCode());
            if (!accepted) {
                CommonHelpers.logDebug("BK imaging FTP rename rejected: " + from + " -> " + to + replySuffix(ftp));
            }
            return accepted;
        } catch (IOException error) {
            StringBuilder filename = new StringBuilder();
            filename.append("BK imaging FTP rename failed: ");
            filename.append(from);
            filename.append(" -> ");
            filename.append(to);
            filename.append(", error=");
            filename.append(messageOfException(error));
            CommonHelpers.logDebug(filename.toString());
            return false;
        }
    }

    /**
     * Lists the directory three times, then returns whether a file exists under the final name
     * once recovery is done. With no backup it only clears staging. With a backup but no final
     * file it restores the backup. With both present it swaps the original back in, discarding the
     * replacement.
     */
    public final boolean recoverInterruptedCommit(FTPClient ftp, String name, String backup) throws IOException {
        boolean activeExists = remoteExists(ftp, name);
        boolean backupExists = remoteExists(ftp, backup);
        boolean stagingExists = remoteExists(ftp, STAGING);
        if (!backupExists) {
            if (stagingExists) {
                // A staged file without its backup is an interrupted upload, not an interrupted activation.
                deleteRemote(ftp, STAGING, "stale staging cleanup failed");
            }
            return activeExists;
        }
        CommonHelpers.logDebug("BK imaging FTP interrupted commit detected: final=" + activeExists
                + ", staging=" + stagingExists + ", backup=true");
        if (!activeExists) {
            // Finish a crash between the two renames by returning the original to its name.
            renameOrThrow(ftp, backup, name, "interrupted commit recovery failed");
            if (stagingExists) {
                deleteRemote(ftp, STAGING, "recovered staging cleanup failed");
            }
            return true;
        }
        if (stagingExists) {
            deleteRemote(ftp, STAGING, "interrupted staging cleanup failed");
        }
        // Isolate the current final, then restore the original; fall back to the isolated file if that fails.
        renameOrThrow(ftp, name, STAGING, "interrupted final isolation failed");
        // Once the original is back under its name, the isolated replacement is deleted.
        if (renameRemote(ftp, backup, name)) {
            deleteRemote(ftp, STAGING, "interrupted replacement cleanup failed");
            return true;
        }
        // Restoring the isolated file still leaves a known state, so this fails without marking
        // the state unknown.
        if (renameRemote(ftp, STAGING, name)) {
            throw new IOException("interrupted commit recovery failed" + replySuffix(ftp));
        }
        // Neither rename could finish, so the remote state is unknown.
        markStateUnknown();
        throw new IOException("interrupted commit recovery and rollback failed" + replySuffix(ftp));
    }

    /**
     * Undoes a partial commit in order: move the new final back to staging, restore the backup,
     * check that a first-time replacement left no file under the final name, then delete staging.
     * The result is true only when every step succeeds. For example, with originalBacked true and
     * newActive false, only the backup-to-name rename and the staging delete run.
     */
    public static boolean rollbackReplace(
            FTPClient ftp,
            String name,
            String backup,
            boolean backupExists,
            boolean originalBacked,
            boolean newActive
    ) {
        if ((newActive && !renameRemote(ftp, name, STAGING))) {
            return false;
        }
        if (originalBacked && !renameRemote(ftp, backup, name)) {
            return false;
        }
        // A failed first-time replacement must not leave a file under the final name.
        if (!backupExists && newActive) {
            boolean remainingActiveFile;
            try {
                remainingActiveFile = remoteExists(ftp, name);
            } catch (IOException inspectError) {
                CommonHelpers.logDebug(new StringBuilder("BK imaging FTP rollback inspection failed: file=").append(name).append(", error=")
                        + messageOfException(inspectError));
                // An inspection error counts as a file still being present, so the rollback
                // reports failure.
                remainingActiveFile = true;
            }
            if (remainingActiveFile) {
                return false;
            }
        }
        return deleteStaging(ftp);
    }

    /**
     * Each call sends one NLST. A listing that completes with no names returns false, and a reply
     * that is not 2xx throws.
     */
    public static boolean remoteExists(FTPClient ftp, String target) throws IOException {
        // Lists the current directory, decoded with the control connection encoding; null when
        // the listing did not complete.
        String[] names = ftp.listNames();
        int finalStatus = ftp.getReplyCode();
        if (!FTPReply.isPositiveCompletion(finalStatus)) {
            throw new IOException("remote file inspection failed: file=" + target + ", reply=" + finalStatus);
        }
        if (names != null && names.length != 0) {
            for (String line : names) {
                // Accept either an exact name or a path whose final segment is the requested filename.
                if (target.equals(line) || line != null && line.endsWith("/" + target)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void checkFileName(String name) throws IOException {
        // Refuses null, empty, the staging name and any name that ends in the backup suffix,
        // because the transaction itself creates files with these names.
        if (name == null || name.length() == 0 || STAGING.equals(name) || name.endsWith(BACKUP_SUFFIX)) {
            throw new IOException("reserved firmware file name: " + name);
        }
    }

    public static void deleteRemote(FTPClient ftp, String name, String context) throws IOException {
        // Both the DELE reply and the last reply must be 2xx; otherwise the IOException carries
        // the context, the file name and the reply code.
        if (!FTPReply.isPositiveCompletion(ftp.sendCommand("DELE", name)) || !FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            StringBuilder filename = new StringBuilder();
            filename.append(context);
            filename.append(": file=");
            filename.append(name);
            filename.append(replySuffix(ftp));
            throw new IOException(filename.toString());
        }
    }

    public static boolean deleteStaging(FTPClient ftp) {
        // When not connected, no DELE is sent and false is returned.
        if (!ftp.isConnected()) {
            return false;
        }
        try {
            // Never throws: a rejection or an IOException is logged and returned as false.
            boolean removed = FTPReply.isPositiveCompletion(ftp.sendCommand("DELE", STAGING))
                    && FTPReply.isPositiveCompletion(ftp.getReplyCode());
            if (!removed) {
                CommonHelpers.logDebug("BK imaging FTP staging delete rejected: file=" + STAGING + replySuffix(ftp));
            }
            return removed;
        } catch (IOException error) {
            CommonHelpers.logDebug("BK imaging FTP staging delete failed: file=" + STAGING + ", error="
                    + messageOfException(error));
            return false;
        }
    }

    public static String replySuffix(FTPClient ftp) {
        return ", reply=" + ftp.getReplyCode();
    }

    public static String messageOfException(Exception error) {
        String message = error.getMessage();
        // An exception with a null or empty message yields its simple class name, for example
        // "SocketTimeoutException".
        return message != null && message.length() != 0 ? message : error.getClass().getSimpleName();
    }

    public static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException close) {
                CommonHelpers.logDebug("BK imaging FTP input close failed: " + messageOfException(close));
            }
        }
    }

    public static void closeFtp(FTPClient ftp) {
        // Logout and disconnect are tried independently, so a failed logout still closes the
        // socket; both are skipped when the client is not connected.
        if (ftp.isConnected()) {
            try {
                ftp.logout();
            } catch (IOException close) {
                CommonHelpers.logDebug("BK imaging FTP logout failed: " + messageOfException(close));
            }
            try {
                ftp.disconnect();
            } catch (IOException close) {
                CommonHelpers.logDebug("BK imaging FTP disconnect failed: " + messageOfException(close));
            }
        }
    }

    /**
     * Plain int codes for the phases of one transaction, numbered 1 to 6 in the order upload
     * passes through them.
     */
    private static final class FtpState {
        private static final int IDLE = 1;
        private static final int RECOVERING = 2;
        private static final int UPLOADING = 3;
        private static final int COMMITTING = 4;
        private static final int COMPLETED = 5;
        private static final int FINISHED = 6;

        private FtpState() {
        }
    }
}
