/*
 * Runs one glasses binding session on the main-thread handler. It asks the device for its binding
 * mode, writes a six-digit pairing code, waits for a physical or factory-reset confirmation, then
 * sends a binding check and completes, aborts or terminates. Each step publishes a numeric state
 * (1 IDLE to 12 CANCELED, as named in terminate) with a BindStatus snapshot through stateNotifier.
 * Device callbacks are built with the address and sessionId current at request time, and
 * isSessionActive checks the current pair against the controller. Timers are handler runnables in
 * timeoutTask, waitTask and confirmTask, removed by cancelTimeout and clearTasks, while
 * recentEvents is guarded by its own monitor.
 */
package app.binding;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import device.BondCleanup;
import com.dravelio.glasses.conn.protos.BindingCtrl;

import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.bluetooth.state.BtConnectionStateStore;
import app.bluetooth.state.InitialPairPermit;
import app.bluetooth.state.RecoveryAttempt;
import app.bluetooth.state.StoreHolder;
import app.device.bk.MultiCommandCallback;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.format.LogFormatter;
import app.playback.CallbackRunnable;
import app.prefs2.PrefsHolder;
import app.text.StringUtils;
import app.translation.config.SharedPools;
import app.util4.ImageBackupUtils;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BindingSession {
    /**
     * Both constants refer to the same single object, so any code using either one shares every
     * field below.
     */
    public static final BindingSession INSTANCE = new BindingSession();
    public static final BindingSession instance = INSTANCE;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final VersionedLiveData stateNotifier = new VersionedLiveData();
    public final SecureRandom random = new SecureRandom();
    /**
     * Holds BindingRequest entries; every access synchronizes on the deque itself, and entries are
     * added only while queueing is true.
     */
    public final ArrayDeque recentEvents = new ArrayDeque<>();
    /**
     * Starts at 1 (IDLE) and changes only through publishState, so it always matches the last
     * snapshot posted.
     */
    public int state = 1;
    public String address = "";
    public long sessionId;

    public int pairingCode;
    public int retryCount;
    public boolean codeSent;
    public boolean codeVerified;
    public boolean factoryReset;
    public boolean confirmRequested;
    public boolean deviceAccepted;
    public boolean reconnectAllowed;
    /**
     * Set while the binding's control callback is registered (the pairing code write of V2, the
     * control exchange of V1), so the glasses' control events and a code check requiring it are
     * taken only then. Volatile because postDone clears it and it may be read from a thread other
     * than the main handler's.
     */
    public volatile boolean codeWriting;
    /**
     * Elapsed-realtime end of the factory-reset wait; 0 means no wait is running, which makes
     * scheduleTimeout a no-op.
     */
    public long deadline;
    public boolean queueing;
    public BindingTimeoutTask waitTask;
    public BindingTimeoutTask confirmTask;

    /**
     * Elapsed-realtime deadline for finishing after the device reconnects; 0 means none, otherwise
     * complete ends as TIMED_OUT (11) once it has passed.
     */
    public long timeoutAt;
    public boolean finished;
    public BindingCtrl.BindingMode bindingMode;
    public Runnable timeoutTask;
    /**
     * With confirmation disabled, a V1 device completes binding without the control exchange.
     */
    public boolean confirmEnabled = true;
    public boolean pairingCodeMissing;
    public boolean codeCheckFailed;
    public int checkRetries;
    /**
     * Chooses the disconnect state in terminate (5 or 7), whether complete issues an initial-pair
     * permit, and the result of shouldFallBack.
     */
    public boolean initialBinding;
    public boolean confirmSent;
    public boolean terminalNotified;
    public int handoverCode;
    public boolean reconnectStarted;

    /**
     * The session argument is not used; the result depends only on whether the controller matches
     * the given id and address.
     */
    public static boolean isCurrentSession(BindingSession session, long sessionId, String address) {
        return BkEventListener.controller.matchesSession(sessionId, address);
    }

    /**
     * Publishes CHECKING_CODE (2) and asks the device to check the code. When the link is down or
     * the controller is unavailable, the same callback gets onFailure(-1) at once, so success and
     * failure both arrive through one object.
     */
    public final void sendBindingConfirm(int code, boolean allowReconnect) {
        publishState(2);
        String addr = address;
        long sid = sessionId;
        AiModule btManager = BtConnectionRegistry.manager;
        BindingCheckCallback callback = new BindingCheckCallback(this, addr, sid, allowReconnect, code);
        if (btManager.isConnected()) {
            boolean queued = BkEventListener.controller.isAvailable();
            if (queued) {
                btManager.queryBindingState(code, callback);
            }
            if (queued) return;
        }
        callback.onFailure(-1);
    }

    /**
     * Acts only when the address equals the stored device_address, ignoring case; any other
     * address just clears finished and leaves the controller untouched.
     */
    public final void handleCheckedAddress(int checkCode, String address) {
        if (!address.equalsIgnoreCase(DeviceCache.getPref("device_address"))) {
            finished = false;
            return;
        }
        ImageBackupUtils.appContext.getApplicationContext();
        // A null result from BondCleanup.start triggers a wipe of the cached device data and a
        // reset of the connection state store.
        if (BondCleanup.start(checkCode) == null) {
            DeviceCache.clearDeviceCache();
            StoreHolder.store.resetState();
        }
        BkEventListener.controller.setActive(false);
        finished = false;
    }

    // Returns the first queued event of a newer session for this address recorded no later than now.
    public final BindingRequest findRecentEvent(long now) {
        // The first match in insertion order wins; with sessionId 5 and events (4, addr), (6,
        // addr, t=100), (7, addr, t=120) and now 150, the event for session 6 is returned.
        BindingRequest found = null;
        synchronized (recentEvents) {
            Iterator iterator = recentEvents.iterator();
            while (iterator.hasNext()) {
                BindingRequest event = (BindingRequest) iterator.next();
                if (event.sessionId > sessionId && TextUtils.equals(address, event.address) && event.timestamp <= now) {
                    found = event;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Cancels every timer and clears the code-write flag before publishing, so no timeout task can
     * run after the terminal state is posted.
     */
    public final void terminate(int terminalState, boolean sendFinish) {
        cancelTimeout();
        clearTasks();
        codeWriting = false;
        finished = true;
        String stateName;
        switch (terminalState) {
            case 1:
                stateName = "IDLE";
                break;
            case 2:
                stateName = "CHECKING_CODE";
                break;
            case 3:
                stateName = "QUERYING";
                break;
            case 4:
                stateName = "REQUESTING";
                break;
            case 5:
                stateName = "WAITING";
                break;
            case 6:
                stateName = "RECOVERY_REQUIRED";
                break;
            case 7:
                stateName = "WAITING_RECONNECT";
                break;
            case 8:
                stateName = "WRITING_CODE";
                break;
            case 9:
                stateName = "CONFIRMING";
                break;
            case 10:
                stateName = "READY";
                break;
            case 11:
                stateName = "TIMED_OUT";
                break;
            case 12:
                stateName = "CANCELED";
                break;
            default:
                stateName = "null";
                break;
        }
        AppLog.logWarnDefault("BindingConfirm terminal=" + stateName + ", address=" + address + ", sessionId=" + sessionId);
        // The pending code is removed here, so a later V2 complete cannot pass its pending-code
        // check with stale data.
        DeviceCache.clearPendingPairingCode();
        publishState(terminalState);
        factoryReset = false;
        codeSent = false;
        codeVerified = false;
        confirmRequested = false;
        deviceAccepted = false;
        pairingCode = 0;
        AiModule btManager = BtConnectionRegistry.manager;
        // Unregisters the binding control callback, so later control events from the glasses are
        // not forwarded to this session.
        btManager.registerCallback(null);
        AuthClock controller = BkEventListener.controller;
        controller.reconnectPending = false;
        String disconnectAddr = address;
        // 5 for a first binding, otherwise 7. This value goes to handleCheckedAddress or to
        // the fallback task.
        int disconnectState = initialBinding ? 5 : 7;
        // When the session still matches, the device is told to finish: a Cancel control without a
        // binding mode, otherwise a multi-command. Any send failure is reported as onFailure(-1).
        // The same fallback task goes to the command callback and is also posted after 4000 ms.
        if (sendFinish && isSessionActive()) {
            AtomicBoolean callbackDone = new AtomicBoolean();
            BindingWorkTask fallback = new BindingWorkTask(this, callbackDone, disconnectAddr, disconnectState);
            MultiCommandCallback commandCallback = new MultiCommandCallback(1, this, fallback);
            if (bindingMode == null) {
                btManager.sendCtrl(BindingCtrl.CtrlType.Cancel, commandCallback);
            } else if (btManager.isConnected()) {
                boolean queued = controller.isAvailable();
                if (queued) {
                    btManager.sendMultiCommand(commandCallback);
                }
                if (!queued) {
                    commandCallback.onFailure(-1);
                }
            } else {
                commandCallback.onFailure(-1);
            }
            handler.postDelayed(fallback, 4000L);
            return;
        }
        // Without a device message the address cleanup runs immediately with the chosen disconnect
        // state.
        handleCheckedAddress(disconnectState, disconnectAddr);
    }

    /**
     * Any pairing work in progress (a confirmation, an accepted device or a code) sends the
     * session back with abort; otherwise it tries to complete.
     */
    public final void finishOrRetry() {
        if (hasPendingWork()) {
            abort();
        } else {
            complete();
        }
    }

    /**
     * Unlike terminate, this keeps the pairing code and flags and does not set finished, then
     * reactivates the controller so binding can be tried again; factoryReset selects
     * WAITING_RECONNECT (7) instead of IDLE (1).
     */
    public final void abort() {
        cancelTimeout();
        codeWriting = false;
        BtConnectionRegistry.manager.registerCallback(null);
        publishState(factoryReset ? 7 : 1);
        BkEventListener.controller.setActive(true);
    }

    /**
     * Does nothing when the session no longer matches the controller; a passed timeoutAt wins over
     * the other checks.
     */
    public final void complete() {
        if (isSessionActive()) {
            if (timeoutAt != 0L && SystemClock.elapsedRealtime() > timeoutAt) {
                terminate(11, true);
            } else if (bindingMode != null && (pairingCode == 0 || DeviceCache.getPairingCode(address) != pairingCode || DeviceCache.getPendingPairingCode(address) != 0)) {
                AppLog.logWarnDefault("BindingConfirm V2 cannot finish without a verified pairing code");
                abort();
            } else {
                cancelTimeout();
                clearTasks();
                codeWriting = false;
                AppLog.logMessage("BindingConfirm ready address=" + address + ", sessionId=" + sessionId);
                AiModule btManager = BtConnectionRegistry.manager;
                btManager.registerCallback(null);
                // Reached only on the legacy path, since the V2 check above aborts whenever a
                // pending code remains.
                if (DeviceCache.getPendingPairingCode(address) != 0) {
                    DeviceCache.clearPendingPairingCode();
                }
                factoryReset = false;
                codeSent = false;
                codeVerified = false;
                confirmRequested = false;
                deviceAccepted = false;
                pairingCode = 0;
                // A first binding marks the device bound and replaces any reconnect, recovery or
                // earlier permit with a fresh initial-pair permit.
                if (initialBinding) {
                    PrefsHolder.prefs.putBoolean("device_bound", true);
                    BtConnectionStateStore store = StoreHolder.store;
                    String permitAddr = address;
                    String normalized = BtConnectionStateStore.normalizeAddress(permitAddr);
                    if (TextUtils.isEmpty(normalized)) {
                        AppLog.logWarn("BtConnectionStateStore", "initial pair permit ignored, reason=EMPTY_ADDRESS");
                    } else {
                        store.cancelReconnect("new_initial_pair_permit");
                        store.markEvent("initial_pair_permit_started");
                        store.resetAuthState("new_initial_pair_permit", true);
                        store.cancelTimers("new_initial_pair_permit");
                        RecoveryAttempt recovery = store.pendingRecovery;
                        store.pendingRecovery = null;
                        store.resetRecoveryFlags();
                        store.resetBondFlags();
                        if (recovery != null) {
                            AppLog.logInfo("BtConnectionStateStore",
                                    "factory reset pair recovery discard, recoveryId=" + recovery.recoveryId + ", address=" + recovery.id
                                    + ", reason=INITIAL_PAIR_PERMIT_STARTED");
                        }
                        // The attempt id is "initial-" plus a random UUID and the timestamp is
                        // wall-clock time; initialPairUsed is reset so the new permit can be
                        // consumed.
                        store.initialPairPermit = new InitialPairPermit(normalized, "initial-" + UUID.randomUUID(), System.currentTimeMillis());
                        store.initialPairUsed = false;
                        store.persistPermit();
                        store.notifyStateChanged();
                        boolean cleanupCancelled = SharedPools.POOL.rebindFlow(normalized, "initial_pair_permit");
                        StringBuilder builder = new StringBuilder("initial pair permit start, attemptId=");
                        StringUtils.appendAll(builder, store.initialPairPermit.attemptId, ", address=", normalized, ", ttlMs=90000, cleanupCancelled=");
                        LogFormatter.appendAndLog("BtConnectionStateStore", builder, cleanupCancelled);
                    }
                }
                // READY is published before the controller is updated, so observers may see READY
                // for a session the check below then drops.
                publishState(10);
                AuthClock controller = BkEventListener.controller;
                String readyAddr = address;
                long sid = sessionId;
                // The session is checked again under the controller's lock because it may have
                // changed since isSessionActive; a mismatch stops here without marking the
                // connection up.
                synchronized (controller) {
                    if (!controller.matchesSession(sid, readyAddr)) return;
                    controller.connecting = false;
                    controller.connectionState.postValue(Boolean.TRUE);
                    controller.stateData.postValue(Boolean.TRUE);
                }
                // Checked once more after the lock is released before the manager is told binding
                // is ready.
                if (controller.matchesSession(sid, readyAddr)) {
                    btManager.onBindingReady();
                }
            }
        }
    }

    /**
     * A device that was bound before keeps working when it cannot negotiate binding.
     */
    public final boolean shouldFallBack() {
        return !initialBinding;
    }

    /**
     * Binds the legacy way: no binding mode and no pairing code, the session completes.
     */
    public final void fallBack() {
        AppLog.logWarnDefault("BindingConfirm fall back to legacy binding address=" + address + ", sessionId=" + sessionId);
        codeWriting = false;
        bindingMode = null;
        pairingCode = 0;
        complete();
    }

    /**
     * Ends the session as TIMED_OUT (11), telling the device only while it is still connected.
     */
    public final void fail() {
        codeWriting = false;
        terminate(11, isSessionActive());
    }

    /**
     * Resumes a session paused in RECOVERY_REQUIRED (6) once the user has confirmed the reset.
     */
    public final void continueBinding() {
        confirmRequested = true;
        requestPairingCode();
    }

    public final boolean hasPendingWork() {
        // The cached code for the address counts too, so a session whose own code is 0 can still
        // report pending work.
        return confirmRequested || deviceAccepted || pairingCode != 0 || DeviceCache.getPairingCode(address) != 0;
    }

    public final boolean isSessionActive() {
        String addr = address;
        long sid = sessionId;
        return BkEventListener.controller.matchesSession(sid, addr);
    }

    /**
     * The parameters shadow the fields, so the event and the posted task use the caller's session
     * and address. Events are timestamped with elapsedRealtime and queued only during a
     * factory-reset wait, while the task is posted every time.
     */
    public final void recordEvent(long sessionId, String address) {
        synchronized (recentEvents) {
            BindingRequest event = new BindingRequest(SystemClock.elapsedRealtime(), sessionId, address);
            if (queueing) {
                recentEvents.add(event);
            }
        }
        handler.post(new BindingConfirmTask(this, address, sessionId, 1));
    }

    /**
     * Publishes QUERYING (3) and asks for the binding mode; the failure path matches
     * sendBindingConfirm, with onFailure(-1) called at once.
     */
    public final void requestPairingCode() {
        publishState(3);
        String addr = address;
        long sid = sessionId;
        AiModule btManager = BtConnectionRegistry.manager;
        BindingModeCallback callback = new BindingModeCallback(this, addr, sid);
        if (btManager.isConnected()) {
            boolean queued = BkEventListener.controller.isAvailable();
            if (queued) {
                btManager.queryBindingMode(callback);
            }
            if (queued) return;
        }
        callback.onFailure(-1);
    }

    /**
     * Each call posts a new snapshot of the session fields, so observers never read the mutable
     * fields directly.
     */
    public final void publishState(int newState) {
        state = newState;
        BindStatus info = new BindStatus(newState, address, sessionId, initialBinding, bindingMode, factoryReset, confirmRequested);
        stateNotifier.postValue(info);
    }

    /**
     * Returns immediately for a stale session, so nothing is written or published for it.
     */
    public final void runPairingCode() {
        if (!isSessionActive()) return;
        cancelTimeout();
        // During a factory reset an earlier verification is kept; otherwise the new write must be
        // verified again.
        if (!factoryReset) codeVerified = false;
        int code = pairingCode;
        if (code == 0) {
            int previous = DeviceCache.getPairingCode(address);
            // nextInt(900000) + 100000 yields 100000 to 999999; the loop redraws when the result
            // equals the code cached for this address, so a cached 482913 is never reused.
            do {
                code = random.nextInt(900000) + 100000;
            } while (code == previous || code == 0);
            pairingCode = code;
        }
        // Set before the forwarder is registered, so control events arriving right after
        // registration are accepted.
        codeWriting = true;
        publishState(8);
        String addr = address;
        long sid = sessionId;
        AiModule btManager = BtConnectionRegistry.manager;
        // If the control callback cannot be registered, nothing is written and the session falls
        // back through abort.
        if (!btManager.registerCallback(new BindingCtrlForwarder(this, addr, sid, 1))) {
            abort();
            return;
        }
        String codeAddr = address;
        code = pairingCode;
        VersionedLiveData cacheNotifier = DeviceCache.deviceLock;
        // A preset pairingCode outside six digits, or an empty address, throws instead of being
        // written.
        if (TextUtils.isEmpty(codeAddr) || code < 100000 || code > 999999) {
            throw new IllegalArgumentException("Invalid pairing code");
        }
        // The pending code is persisted only when the session address, normalized, is the stored
        // device address.
        if (DeviceCache.normalizeAddress(codeAddr).equals(DeviceCache.normalizeAddress(DeviceCache.getPref("device_address")))) {
            PrefsHolder.prefs.putInt(code, "device_pending_pairing_code");
        }
        boolean sent = false;
        // During a factory reset the code is written with restoreBinding and a callback holding no
        // session data; otherwise sendPairingCode reports to a session-bound callback.
        if (factoryReset) {
            int writeCode = pairingCode;
            BindingRestoreReplyCallback callback = new BindingRestoreReplyCallback();
            if (btManager.isConnected()) {
                boolean queued = BkEventListener.controller.isAvailable();
                if (queued) {
                    btManager.restoreBinding(writeCode, callback);
                }
                if (queued) sent = true;
            }
            if (!sent) callback.onFailure(-1);
        } else {
            int writeCode = pairingCode;
            BindingPairingCodeCallback callback = new BindingPairingCodeCallback(this, addr, sid);
            if (btManager.isConnected()) {
                boolean queued = BkEventListener.controller.isAvailable();
                if (queued) {
                    btManager.sendPairingCode(writeCode, callback);
                }
                if (queued) sent = true;
            }
            if (!sent) callback.onFailure(-1);
        }
        if (!sent) {
            abort();
            return;
        }
        // After a first write in FactoryReset mode, a user who already confirmed (continueBinding)
        // goes straight to the check with factoryReset and reconnectPending set; otherwise the
        // reset wait starts. Physical-confirm modes publish WAITING (5) and check after 30 s;
        // other cases check at once.
        boolean alreadyFactoryReset = factoryReset;
        if (!alreadyFactoryReset && bindingMode == BindingCtrl.BindingMode.FactoryReset) {
            if (confirmRequested) {
                factoryReset = true;
                BkEventListener.controller.reconnectPending = true;
                sendBindingConfirm(pairingCode, true);
            } else {
                startFactoryResetWait();
            }
        } else if (!alreadyFactoryReset) {
            BindingCtrl.BindingMode mode = bindingMode;
            if (mode == BindingCtrl.BindingMode.PhysicalConfirm || mode == BindingCtrl.BindingMode.PhysicalConfirmFactoryReset) {
                cancelTimeout();
                publishState(5);
                BindingConfirmTask checkTask = new BindingConfirmTask(this, addr, sid, 3);
                timeoutTask = checkTask;
                handler.postDelayed(checkTask, 30000L);
            } else {
                sendBindingConfirm(pairingCode, true);
            }
        } else {
            sendBindingConfirm(pairingCode, true);
        }
    }

    /**
     * Clears the event queue and sets the 30 s deadline and queueing under one lock, so
     * recordEvent only keeps events from this wait. Publishes WAITING_RECONNECT (7).
     */
    public final void startFactoryResetWait() {
        cancelTimeout();
        clearTasks();
        codeWriting = false;
        factoryReset = true;
        codeSent = false;
        long timeout = 30000L;
        long deviceDeadline;
        synchronized (recentEvents) {
            recentEvents.clear();
            deviceDeadline = SystemClock.elapsedRealtime() + timeout;
            deadline = deviceDeadline;
            queueing = true;
        }
        BindingTimeoutTask task = new BindingTimeoutTask(this, deviceDeadline, 1);
        waitTask = task;
        handler.postDelayed(task, timeout);
        BkEventListener.controller.reconnectPending = true;
        AppLog.logMessage("BindingConfirm waiting for firmware factory reset sessionId=" + sessionId);
        publishState(7);
    }

    /**
     * Called with an elapsed-realtime instant; ends the reset wait and gives 30 s from it to
     * finish. With eventAt 1000 and now 12000, timeoutAt is 31000 and the delay 19000; an old
     * eventAt gives delay 0.
     */
    public final void scheduleTimeout(long eventAt) {
        if (deadline == 0L) return;
        synchronized (recentEvents) {
            queueing = false;
            recentEvents.clear();
        }
        BindingTimeoutTask task = waitTask;
        if (task != null) handler.removeCallbacks(task);
        waitTask = null;
        deadline = 0L;
        long timeout = eventAt + 30000L;
        timeoutAt = timeout;
        BindingTimeoutTask newConfirmTask = new BindingTimeoutTask(this, timeout, 0);
        confirmTask = newConfirmTask;
        long delay = Math.max(0L, timeout - SystemClock.elapsedRealtime());
        handler.postDelayed(newConfirmTask, delay);
    }

    /**
     * The flag is cleared on the calling thread at once, while the result itself is handled later
     * on the main handler.
     */
    public final void postDone(final boolean success) {
        codeWriting = false;
        handler.post(new CallbackRunnable(this, 1, success));
    }

    /**
     * Leaves timeoutTask alone; callers that also need it removed call cancelTimeout as well, as
     * terminate and complete do.
     */
    public final void clearTasks() {
        synchronized (recentEvents) {
            queueing = false;
            recentEvents.clear();
        }
        BindingTimeoutTask task = waitTask;
        if (task != null) handler.removeCallbacks(task);
        BindingTimeoutTask confirm = confirmTask;
        if (confirm != null) handler.removeCallbacks(confirm);
        waitTask = null;
        confirmTask = null;
        deadline = 0L;
        timeoutAt = 0L;
    }

    public final void cancelTimeout() {
        Runnable task = timeoutTask;
        if (task != null) handler.removeCallbacks(task);
        timeoutTask = null;
    }
}
