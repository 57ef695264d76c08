/*
 * Downloads a device log image over the glasses connection and saves it locally, with one task at
 * a time held in currentTask. startLogDownload claims the shared GattWriteArbiter and hands the
 * task to a single-thread scheduler. startTask then waits for a free write channel, after which
 * sendAction moves the device through START, READ, FINISH or CANCEL, each step with its own
 * timeout and a fresh sequence value. onRequestFailed chooses between retrying, cancelling on the
 * device and failing, and saveLogs checks the CRC32, parses the records and publishes the files
 * through a pending directory. Every terminal path passes through terminate, and results reach the
 * caller through postCallback.
 */
package app.binding2;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;
import com.dravelio.glasses.conn.bean.CRPDeviceLogResult.ClearState;
import com.dravelio.glasses.conn.bean.CRPDeviceLogResult.Error;
import com.dravelio.glasses.conn.bean.CRPDeviceLogResult.Reason;
import com.dravelio.glasses.conn.bean.CRPDeviceLogResult.Stage;
import com.dravelio.glasses.conn.protos.LogStorageAction;

import app.ai.history.DeferredTask;
import app.avi.util.CommonHelpers;
import app.command.CommandId;
import app.command.DeviceType;
import app.debug.actions.DeviceLogCallback;
import app.enhance.GuardedRunnable;
import app.glasses.log.LogException;
import app.glasses.log.LogParser;
import app.tasks.TaskRunnable;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

public final class DeviceLogTransfer {
    /**
     * Its getSyncedSnapshot value is compared by reference with each task's owner; a different
     * object invalidates the task, and null makes a start refuse with DISCONNECTED.
     */
    public final LogStorageCommands device;
    public final ActionConsumer dispatcher;
    /**
     * Holds the tokens handed out by acquireToken; while any remain, startLogDownload refuses with
     * BUSY.
     */
    public final HashSet tokens;
    /**
     * A single thread runs the DeviceLogTask steps, the 50 ms polls and the request timeouts one
     * after another.
     */
    public final ScheduledExecutorService scheduler;
    public WriteOwner currentTask;
    /**
     * Records the snapshot under which a CANCEL request failed or a clear state ended UNKNOWN; a
     * new download is refused RECONNECT_REQUIRED while getSyncedSnapshot still returns that same
     * object.
     */
    public Object resumeToken;
    /**
     * Set by cancelAll(true); after that, starts are refused with DISCONNECTED and acquireToken
     * returns null.
     */
    public boolean closed;

    /**
     * Whenever it reports true, startLogDownload refuses with BUSY.
     */
    public BooleanSupplier readyCheck = new AlwaysFalseCondition();

    public DeviceLogTransfer(BleConnection device) {
        this.tokens = new HashSet();
        this.device = new LogStorageCommands(device);
        this.dispatcher = new ActionConsumer(0);
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Starts a device log download into dir (the debug screen's log action). The decision and the
     * claim of the shared write arbiter happen under this lock; refusals are reported through the
     * callback executor.
     */
    public void startLogDownload(File dir, DeviceLogCallback callback) {
        // The checks run in a fixed order and the first match wins. BUSY beats DISCONNECTED, which
        // beats UNSUPPORTED, which beats RECONNECT_REQUIRED. Outstanding guarded-task tokens also
        // count as busy.
        synchronized (this) {
            Reason refusal;
            if (currentTask != null || !tokens.isEmpty() || readyCheck.getAsBoolean()) {
                refusal = Reason.BUSY;
            } else if (closed || device.getSyncedSnapshot() == null) {
                refusal = Reason.DISCONNECTED;
            } else if (device.connection.getDeviceProtocolType() != DeviceType.DEVICE_MY) {
                refusal = Reason.UNSUPPORTED;
            } else if (resumeToken == device.getSyncedSnapshot()) {
                refusal = Reason.RECONNECT_REQUIRED;
            } else {
                refusal = null;
            }
            if (refusal == null) {
                // The task is bound to the snapshot current at start; isTaskValid and sendAction
                // later compare the connection's snapshot with this owner.
                WriteOwner task = new WriteOwner(dir, callback, device.getSyncedSnapshot());
                GattWriteArbiter arbiter = device.connection.getWriteArbiter();
                boolean claimed;
                // The arbiter's lock is taken while this one is held (this, then the arbiter).
                synchronized (arbiter) {
                    WriteOwner owner = arbiter.owner;
                    claimed = owner == null || owner == task;
                    if (claimed) {
                        arbiter.owner = task;
                    }
                }
                if (claimed) {
                    // currentTask is set only after the arbiter is claimed.
                    currentTask = task;
                    scheduler.execute(new DeviceLogTask(this, task, 3));
                    return;
                }
                refusal = Reason.BUSY;
            }
            // The refusal is posted while this lock is still held; the callback itself runs
            // through the dispatcher.
            postCallback(new TaskRunnable(19, callback, refusal));
        }
    }

    /**
     * Cancels the running device log download, if any: marks the task cancelled, advances its
     * sequence, queues a DOWNLOAD_DEVICE_LOGS dispatch and wakes the download worker, which fails
     * the task (a CANCEL goes to the device once it has started).
     */
    public synchronized void cancelLogDownload() {
        WriteOwner task = currentTask;
        // Nothing to cancel without a task or once it is in FINISH or CANCEL.
        if (task == null || task.stage == Stage.FINISH || task.stage == Stage.CANCEL) {
            return;
        }
        // Once cancelled is set, isTaskValid turns false and only CANCEL can still be sent. The
        // sequence bump makes it differ from every value already given to timeouts and response
        // handlers.
        task.cancelled = true;
        task.sequence++;
        CommandRuntime requestQueue = device.connection.getRequestQueue();
        requestQueue.post(new CallbackDispatchTask(16, requestQueue, CommandId.DOWNLOAD_DEVICE_LOGS, false));
        scheduler.execute(new DeviceLogTask(this, task, 2));
    }

    public static long elapsedMillis(WriteOwner task) {
        // Measured from task creation on the monotonic nanoTime clock, so startTask's 8000 ms
        // limit also counts the time spent before WAITING.
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - task.createdNanos);
    }

    public static void cancelTimeout(WriteOwner task) {
        // cancel(false) does not interrupt a timeout that is already running; clearing the field
        // makes repeated calls do nothing.
        Future future = task.timeoutTask;
        if (future != null) {
            future.cancel(false);
            task.timeoutTask = null;
        }
    }

    /**
     * Runs on the scheduler. Each pass sets WAITING again, which reposts the stage callback, and
     * then either sends START or schedules another pass.
     */
    public void startTask(WriteOwner task) {
        if (!isTaskValid(task)) {
            failTask(task, new Error(task.stage, Reason.DISCONNECTED, null));
            return;
        }

        setStage(task, Stage.WAITING);
        boolean queueBusy = true;
        // The channel counts as free only when the session is ready, the arbiter belongs to this
        // task, no write, read or response owner is pending and the owner cooldown has passed.
        if (device.connection.sessionReady) {
            GattWriteArbiter writeArbiter = device.connection.getWriteArbiter();
            synchronized (writeArbiter) {
                if (task == writeArbiter.owner
                        && writeArbiter.writeSession == null
                        && writeArbiter.readSession == null
                        && writeArbiter.responseOwnerToken == null
                        && System.currentTimeMillis() >= writeArbiter.ownerCooldownUntil) {
                    queueBusy = false;
                }
            }
        }

        if (!queueBusy) {
            sendAction(task, LogStorageAction.START);
            return;
        }

        // Example: if the channel stays busy, a pass runs every 50 ms until 8000 ms after
        // creation, about 160 passes, and then the task aborts with BUSY without any command
        // reaching the device.
        if (elapsedMillis(task) >= 8000L) {
            abortTask(task, new Error(Stage.WAITING, Reason.BUSY, null));
            return;
        }

        // Poll again until the write channel is free for this task.
        scheduler.schedule(
                new DeviceLogTask(this, task, 0),
                50L,
                TimeUnit.MILLISECONDS
        );
    }

    /**
     * Returns null while a download is running or after close. Otherwise it returns a new token,
     * which blocks starts until releaseToken removes it or cancelAll clears all tokens.
     */
    public synchronized Object acquireToken() {
        if (currentTask != null || closed) {
            return null;
        }

        Object token = new Object();
        tokens.add(token);
        return token;
    }

    /**
     * The full check made before a normal step: the task is still current, not terminated, not
     * cancelled, not finished, and still bound to the same snapshot object.
     */
    public synchronized boolean isTaskValid(WriteOwner task) {
        return currentTask == task
                && !task.failed
                && !task.cancelled
                && !task.finished
                && device.getSyncedSnapshot() == task.owner;
    }

    /**
     * The weaker check only asks for a current task that has not terminated yet; it gates terminal
     * work, so a cancelled task can still send CANCEL and deliver its outcome.
     */
    public synchronized boolean isActive(WriteOwner task) {
        return currentTask == task && !task.failed;
    }

    public void postCallback(Runnable callback) {
        dispatcher.accept(new GuardedRunnable(1, callback));
    }

    public void setStage(WriteOwner task, Stage stage) {
        task.stage = stage;
        int progress = task.frameCount;
        // Every stage is logged except READ, which is logged only when frameCount is a multiple of
        // 4096: 8192 is logged and 8193 is not. The progress callback is posted on every call.
        if (stage != Stage.READ || progress % 4096 == 0) {
            CommonHelpers.logVerbose(
                    "device_log stage=" + stage
                            + ", task=" + task.sessionId
                            + ", session=" + task.bytesWritten
                            + ", offset=" + progress
                            + ", attempt=" + task.retryCount
                            + ", elapsedMs=" + elapsedMillis(task)
            );
        }
        postCallback(new DeferredTask(task, stage, progress, 4));
    }

    public synchronized void sendAction(WriteOwner task, LogStorageAction action) {
        if (!isActive(task)) {
            return;
        }

        // CANCEL skips the validity check, so it can still go out for a task that is cancelled or
        // finished.
        if (action != LogStorageAction.CANCEL && !isTaskValid(task)) {
            failTask(task, new Error(task.stage, Reason.DISCONNECTED, null));
            return;
        }

        // Even a CANCEL is dropped, and the task aborted, once the snapshot object has changed.
        if (device.getSyncedSnapshot() != task.owner) {
            abortTask(task, new Error(task.stage, Reason.DISCONNECTED, null));
            return;
        }

        Stage stage;
        if (action == LogStorageAction.START) {
            stage = Stage.START;
        } else if (action == LogStorageAction.READ) {
            stage = Stage.READ;
        } else if (action == LogStorageAction.FINISH) {
            stage = Stage.FINISH;
        } else {
            stage = Stage.CANCEL;
        }

        setStage(task, stage);
        // retryCount counts sends since its last reset, and onRequestFailed compares it with the
        // retry limit.
        task.retryCount++;
        // The new sequence value is passed to the timeout and to both response handlers; any later
        // bump leaves it behind.
        long timeoutToken = ++task.sequence;

        CommandRuntime requestQueue = device.connection.getRequestQueue();
        CommandId commandId = CommandId.DOWNLOAD_DEVICE_LOGS;
        requestQueue.post(new CallbackDispatchTask(
                16,
                requestQueue,
                commandId,
                false
        ));

        // The previous step's timeout is cancelled before this step's own is scheduled: 8000 ms
        // for START, 15000 ms for FINISH and 6000 ms for READ and CANCEL.
        cancelTimeout(task);
        long timeoutMs = 6000L;
        if (action == LogStorageAction.START) {
            timeoutMs = 8000L;
        } else if (action == LogStorageAction.FINISH) {
            timeoutMs = 15000L;
        }
        task.timeoutTask = scheduler.schedule(
                new LogTransferTask(
                        this,
                        task,
                        timeoutToken,
                        action,
                        stage,
                        0
                ),
                timeoutMs,
                TimeUnit.MILLISECONDS
        );
        if (action == LogStorageAction.START) {
            // Records that START has gone to the device, so from now on failTask cancels on the
            // device instead of aborting straight away.
            task.paused = true;
        }

        device.sendLogStorageCommand(
                task,
                action,
                task.bytesWritten,
                task.frameCount,
                task.lastWriteTime,
                new LogTransferCondition(this, task, timeoutToken, action),
                new DeviceLogUploader(this, task, timeoutToken, action, stage)
        );
    }

    public void onRequestFailed(WriteOwner task, LogStorageAction action, Error error) {
        if (!isActive(task)) {
            return;
        }

        CommonHelpers.logDebug(
                "device_log request_failed task=" + task.sessionId
                        + ", stage=" + task.stage
                        + ", session=" + task.bytesWritten
                        + ", offset=" + task.frameCount
                        + ", attempt=" + task.retryCount
                        + ", reason=" + error.getReason()
                        + ", status=" + error.getDeviceStatus()
                        + ", elapsedMs=" + elapsedMillis(task)
        );

        // A FINISH rejected with a device status and a reason other than PROTOCOL keeps the error
        // as finalError and sends CANCEL; abortTask later finds finalError together with saved
        // files and publishes ClearState.FAILED. Any other FINISH failure publishes UNKNOWN,
        // because saveLogs has already set outputFile.
        if (action == LogStorageAction.FINISH) {
            if (error.getDeviceStatus() != null
                    && error.getReason() != Reason.PROTOCOL) {
                task.finalError = error;
                task.lastError = error;
                task.retryCount = 0;
                sendAction(task, LogStorageAction.CANCEL);
                return;
            }
            publishClearState(task, ClearState.UNKNOWN, error);
            return;
        }

        // When a CANCEL fails, the snapshot is recorded so that the next start on it is refused
        // with RECONNECT_REQUIRED, and the task ends with the error that led to the cancel.
        if (action == LogStorageAction.CANCEL) {
            synchronized (this) {
                resumeToken = task.owner;
            }
            abortTask(task, task.lastError);
            return;
        }

        boolean protocolRetry = error.getReason() == Reason.TIMEOUT
                || error.getReason() == Reason.PROTOCOL
                || error.getReason() == Reason.CRC;
        // Example: after one START send, retryCount is 1; a TIMEOUT gives 1 < 2, so START is sent
        // again and the count becomes 2; a second TIMEOUT gives 2 >= 2 and the task fails. READ
        // therefore gets three sends. A device status, or a reason other than TIMEOUT, PROTOCOL or
        // CRC, fails at once.
        int maxRetries = action == LogStorageAction.START ? 2 : 3;
        if (!protocolRetry
                || error.getDeviceStatus() != null
                || task.retryCount >= maxRetries
                || !isTaskValid(task)) {
            failTask(task, error);
            return;
        }

        sendAction(task, action);
    }

    public void failTask(WriteOwner task, Error error) {
        // Returns without action if the task has already ended or is already in the CANCEL stage,
        // so a CANCEL in flight is not started again.
        if (!isActive(task) || task.stage == Stage.CANCEL) {
            return;
        }

        task.lastError = error;
        // Once START has gone out and the snapshot is unchanged, the device is cancelled first
        // with a fresh retry count; the stored lastError is what the CANCEL-failure branch of
        // onRequestFailed reports.
        if (task.paused && !task.finished && device.getSyncedSnapshot() == task.owner) {
            task.retryCount = 0;
            sendAction(task, LogStorageAction.CANCEL);
            return;
        }

        abortTask(task, error);
    }

    public void abortTask(WriteOwner task, Error error) {
        // When files are already saved and a final device error is recorded, the outcome is
        // published as a FAILED clear state instead of an error.
        if (task.finalError != null && task.outputFile != null) {
            publishClearState(task, ClearState.FAILED, task.finalError);
            return;
        }

        // terminate returns false when another path has already ended the task, so only one
        // outcome is delivered.
        if (!terminate(task)) {
            return;
        }

        // A user cancel is reported as a cancellation and the error is dropped; requireNonNull
        // throws if the task has no callback.
        if (task.cancelled) {
            DeviceLogCallback callback = task.callback;
            Objects.requireNonNull(callback);
            postCallback(new app.device.bk.DeviceLogTask(callback, 1));
            return;
        }

        postCallback(new TaskRunnable(17, task, error));
    }

    public void publishClearState(WriteOwner task, ClearState clearState, Error deviceError) {
        if (clearState == ClearState.UNKNOWN) {
            // resumeToken is set before terminate, so it is recorded even when the task had
            // already ended.
            synchronized (this) {
                resumeToken = task.owner;
            }
        }

        if (!terminate(task)) {
            return;
        }

        // The clear state goes to a temp file that is then renamed; a failure here is only logged,
        // and the result is still delivered.
        try {
            File metadataFile = new File(task.outputFile, "clear-state.tmp");
            writeFile(metadataFile, clearState.name().getBytes(StandardCharsets.UTF_8));
            if (!metadataFile.renameTo(new File(task.outputFile, "clear-state.txt"))) {
                CommonHelpers.logDebug("device_log clear metadata publish failed");
            }
        } catch (IOException | SecurityException ex) {
            CommonHelpers.logDebug("device_log clear metadata save failed");
        }

        // lastWriteTime holds the expected CRC32 that saveLogs checked, and chunks holds the
        // parsed records.
        CRPDeviceLogResult result = new CRPDeviceLogResult(
                new File(task.outputFile, "image.bin"),
                new File(task.outputFile, "logs.txt"),
                task.lastWriteTime,
                task.chunks,
                clearState,
                deviceError
        );

        postCallback(new TaskRunnable(18, task, result));
    }

    /**
     * VERIFY checks the CRC32 and parses the records, and SAVE writes the files. A LogException
     * fails the task at VERIFY with its reason and code; an IOException or SecurityException fails
     * it at SAVE with LOCAL_IO.
     */
    public void saveLogs(WriteOwner task) {
        try {
            setStage(task, Stage.VERIFY);
            byte[] imageData = task.buffer;
            File outputDir = task.cacheFile;

            CRC32 crc = new CRC32();
            crc.update(imageData, 0, imageData.length);
            if (crc.getValue() != task.lastWriteTime) {
                throw new LogException(Reason.CRC, null);
            }

            task.chunks = LogParser.parseRecords(imageData);
            // Validity is checked again after parsing, before anything is written to disk.
            if (!isTaskValid(task)) {
                failTask(task, new Error(Stage.VERIFY, Reason.DISCONNECTED, null));
                return;
            }

            setStage(task, Stage.SAVE);
            if (!outputDir.isDirectory() && !outputDir.mkdirs()) {
                throw new IOException("directory");
            }

            // Files are written into a pending directory that is renamed into place once complete.
            String id = System.currentTimeMillis() + "-" + UUID.randomUUID();
            File tempDir = new File(outputDir, ".pending-" + id);
            if (!tempDir.mkdir()) {
                throw new IOException("batch directory");
            }

            writeFile(new File(tempDir, "image.bin"), imageData);
            writeFile(new File(tempDir, "logs.txt"), LogParser.toText(task.chunks).getBytes(StandardCharsets.UTF_8));

            // The metadata always records clearState UNKNOWN; the final state is added later by
            // publishClearState as clear-state.txt.
            String metadata = "{\"schema\":1,\"imageCrc32\":" + task.lastWriteTime
                    + ",\"recordCount\":" + task.chunks.size()
                    + ",\"clearState\":\"UNKNOWN\"}";
            writeFile(new File(tempDir, "metadata.json"), metadata.getBytes(StandardCharsets.UTF_8));

            // Syncing tempDir makes its entries durable before the rename, and syncing outputDir
            // afterwards makes the rename itself durable.
            syncDirectory(tempDir);
            File finalDir = new File(outputDir, id);
            if (!tempDir.renameTo(finalDir)) {
                throw new IOException("publish");
            }
            syncDirectory(outputDir);

            // outputFile is set only after the rename succeeds, so publishClearState and the
            // FAILED path of abortTask always see a complete directory.
            task.outputFile = finalDir;
            task.retryCount = 0;
            sendAction(task, LogStorageAction.FINISH);
        } catch (LogException ex) {
            failTask(task, new Error(Stage.VERIFY, ex.reason, ex.code));
        } catch (IOException | SecurityException ex) {
            failTask(task, new Error(Stage.SAVE, Reason.LOCAL_IO, null));
        }
    }

    /**
     * Opens the directory read-only only to fsync it. An ErrnoException from open, fsync or close
     * becomes an IOException, and the descriptor is closed whenever the open succeeded.
     */
    public static void syncDirectory(File dir) throws IOException {
        FileDescriptor descriptor = null;
        try {
            descriptor = Os.open(dir.getAbsolutePath(), OsConstants.O_RDONLY, 0);
            Os.fsync(descriptor);
        } catch (ErrnoException ex) {
            throw new IOException("sync log directory", ex);
        } finally {
            if (descriptor != null) {
                try {
                    Os.close(descriptor);
                } catch (ErrnoException ex) {
                    throw new IOException("close log directory", ex);
                }
            }
        }
    }

    /**
     * Creates or truncates the file, writes every byte and fsyncs the descriptor before closing.
     */
    public static void writeFile(File file, byte[] data) throws IOException {
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(data);
            output.getFD().sync();
        }
    }

    public synchronized void releaseToken(Object token) {
        tokens.remove(token);
    }

    /**
     * The single point where a task becomes terminal. It takes the arbiter's lock inside this one,
     * in the same order as startLogDownload.
     */
    public synchronized boolean terminate(WriteOwner task) {
        if (!isActive(task)) {
            return false;
        }

        // failed makes isActive false, so every later call for this task returns early.
        task.failed = true;
        task.sequence++;
        cancelTimeout(task);

        CommandRuntime requestQueue = device.connection.getRequestQueue();
        CommandId commandId = CommandId.DOWNLOAD_DEVICE_LOGS;
        requestQueue.post(new CallbackDispatchTask(
                16,
                requestQueue,
                commandId,
                false
        ));

        GattWriteArbiter writeArbiter = device.connection.getWriteArbiter();
        synchronized (writeArbiter) {
            // The arbiter is released only if this task still owns it.
            if (writeArbiter.owner == task) {
                writeArbiter.owner = null;
            }
        }

        currentTask = null;
        CommonHelpers.logVerbose(
                "device_log terminal task=" + task.sessionId
                        + ", stage=" + task.stage
                        + ", elapsedMs=" + elapsedMillis(task)
        );
        return true;
    }

    public synchronized void cancelAll(boolean release) {
        tokens.clear();
        WriteOwner task = currentTask;
        if (task != null) {
            // finished makes isTaskValid false; the follow-up DeviceLogTask runs on the scheduler.
            task.finished = true;
            task.sequence++;
            scheduler.execute(new DeviceLogTask(this, task, 1));
        }

        // Clearing resumeToken means a later start is not refused with RECONNECT_REQUIRED.
        resumeToken = null;
        if (release) {
            closed = true;
            // Shutdown comes after the execute above, so the task already submitted still runs.
            scheduler.shutdown();
        }
    }
}
