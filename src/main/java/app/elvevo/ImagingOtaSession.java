/*
 * Runs one firmware OTA session over a BLE connection through idle, Wi-Fi setup, waiting for FTP,
 * upload, reboot ACK and reboot states, with every state change made under a lock and tagged with
 * a generation number. startWifiSetup claims a transfer token and starts a new generation.
 * onCommand turns a device FTP-config event into startFtpUpload, which submits the upload to a
 * FirmwareUpdater worker. perform handles BLE disconnects according to the current state, and
 * onConnection completes the session when the device reconnects after the reboot ACK. Each ending
 * path calls resetSession under the lock to take the session's resources, then calls
 * cleanupSession outside it.
 */
package app.elvevo;

import app.avi.util.CommonHelpers;
import app.binding2.BleConnection;
import app.binding2.CommandListener;
import app.binding2.PacketListener;
import app.binding2.Step;
import app.callback.DeviceCallbacks;
import app.command.Packet;
import app.device.SessionToken;
import app.device.ToastUtils;
import app.device.TransferOwner;
import app.firmware.ota.VisionOtaListener;
import app.keepalive.KeepAliveHelper;
import app.mainhandler.MainThread;
import app.p2p.P2pAddressSession;
import app.p2p.SessionHolder;
import app.p2p.WifiConnector;
import app.task.DispatchTask;
import app.task.NamedThreadFactory;
import app.device.bk.PhotoBatchTask;
import vision.capture.PhotoCapture;

import com.google.protobuf.MiscHelpers;
import com.dravelio.glasses.conn.protocol.bk.payload.BkWifiFtpConfigPayload;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONException;

public final class ImagingOtaSession implements CommandListener, Step, PacketListener {
    /**
     * One single-thread scheduler is shared by every instance, so the setup timeouts of all
     * sessions run one at a time on it.
     */
    public static final ScheduledExecutorService SCHEDULER =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(8));

    public final BleConnection connection;
    public final FirmwareResolver monitor;
    public final ScheduledExecutorService executor;

    /**
     * Guards state, generation and the resource fields. Listener callbacks and cleanup run after
     * the lock is released.
     */
    public final Object lock = new Object();
    // 1 idle, 2-4 Wi-Fi setup, 5 waiting for FTP, 6 uploading, 7 waiting for reboot ACK, 8 rebooting
    public int state = 1;
    /**
     * Bumped when a setup starts and on every reset, so a timeout or event that captured an older
     * value is ignored. Example: setup moves generation 4 to 5, and a later reset moves it to 6.
     * The 120 s timeout still carrying 5 then fails the generation check and does nothing.
     */
    public long generation;
    public SessionToken activeRequest;
    public VisionOtaListener callback;
    public File uploadFile;
    public FirmwareUpdater ftpTask;
    public ScheduledFuture setupTimeoutFuture;
    public ScheduledFuture pendingFuture;
    public ScheduledFuture cleanupFuture;
    /**
     * True while this object is an opcode 41/67 listener, so cleanup removes only listeners that
     * were actually added.
     */
    public boolean dispatcherRegistered;
    /**
     * True once the session callback and ready listener are added. startWifiSetup adds them at
     * most once per session.
     */
    public boolean eventsRegistered;
    /**
     * Set by perform when the link drops in state 8. onConnection completes the session only when
     * this is set.
     */
    public boolean disconnectedAfterAck;

    public ImagingOtaSession(BleConnection connection) {
        this.connection = connection;
        this.executor = SCHEDULER;
        this.monitor = new FirmwareResolver(connection);
    }

    /**
     * States 2 to 4 are the Wi-Fi setup phase. finishSetup, failGeneration and isSetupActive act
     * only in these states.
     */
    public static boolean isActiveState(int state) {
        return state == 2 || state == 3 || state == 4;
    }

    /**
     * If this runs while the device reboots after the ACK, the session ends with an error. An
     * expected state of 0 matches any state. Any other state falls through to perform.
     */
    @Override
    public final void runSafely() {
        int currentState;
        final long runnerGeneration;
        synchronized (lock) {
            currentState = state;
            runnerGeneration = generation;
        }
        if (currentState == 8) {
            failSession(0, runnerGeneration, "BK imaging OTA session released before reconnect");
            return;
        }
        perform();
    }

    /**
     * Ignores other connections, and acts only in state 8 after a disconnect was recorded. The
     * second locked check compares against the captured generation, so a reset between the two
     * lock blocks cancels completion. Cleanup runs with fromExecutor false, so it tears down only
     * the timers, listeners, local Wi-Fi and token, and the FTP worker is left alone.
     */
    @Override
    public final void onConnection(BleConnection connection) {
        if (connection != this.connection) {
            return;
        }
        final long connectionGeneration;
        synchronized (lock) {
            if (state != 8 || !disconnectedAfterAck) {
                return;
            }
            connectionGeneration = generation;
        }
        CommonHelpers.logInfo("BK imaging OTA BLE reconnect ready");
        final VisionOtaListener listener;
        final PhotoCapture resources;
        synchronized (lock) {
            if (generation != connectionGeneration || state != 8 || !disconnectedAfterAck) {
                return;
            }
            listener = callback;
            resources = resetSession();
        }
        cleanupSession(resources, false);
        if (listener != null) {
            this.connection.getSafeCallbackInvoker()
                    .runSafely(new ProgressTask(listener, 1), "bkImagingOtaCompleted");
        }
    }

    /**
     * Acts only on opcode 41 or 67 with raw status 0 and a non-empty payload whose JSON has a
     * non-empty FTP host. Malformed JSON is dropped silently. The current generation is passed on,
     * so startFtpUpload's state-5 check rejects events that arrive outside the wait for FTP.
     */
    @Override
    public final void onCommand(Packet packet) {
        boolean triggeredFtpStart;
        if ((packet.getOpcode() == 41 || packet.getOpcode() == 67)
                && packet.getRawStatus() == 0
                && packet.getPayload() != null
                && packet.getPayload().length != 0) {
            try {
                String ftpHost = BkWifiFtpConfigPayload.fromJson(packet.getPayload()).getFtpHost();
                triggeredFtpStart = ftpHost != null && ftpHost.length() != 0;
            } catch (JSONException ignored) {
                triggeredFtpStart = false;
            }
        } else {
            triggeredFtpStart = false;
        }
        if (!triggeredFtpStart) {
            return;
        }
        final long commandGeneration;
        synchronized (lock) {
            commandGeneration = generation;
        }
        startFtpUpload("opcode " + packet.getOpcode() + " event", commandGeneration, false);
    }

    /**
     * Handles a BLE disconnect according to state. Idle is ignored. State 7 fails because the
     * reboot result is unknown. State 8 records the disconnect and waits for reconnect. States 5
     * and 6 fail the transfer. Setup states end quietly through finishSetup.
     */
    @Override
    public final void perform() {
        int currentState;
        final long disconnectGeneration;
        synchronized (lock) {
            currentState = state;
            disconnectGeneration = generation;
        }
        if (currentState == 1) {
            return;
        }
        if (currentState == 7) {
            failSession(0, disconnectGeneration, "BK imaging OTA reboot result unknown: BLE disconnected before ACK");
            return;
        }
        if (currentState == 8) {
            synchronized (lock) {
                // Rechecks under the lock so that a session reset since the snapshot is not
                // marked.
                if (generation == disconnectGeneration && state == 8) {
                    disconnectedAfterAck = true;
                }
            }
            CommonHelpers.logInfo("BK imaging OTA device disconnected after reboot ACK");
            return;
        }
        if (currentState == 5 || currentState == 6) {
            failSession(0, disconnectGeneration, "BK imaging OTA failed: BLE disconnected during transfer");
            return;
        }
        finishSetup(disconnectGeneration, "BLE disconnected during Wi-Fi setup");
    }

    /**
     * Returns the new generation, or -1 if no token is available or a session is already running.
     * The token is claimed before the lock is taken, so the busy path releases it again. The
     * 120000 ms timeout carries the generation, so it cannot end a later session.
     */
    public final long startWifiSetup() {
        final SessionToken request = ToastUtils.acquire(TransferOwner.OTA);
        if (request == null) {
            return -1L;
        }
        final long setupGeneration;
        synchronized (lock) {
            if (state != 1) {
                ToastUtils.release(request);
                return -1L;
            }
            setupGeneration = generation + 1L;
            generation = setupGeneration;
            activeRequest = request;
            state = 2;
            disconnectedAfterAck = false;
            if (!eventsRegistered) {
                eventsRegistered = true;
                connection.addSessionCallback(this);
                connection.addReadyListener(this);
            }
            setupTimeoutFuture = executor.schedule(
                    new TimeoutTask(this, setupGeneration, 1), 120000L, TimeUnit.MILLISECONDS);
        }
        CommonHelpers.logInfo("BK imaging OTA Wi-Fi setup started: generation=" + setupGeneration);
        return setupGeneration;
    }

    /**
     * Takes the resources returned by resetSession and must run outside the session lock.
     * streamSession, fileWriter and photoAction hold the setup, pending and cleanup futures.
     * pending and streaming hold the two registration flags.
     */
    public final void cleanupSession(PhotoCapture capture, boolean fromExecutor) {
        cancelFuture((ScheduledFuture) capture.streamSession);
        cancelFuture((ScheduledFuture) capture.fileWriter);
        cancelFuture((ScheduledFuture) capture.photoAction);
        if (capture.pending) {
            connection.getBkEventDispatcher().removeOpcodeListener(41, this);
            connection.getBkEventDispatcher().removeOpcodeListener(67, this);
        }
        if (capture.streaming) {
            connection.removeSessionCallback(this);
            connection.removeReadyListener(this);
        }
        // With no FTP worker, or when called from the reconnect path, only the local Wi-Fi and
        // token are released.
        if (!fromExecutor || capture.visionListener == null) {
            cleanupLocalWifi(capture);
            return;
        }
        FirmwareUpdater imagingTask = (FirmwareUpdater) capture.visionListener;
        DispatchTask termination = new DispatchTask(15, this, capture);
        boolean runNow = false;
        boolean abortUpload = false;
        FTPClient ftpToAbort = null;
        // Under the worker's own lock, a worker that has already ended gets its termination task
        // run at once. Otherwise the task is stored in onTerminated for the worker to run when it
        // ends. The cancelled flag is set once, and the FTP client is taken for abort only when
        // the worker is in state 1 or 3.
        synchronized (imagingTask.lock) {
            if (imagingTask.terminated) {
                runNow = true;
            } else {
                imagingTask.onTerminated = termination;
            }
            if (!imagingTask.cancelled) {
                imagingTask.cancelled = true;
                if (imagingTask.state == 1 || imagingTask.state == 3) {
                    ftpToAbort = imagingTask.ftp;
                    abortUpload = true;
                }
            }
        }
        // The termination task is run directly here, so a runtime failure is caught and logged,
        // not thrown into the caller.
        if (runNow) {
            try {
                termination.run();
            } catch (RuntimeException e) {
                CommonHelpers.logDebug("BK imaging FTP termination callback failed: "
                        + FirmwareUpdater.messageOfException(e));
            }
            return;
        }
        // The abort runs after the worker lock is released, so those network calls hold no lock. A
        // failed abort is logged and the client is still closed.
        if (abortUpload) {
            imagingTask.closeDownload();
            if (ftpToAbort != null) {
                try {
                    ftpToAbort.abort();
                } catch (IOException abortFailure) {
                    CommonHelpers.logDebug("BK imaging FTP abort failed: "
                            + FirmwareUpdater.messageOfException(abortFailure));
                }
                FirmwareUpdater.closeFtp(ftpToAbort);
            }
        }
        // Stops new submissions to the worker. A later submit in startFtpUpload is then rejected,
        // and that path fails the upload.
        imagingTask.executor.shutdown();
    }

    /**
     * Each step is guarded separately, so a failure to release or schedule the P2P teardown is
     * logged and never stops the token release. The teardown itself is posted to the main thread.
     */
    public final void cleanupLocalWifi(PhotoCapture capture) {
        WifiConnector p2pSession;
        try {
            p2pSession = KeepAliveHelper.releaseP2pSession();
        } catch (RuntimeException e) {
            p2pSession = null;
            CommonHelpers.logDebug("BK imaging OTA local Wi-Fi cleanup preparation failed: "
                    + e.getMessage());
        }
        ToastUtils.release((SessionToken) capture.photoListener);
        if (p2pSession != null) {
            try {
                MainThread.postDelayed(new TaskRunner(p2pSession, 0), 0L);
            } catch (RuntimeException e) {
                CommonHelpers.logDebug("BK imaging OTA local Wi-Fi cleanup scheduling failed: "
                        + e.getMessage());
            }
        }
    }

    /**
     * The caller must hold lock. All resources move into a PhotoCapture, the fields and flags are
     * cleared, and generation is bumped, so in-flight tasks and events for this session become
     * stale. A second reset therefore returns only empty values.
     */
    public final PhotoCapture resetSession() {
        SessionToken request = activeRequest;
        FirmwareUpdater ftpTask = this.ftpTask;
        ScheduledFuture setupTimeoutFuture = this.setupTimeoutFuture;
        ScheduledFuture pendingFuture = this.pendingFuture;
        ScheduledFuture cleanupFuture = this.cleanupFuture;
        boolean dispatcherRegistered = this.dispatcherRegistered;
        boolean eventsRegistered = this.eventsRegistered;
        PhotoCapture resources = new PhotoCapture();
        resources.photoListener = request;
        resources.visionListener = ftpTask;
        resources.streamSession = setupTimeoutFuture;
        resources.fileWriter = pendingFuture;
        resources.photoAction = cleanupFuture;
        resources.pending = dispatcherRegistered;
        resources.streaming = eventsRegistered;
        state = 1;
        uploadFile = null;
        callback = null;
        activeRequest = null;
        this.ftpTask = null;
        this.setupTimeoutFuture = null;
        this.pendingFuture = null;
        this.cleanupFuture = null;
        this.dispatcherRegistered = false;
        this.eventsRegistered = false;
        ++generation;
        return resources;
    }

    /**
     * An expectedState of 0 matches any non-idle state. The method does nothing if the generation
     * changed or the session is idle, so competing failure paths send at most one error to the
     * listener.
     */
    public final void failSession(int expectedState, long expectedGeneration, String message) {
        final VisionOtaListener listener;
        final PhotoCapture resources;
        synchronized (lock) {
            if (generation != expectedGeneration
                    || state == 1
                    || expectedState != 0 && state != expectedState) {
                return;
            }
            listener = callback;
            resources = resetSession();
        }
        cleanupSession(resources, true);
        notifyError(listener, message);
    }

    /**
     * Ends only setup states, and logs without notifying the listener.
     */
    public final void finishSetup(long expectedGeneration, String reason) {
        final PhotoCapture resources;
        synchronized (lock) {
            if (generation != expectedGeneration || !isActiveState(state)) {
                return;
            }
            resources = resetSession();
        }
        cleanupSession(resources, true);
        CommonHelpers.logDebug("BK imaging OTA preparation finished: " + reason);
    }

    /**
     * Unlike failSession, this notifies the given listener even when the generation is stale or
     * setup has already ended. Only the reset depends on the checks.
     */
    public final void failGeneration(long expectedGeneration, VisionOtaListener listener, String message) {
        PhotoCapture resources = null;
        synchronized (lock) {
            if (generation == expectedGeneration && isActiveState(state)) {
                resources = resetSession();
            }
        }
        if (resources != null) {
            cleanupSession(resources, true);
        }
        notifyError(listener, message);
    }

    /**
     * True only for the given generation while waiting for the device's FTP config.
     */
    public final boolean isAwaitingFtp(long expectedGeneration) {
        synchronized (lock) {
            return generation == expectedGeneration && state == 5;
        }
    }

    public final boolean isSetupActive(long expectedGeneration) {
        synchronized (lock) {
            return generation == expectedGeneration && isActiveState(state);
        }
    }

    /**
     * The message is always logged. The listener is reached only through the connection's safe
     * callback invoker.
     */
    public final void notifyError(VisionOtaListener listener, String message) {
        CommonHelpers.logError(message);
        if (listener != null) {
            connection.getSafeCallbackInvoker().runSafely(
                    new DispatchTask(16, listener, message, false),
                    "bkImagingOtaError");
        }
    }

    /**
     * Returns false when no P2P session with a local address exists, when the mode is refused, or
     * when the session is not in state 5 of the expected generation. Once it claims state 6 it
     * returns true even if the upload fails right away, because such failures go through
     * uploadCallback.
     */
    public final boolean startFtpUpload(String source, long expectedGeneration, boolean allowManualOverride) {
        P2pAddressSession p2pSession = SessionHolder.SESSION;
        if (p2pSession == null || !p2pSession.hasLocalAddress()) {
            return false;
        }
        int source2 = p2pSession.getMode();
        // Modes that MiscHelpers.isFtpConfigSource rejects are allowed only with a manual override and mode 2.
        if (!MiscHelpers.isFtpConfigSource(source2)) {
            if (!allowManualOverride || source2 != 2) {
                return false;
            }
        }
        File sourceFile;
        FirmwareUpdater imagingTask;
        String host;
        int port;
        String username;
        String password;
        DeviceCallbacks deviceCallbacks;
        synchronized (lock) {
            // Moving to state 6 here means a second config event for the same generation returns
            // false, and only one worker is created.
            if (generation != expectedGeneration || state != 5) {
                return false;
            }
            state = 6;
            sourceFile = uploadFile;
            imagingTask = new FirmwareUpdater();
            ftpTask = imagingTask;
            host = p2pSession.getLocalAddress();
            // Each FTP field is read under the P2P session's monitor. A null username or password
            // becomes an empty string in the upload settings.
            synchronized (p2pSession) {
                port = p2pSession.ftpPort;
            }
            synchronized (p2pSession) {
                username = p2pSession.ftpUserName;
            }
            synchronized (p2pSession) {
                password = p2pSession.ftpUserPassword;
            }
            deviceCallbacks = new DeviceCallbacks();
            deviceCallbacks.state = host;
            deviceCallbacks.generation = port;
            deviceCallbacks.pending = username != null ? username : "";
            deviceCallbacks.source = password != null ? password : "";

            // Once the upload is claimed, the opcode listeners and the pending future are dropped
            // under the lock, so further config events do not re-enter.
            if (dispatcherRegistered) {
                connection.getBkEventDispatcher().removeOpcodeListener(41, this);
                connection.getBkEventDispatcher().removeOpcodeListener(67, this);
                dispatcherRegistered = false;
            }
            cancelFuture(pendingFuture);
            pendingFuture = null;
        }
        CommonHelpers.logInfo("BK imaging OTA FTP ready: trigger=" + source
                + ", host=" + host + ":" + port
                + ", source=" + MiscHelpers.ftpHostSourceName(p2pSession.getMode()));
        // Upload results are reported through this callback, which carries the generation and mode
        // 4.
        PhotoBatchTask uploadCallback = new PhotoBatchTask(this, expectedGeneration, 4);
        if (sourceFile == null) {
            imagingTask.failUpload(uploadCallback, "FTP upload arguments invalid");
            imagingTask.terminate();
            return true;
        }
        boolean rejected = false;
        boolean cancelledBeforeStart = false;
        // Submitting under the worker's lock orders it against cleanupSession. A worker already
        // cancelled or started is failed and is not submitted again. It is terminated only if it
        // never started.
        synchronized (imagingTask.lock) {
            if (imagingTask.transferFuture != null || imagingTask.cancelled) {
                imagingTask.failUpload(uploadCallback, "FTP upload already started");
                cancelledBeforeStart = imagingTask.transferFuture == null;
            } else {
                try {
                    imagingTask.transferFuture = imagingTask.executor.submit(
                            new FtpUploadTask(imagingTask, sourceFile, deviceCallbacks, uploadCallback, 0));
                } catch (RejectedExecutionException e) {
                    rejected = true;
                }
            }
        }
        if (cancelledBeforeStart) {
            imagingTask.terminate();
            return true;
        }
        // A rejected submit means the worker executor was already shut down, so the upload is
        // failed and the worker terminated.
        if (rejected) {
            imagingTask.failUpload(uploadCallback, "FTP upload worker rejected");
            imagingTask.terminate();
        }
        return true;
    }

    /**
     * Accepts null. cancel(false) lets a task that is already running finish, and stops only tasks
     * that have not started.
     */
    public static void cancelFuture(ScheduledFuture future) {
        if (future != null) {
            future.cancel(false);
        }
    }
}
