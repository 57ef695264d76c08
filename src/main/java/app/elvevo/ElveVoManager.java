/*
 * Drives an over-the-air firmware upgrade of a BLE-connected device in stages. It stops the
 * device's Wi-Fi and tears down any old P2P link, sets the SSID and enables the device's P2P
 * service, joins that P2P network, and confirms the device's FTP/network config for the current
 * run. It then serves cacheFile from a local HTTP server, sends START_OTA and follows progress
 * packets until the device reports success or failure. Each command callback or timeout posts an
 * OtaEvent that processEvent routes to a handler; all mutable fields sit under lock, and handlers
 * drop events whose run or sub-generation is stale. A BLE drop parks the run in phase 9 and later
 * resumes the saved phase, and both success and error go through startRecovery, which cleans up
 * and returns the manager to phase 1.
 */
package app.elvevo;

import app.util4.ImageBackupUtils;

import app.binding.DeviceCache;

import android.content.Context;
import android.text.TextUtils;

import app.util4.ImageCropUtil;
import app.binding2.BkCommandSender;
import app.binding2.BleConnection;
import app.binding2.CallbackRunner;
import app.binding2.CommandRuntime;
import app.binding2.Step;
import app.task.CallbackRunnable;
import app.task.DispatchTask;
import com.dravelio.glasses.conn.listener.CRPOtaListener;
import com.dravelio.glasses.conn.protocol.bk.payload.ElveVoProgressPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkWifiFtpConfigPayload;
import com.dravelio.glasses.home.media.utils.MediaFileHelper;
import app.command.Command;
import app.command.CommandId;
import app.command.Packet;
import app.callback.DeviceCallbacks;
import enums.ActionKind;
import app.util.AppUtils;
import app.device.bk.PreparedFirmware;
import app.net3.IpAddressUtil;
import app.avi.util.CommonHelpers;
import app.format.LogFormatter;
import app.p2p.ConnectionListener;
import app.p2p.ConnectionTimings;
import app.p2p.NetworkBinder;
import app.p2p.P2pAddressSession;
import app.p2p.SessionHolder;
import app.p2p.WifiConnector;
import app.p2p.WifiP2pConnector;
import app.ota2.PassiveOtaListener;
import app.ble.queue.CommandPriority;
import app.reminder.StateNames;
import app.device.MediaCleanupTracker;
import app.device.PendingMediaCleanup;
import app.device.SessionToken;
import app.device.ToastUtils;
import app.device.TransferOwner;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;

/**
 * One manager object holds a whole upgrade run. Its numeric phase in state.phase decides which
 * events are accepted: 1 is idle, 2 preparation, 3 Wi-Fi setup, 4 P2P connecting, 5 waiting for
 * network, 6 verifying, 7 HTTP command pending, 8 upgrading, 9 waiting for BLE reconnect, 10 and
 * 11 finished, and 13 recovery. Phase 12 is treated like 1 wherever the code tests for an inactive
 * run.
 */
public final class ElveVoManager {
    /**
     * Monitor for every session, phase and flag field below. Java monitors are reentrant, so
     * logVerbose and logWarning can take it again through formatLog while a caller already holds
     * it.
     */
    public final Object lock = new Object();
    /**
     * Holds the app cache directory in its value field, or null when ImageBackupUtils.appContext
     * was not yet set at construction.
     */
    public final FirmwareResolver cacheHolder;
    /**
     * Shared run state. generation identifies the run, preparationGeneration numbers preparation
     * restarts, successCount numbers recovery passes, and step holds the phase to resume after a
     * BLE reconnect.
     */
    public final OtaSessionState state;
    public final MediaFileHelper rules;
    /**
     * Holds the single-thread scheduled executor that both postEvent and schedule submit
     * OtaSessionRunnable tasks to.
     */
    public final FirmwareResolver scheduler;
    public final ElveVoWifiCommands listenerRegistry;
    public final DeviceCallbacks p2pController;
    /**
     * Passive-resume helper built with the same scheduler and command registry; onSessionReady
     * rebinds it to a newly ready BLE session.
     */
    public final PassiveResumeController bleSession;

    /**
     * Current BLE connection for the run. onBleReconnected swaps it, and the recovery completion
     * clears it together with sessionCallback and commandCallback.
     */
    public BleConnection session;
    public CRPOtaListener listener;
    public Step sessionCallback;
    public OtaReconnectCallback commandCallback;
    /**
     * Bound flag plus session and forwarder for the opcode 59 progress listener, so it can be
     * moved to a new session or removed exactly once.
     */
    public boolean progressListenerBound;
    public BleConnection progressSession;
    public OtaEventForwarder progressListener;
    public boolean progressStarted;
    public boolean progressReceived;
    /**
     * Bound flag plus session and forwarder for the opcode 67 device-network listener; it is
     * handled the same way as the progress trio above.
     */
    public boolean networkListenerBound;
    public BleConnection networkSession;
    public OtaEventForwarder networkListener;
    /**
     * Firmware file served by the local HTTP server in continueAfterNetworkReady.
     */
    public File cacheFile;
    /**
     * Prepared firmware whose extractDir is deleted recursively during recovery teardown.
     */
    public PreparedFirmware ftpCache;
    /**
     * URL of the running HTTP server, kept so a resume in phase 7 resends the same URL without
     * starting a second server.
     */
    public String httpUrl;

    /**
     * Lease taken over from transferLease when a passive cleanup starts; the recovery completion
     * releases it before it is cleared.
     */
    public SessionToken pendingLease;
    /**
     * Transfer lease that startPassiveCleanup requires to be held and that releaseLease gives
     * back.
     */
    public SessionToken transferLease;

    /**
     * P2P service enabled on the device, P2P connect in progress, and P2P link up. The resume
     * after a reconnect reads all three to decide which step to redo.
     */
    public boolean p2pServiceEnabled;
    public boolean p2pConnecting;
    public boolean p2pConnected;
    /**
     * Last progress percentage that was logged; -1 means none yet, so the first update is always
     * logged.
     */
    public int lastProgress = -1;
    public boolean networkReady;
    /**
     * Network verification state: one verify request at most is in flight, tagged with
     * activeToken. tokenCounter only grows, so a reply carrying an older token never matches.
     */
    public boolean verifyInFlight;
    public int tokenCounter;
    public int activeToken = -1;
    /**
     * Verify requests sent in this run; five is the cap, after which the run waits in phase 5 for
     * a fresh device signal.
     */
    public int verifyAttempts;
    /**
     * Once-only guards for the preparation Wi-Fi stop and P2P teardown results. The real callback
     * and its 12-second timeout both post events, and only the first may proceed.
     */
    public boolean wifiStopHandled;
    public boolean teardownHandled;
    /**
     * The same once-only guards for the recovery stages. startRecovery pre-sets the Wi-Fi one when
     * no Wi-Fi stop is requested.
     */
    public boolean recoveryWifiStopHandled;
    public boolean recoveryTeardownHandled;
    /**
     * Set by the first caller of claimTerminal, so the listener gets at most one error, completed
     * or aborted callback per run.
     */
    public boolean terminalClaimed;
    /**
     * Which terminal callback recovery emits: 2 sends "completed" when recovery finishes, 3 sends
     * "aborted" after teardown, and 1 sends none from recovery because finishWithError already
     * sent the error.
     */
    public int recoveryStopMode = 1;
    /**
     * Marks a run started by startPassiveCleanup, which cancelPassiveCallback may silence;
     * passiveCleanupPending blocks a second passive start.
     */
    public boolean passiveCleanupActive;
    public boolean passiveCleanupPending;

    /**
     * Pending timers. Each is cancelled and nulled before it is rescheduled, so at most one of
     * each kind is outstanding.
     */
    public ScheduledFuture progressWatchdog;
    public ScheduledFuture bleReconnectTimeout;
    public ScheduledFuture networkReadyTimeout;
    public ScheduledFuture wifiDisableTimeout;
    public ScheduledFuture p2pTeardownTimeout;
    public ScheduledFuture networkVerifyRetry;
    public ScheduledFuture recoveryTeardownRetry;

    public ElveVoManager() {
        // The cache directory is resolved once here; with no app context it stays null.
        Context context = ImageBackupUtils.appContext;
        File cacheDir = context == null ? null : context.getCacheDir();
        FirmwareResolver cacheResolver = new FirmwareResolver();
        cacheResolver.value = cacheDir;
        cacheHolder = cacheResolver;
        OtaSessionState sessionState = new OtaSessionState();
        // Starts idle in phase 1 with no resume phase. verifiedRun and retryCount are -1 so that
        // no real run number matches them yet.
        sessionState.phase = 1;
        sessionState.step = 1;
        sessionState.verifiedRun = -1;
        sessionState.retryCount = -1;
        state = sessionState;
        rules = new MediaFileHelper(21);
        FirmwareResolver executorHolder = new FirmwareResolver();
        // A single worker thread runs every posted and timed event in order, so two event handlers
        // never run at the same time.
        executorHolder.value = Executors.newSingleThreadScheduledExecutor();
        scheduler = executorHolder;
        listenerRegistry = new ElveVoWifiCommands();
        p2pController = new DeviceCallbacks(4);
        // The resume helper gets a FirmwareResolver wrapping this manager so it can call back into
        // it.
        bleSession = new PassiveResumeController(scheduler, listenerRegistry, new FirmwareResolver(this));
    }

    public static void notifyError(BleConnection controller, CRPOtaListener target, String errorMessage) {
        // With both a connection and a listener, the error is delivered through the connection's
        // safe callback invoker under the tag "elveVoError".
        if (controller != null && target != null) {
            CallbackRunner callbackInvoker = controller.getSafeCallbackInvoker();
            DispatchTask dispatchTask = new DispatchTask(17, target, errorMessage, false);
            callbackInvoker.runSafely(dispatchTask, "elveVoError");
            return;
        }
        // Without a connection, the listener is called directly with code 23. With no listener,
        // nothing is reported.
        if (target != null) {
            target.onError(23, errorMessage);
        }
    }

    /**
     * Takes over an idle manager to release the resources of a finished or failed transfer.
     */
    public static boolean startPassiveCleanup(ElveVoManager manager, BleConnection controller,
            PassiveOtaListener passiveListener, String deviceAddress, boolean completed, String errorMessage) {
        // Accepted only on an idle manager (phase 1) with no passive cleanup pending and the
        // transfer lease still held. Otherwise it logs and returns false and changes nothing.
        synchronized (manager.lock) {
            if (manager.state.phase != 1 || manager.passiveCleanupPending) {
                manager.logWarning("passive terminal cleanup ignored: manager already active");
                return false;
            }
            if (!ToastUtils.isHeld(manager.transferLease)) {
                manager.logWarning("passive terminal cleanup ignored: transfer lease unavailable");
                return false;
            }
            manager.session = controller;
            manager.listener = passiveListener;
            // Ownership of the lease moves from transferLease to pendingLease. This keeps
            // releaseLease from freeing it early; the recovery completion releases pendingLease.
            manager.pendingLease = manager.transferLease;
            manager.transferLease = null;
            manager.state.reset(deviceAddress);
            OtaSessionState sessionState = manager.state;
            // Phase 10 for a completed transfer, 11 for a failed one. Either way the run is not
            // idle, so a second startPassiveCleanup returns false.
            sessionState.phase = completed ? 10 : 11;
            // Clears the terminal claim so this cleanup can emit its own terminal callback.
            manager.terminalClaimed = false;
            manager.recoveryStopMode = 1;
            manager.passiveCleanupActive = true;
            int run = sessionState.generation;
            // Registers a release callback for this run number on the connection, so a
            // session-level release can reach this cleanup.
            OtaReleaseCallback cleanupStep = new OtaReleaseCallback(manager, run);
            manager.sessionCallback = cleanupStep;
            if (controller != null) {
                controller.addSessionCallback(cleanupStep);
            }
        }
        manager.logVerbose("passive terminal cleanup start: completed=" + completed);
        // Completed: no Wi-Fi stop, mode 2, so "completed" is sent once recovery finishes. Failed:
        // Wi-Fi stop, mode 1, and the error is sent right below.
        manager.startRecovery(controller, !completed, completed ? 2 : 1);
        // startRecovery runs first so the recovery generation exists before the listener hears the
        // error. claimTerminal keeps this from doubling an error that cancelPassiveCallback
        // already suppressed.
        if (!completed && manager.claimTerminal()) {
            notifyError(controller, passiveListener, errorMessage);
        }
        return true;
    }

    /**
     * Handles one queued event on the scheduler thread, dispatched by its kind.
     */
    public static void processEvent(ElveVoManager manager, OtaEvent event) {
        // The case labels are the value ActionKind.fromCode returns for event.kind, not the raw
        // kind. Some cases still test the raw event.kind, for example 27 or 30.
        switch (ActionKind.fromCode(event.kind)) {
            case 0:
                manager.startPreparation(event.run, event.generation);
                return;
            case 1:
            case 2:
            case 3:
                manager.onPreparationWifiStop(event);
                return;
            case 4:
            case 5:
            case 6:
                manager.onPreparationP2pTeardown(event);
                return;
            case 7:
                manager.onBleDisconnected(event.run);
                return;
            case 8:
                manager.onBleReconnected(event.run, (BleConnection) event.session);
                return;
            case 9: {
                // The SSID was set. onCommandCallback checks that the run is current, the phase is
                // 3 and a session is live before the next command goes out.
                if (!manager.onCommandCallback(event.run)) {
                    break;
                }
                manager.logVerbose("wifi setup: set ssid success");
                if (!manager.hasActiveSession()) {
                    break;
                }
                int setSsidRun = manager.currentRun();
                manager.logVerbose("wifi setup: enable p2p service");
                BleConnection controller = manager.currentSession();
                // Enables the device's P2P service for the same run. CommandResultCallback mode 0
                // routes the result to onWifiSetupP2pEnabled or its failure case.
                CommandResultCallback enableP2pCallback = new CommandResultCallback(manager, setSsidRun, 0);
                if (controller != null) {
                    BkCommandSender commandDispatcher = controller.getCommandDispatcher();
                    commandDispatcher.sendCommand(CommandId.ENABLE_WIFI, null, enableP2pCallback, null);
                    return;
                }
                // With no connection the failure path runs at once with code -1, so the run still
                // ends through handleCommandFailure.
                enableP2pCallback.onFailure(-1);
                return;
            }
            case 10:
                // A failed set-SSID does not request a Wi-Fi stop, while a failed start-P2P does.
                // Interrupt codes are turned into a reconnect wait instead of an error.
                manager.handleCommandFailure("set SSID", "BK OTA set SSID failed: ", event.run, false, event.code);
                return;
            case 11:
                manager.onWifiSetupP2pEnabled(event.run);
                return;
            case 12:
                manager.handleCommandFailure("start P2P", "BK OTA start P2P failed: ", event.run, true, event.code);
                return;
            case 13:
                manager.onP2pConnected(event.run);
                return;
            case 14:
                manager.onP2pConnectFailed(event.run);
                return;
            case 15:
                manager.onP2pLinkLost(event.run);
                return;
            case 16:
                manager.onDeviceFtpConfigSignal(event.run, (Packet) event.packet);
                return;
            case 17:
                manager.onNetworkVerifyResult(event.run, event.generation, (BkWifiFtpConfigPayload) event.payload);
                return;
            case 18:
                manager.onNetworkVerifyFailure(event.run, event.generation, event.code);
                return;
            case 19:
                manager.verifyDeviceNetwork(event.run);
                return;
            case 20:
                manager.onNetworkReadyTimeout(event.run);
                return;
            case 21:
                manager.onHttpUpgradeCallback(event.run);
                return;
            case 22:
                manager.onHttpUpgradeFailure(event.run, event.code);
                return;
            case 23: {
                int progressRun = event.run;
                Packet packet = (Packet) event.packet;
                // Progress packets from an older or finished run are dropped before parsing.
                if (!manager.isCurrentRunActive(progressRun)) {
                    break;
                }
                try {
                    manager.onProgressPayload(ElveVoProgressPayload.a(packet.getPayload()));
                    return;
                } catch (JSONException err) {
                    // A malformed progress JSON ends the run with a Wi-Fi stop, the same way a
                    // device-reported failure does.
                    manager.finishWithError("BK OTA progress parse failed: " + err.getMessage(), true);
                    break;
                }
            }
            case 24:
                // Progress watchdog: it fails the run only if that run is still active.
                if (manager.isCurrentRunActive(event.run)) {
                    manager.finishWithError("BK OTA progress timeout", true);
                    return;
                }
                break;
            case 25:
                manager.onReconnectTimeout(event.run);
                return;
            case 26:
            case 27:
            case 28: {
                boolean wifiStopped = false;
                synchronized (manager.lock) {
                    OtaSessionState sessionState = manager.state;
                    // The event must match the run, the recovery generation (successCount) and
                    // phase 13, and this stage must not yet be handled. Otherwise a late callback
                    // or the 12-second timeout could run the stage twice.
                    if (!(sessionState.isGeneration(event.run) && sessionState.successCount == event.generation
                            && sessionState.phase == 13) || manager.recoveryWifiStopHandled) {
                        manager.logVerbose("recovery wifi stop ignored: stale or duplicate event");
                        return;
                    }
                    manager.recoveryWifiStopHandled = true;
                    // Only raw kind 27 counts as the Wi-Fi actually stopped; the other two kinds
                    // record a cleanup failure and go on.
                    if (event.kind == 27) {
                        wifiStopped = true;
                    }
                }
                manager.cancelWifiDisableTimeout();
                manager.logVerbose("recovery wifi disable result=" + StateNames.wifiSessionEventName(event.kind)
                        + ", code=" + event.code);
                // On success the cleanup tracker's generation is bumped for this device. On
                // failure an OTA cleanup record is kept with the device-stop flag true and the
                // failure reason.
                if (wifiStopped) {
                    MediaCleanupTracker.bumpGeneration(manager.currentTarget());
                } else {
                    MediaCleanupTracker.record(TransferOwner.OTA, manager.currentTarget(), true,
                            "recovery Wi-Fi stop failed: ".concat(StateNames.wifiSessionEventName(event.kind)));
                }
                // P2P teardown runs whether or not the Wi-Fi stop succeeded, so recovery always
                // moves forward.
                manager.startRecoveryP2pTeardown(event.run, event.generation);
                return;
            }
            case 29:
            case 30:
            case 31: {
                BleConnection abortedSession;
                CRPOtaListener abortedListener;
                boolean emitAbortedNotification;
                synchronized (manager.lock) {
                    OtaSessionState sessionState = manager.state;
                    // The same staleness and duplicate guard as the Wi-Fi stage, using
                    // recoveryTeardownHandled.
                    if (!(sessionState.isGeneration(event.run) && sessionState.successCount == event.generation
                            && sessionState.phase == 13) || manager.recoveryTeardownHandled) {
                        manager.logVerbose("recovery p2p teardown ignored: stale or duplicate event");
                        return;
                    }
                    manager.recoveryTeardownHandled = true;
                    abortedSession = manager.session;
                    abortedListener = manager.listener;
                    // Mode 3 claims the terminal slot here, under the lock, so the aborted
                    // callback fires after local cleanup but before the completion stage.
                    emitAbortedNotification = manager.recoveryStopMode == 3 && manager.claimTerminal();
                }
                manager.cancelP2pTeardownTimeout();
                int kind = event.kind;
                // Only raw kind 30 counts as the P2P connection released. closeConnection gets
                // that flag, and a failure leaves a cleanup record with the device-stop flag
                // false.
                boolean released = kind == 30;
                manager.logVerbose("recovery p2p teardown result=".concat(StateNames.wifiSessionEventName(kind)));
                PreparedFirmware cache;
                // ftpCache is taken and nulled under the lock, so its extracted directory is
                // deleted only once, outside the lock.
                synchronized (manager.lock) {
                    cache = manager.ftpCache;
                    manager.ftpCache = null;
                }
                if (cache != null) {
                    File cacheDir = cache.extractDir;
                    if (cacheDir != null) {
                        AppUtils.deleteRecursively(cacheDir);
                        cacheDir.delete();
                    }
                }
                manager.p2pController.closeConnection(released);
                if (released) {
                    MediaCleanupTracker.resetFinalized();
                } else {
                    MediaCleanupTracker.record(TransferOwner.OTA, manager.currentTarget(), false,
                            "recovery P2P teardown failed: ".concat(StateNames.wifiSessionEventName(event.kind)));
                }
                manager.logVerbose("recovery local P2P/FTP/HTTP state cleared, connectionReleased=" + released);
                // Any cleanup debt still pending, from either the Wi-Fi or the P2P failure record,
                // is logged but does not block completion.
                PendingMediaCleanup fmDebt = MediaCleanupTracker.getPending();
                if (fmDebt != null) {
                    manager.logWarning("recovery cleanup debt retained: generation=" + fmDebt.getGeneration()
                            + ", deviceStop=" + fmDebt.deviceStopRequested + ", p2p=" + fmDebt.finalized
                            + ", reason=" + fmDebt.getReason());
                }
                if (emitAbortedNotification && abortedSession != null && abortedListener != null) {
                    CallbackRunner callbackInvoker = abortedSession.getSafeCallbackInvoker();
                    OtaProgressRunnable otaProgressRunnable = new OtaProgressRunnable(abortedListener, 2);
                    callbackInvoker.runSafely(otaProgressRunnable, "elveVoAborted");
                }
                // Final reset runs one second later as a separate event with the same run and
                // recovery generation. cancelAllTimers cancels it through recoveryTeardownRetry.
                OtaEvent completion = OtaEvent.withGeneration(33, event.run, event.generation);
                manager.recoveryTeardownRetry = manager.schedule(completion, 1000L);
                return;
            }
            case 32: {
                int completedRun = event.run;
                int generation = event.generation;
                BleConnection completedSession;
                CRPOtaListener completedListener;
                boolean emitCompletedNotification;
                synchronized (manager.lock) {
                    OtaSessionState sessionState = manager.state;
                    // Completion needs the teardown stage to have been handled for this exact run
                    // and recovery generation. A completion that arrives before teardown, or from
                    // an earlier pass, is ignored.
                    if (!(sessionState.isGeneration(completedRun) && sessionState.successCount == generation
                            && sessionState.phase == 13 && manager.recoveryTeardownHandled)) {
                        manager.logVerbose("recovery completion ignored: stale run=" + completedRun);
                        return;
                    }
                    completedSession = manager.session;
                    completedListener = manager.listener;
                    // Mode 2 (success) sends "completed". Any other mode stamps nextStartAllowedAt
                    // one second ahead instead.
                    emitCompletedNotification = manager.recoveryStopMode == 2 && manager.claimTerminal();
                    if (manager.recoveryStopMode != 2) {
                        sessionState.nextStartAllowedAt = System.currentTimeMillis() + 1000L;
                    }
                }
                manager.logVerbose("recovering complete: generation=" + generation);
                // All timers are cancelled before the fields are cleared, so no old timeout fires
                // into the fresh idle state.
                manager.cancelAllTimers();
                synchronized (manager.lock) {
                    // Both leases are released: the one taken over by passive cleanup, then
                    // transferLease through releaseLease.
                    SessionToken lease = manager.pendingLease;
                    if (lease != null) {
                        ToastUtils.releaseToken(lease);
                    }
                    manager.releaseLease();
                    // Callbacks are removed from the bound connection before the fields are
                    // nulled, so the next run starts with none registered.
                    BleConnection boundSession = manager.session;
                    if (boundSession != null) {
                        Step step = manager.sessionCallback;
                        if (step != null) {
                            boundSession.removeSessionCallback(step);
                        }
                        OtaReconnectCallback reconnectCallback = manager.commandCallback;
                        if (reconnectCallback != null) {
                            manager.session.removeReadyListener(reconnectCallback);
                        }
                    }
                    manager.session = null;
                    manager.sessionCallback = null;
                    manager.commandCallback = null;
                    manager.listener = null;
                    manager.cacheFile = null;
                    manager.ftpCache = null;
                    manager.httpUrl = null;
                    OtaSessionState sessionState = manager.state;
                    sessionState.deviceAddress = null;
                    sessionState.errorMessage = null;
                    sessionState.clearFields();
                    // Back to idle with no resume phase. Every per-run flag is cleared so the next
                    // run begins like a newly built manager, except tokenCounter and the
                    // generation counters, which keep growing.
                    sessionState.phase = 1;
                    sessionState.step = 1;
                    manager.progressListenerBound = false;
                    manager.progressSession = null;
                    manager.progressListener = null;
                    manager.networkListenerBound = false;
                    manager.networkSession = null;
                    manager.networkListener = null;
                    manager.pendingLease = null;
                    manager.progressStarted = false;
                    manager.progressReceived = false;
                    manager.networkReady = false;
                    manager.lastProgress = -1;
                    manager.p2pServiceEnabled = false;
                    manager.p2pConnecting = false;
                    manager.p2pConnected = false;
                    manager.resetVerifyState();
                    manager.verifyAttempts = 0;
                    manager.wifiStopHandled = false;
                    manager.teardownHandled = false;
                    manager.recoveryWifiStopHandled = false;
                    manager.recoveryTeardownHandled = false;
                    manager.terminalClaimed = false;
                    manager.passiveCleanupActive = false;
                    manager.passiveCleanupPending = false;
                    manager.recoveryStopMode = 1;
                }
                // The completed callback goes out after the lock is released, through the old
                // connection's safe invoker, with code 1.
                if (emitCompletedNotification && completedSession != null && completedListener != null) {
                    CallbackRunner callbackInvoker = completedSession.getSafeCallbackInvoker();
                    OtaProgressRunnable otaProgressRunnable = new OtaProgressRunnable(completedListener, 1);
                    callbackInvoker.runSafely(otaProgressRunnable, "elveVoCompleted");
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    public static String boolFlag(boolean value) {
        if (value) {
            return "1";
        }
        return "0";
    }

    public static String describeFile(File file) {
        return file.getName() + ", size=" + file.length();
    }

    /**
     * The START_OTA command was accepted. It counts only for the current run and only in phase 7,
     * or 8 if progress already arrived.
     */
    public final void onHttpUpgradeCallback(int opRun) {
        synchronized (this.lock) {
            if (!this.state.isGeneration(opRun) || MediaFileHelper.isNonRecordingType(this.state.phase)) {
                logVerbose("http upgrade callback ignored: stale run=" + opRun);
                return;
            }
            int phase = this.state.phase;
            if (phase != 7 && phase != 8) {
                logVerbose("http upgrade callback ignored: state=" + StateNames.otaPhaseName(this.state.phase) + ", run=" + opRun);
                return;
            }
        }
        // A dropped session here leaves the phase as it was; the disconnect path handles the rest.
        if (!hasActiveSession()) {
            return;
        }
        // Phase 8 means upgrading. It starts the listener's progress callback once and arms the
        // 180-second watchdog, which each progress update re-arms.
        synchronized (this.lock) {
            this.state.phase = 8;
        }
        logVerbose("http upgrade command accepted");
        notifyProgressStart();
        scheduleProgressWatchdog();
    }

    /**
     * Handles a failed P2P connect for the current active run. p2pConnecting is cleared first, so
     * after a reconnect the resume path starts a new connect.
     */
    public final void onP2pConnectFailed(int callbackRun) {
        synchronized (this.lock) {
            if (this.state.isGeneration(callbackRun) && !MediaFileHelper.isNonRecordingType(this.state.phase)) {
                this.p2pConnecting = false;
                // During a reconnect wait the failure is not fatal; the resume redoes the connect
                // step.
                if (this.state.phase == 9) {
                    logVerbose("p2p failure deferred: waiting ble reconnect");
                    return;
                }
            } else {
                logVerbose("p2p failure ignored: stale callbackRun=" + callbackRun);
                return;
            }
        }
        logWarning("p2p connect failed");
        finishWithError("BK OTA P2P connect failed", true);
    }

    /**
     * Records the P2P link as up even during a reconnect wait. A resume in phase 3 or 4 then sees
     * p2pConnected and goes straight to waiting for the device network.
     */
    public final void onP2pConnected(int callbackRun) {
        synchronized (this.lock) {
            if (this.state.isGeneration(callbackRun) && !MediaFileHelper.isNonRecordingType(this.state.phase)) {
                this.p2pConnecting = false;
                this.p2pConnected = true;
                if (this.state.phase == 9) {
                    logVerbose("p2p success deferred: waiting ble reconnect");
                    return;
                }
            } else {
                logVerbose("p2p success ignored: stale callbackRun=" + callbackRun);
                return;
            }
        }
        logVerbose("p2p connect success");
        waitDeviceNetworkReady();
    }

    /**
     * Only a link that was up or being set up counts as lost. A loss reported after p2pConnected
     * was already cleared is ignored, so one run ends only once.
     */
    public final void onP2pLinkLost(int callbackRun) {
        synchronized (this.lock) {
            if (this.state.isGeneration(callbackRun) && !MediaFileHelper.isNonRecordingType(this.state.phase) && (this.p2pConnected || this.p2pConnecting)) {
                this.p2pConnected = false;
                this.p2pConnecting = false;
            } else {
                logVerbose("p2p link loss ignored: stale run=" + callbackRun);
                return;
            }
        }
        logWarning("p2p link lost: terminate current OTA run");
        finishWithError("BK OTA P2P link lost", true);
    }

    /**
     * Second preparation step. It is accepted only for the current run, preparation generation and
     * phase 2, and only once per generation.
     */
    public final void onPreparationP2pTeardown(OtaEvent event) {
        synchronized (this.lock) {
            OtaSessionState sessionState = this.state;
            if (!(sessionState.isGeneration(event.run) && sessionState.preparationGeneration == event.generation
                    && sessionState.phase == 2) || this.teardownHandled) {
                logVerbose("preparation p2p teardown ignored: stale or duplicate event");
                return;
            }
            this.teardownHandled = true;
        }
        cancelP2pTeardownTimeout();
        int kind = event.kind;
        // Only raw kind 5 means the P2P connection was released. The other kinds, including the
        // timeout, keep the connection and end the run.
        boolean released = kind == 5;
        logVerbose("preparation p2p teardown result=".concat(StateNames.wifiSessionEventName(kind)));
        this.p2pController.closeConnection(released);
        // Wi-Fi is already off at this point, so the error path skips a second Wi-Fi stop. The
        // recorded failure keeps the cleanup debt for a later recovery.
        if (!released) {
            MediaCleanupTracker.record(TransferOwner.OTA, currentTarget(), false, "preflight P2P teardown failed");
            logWarning("preparation retained P2P connection for recovery retry");
            finishWithError("BK OTA preflight P2P teardown failed", false);
            return;
        }
        // Preparation is done. Phase 3 starts Wi-Fi setup now, or after a reconnect if BLE dropped
        // during teardown; the wait saves 3 as the resume phase.
        MediaCleanupTracker.resetFinalized();
        synchronized (this.lock) {
            this.state.phase = 3;
        }
        if (!hasActiveSession()) {
            logWarning("preparation completed while BLE disconnected: wait reconnect");
            enterReconnectWait();
            return;
        }
        startWifiSetup();
    }

    /**
     * First preparation step: the result of DISABLE_WIFI or its 12-second timeout, once per
     * preparation generation.
     */
    public final void onPreparationWifiStop(OtaEvent event) {
        boolean wifiStopped;
        synchronized (this.lock) {
            OtaSessionState sessionState = this.state;
            if (!(sessionState.isGeneration(event.run) && sessionState.preparationGeneration == event.generation
                    && sessionState.phase == 2) || this.wifiStopHandled) {
                logVerbose("preparation wifi stop ignored: stale or duplicate event");
                return;
            }
            this.wifiStopHandled = true;
            // Only raw kind 2 counts as a successful stop. Timeouts and command failures fall into
            // the error branch.
            wifiStopped = event.kind == 2;
        }
        cancelWifiDisableTimeout();
        logVerbose("preparation wifi stop result=" + StateNames.wifiSessionEventName(event.kind) + ", code=" + event.code);
        // Failure records cleanup debt with the device-stop flag true and ends the run with a
        // Wi-Fi stop retried during recovery.
        if (!wifiStopped) {
            MediaCleanupTracker.record(TransferOwner.OTA, currentTarget(), true,
                    "preflight Wi-Fi stop failed: ".concat(StateNames.wifiSessionEventName(event.kind)));
            finishWithError("BK OTA preflight Wi-Fi stop failed", true);
            return;
        }
        // After a good stop, the cleanup generation is bumped and the old P2P link is torn down
        // under a 12-second timeout (kind 7). OtaStepListener mode 1 routes the result back to
        // onPreparationP2pTeardown.
        MediaCleanupTracker.bumpGeneration(currentTarget());
        int run = event.run;
        int generation = event.generation;
        logVerbose("preparation p2p teardown start: generation=" + generation);
        scheduleP2pTeardownTimeout(7, run, generation);
        OtaStepListener otaStepListener = new OtaStepListener(this, run, generation, 1);
        this.p2pController.teardown(otaStepListener);
    }

    public final void onProgressPayload(ElveVoProgressPayload payload) {
        // A status packet from the device. It is ignored if the run has no live session or is
        // inactive.
        if (!hasActiveSession()) {
            return;
        }
        int status = payload.getStatus();
        synchronized (this.lock) {
            this.progressReceived = true;
        }
        if (status == 0) {
            // Progress is clamped to 0 through 100, so a reported 120 becomes 100 and -5 becomes
            // 0.
            int progress = Math.max(0, Math.min(100, payload.getProgress()));
            synchronized (this.lock) {
                int phase = this.state.phase;
                // A packet that arrives after the run went idle is dropped. Otherwise any progress
                // forces phase 8.
                if (phase == 1 || phase == 12) {
                    return;
                }
                this.state.phase = 8;
            }
            notifyProgressStart();
            boolean shouldLog = true;
            synchronized (this.lock) {
                int last = this.lastProgress;
                // Logging is throttled to steps of 10 points. For example, with last logged 20, a
                // report of 25 is not logged and last stays 20; 30 is logged and last becomes 30.
                // A value of 100, a drop below last, or the first report is always logged. The
                // listener still gets every value.
                if (last >= 0 && progress != 100 && progress >= last && progress - last < 10) {
                    shouldLog = false;
                }
                if (shouldLog) {
                    this.lastProgress = progress;
                }
            }
            if (shouldLog) {
                logVerbose("progress update: " + progress + "%");
            }
            notifyProgress(progress);
            scheduleProgressWatchdog();
            return;
        }
        // Status 1 is device success: 100% is sent, then phase 10 and recovery in mode 2 without a
        // Wi-Fi stop, so "completed" is sent when recovery finishes.
        if (status == 1) {
            logVerbose("progress completed");
            notifyProgressStart();
            notifyProgress(100);
            BleConnection completedSession;
            synchronized (this.lock) {
                int phase = this.state.phase;
                if (phase == 1 || phase == 12) {
                    return;
                }
                this.state.phase = 10;
                completedSession = this.session;
            }
            logVerbose("finish completed");
            startRecovery(completedSession, false, 2);
            return;
        }
        // Status 2 and any unknown status end the run as an error with a Wi-Fi stop.
        if (status == 2) {
            logWarning("progress failed from device");
            finishWithError("BK OTA upgrade failed", true);
            return;
        }
        logWarning("progress status unknown: status=" + status);
        finishWithError("BK OTA unknown progress status: " + status, true);
    }

    /**
     * The 90-second BLE reconnect timeout. It ends the run only if the run is still in phase 9.
     */
    public final void onReconnectTimeout(int run) {
        synchronized (this.lock) {
            if (!this.state.isGeneration(run) || MediaFileHelper.isNonRecordingType(this.state.phase)) {
                return;
            }
            if (this.state.phase != 9) {
                return;
            }
        }
        finishWithError("BK OTA reconnect timeout", true);
    }

    public final boolean handleTransferInterrupt(int code, String tag) {
        // Only codes -6, -2 and -3 count as transfer interrupts; any other code returns false so
        // the caller treats it as a real failure.
        if (code != -6 && code != -2 && code != -3) {
            return false;
        }
        synchronized (this.lock) {
            int phase = this.state.phase;
            // Already in a reconnect wait: the interrupt is absorbed. In a phase that
            // isTrackedEventType accepts, a reconnect wait starts; in any other phase the caller
            // fails the run.
            if (phase == 9) {
                return true;
            }
            if (!MediaFileHelper.isTrackedEventType(phase)) {
                return false;
            }
        }
        logWarning(tag + " interrupted: wait ble reconnect, code=" + code);
        enterReconnectWait();
        return true;
    }

    /**
     * BLE dropped. Only phases that isTrackedEventType accepts can pause to wait for a reconnect.
     */
    public final void onBleDisconnected(int run) {
        synchronized (this.lock) {
            if (!this.state.isGeneration(run) || !MediaFileHelper.isTrackedEventType(this.state.phase)) {
                logVerbose("ble disconnect ignored: stale run=" + run);
                return;
            }
        }
        logWarning("ble disconnected: wait reconnect");
        enterReconnectWait();
    }

    public final void onBleReconnected(int run, BleConnection reconnected) {
        // The new connection must be ready and belong to the same device, checked by
        // checkDeviceMatch, before anything changes.
        if (reconnected == null || !reconnected.isReady() || !checkDeviceMatch(reconnected)) {
            return;
        }
        BleConnection previous;
        boolean rebound;
        int resumePhase;
        synchronized (this.lock) {
            OtaSessionState sessionState = this.state;
            // A reconnect only resumes a run of the current generation that is waiting in phase 9.
            // The saved step becomes the phase again and step goes back to 1.
            if (!sessionState.isGeneration(run) || sessionState.phase != 9) {
                logVerbose("ble reconnect ignored: stale run=" + run);
                return;
            }
            previous = this.session;
            // For a new connection object, the session callback and ready listener move from the
            // old connection to the new one, so later events come from the live link.
            rebound = previous != reconnected;
            if (rebound) {
                this.session = reconnected;
            }
            resumePhase = sessionState.step;
            sessionState.phase = resumePhase;
            sessionState.step = 1;
        }
        if (rebound) {
            if (previous != null) {
                previous.removeSessionCallback(this.sessionCallback);
                previous.removeReadyListener(this.commandCallback);
            }
            reconnected.addSessionCallback(this.sessionCallback);
            reconnected.addReadyListener(this.commandCallback);
            logVerbose("ble session rebound after reconnect");
        }
        // The reconnect timeout is cancelled here and not under the lock. This is safe only
        // because the caller runs on the event thread.
        Future reconnectTimeout = this.bleReconnectTimeout;
        if (reconnectTimeout != null) {
            reconnectTimeout.cancel(false);
            this.bleReconnectTimeout = null;
        }
        logVerbose("ble reconnected: resumeState=".concat(StateNames.otaPhaseName(resumePhase)));
        // Resume in preparation: the preparation generation is bumped and the once-only guards and
        // verify state are cleared. Events from the interrupted attempt then fail their generation
        // check, and both stages can run again.
        if (resumePhase == 2) {
            int preparationRun;
            int generation;
            synchronized (this.lock) {
                preparationRun = this.state.generation;
                this.wifiStopHandled = false;
                this.teardownHandled = false;
                this.networkReady = false;
                resetVerifyState();
                this.verifyAttempts = 0;
                OtaSessionState sessionState = this.state;
                sessionState.preparationGeneration++;
                sessionState.clearFields();
                sessionState.phase = 2;
                sessionState.step = 1;
                generation = sessionState.preparationGeneration;
            }
            logVerbose("restart preparation after BLE reconnect: generation=" + generation);
            startPreparation(preparationRun, generation);
            return;
        }
        // Resume in Wi-Fi setup redoes only the missing part. A link already up goes to the
        // network wait, an enabled service goes to the connect, and anything else starts setup
        // from the SSID again.
        if (resumePhase == 3) {
            boolean connected;
            synchronized (this.lock) {
                connected = this.p2pConnected;
            }
            if (connected) {
                waitDeviceNetworkReady();
                return;
            }
            boolean serviceEnabled;
            synchronized (this.lock) {
                serviceEnabled = this.p2pServiceEnabled;
            }
            if (serviceEnabled) {
                connectP2p();
                return;
            }
            startWifiSetup();
            return;
        }
        // Resume while connecting: wait for the network if the link came up meanwhile, otherwise
        // connect again.
        if (resumePhase == 4) {
            boolean connected;
            synchronized (this.lock) {
                connected = this.p2pConnected;
            }
            if (connected) {
                waitDeviceNetworkReady();
                return;
            }
            connectP2p();
            return;
        }
        if (resumePhase == 5) {
            waitDeviceNetworkReady();
            return;
        }
        // Resume while verifying: the listener moves to the new connection, the network timeout is
        // re-armed, and a new verify is sent. enterReconnectWait already cleared the old in-flight
        // request.
        if (resumePhase == 6) {
            bindNetworkListener(reconnected);
            scheduleNetworkReadyTimeout();
            verifyDeviceNetwork(currentRun());
            return;
        }
        // Resume before the upgrade command: reuses the stored httpUrl, so no second HTTP server
        // is started.
        if (resumePhase == 7) {
            bindProgressListener(reconnected);
            String url;
            synchronized (this.lock) {
                url = this.httpUrl;
            }
            sendHttpUpgradeCommand(reconnected, url);
            return;
        }
        // Resume while upgrading: only the progress listener and watchdog are restored, because
        // the device keeps its own upgrade going.
        if (resumePhase == 8) {
            bindProgressListener(reconnected);
            scheduleProgressWatchdog();
            return;
        }
        // A resume phase with no branch above, for example 10 or 11, cannot continue and ends the
        // run.
        finishWithError("BK OTA cannot resume from ".concat(StateNames.otaPhaseName(resumePhase)), true);
    }

    /**
     * Clears only the in-flight marker and active token. A reply still carrying the old token then
     * fails isCurrentVerify; verifyAttempts is left as it was.
     */
    public final void resetVerifyState() {
        this.verifyInFlight = false;
        this.activeToken = -1;
    }

    /**
     * True only when the run is in a phase that isNonRecordingType rejects and the connection has
     * a live underlying session.
     */
    public final boolean hasActiveSession() {
        BleConnection controller;
        synchronized (this.lock) {
            if (MediaFileHelper.isNonRecordingType(this.state.phase)) {
                return false;
            }
            controller = this.session;
        }
        return controller != null && controller.getSession() != null;
    }

    /**
     * Shared gate for Wi-Fi setup command results: current run, phase 3, and a live session.
     */
    public final boolean onCommandCallback(int opRun) {
        synchronized (this.lock) {
            if (!this.state.isGeneration(opRun) || MediaFileHelper.isNonRecordingType(this.state.phase)) {
                logVerbose("command callback ignored: stale run=" + opRun);
                return false;
            }
            if (this.state.phase != 3) {
                logVerbose("command callback ignored: state=" + StateNames.otaPhaseName(this.state.phase) + ", expected=" + StateNames.otaPhaseName(3) + ", run=" + opRun);
                return false;
            }
        }
        return hasActiveSession();
    }

    public final boolean isCurrentVerify(int run, int token) {
        // Reads fields without locking, so callers must hold lock; both callers do. The reply must
        // match the run, the in-flight state and the active token, and the phase must be 5 or 6.
        int currentRun = this.state.generation;
        int currentToken = this.activeToken;
        boolean inFlight = this.verifyInFlight;
        int phase = this.state.phase;
        return run == currentRun && inFlight && token == currentToken && (phase == 6 || phase == 5);
    }

    /**
     * With no target, any controller matches. Otherwise the controller address, or
     * DeviceCache.getPref("device_address") when that is empty, is upper-cased with Locale.US and compared
     * exactly, so the stored target must be upper case to match.
     */
    public final boolean checkDeviceMatch(BleConnection controller) {
        String target;
        synchronized (this.lock) {
            target = this.state.deviceAddress;
        }
        if (!TextUtils.isEmpty(target)) {
            String current = controller == null ? null : controller.getDeviceAddress();
            if (TextUtils.isEmpty(current)) {
                current = DeviceCache.getPref("device_address");
            }
            String normalizedCurrent = TextUtils.isEmpty(current) ? null : current.toUpperCase(Locale.US);
            if (!TextUtils.equals(target, normalizedCurrent)) {
                logWarning("ble reconnect ignored: different device, rebound=" + normalizedCurrent);
                return false;
            }
        }
        return true;
    }

    /**
     * True when the run matches and its phase is not one isNonRecordingType accepts.
     */
    public final boolean isCurrentRunActive(int run) {
        synchronized (this.lock) {
            return this.state.isGeneration(run) && !MediaFileHelper.isNonRecordingType(this.state.phase);
        }
    }

    /**
     * Warnings go to the debug log. Both levels add the state summary from formatLog.
     */
    public final void logVerbose(String message) {
        CommonHelpers.logVerbose(formatLog(message));
    }

    public final void logWarning(String message) {
        CommonHelpers.logDebug(formatLog(message));
    }

    /**
     * Test-and-set under the lock: the first caller gets true and every later caller gets false
     * until the claim is cleared by a new passive cleanup or by recovery completion.
     */
    public final boolean claimTerminal() {
        synchronized (this.lock) {
            if (!this.terminalClaimed) {
                this.terminalClaimed = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the log line for a dropped verify reply, showing its run and token against the
     * current ones. Callers hold the lock while it reads fields.
     */
    public final String describeStaleEvent(int run, int token, String prefix) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(" ignored: ownerRun=");
        sb.append(run);
        sb.append(", currentRun=");
        OtaSessionState sessionState = this.state;
        LogFormatter.appendIntPair(sb, sessionState.generation, ", token=", token, ", activeToken=");
        return sb.append(this.activeToken).append(", inFlight=").append(this.verifyInFlight).append(", state=")
                .append(StateNames.otaPhaseName(sessionState.phase)).toString();
    }

    /**
     * Forwards a progress value to the listener through the connection's safe invoker. Nothing is
     * sent once the connection or listener is gone.
     */
    public final void notifyProgress(int value) {
        BleConnection controller;
        CRPOtaListener target;
        synchronized (this.lock) {
            controller = this.session;
            target = this.listener;
        }
        if (controller != null && target != null) {
            CallbackRunner callbackInvoker = controller.getSafeCallbackInvoker();
            CallbackRunnable callbackRunnable = new CallbackRunnable(value, 5, target);
            callbackInvoker.runSafely(callbackRunnable, "elveVoProgress");
        }
    }

    /**
     * Sends the progress-start callback (code 0) at most once per run. progressStarted is set
     * under the lock before dispatch, so parallel callers cannot both send it.
     */
    public final void notifyProgressStart() {
        BleConnection controller;
        CRPOtaListener target;
        synchronized (this.lock) {
            if (this.progressStarted) {
                return;
            }
            this.progressStarted = true;
            controller = this.session;
            target = this.listener;
        }
        if (controller != null && target != null) {
            CallbackRunner callbackInvoker = controller.getSafeCallbackInvoker();
            OtaProgressRunnable otaProgressRunnable = new OtaProgressRunnable(target, 0);
            callbackInvoker.runSafely(otaProgressRunnable, "elveVoProgressStart");
        }
    }

    /**
     * Called when a BLE session becomes ready. It may first rebind the passive-resume helper, and
     * then it always posts a mapped-kind 9 event carrying this connection for the current run.
     */
    public final void onSessionReady(BleConnection controller) {
        PassiveResumeController resume = this.bleSession;
        if (controller != null && controller.getSession() != null && controller.isReady()) {
            boolean rebound = false;
            synchronized (resume.lock) {
                int resumeState = resume.state;
                // Passive resume rebinds only outside resumeState 1 and 4 with no pending
                // registration, and only to the expected address in upper case.
                if (resumeState != 1 && resumeState != 4 && resume.pendingRegistration == null) {
                    String deviceAddress = controller.getDeviceAddress();
                    String normalized = deviceAddress != null && !deviceAddress.trim().isEmpty()
                            ? deviceAddress.toUpperCase(Locale.US) : null;
                    String expected = resume.deviceAddress;
                    if (expected != null && expected.equals(normalized)) {
                        resume.state = 2;
                        boolean bound = resume.registerSession(resume.generation, controller);
                        resume.scheduleTimeout(resume.generation, bound ? 1 : 2, bound ? 5000L : 90000L);
                        rebound = true;
                    }
                }
            }
            if (rebound) {
                resume.logPassiveInfo("rebound to BLE session");
            }
        }
        // The event carries the connection, so the handler on the event thread can tell which
        // session became ready.
        int run = currentRun();
        postEvent(new OtaEvent(9, run, 0, controller, null, null, 0));
    }

    /**
     * Listens for opcode 67 (device network/FTP config) on the given connection. It moves an older
     * registration and does nothing if already bound to this same connection.
     */
    public final void bindNetworkListener(BleConnection controller) {
        if (controller == null) {
            return;
        }
        BleConnection oldSession;
        OtaEventForwarder oldListener;
        int run;
        OtaEventForwarder forwarder;
        synchronized (this.lock) {
            // The forwarder is built under the lock with the current run. Its events carry that
            // run and are dropped as stale after a new run starts.
            if (this.networkListenerBound && this.networkSession == controller) {
                return;
            }
            oldSession = this.networkSession;
            oldListener = this.networkListener;
            run = this.state.generation;
            forwarder = new OtaEventForwarder(this, run, 1);
            this.networkSession = controller;
            this.networkListener = forwarder;
            this.networkListenerBound = true;
        }
        // The old registration is removed outside the lock, after the fields already point at the
        // new connection.
        if (oldSession != null && oldListener != null) {
            oldSession.getBkEventDispatcher().removeOpcodeListener(67, oldListener);
            logVerbose("device network listener moved to new session");
        }
        controller.getBkEventDispatcher().addOpcodeListener(67, forwarder);
        logVerbose("device network listener registered: eventRun=" + run);
    }

    /**
     * Listens for opcode 59 progress packets, bound per run like the network listener, and moves
     * from an older connection when needed.
     */
    public final void bindProgressListener(BleConnection controller) {
        if (controller == null) {
            return;
        }
        BleConnection oldSession;
        OtaEventForwarder oldListener;
        int run;
        OtaEventForwarder forwarder;
        synchronized (this.lock) {
            if (this.progressListenerBound && this.progressSession == controller) {
                return;
            }
            oldSession = this.progressSession;
            oldListener = this.progressListener;
            run = this.state.generation;
            forwarder = new OtaEventForwarder(this, run, 0);
            this.progressSession = controller;
            this.progressListener = forwarder;
            this.progressListenerBound = true;
        }
        if (oldSession != null && oldListener != null) {
            ElveVoWifiCommands.registerCommandListener(oldSession, oldListener);
            logVerbose("progress listener moved to new session");
        }
        // Progress packets for this run arrive as mapped-kind 23 events.
        controller.getBkEventDispatcher().addOpcodeListener(59, forwarder);
        logVerbose("progress listener registered: eventRun=" + run);
    }

    /**
     * Releases and clears transferLease. A null lease is skipped, so repeated calls do nothing.
     */
    public final void releaseLease() {
        SessionToken lease = this.transferLease;
        if (lease != null) {
            ToastUtils.releaseToken(lease);
            this.transferLease = null;
        }
    }

    /**
     * Starts the cleanup sequence once per terminal event; a call in phase 13 returns, so
     * overlapping error paths do not start two recoveries.
     */
    public final void startRecovery(BleConnection controller, boolean stopWifi, int stopMode) {
        int run;
        int recoveryRun;
        synchronized (this.lock) {
            OtaSessionState sessionState = this.state;
            if (sessionState.phase == 13) {
                return;
            }
            run = sessionState.generation;
            // Each recovery gets the next successCount as its generation. For example, from 2 this
            // recovery is 3; its stage events carry 3 and events of recovery 2 are ignored.
            recoveryRun = sessionState.successCount + 1;
            sessionState.successCount = recoveryRun;
            sessionState.phase = 13;
            // Without a Wi-Fi stop the Wi-Fi stage is marked handled at once, so a stray Wi-Fi
            // result cannot run teardown a second time.
            this.recoveryWifiStopHandled = !stopWifi;
            this.recoveryTeardownHandled = false;
            this.recoveryStopMode = stopMode;
            this.networkReady = false;
            resetVerifyState();
            this.state.clearFields();
        }
        logVerbose("recovering start: generation=" + recoveryRun + ", stopDeviceWifi=" + stopWifi);
        // Active-run timers are cancelled, but the Wi-Fi and teardown timers are set again by the
        // recovery stages themselves.
        if (this.progressWatchdog != null) {
            this.progressWatchdog.cancel(false);
            this.progressWatchdog = null;
        }
        if (this.bleReconnectTimeout != null) {
            this.bleReconnectTimeout.cancel(false);
            this.bleReconnectTimeout = null;
        }
        cancelNetworkReadyTimeout();
        if (this.networkVerifyRetry != null) {
            this.networkVerifyRetry.cancel(false);
            this.networkVerifyRetry = null;
        }
        unbindNetworkListener(controller);
        unbindProgressListener(controller);
        // The local HTTP server is stopped before the device or P2P teardown starts.
        IpAddressUtil.lock.stopServer();
        // With no Wi-Fi stop, recovery goes straight to P2P teardown.
        if (!stopWifi) {
            startRecoveryP2pTeardown(run, recoveryRun);
            return;
        }
        // DISABLE_WIFI is queued at high priority with a 12-second timeout (kind 29).
        // OtaCommandCallback mode 1 sends the result to the recovery Wi-Fi stage.
        ElveVoWifiCommands.subscribeWifiCommands(controller);
        scheduleWifiDisableTimeout(29, run, recoveryRun);
        OtaCommandCallback otaCommandCallback = new OtaCommandCallback(run, recoveryRun, 1, this);
        if (controller != null) {
            CommandRuntime requestQueue = controller.getRequestQueue();
            CommandPriority priority = CommandPriority.HIGH;
            requestQueue.enqueue(Command.create(CommandId.DISABLE_WIFI, 47, null, priority, otaCommandCallback));
            return;
        }
        // With no connection the failure path runs at once, so recovery still moves on through the
        // Wi-Fi stage with a failure result.
        otaCommandCallback.onFailure(-1);
    }

    /**
     * Schedules the next verify one second later (kind 20) unless all five attempts are used. Then
     * the run stays in phase 5 until a new device signal resets the count.
     */
    public final void scheduleVerifyRetry(int run) {
        if (this.networkVerifyRetry != null) {
            this.networkVerifyRetry.cancel(false);
            this.networkVerifyRetry = null;
        }
        synchronized (this.lock) {
            if (!this.state.isGeneration(run)) {
                return;
            }
            if (this.verifyAttempts >= 5) {
                this.state.phase = 5;
                logWarning("device network verify attempts exhausted; wait next event");
                return;
            }
        }
        this.networkVerifyRetry = schedule(OtaEvent.of(20, run), 1000L);
    }

    /**
     * Arms a 12-second P2P teardown timeout that posts the given kind. The kind sets which stage
     * (preparation or recovery) treats the timeout as its result.
     */
    public final void scheduleP2pTeardownTimeout(int kind, int run, int generation) {
        cancelP2pTeardownTimeout();
        this.p2pTeardownTimeout = schedule(OtaEvent.withGeneration(kind, run, generation), 12000L);
        logVerbose("p2p teardown timeout scheduled: generation=" + generation + ", timeoutMs=12000");
    }

    /**
     * Cancels every timer, including the delayed recovery completion.
     */
    public final void cancelAllTimers() {
        if (this.progressWatchdog != null) {
            this.progressWatchdog.cancel(false);
            this.progressWatchdog = null;
        }
        if (this.bleReconnectTimeout != null) {
            this.bleReconnectTimeout.cancel(false);
            this.bleReconnectTimeout = null;
        }
        cancelNetworkReadyTimeout();
        cancelWifiDisableTimeout();
        cancelP2pTeardownTimeout();
        if (this.networkVerifyRetry != null) {
            this.networkVerifyRetry.cancel(false);
            this.networkVerifyRetry = null;
        }
        if (this.recoveryTeardownRetry != null) {
            this.recoveryTeardownRetry.cancel(false);
            this.recoveryTeardownRetry = null;
        }
    }

    /**
     * Arms a 12-second Wi-Fi disable timeout whose event kind decides which stage (preparation or
     * recovery) handles it.
     */
    public final void scheduleWifiDisableTimeout(int kind, int run, int generation) {
        cancelWifiDisableTimeout();
        this.wifiDisableTimeout = schedule(OtaEvent.withGeneration(kind, run, generation), 12000L);
        logVerbose("wifi disable timeout scheduled: generation=" + generation + ", timeoutMs=12000");
    }

    public final void cancelNetworkReadyTimeout() {
        if (this.networkReadyTimeout != null) {
            this.networkReadyTimeout.cancel(false);
            this.networkReadyTimeout = null;
        }
    }

    /**
     * Sends START_OTA only with a connection and a URL, in phase 7, with the P2P link up and the
     * network verified for this run. If the checks fail, it logs and returns without ending the
     * run.
     */
    public final void sendHttpUpgradeCommand(BleConnection controller, String url) {
        if (controller != null && !TextUtils.isEmpty(url)) {
            int run = currentRun();
            synchronized (this.lock) {
                if (!this.state.hasCurrentRunNetwork() || this.state.phase != 7 || !this.p2pConnected) {
                    logWarning("http upgrade command blocked: current-run start conditions failed");
                    return;
                }
            }
            logVerbose(app.enhance.StateNames.startBuilder(run, "start condition: p2p=true, networkRun=", ", ftpHost=").append(this.state.verifiedHost)
                    .append(", http=true, ble=true, result=READY").toString());
            logVerbose("http upgrade command send: url=" + url);
            CommandResultCallback otaCommandCallbacks = new CommandResultCallback(this, run, 1);
            BkCommandSender commandDispatcher = controller.getCommandDispatcher();
            // CommandResultCallback mode 1 routes the reply to onHttpUpgradeCallback or
            // onHttpUpgradeFailure.
            commandDispatcher.sendCommand(CommandId.START_OTA, url, otaCommandCallbacks, null);
            return;
        }
        // A missing connection or URL ends the run with a Wi-Fi stop.
        finishWithError("BK OTA HTTP upgrade command missing session or url", true);
    }

    public final void cancelP2pTeardownTimeout() {
        if (this.p2pTeardownTimeout != null) {
            this.p2pTeardownTimeout.cancel(false);
            this.p2pTeardownTimeout = null;
        }
    }

    /**
     * Starts Wi-Fi setup. Without a live session the run fails without a Wi-Fi stop, since
     * preparation already stopped it.
     */
    public final void startWifiSetup() {
        if (!hasActiveSession()) {
            finishWithError("BK OTA session lost before wifi setup", false);
            return;
        }
        // Resets the shared network binder and live config to a P2P connect type and no forced AP
        // mode, then keeps the SSID as backup config with a null second value.
        NetworkBinder.reset();
        P2pAddressSession appState = SessionHolder.SESSION;
        appState.clearLiveUrl();
        appState.clearWifiConfig();
        NetworkBinder.setForceApMode(false);
        NetworkBinder.setWifiConnectType(1);
        appState.setBackupWifiConfig(appState.getSsid(), null);
        int run = currentRun();
        String ssid = appState.getSsid();
        synchronized (this.lock) {
            // The SSID sent is stored in state.errorMessage. onNetworkVerifyResult later compares
            // the device's reported SSID against it.
            this.state.errorMessage = ssid;
            this.state.clearFields();
        }
        logVerbose("wifi setup: set ssid=" + ssid);
        BleConnection controller = currentSession();
        CommandResultCallback otaCommandCallbacks = new CommandResultCallback(this, run, 2);
        if (controller != null) {
            BkCommandSender commandDispatcher = controller.getCommandDispatcher();
            // CommandResultCallback mode 2 routes the reply to the set-SSID success or failure
            // case.
            commandDispatcher.sendCommand(CommandId.SET_WIFI_SSID, ssid, otaCommandCallbacks, null);
            return;
        }
        otaCommandCallbacks.onFailure(-1);
    }

    /**
     * Silences a passive cleanup's terminal callback. A run of -1 or below skips the run check,
     * and any other run must match. Setting terminalClaimed makes later claims fail.
     */
    public final void cancelPassiveCallback(int run, String reason) {
        synchronized (this.lock) {
            if (!this.passiveCleanupActive || (run >= 0 && !this.state.isGeneration(run))) {
                return;
            }
            this.listener = null;
            this.terminalClaimed = true;
        }
        logVerbose("passive terminal callback canceled: ".concat(reason));
    }

    /**
     * Arms the 60-second device-network timeout (kind 21) for the current run.
     * onNetworkReadyTimeout acts on it only in phase 5 or 6.
     */
    public final void scheduleNetworkReadyTimeout() {
        cancelNetworkReadyTimeout();
        int run;
        synchronized (this.lock) {
            run = this.state.generation;
        }
        this.networkReadyTimeout = schedule(new OtaEvent(21, run, 0, null, null, null, 0), 60000L);
        logVerbose("device network ready timeout scheduled: timeoutMs=60000");
    }

    public final void cancelWifiDisableTimeout() {
        if (this.wifiDisableTimeout != null) {
            this.wifiDisableTimeout.cancel(false);
            this.wifiDisableTimeout = null;
        }
    }

    /**
     * Runs preparation only for the current run, preparation generation and phase 2, so a restart
     * after a reconnect supersedes any older attempt.
     */
    public final void startPreparation(int run, int generation) {
        synchronized (this.lock) {
            if (!this.state.isGeneration(run) || this.state.preparationGeneration != generation || this.state.phase != 2) {
                logVerbose("preparation ignored: stale run=" + run);
                return;
            }
        }
        // Clears all timers, listeners, the HTTP server and the shared network config, so
        // preparation starts from a known empty state.
        cancelAllTimers();
        unbindNetworkListener(currentSession());
        unbindProgressListener(currentSession());
        IpAddressUtil.lock.stopServer();
        P2pAddressSession appState = SessionHolder.SESSION;
        appState.clearLiveUrl();
        appState.clearWifiConfig();
        logVerbose("preparing network cache cleared");
        logVerbose("preparing start: generation=" + generation);
        BleConnection curSession = currentSession();
        ElveVoWifiCommands.subscribeWifiCommands(curSession);
        // DISABLE_WIFI goes out at high priority under a 12-second timeout (kind 4).
        // OtaCommandCallback mode 2 routes the result to onPreparationWifiStop.
        scheduleWifiDisableTimeout(4, run, generation);
        OtaCommandCallback otaCommandCallback = new OtaCommandCallback(run, generation, 2, this);
        if (curSession != null) {
            CommandRuntime requestQueue = curSession.getRequestQueue();
            CommandPriority priority = CommandPriority.HIGH;
            requestQueue.enqueue(Command.create(CommandId.DISABLE_WIFI, 47, null, priority, otaCommandCallback));
            return;
        }
        // With no connection the failure is reported at once, so preparation fails through the
        // Wi-Fi stop stage.
        otaCommandCallback.onFailure(-1);
    }

    public final void connectP2p() {
        int run;
        boolean alreadyConnected;
        BleConnection controller;
        synchronized (this.lock) {
            OtaSessionState sessionState = this.state;
            int phase = sessionState.phase;
            // Does nothing while the run is idle. A link already up skips to the network wait, and
            // a connect already in progress is not started twice.
            if (phase == 1 || phase == 12) {
                return;
            }
            if (this.p2pConnected) {
                run = sessionState.generation;
                alreadyConnected = true;
            } else {
                if (this.p2pConnecting) {
                    logVerbose("p2p connect skipped: already connecting");
                    return;
                }
                // Phase 4 and p2pConnecting are set under the lock before the connect is sent, so
                // a second call sees p2pConnecting and returns.
                sessionState.phase = 4;
                this.p2pConnecting = true;
                run = sessionState.generation;
                alreadyConnected = false;
            }
            controller = this.session;
        }
        // The network listener is bound before connecting, so a device signal that comes during
        // the connect is not lost.
        bindNetworkListener(controller);
        if (alreadyConnected) {
            waitDeviceNetworkReady();
            return;
        }
        P2pAddressSession appState = SessionHolder.SESSION;
        String ssid = appState.getWifiSsid();
        // Needs a non-empty P2P SSID and the platform Wi-Fi Direct feature; otherwise the run ends
        // with a Wi-Fi stop.
        if (!TextUtils.isEmpty(appState.getWifiSsid()) && ImageBackupUtils.appContext.getPackageManager().hasSystemFeature("android.hardware.wifi.direct")) {
            logVerbose("p2p connect start: ssid=" + ssid);
            DeviceCallbacks connector = this.p2pController;
            ConnectionListener connectionListener = new OtaEventCallback(this, run);
            ConnectionListener linkListener = new OtaEventCallback(this, run);
            WifiConnector wifiConnector = NetworkBinder.getConnection();
            // A Wi-Fi Direct connector gets a link-loss callback for this run and a direct connect
            // with 60000 ms and 5000 ms timings. Any other connector gets a plain SSID and
            // password connect.
            if (wifiConnector instanceof WifiP2pConnector) {
                WifiP2pConnector p2pConnector = (WifiP2pConnector) wifiConnector;
                connector.source = p2pConnector;
                FirmwareResolver linkHolder = new FirmwareResolver(linkListener);
                synchronized (p2pConnector) {
                    p2pConnector.linkCallback = linkHolder;
                }
                WifiP2pConnector activeConnector = (WifiP2pConnector) connector.source;
                Context context = ImageBackupUtils.appContext;
                String targetSsid = appState.getWifiSsid();
                appState.getWifiPassword();
                activeConnector.connectDirect(context, targetSsid, new ConnectionTimings(60000L, 5000L), connectionListener);
                return;
            }
            wifiConnector.connect(ImageBackupUtils.appContext, appState.getWifiSsid(), appState.getWifiPassword(), connectionListener);
            return;
        }
        // This failure also covers a device without Wi-Fi Direct support.
        finishWithError("BK OTA P2P unsupported or SSID missing", true);
    }

    /**
     * Tears down P2P for recovery under a 12-second timeout (kind 32). OtaStepListener mode 0
     * routes the result to the recovery teardown stage.
     */
    public final void startRecoveryP2pTeardown(int run, int generation) {
        logVerbose("recovery p2p teardown start: generation=" + generation);
        scheduleP2pTeardownTimeout(32, run, generation);
        OtaStepListener otaStepListener = new OtaStepListener(this, run, generation, 0);
        this.p2pController.teardown(otaStepListener);
    }

    /**
     * Moves from a verified network to the upgrade command. It needs network proof for this run
     * and a live P2P link.
     */
    public final void continueAfterNetworkReady() {
        BleConnection controller;
        synchronized (this.lock) {
            if (!this.state.hasCurrentRunNetwork() || !this.p2pConnected) {
                logWarning("continue after network ready rejected: current-run proof missing");
                return;
            }
            controller = this.session;
        }
        cancelNetworkReadyTimeout();
        unbindNetworkListener(controller);
        BleConnection current;
        String htUrl;
        synchronized (this.lock) {
            if (MediaFileHelper.isNonRecordingType(this.state.phase)) {
                return;
            }
            // In a reconnect wait, the upgrade waits for the resume path.
            if (this.state.phase == 9) {
                logVerbose("p2p connected: wait ble reconnect before upgrade command");
                return;
            }
            current = this.session;
            htUrl = this.httpUrl;
        }
        // The HTTP server is started only when no URL is stored yet. The phase moves to 7 before
        // the server starts, so a resume resends the command.
        if (TextUtils.isEmpty(htUrl)) {
            BleConnection serverSession;
            File file;
            synchronized (this.lock) {
                int phase = this.state.phase;
                if (!this.state.hasCurrentRunNetwork() || !this.p2pConnected || phase == 1 || phase == 12) {
                    logWarning("http server start rejected: current-run network not ready");
                    return;
                }
                this.state.phase = 7;
                serverSession = this.session;
                file = this.cacheFile;
            }
            String url = IpAddressUtil.lock.startServer(file).address;
            if (!TextUtils.isEmpty(url) && !url.contains("http://null")) {
                synchronized (this.lock) {
                    this.httpUrl = url;
                }
                logVerbose("http server ready: url=".concat(url));
                bindProgressListener(serverSession);
                sendHttpUpgradeCommand(serverSession, url);
                return;
            }
            finishWithError("BK OTA HTTP server start failed", true);
            return;
        }
        // A stored URL is reused: rebind progress and resend START_OTA without a new server.
        bindProgressListener(current);
        sendHttpUpgradeCommand(current, htUrl);
    }

    /**
     * Re-arms the 180-second progress watchdog for the current run; each progress packet pushes it
     * back.
     */
    public final void scheduleProgressWatchdog() {
        if (this.progressWatchdog != null) {
            this.progressWatchdog.cancel(false);
            this.progressWatchdog = null;
        }
        int run;
        synchronized (this.lock) {
            run = this.state.generation;
        }
        this.progressWatchdog = schedule(new OtaEvent(25, run, 0, null, null, null, 0), 180000L);
    }

    /**
     * Queues an event with no delay on the scheduler, using OtaSessionRunnable mode 0; timed
     * events use mode 1.
     */
    public final void postEvent(OtaEvent event) {
        OtaSessionRunnable otaEventRunnable = new OtaSessionRunnable(this, event, 0);
        this.scheduler.schedule(otaEventRunnable, 0L);
    }

    /**
     * Unregisters the opcode 67 listener. The connection it was bound to wins over the argument,
     * so removal hits the right connection even after a rebind.
     */
    public final void unbindNetworkListener(BleConnection controller) {
        OtaEventForwarder forwarder;
        synchronized (this.lock) {
            if (!this.networkListenerBound) {
                return;
            }
            BleConnection boundSession = this.networkSession;
            if (boundSession != null) {
                controller = boundSession;
            }
            forwarder = this.networkListener;
            this.networkListenerBound = false;
            this.networkSession = null;
            this.networkListener = null;
        }
        if (controller != null && forwarder != null) {
            controller.getBkEventDispatcher().removeOpcodeListener(67, forwarder);
            logVerbose("device network listener unregistered");
        }
    }

    /**
     * Queues an event after delayMs and returns its future so the caller can cancel it.
     */
    public final ScheduledFuture schedule(OtaEvent event, long delayMs) {
        OtaSessionRunnable otaEventRunnable = new OtaSessionRunnable(this, event, 1);
        return this.scheduler.schedule(otaEventRunnable, delayMs);
    }

    /**
     * Clears the progress-listener binding, using the bound connection when one is recorded, and
     * passes the forwarder to ElveVoWifiCommands with that connection.
     */
    public final void unbindProgressListener(BleConnection controller) {
        OtaEventForwarder forwarder;
        synchronized (this.lock) {
            if (!this.progressListenerBound) {
                return;
            }
            BleConnection boundSession = this.progressSession;
            if (boundSession != null) {
                controller = boundSession;
            }
            forwarder = this.progressListener;
            this.progressListenerBound = false;
            this.progressSession = null;
            this.progressListener = null;
        }
        if (controller != null && forwarder != null) {
            ElveVoWifiCommands.registerCommandListener(controller, forwarder);
            logVerbose("progress listener unregistered");
        }
    }

    /**
     * Sends one QUERY_WIFI_FTP_CONFIG for the current run, from phase 4, 5 or 6. It never overlaps
     * a request already in flight and stops after five attempts.
     */
    public final void verifyDeviceNetwork(int run) {
        int token;
        int attempt;
        String expectedSsid;
        synchronized (this.lock) {
            OtaSessionState sessionState = this.state;
            int phase = sessionState.phase;
            if (!sessionState.isGeneration(run) || (phase != 5 && phase != 4 && phase != 6)) {
                logVerbose("device network verify ignored: stale run=" + run);
                return;
            }
            if (this.verifyInFlight) {
                logVerbose("device network verify skipped: request already in flight");
                return;
            }
            // Example: with tokenCounter 7 and 2 earlier attempts, this request gets token 8 and
            // attempt 3. Only a reply carrying token 8 is accepted.
            int attempts = this.verifyAttempts;
            if (attempts >= 5) {
                sessionState.phase = 5;
                logWarning("device network verify attempts exhausted; wait next event");
                return;
            }
            sessionState.phase = 6;
            this.verifyInFlight = true;
            token = this.tokenCounter + 1;
            this.tokenCounter = token;
            this.activeToken = token;
            attempt = attempts + 1;
            this.verifyAttempts = attempt;
            // The SSID stored during Wi-Fi setup is read for the log line here.
            expectedSsid = sessionState.errorMessage;
        }
        logVerbose(LogFormatter.buildIntPair(attempt, token, "device network verify start: attempt=", ", token=", ", expectedSsid=")
                .append(expectedSsid).toString());
        BleConnection controller = currentSession();
        OtaCommandCallback otaCommandCallback = new OtaCommandCallback(run, token, 0, this);
        FtpConfigCallback ftpConfigCallback = new FtpConfigCallback(this, run, token);
        // With no connection the failure handler runs at once; it resets the verify state and
        // schedules a retry.
        if (controller == null) {
            otaCommandCallback.onFailure(-1);
            return;
        }
        // The reply travels with the run and token; the result and failure events carry the token
        // in their generation slot.
        controller.getRequestQueue().enqueue(Command.create(CommandId.QUERY_WIFI_FTP_CONFIG, 41, null, null, otaCommandCallback)
                .withParameters(null, ftpConfigCallback));
    }

    /**
     * Ends the active run with an error. A run already idle is left alone, so late failures after
     * recovery do nothing.
     */
    public final void finishWithError(String error, boolean stopWifi) {
        logWarning("finish error: " + error + ", stopWifi=" + stopWifi);
        BleConnection boundSession;
        CRPOtaListener target;
        synchronized (this.lock) {
            int phase = this.state.phase;
            if (phase == 1 || phase == 12) {
                return;
            }
            this.state.phase = 11;
            boundSession = this.session;
            target = this.listener;
        }
        // Only the first terminal claim sends the error, so parallel failure paths report once.
        if (claimTerminal()) {
            notifyError(boundSession, target, error);
        }
        // Recovery starts with mode 1, so no further terminal callback follows.
        startRecovery(boundSession, stopWifi, 1);
    }

    /**
     * Waits for proof that the device's network is up for this run. It continues at once if the
     * proof exists, and otherwise arms a 60-second timeout and may verify a signal that arrived
     * earlier.
     */
    public final void waitDeviceNetworkReady() {
        BleConnection controller;
        boolean ready;
        boolean pendingSignal;
        boolean inFlight;
        int run;
        synchronized (this.lock) {
            if (MediaFileHelper.isNonRecordingType(this.state.phase)) {
                return;
            }
            OtaSessionState sessionState = this.state;
            if (sessionState.phase == 9) {
                logVerbose("device network wait deferred: waiting ble reconnect");
                return;
            }
            controller = this.session;
            ready = sessionState.hasCurrentRunNetwork();
            pendingSignal = false;
            // A device signal counts as pending only if it was stored for this run and for the
            // same device address, for example one received during a reconnect wait.
            if (sessionState.paused && sessionState.retryCount == sessionState.generation) {
                String oldAddr = sessionState.deviceAddress;
                String newAddr = sessionState.targetAddress;
                if (oldAddr == null ? newAddr == null : oldAddr.equals(newAddr)) {
                    pendingSignal = true;
                }
            }
            inFlight = this.verifyInFlight;
            run = sessionState.generation;
            this.networkReady = ready;
            // Moves to phase 5 unless a verify is already running, which keeps phase 6 for
            // isCurrentVerify.
            if (!ready && !inFlight) {
                sessionState.phase = 5;
            }
        }
        bindNetworkListener(controller);
        // Network proof for this run already exists, so the flow moves on to the HTTP step.
        if (ready) {
            logVerbose("device network ready already verified: source=" + this.state.verifiedSource);
            continueAfterNetworkReady();
            return;
        }
        logVerbose("wait current-run device network ready: opcode=67");
        // An existing network timeout is kept, not restarted, so repeated waits do not stretch the
        // 60-second limit.
        if (this.networkReadyTimeout == null) {
            scheduleNetworkReadyTimeout();
        }
        // A stored signal with no request in flight is verified now. With a request in flight,
        // only its token is logged.
        if (pendingSignal && !inFlight) {
            logVerbose("verify deferred current-run network signal after reconnect: source=" + this.state.statusText + ", host=" + this.state.sessionKey);
            verifyDeviceNetwork(run);
            return;
        }
        if (pendingSignal) {
            StringBuilder append = new StringBuilder("current-run network verify remains in flight: token=");
            int token;
            synchronized (this.lock) {
                token = this.activeToken;
            }
            logVerbose(append.append(token).toString());
        }
    }

    /**
     * Adds run, phase, resume phase, target and flag bits (for example p2p=1/0/1) to each log
     * line, read under the lock so they come from one moment.
     */
    public final String formatLog(String message) {
        synchronized (this.lock) {
            StringBuilder sb = new StringBuilder();
            sb.append("BK OTA ");
            sb.append(message);
            sb.append(" [run=");
            sb.append(this.state.generation);
            sb.append(", state=");
            sb.append(StateNames.otaPhaseName(this.state.phase));
            sb.append(", resume=");
            sb.append(StateNames.otaPhaseName(this.state.step));
            sb.append(", target=");
            String str = this.state.deviceAddress;
            sb.append(TextUtils.isEmpty(str) ? "-" : str);
            sb.append(", p2p=");
            sb.append(boolFlag(this.p2pServiceEnabled));
            sb.append("/");
            sb.append(boolFlag(this.p2pConnecting));
            sb.append("/");
            sb.append(boolFlag(this.p2pConnected));
            sb.append(", net=");
            sb.append(boolFlag(this.networkReady));
            sb.append(", progress=");
            sb.append(boolFlag(this.progressStarted));
            sb.append("/");
            sb.append(boolFlag(this.progressReceived));
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * Parks the run in phase 9, saving the current phase as the resume phase. It does nothing if
     * already parked, so a second disconnect keeps the first saved phase.
     */
    public final void enterReconnectWait() {
        int resumePhase;
        synchronized (this.lock) {
            resumePhase = this.state.phase;
            if (resumePhase == 9) {
                return;
            }
            // An in-flight verify is dropped, so the resume can send a new request and the old
            // reply is ignored.
            if (this.verifyInFlight) {
                resetVerifyState();
            }
            this.state.step = resumePhase;
            this.state.phase = 9;
        }
        String resumeName = StateNames.otaPhaseName(resumePhase);
        logWarning("enter reconnect wait: resumeState=" + resumeName + ", keepProgressWatchdog=false");
        if (this.progressWatchdog != null) {
            this.progressWatchdog.cancel(false);
            this.progressWatchdog = null;
        }
        // Network timers stop only when interrupted while waiting or verifying; preparation timers
        // stop only when interrupted in phase 2.
        if (resumePhase == 5 || resumePhase == 6) {
            cancelNetworkReadyTimeout();
            if (this.networkVerifyRetry != null) {
                this.networkVerifyRetry.cancel(false);
                this.networkVerifyRetry = null;
            }
        }
        if (resumePhase == 2) {
            cancelWifiDisableTimeout();
            cancelP2pTeardownTimeout();
        }
        if (this.bleReconnectTimeout != null) {
            this.bleReconnectTimeout.cancel(false);
            this.bleReconnectTimeout = null;
        }
        int run;
        synchronized (this.lock) {
            run = this.state.generation;
        }
        // Arms the 90-second reconnect timeout with event kind 26 for the current run.
        this.bleReconnectTimeout = schedule(new OtaEvent(26, run, 0, null, null, null, 0), 90000L);
        logVerbose("ble reconnect timeout scheduled: timeoutMs=90000");
    }

    public final int currentRun() {
        int i;
        synchronized (this.lock) {
            i = this.state.generation;
        }
        return i;
    }

    public final BleConnection currentSession() {
        BleConnection controller;
        synchronized (this.lock) {
            controller = this.session;
        }
        return controller;
    }

    public final String currentTarget() {
        String str;
        synchronized (this.lock) {
            str = this.state.deviceAddress;
        }
        return str;
    }

    /**
     * Common failure handling for set SSID and start P2P. It ignores stale runs and turns
     * interrupt codes into a reconnect wait. For example, code -2 in a tracked phase waits rather
     * than fails.
     */
    public final void handleCommandFailure(String label, String error, int run, boolean stopWifi, int code) {
        if (!isCurrentRunActive(run) || handleTransferInterrupt(code, label)) {
            return;
        }
        logWarning(label + " command failed: code=" + code);
        finishWithError(error + code, stopWifi);
    }

    /**
     * The 60-second network timeout fails the run only while it is still waiting for the device
     * network (phase 5 or 6).
     */
    public final void onNetworkReadyTimeout(int run) {
        synchronized (this.lock) {
            if (!this.state.isGeneration(run) || MediaFileHelper.isNonRecordingType(this.state.phase)) {
                return;
            }
            int phase = this.state.phase;
            if (phase != 5 && phase != 6) {
                return;
            }
        }
        finishWithError("BK OTA device network ready timeout", true);
    }

    public final void onDeviceFtpConfigSignal(int run, Packet packet) {
        String host = null;
        BkWifiFtpConfigPayload payload;
        // The device announced its FTP config. The payload must parse, carry a host, and the host
        // must not be a local address.
        if (packet == null) {
            payload = null;
        } else {
            try {
                payload = BkWifiFtpConfigPayload.fromJson(packet.getPayload());
            } catch (JSONException err) {
                logWarning("device network signal ignored: invalid payload=" + err.getMessage());
                return;
            }
        }
        if (payload != null) {
            host = payload.getFtpHost();
        }
        if (TextUtils.isEmpty(host)) {
            logWarning("device network signal ignored: ftp host missing");
            return;
        }
        if (DeviceCallbacks.isLocalAddress(host)) {
            logWarning("device network signal ignored: ftp host is local address=" + host);
            return;
        }
        boolean waitingReconnect;
        synchronized (this.lock) {
            OtaSessionState sessionState = this.state;
            int phase = sessionState.phase;
            // During a reconnect wait, a signal is still stored if the saved phase was 3 to 6. It
            // is then verified after the resume instead of now.
            if (phase == 9) {
                int resume = sessionState.step;
                waitingReconnect = resume == 3 || resume == 4 || resume == 5 || resume == 6;
            } else {
                waitingReconnect = false;
            }
            // Otherwise the run must be current and in phase 4, 5 or 6.
            if (!sessionState.isGeneration(run) || phase != 4 && phase != 5 && phase != 6 && !waitingReconnect) {
                logVerbose("device network signal ignored: stale run=" + run);
                return;
            }
            // updatedAt is set when the P2P service was enabled for this run, so a signal before
            // that is ignored.
            if (this.state.updatedAt <= 0L) {
                logVerbose("device network signal ignored: wifi not enabled for current run");
                return;
            }
            // A new signal gives a run that used up its five verify attempts a fresh set, unless a
            // request is still in flight.
            if (this.verifyAttempts >= 5 && !this.verifyInFlight) {
                this.verifyAttempts = 0;
                logVerbose("device network verify attempts reset by a new current-run signal");
            }
            String addr = sessionState.deviceAddress;
            System.currentTimeMillis();
            // Stores the signal for this run and device, so waitDeviceNetworkReady can find it
            // later as a pending signal.
            sessionState.paused = true;
            sessionState.retryCount = sessionState.generation;
            sessionState.targetAddress = addr;
            sessionState.sessionKey = host;
            sessionState.statusText = "OP_NOTIFY_FTP_CONFIG";
        }
        logVerbose("device network signal received: source=OP_NOTIFY_FTP_CONFIG, host=" + host + ", deferred=" + waitingReconnect);
        // During a reconnect wait the signal is only stored; verification waits for the resume.
        if (waitingReconnect) {
            return;
        }
        verifyDeviceNetwork(run);
    }

    /**
     * A failed verify reply counts only for the active token. It clears the in-flight state and
     * schedules a retry, which stops after five attempts.
     */
    public final void onNetworkVerifyFailure(int run, int token, int code) {
        synchronized (this.lock) {
            if (!isCurrentVerify(run, token)) {
                logVerbose(describeStaleEvent(run, token, "device network verify failure"));
                return;
            }
            resetVerifyState();
        }
        logWarning("device network verify failed: token=" + token + ", code=" + code);
        scheduleVerifyRetry(run);
    }

    /**
     * Handles a verify reply. It must match the current run and active token, and then the
     * device's SSID must equal the one stored during Wi-Fi setup.
     */
    public final void onNetworkVerifyResult(int run, int token, BkWifiFtpConfigPayload payload) {
        String expectedSsid;
        synchronized (this.lock) {
            if (!isCurrentVerify(run, token)) {
                logVerbose(describeStaleEvent(run, token, "device network verify result"));
                return;
            }
            resetVerifyState();
            expectedSsid = this.state.errorMessage;
        }
        String host = payload == null ? null : payload.getFtpHost();
        String ssid = payload == null ? null : payload.getSsid();
        // An SSID mismatch, including a null on one side only, is treated as not ready yet and
        // retried.
        if (!TextUtils.equals(expectedSsid, ssid)) {
            logWarning("device network verify rejected: ssid=" + ssid + ", expected=" + expectedSsid);
            scheduleVerifyRetry(run);
            return;
        }
        // The host must be non-empty and not a local address before the network counts as verified
        // for this run.
        if (!TextUtils.isEmpty(host) && !DeviceCallbacks.isLocalAddress(host)) {
            boolean p2pReady;
            synchronized (this.lock) {
                OtaSessionState sessionState = this.state;
                String addr = sessionState.deviceAddress;
                System.currentTimeMillis();
                // Records the proof for this run and device, and clears the stored signal so it is
                // not verified again.
                sessionState.networkVerified = true;
                sessionState.verifiedRun = sessionState.generation;
                sessionState.verifiedAddress = addr;
                sessionState.verifiedHost = host;
                sessionState.verifiedSource = "OP_GET_WIFI_FTP_CONFIG";
                sessionState.paused = false;
                sessionState.retryCount = -1;
                sessionState.targetAddress = null;
                sessionState.sessionKey = null;
                sessionState.statusText = null;
                this.networkReady = true;
                p2pReady = this.p2pConnected;
                // If the P2P link is not up yet, the run goes back to phase 4. The later connect
                // success calls waitDeviceNetworkReady, which finds this proof and continues.
                if (!p2pReady) {
                    this.state.phase = 4;
                }
            }
            logVerbose("device network verified: host=" + host + ", ssid=" + ssid);
            if (p2pReady) {
                continueAfterNetworkReady();
            }
            return;
        }
        logWarning("device network verify rejected: invalid device ftp host=" + host);
        scheduleVerifyRetry(run);
    }

    /**
     * The device's P2P service is on. The time is stored in updatedAt, which
     * onDeviceFtpConfigSignal requires, and the phone then joins the P2P network.
     */
    public final void onWifiSetupP2pEnabled(int run) {
        if (!onCommandCallback(run)) {
            return;
        }
        synchronized (this.lock) {
            this.p2pServiceEnabled = true;
            this.state.updatedAt = System.currentTimeMillis();
        }
        logVerbose("wifi setup: p2p service enabled");
        connectP2p();
    }

    /**
     * Handles a failed START_OTA. It is ignored once progress packets have arrived, because the
     * device is already upgrading.
     */
    public final void onHttpUpgradeFailure(int run, int code) {
        if (!isCurrentRunActive(run)) {
            return;
        }
        boolean progressSeen;
        synchronized (this.lock) {
            progressSeen = this.progressReceived && !MediaFileHelper.isNonRecordingType(this.state.phase);
        }
        if (progressSeen) {
            logWarning("http upgrade failure ignored: progress already received, code=" + code);
            return;
        }
        // Interrupt codes lead to a reconnect wait; resuming from phase 7 resends the command with
        // the stored URL.
        if (handleTransferInterrupt(code, "HTTP upgrade")) {
            return;
        }
        logWarning("http upgrade command failed: code=" + code);
        finishWithError("BK OTA HTTP upgrade command failed: " + code, true);
    }
}
