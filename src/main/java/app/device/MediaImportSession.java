/*
 * Drives one BLE-triggered media download setup through numeric states: it prepares session Wi-Fi
 * data, writes the SSID to the device over BLE and connects through Wi-Fi Direct or another
 * WifiConnector, with up to three recovery cycles. All mutable fields are guarded by lock, and
 * callbacks carry the session id and attempt number so that isSessionLive and isCurrentAttempt
 * turn stale ones into no-ops. Failures, timeouts and BLE session loss lead to startCleanup, which
 * marks the shared DownloadSession generation, records work in MediaCleanupTracker, optionally
 * sends DISABLE_WIFI and tears down the connection. That path ends in finishCleanup, which
 * releases the token, resets fields and reports the outcome. Sessions in the FTP states 8 or 9 end
 * through finishSession instead.
 */
package app.device;

import app.util4.ImageBackupUtils;

import app.task.NamedThreadFactory;
import app.task.AiSessionReleaseGate;

import app.reminder.StateNames;

import app.command.CommandId;

import app.binding2.BkCommandSender;
import app.binding2.BleConnection;
import app.binding2.BleSessionListener;
import app.binding2.Step;

import app.model.types.SourceType;

import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import app.db.dao.ProviderHolder;

import app.p2p.ConnectionTimings;
import app.p2p.NetworkBinder;
import app.p2p.SessionHolder;
import app.p2p.WifiConnector;
import app.p2p.WifiP2pConnector;

import app.avi.util.CommonHelpers;

import app.util4.ImageCropUtil;

import ftp.download.FtpDownloadCoordinator;

import app.flow.FlowEndCallback;

import com.dravelio.glasses.conn.bean.CRPFileDownloadResult;
import com.dravelio.glasses.conn.callback.CRPFileDownloadCallback;
import com.dravelio.glasses.conn.callback.CRPFileDownloadResultCallback;

import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * Owns one BLE media-download setup lifecycle.
 */
public final class MediaImportSession implements BleSessionListener, Step {

    /**
     * Caps recoverP2p: once recoveryCycles reaches 3, further recovery requests return without
     * doing anything.
     */
    private static final int MAX_RECOVERY_CYCLES = 3;
    /**
     * Static, so a single one-thread scheduler is shared by every instance of this class.
     */
    public static final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(6));

    /**
     * Guards every mutable field below. Where DownloadSession.class is also taken, this lock is
     * acquired first; keep that order.
     */
    public final Object lock = new Object();
    public final BleConnection deviceConnection;
    public final BkCommandSender commandDispatcher;

    /**
     * 1 is the idle value that both finish methods restore. startCleanup sets 7, isSessionLive
     * treats 2 to 6 as live setup, and 8 or 9 keep the FTP transfer running.
     */
    public int state = 1;
    /**
     * 0 means no session: cancel returns at once on 0, and both finish methods reset it to 0.
     */
    public long sessionId = 0L;
    public ScheduledFuture timeoutFuture;
    public FtpDownloadCoordinator activeTransfer;
    public CRPFileDownloadCallback callback;
    public CRPFileDownloadResult result;
    /**
     * Volatile because startCleanup and the teardown paths read it outside lock when recording
     * tracker entries.
     */
    public volatile String deviceAddress;

    /**
     * Absolute deadline on the SystemClock.elapsedRealtime clock; connectP2p derives the remaining
     * time from it.
     */
    public long deadlineElapsedMs;
    /**
     * When true, connectP2p defers the connection and sets pendingIdleWait instead.
     */
    public boolean deviceMediaActive;
    public boolean teardownStarted;
    /**
     * 1 is the neutral value. startCleanup stores the event passed to it, and finishCleanup uses 2
     * or 3 to choose which liveUrlHolder notification to send.
     */
    public int terminalEvent = 1;
    /** Set while P2P waits for the device media to go idle. */
    public boolean pendingIdleWait;
    /** Guards against duplicate feature-state queries. */
    public boolean featureQueried;
    /** Bumped to invalidate callbacks of earlier cycles. */
    public int attemptCount;
    /** Number of P2P recovery cycles already used. */
    public int recoveryCycles;
    /**
     * startCleanup ORs this into the stop flag it records in MediaCleanupTracker; both finish
     * methods clear it.
     */
    public boolean stopRequested;

    /**
     * Caches the connection's command dispatcher and registers this object through
     * addSessionCallback before the constructor returns.
     */
    public MediaImportSession(BleConnection deviceConnection) {
        this.deviceConnection = deviceConnection;
        this.commandDispatcher = deviceConnection.getCommandDispatcher();
        deviceConnection.addSessionCallback(this);
    }

    /**
     * Reads DownloadSession.generation under its class lock. Any value other than 1 counts as
     * busy, including the 3 that startCleanup sets.
     */
    public static boolean isDeviceMediaBusy() {
        synchronized (DownloadSession.class) {
            return DownloadSession.generation != 1;
        }
    }

    /**
     * True only while the given session is in state 7 with that id and DownloadSession still
     * reports its token active; session.lock is taken first.
     */
    public static boolean isCleanupSession(MediaImportSession session, long sessionId) {
        synchronized (session.lock) {
            return session.state == 7
                    && session.sessionId == sessionId
                    && DownloadSession.isActiveToken(sessionId);
        }
    }

    /**
     * Only a CRPFileDownloadResultCallback can receive the result; for other callback types, or a
     * null result, nothing happens.
     */
    public static void notifyResult(CRPFileDownloadCallback callback,
                                    CRPFileDownloadResult result) {
        if (callback instanceof CRPFileDownloadResultCallback && result != null) {
            ((CRPFileDownloadResultCallback) callback).onDownloadResult(result);
        }
    }

    @Override
    public final void runSafely() {
        // Dropping callback and result first means finishCleanup finds them null, so it skips both
        // notifyResult and onFail for this release.
        synchronized (lock) {
            callback = null;
            result = null;
        }
        cancel(3, false, false, "BLE session released");
    }

    @Override
    public final void perform() {
        synchronized (lock) {
            // States 8 and 9 hold an FTP transfer that continues on its own, so a cleared BLE
            // session leaves it running.
            if (state == 8 || state == 9) {
                CommonHelpers.logVerbose("BK media import keeps FTP active after BLE session clear: session="
                        + sessionId + ", state=" + StateNames.p2pStateName(state));
                return;
            }
        }
        cancel(3, false, false, "BLE session cleared");
    }

    /**
     * Does nothing when there is no session or cleanup is already running. During an FTP transfer
     * (state 8 or 9 with activeTransfer set) it cancels the transfer and ends via finishSession;
     * otherwise it starts setup cleanup.
     */
    public final void cancel(int terminalEvent, boolean cancelFtp,
                             boolean requestDeviceStop, String reason) {
        FtpDownloadCoordinator transfer;
        long id;
        int currentState;
        // Takes a snapshot under lock and acts outside it, so transfer.cancel runs without holding
        // lock.
        synchronized (lock) {
            id = sessionId;
            transfer = activeTransfer;
            currentState = state;
            if (id == 0L) {
                return;
            }
            if (currentState == 7) {
                CommonHelpers.logVerbose("BK media import cancel merged into cleanup: session="
                        + id + ", reason=" + reason);
                return;
            }
        }
        if (transfer != null
                && (currentState == 8
                || currentState == 9)) {
            transfer.cancel(reason, cancelFtp);
            finishSession(id, "cancelled: " + reason);
            return;
        }
        // startCleanup rechecks state under lock, so if the session ended in between it returns
        // false.
        startCleanup(terminalEvent, id, requestDeviceStop, reason);
    }

    /**
     * Returns true only when this call moved the session into cleanup. It returns false if cleanup
     * for the same session is already running, the session is not live, or DownloadSession is not
     * in generation 2 with this token active.
     */
    public final boolean startCleanup(int terminalEvent, long expectedSession,
                                      boolean requestDeviceStop, String reason) {
        boolean deviceStopRequired;
        synchronized (lock) {
            if (state == 7 && sessionId == expectedSession) {
                CommonHelpers.logVerbose("BK media import setup cleanup already running: session="
                        + expectedSession + ", reason=" + reason);
                return false;
            }
            if (!isSessionLive(expectedSession)) {
                return false;
            }
            synchronized (DownloadSession.class) {
                if (DownloadSession.generation != 2
                        || !DownloadSession.isActiveToken(expectedSession)) {
                    CommonHelpers.logDebug("BK media import setup cleanup rejected by transfer state: session="
                            + expectedSession);
                    return false;
                }
                // Moving the shared generation from 2 to 3 marks the token as under cleanup;
                // finishCleanup accepts either value when releasing it.
                DownloadSession.generation = 3;
            }
            cancelTimeout();
            // Bumping attemptCount makes every outstanding callback of the current attempt fail
            // isCurrentAttempt, and state 7 also makes isSessionLive false for them.
            attemptCount++;
            pendingIdleWait = false;
            featureQueried = false;
            this.terminalEvent = terminalEvent;
            state = 7;
            // The recorded stop flag includes an earlier stopRequested, but only the
            // requestDeviceStop argument decides below whether DISABLE_WIFI is sent.
            deviceStopRequired = requestDeviceStop || stopRequested;
        }

        // Listener removal, the tracker record and the BLE command all run after lock is released.
        deviceConnection.getBkEventDispatcher().removeMediaListener(this);
        MediaCleanupTracker.record(TransferOwner.MEDIA_DOWNLOAD, deviceAddress,
                deviceStopRequired, "media setup cleanup: " + reason);
        CommonHelpers.logVerbose("BK media import setup cleanup started: session="
                + expectedSession + ", reason=" + reason
                + ", requestDeviceStop=" + requestDeviceStop
                + ", terminalEvent=" + StateNames.wifiFailureName(terminalEvent));

        // On a successful send this method does not run performLocalCleanup itself; the command
        // gets a ChainedCommandCallback holding this session and reason. If sending throws, the
        // stop is recorded as still needed and local cleanup runs at once.
        if (requestDeviceStop) {
            try {
                commandDispatcher.sendCommand(CommandId.DISABLE_WIFI, null,
                        new ChainedCommandCallback(this, expectedSession, reason, 0), null);
            } catch (RuntimeException error) {
                MediaCleanupTracker.record(TransferOwner.MEDIA_DOWNLOAD, deviceAddress,
                        true, "media setup Wi-Fi stop exception");
                CommonHelpers.logDebug("BK media import device Wi-Fi stop exception: "
                        + error.getMessage());
                performLocalCleanup(expectedSession, reason);
            }
        } else {
            performLocalCleanup(expectedSession, reason);
        }
        return true;
    }

    /**
     * Cancels the Timer kept in liveUrlHolder.tertiary, then clears the live URL and Wi-Fi config,
     * sets connect type 0 and tears down the retained connection. A Wi-Fi Direct connection is
     * stopped asynchronously through AiSessionReleaseGate; any other connection is disconnected
     * here and finishCleanup follows.
     */
    public final void performLocalCleanup(long expectedSession, String reason) {
        ProviderHolder liveUrlHolder = NetworkBinder.liveUrlHolder;
        Timer timer = (Timer) liveUrlHolder.tertiary;
        if (timer != null) {
            timer.cancel();
            liveUrlHolder.tertiary = null;
        }
        WifiConnector connection;
        try {
            connection = NetworkBinder.getRetainedConnection();
        } catch (RuntimeException error) {
            SessionHolder.SESSION.clearLiveUrl();
            SessionHolder.SESSION.clearWifiConfig();
            NetworkBinder.setWifiConnectType(0);
            MediaCleanupTracker.record(TransferOwner.MEDIA_DOWNLOAD, deviceAddress, false,
                    "media local cleanup lookup exception");
            CommonHelpers.logDebug("BK media import cleanup lookup failed: " + error.getMessage());
            finishCleanup(expectedSession, reason);
            return;
        }
        SessionHolder.SESSION.clearLiveUrl();
        SessionHolder.SESSION.clearWifiConfig();
        NetworkBinder.setWifiConnectType(0);

        try {
            if (connection instanceof WifiP2pConnector) {
                // The P2P connection stays retained and a pending tracker entry is recorded;
                // finishCleanup is not called on this path.
                NetworkBinder.retainConnection(connection);
                MediaCleanupTracker.record(TransferOwner.MEDIA_DOWNLOAD, deviceAddress, false,
                        "media local cleanup pending");
                ((WifiP2pConnector) connection).stopConnection(
                        new AiSessionReleaseGate(this, expectedSession, (WifiP2pConnector) connection, reason));
            } else {
                connection.disconnect();
                NetworkBinder.clearRetainedConnection(connection);
                // After a synchronous disconnect the tracker entry loses its finalized mark and is
                // dropped unless a device stop is still recorded.
                MediaCleanupTracker.resetFinalized();
                finishCleanup(expectedSession, reason);
            }
        } catch (RuntimeException error) {
            MediaCleanupTracker.record(TransferOwner.MEDIA_DOWNLOAD, deviceAddress, false,
                    "media local cleanup exception");
            CommonHelpers.logDebug("BK media import disconnect failed: " + error.getMessage());
            finishCleanup(expectedSession, reason);
        }
    }

    /**
     * stopDevice only picks the terminal event: 2 when true, 3 when false. Whether DISABLE_WIFI is
     * sent follows isStopRequested for that session.
     */
    public final void cleanupWithReason(String reason, long expectedSession, boolean stopDevice) {
        startCleanup(stopDevice ? 2 : 3,
                expectedSession, isStopRequested(expectedSession), reason);
    }

    /**
     * Completes only for the session in state 7 whose token DownloadSession releases while in
     * generation 2 or 3. Otherwise it returns and the session stays in state 7.
     */
    public final void finishCleanup(long expectedSession, String reason) {
        CRPFileDownloadCallback completionCallback;
        CRPFileDownloadResult completionResult;
        int previousEvent;
        synchronized (lock) {
            if (state != 7 || sessionId != expectedSession) {
                return;
            }
            boolean released;
            synchronized (DownloadSession.class) {
                released = (DownloadSession.generation == 2
                        || DownloadSession.generation == 3)
                        && DownloadSession.releaseToken(expectedSession);
            }
            if (!released) {
                return;
            }
            // Callback and result are copied before the reset so they can be delivered after lock
            // is released.
            previousEvent = terminalEvent;
            completionCallback = callback;
            completionResult = result;
            terminalEvent = 1;
            state = 1;
            sessionId = 0L;
            deviceAddress = null;
            deadlineElapsedMs = 0L;
            deviceMediaActive = false;
            pendingIdleWait = false;
            featureQueried = false;
            stopRequested = false;
            teardownStarted = false;
            callback = null;
            result = null;
            activeTransfer = null;
        }
        CommonHelpers.logVerbose("BK media import setup cleanup finished: session="
                + expectedSession + ", reason=" + reason
                + ", terminalEvent=" + StateNames.wifiFailureName(previousEvent));
        // Terminal event 2 sends notifyWifiStateChange(2), 3 sends
        // notifyWifiConnectionChanged(false), and the neutral 1 sends neither.
        if (previousEvent == 2) {
            NetworkBinder.liveUrlHolder.notifyWifiStateChange(2);
        } else if (previousEvent == 3) {
            NetworkBinder.liveUrlHolder.notifyWifiConnectionChanged(false);
        }
        // Both must be present. The result goes first to a CRPFileDownloadResultCallback, then
        // onFail receives its terminal error code.
        if (completionCallback != null && completionResult != null) {
            notifyResult(completionCallback, completionResult);
            completionCallback.onFail(completionResult.getTerminalErrorCode());
        }
    }

    /**
     * Ends an FTP-phase session for the matching id: it resets fields, removes the media listener
     * and releases the token without finishCleanup's generation check. A non-matching id returns
     * unchanged.
     */
    public final void finishSession(long expectedSession, String reason) {
        synchronized (lock) {
            if (sessionId != expectedSession) {
                return;
            }
            cancelTimeout();
            activeTransfer = null;
            state = 1;
            sessionId = 0L;
            stopRequested = false;
            teardownStarted = false;
            callback = null;
            result = null;
            deviceAddress = null;
        }
        deviceConnection.getBkEventDispatcher().removeMediaListener(this);
        DownloadSession.releaseToken(expectedSession);
        CommonHelpers.logVerbose("BK media import download finished: session="
                + expectedSession + ", reason=" + reason);
    }

    /**
     * Unsynchronized; callers in this class hold lock. It requires the same attempt number and a
     * live session, so callbacks from an older attempt or from after cleanup get false.
     */
    public final boolean isCurrentAttempt(int expectedAttempt, long expectedSession) {
        return expectedAttempt == attemptCount && isSessionLive(expectedSession);
    }

    public final boolean isCurrentCycle(int expectedAttempt, long expectedSession) {
        synchronized (lock) {
            return isCurrentAttempt(expectedAttempt, expectedSession);
        }
    }

    /**
     * Live means a non-zero id equal to sessionId, a token DownloadSession reports active, and
     * state 2 to 6. Idle 1, cleanup 7 and transfer states 8 and 9 are not live.
     */
    public final boolean isSessionLive(long expectedSession) {
        if (expectedSession == 0L || expectedSession != sessionId
                || !DownloadSession.isActiveToken(expectedSession)) {
            return false;
        }
        switch (state) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return true;
            default:
                return false;
        }
    }

    /**
     * Atomically moves state 5 to 2 for the current attempt, so among competing callers only the
     * first gets true and writes the SSID.
     */
    public final boolean claimSetupSlot(int expectedAttempt, long expectedSession) {
        synchronized (lock) {
            if (!isCurrentAttempt(expectedAttempt, expectedSession)
                    || state != 5) {
                return false;
            }
            state = 2;
            return true;
        }
    }

    /**
     * startCleanup repeats the liveness check; cleanup here uses terminal event 2 and no device
     * stop.
     */
    public final void abortCycle(int expectedAttempt, long expectedSession, String reason) {
        synchronized (lock) {
            if (!isCurrentAttempt(expectedAttempt, expectedSession)
                    || state != 5) {
                return;
            }
        }
        startCleanup(2, expectedSession, false, reason);
    }

    public final boolean isAwaitingP2p(int expectedAttempt, long expectedSession) {
        synchronized (lock) {
            return isCurrentAttempt(expectedAttempt, expectedSession)
                    && state == 5;
        }
    }

    /**
     * Any other session id gets false, so a stale caller cannot read the current session's flag.
     */
    public final boolean isStopRequested(long expectedSession) {
        synchronized (lock) {
            return sessionId == expectedSession && stopRequested;
        }
    }

    public final void onSetupTimeout(long expectedSession) {
        int currentState;
        synchronized (lock) {
            // Once cleanup has begun the session is not live, so a late timeout does nothing.
            if (!isSessionLive(expectedSession)) {
                return;
            }
            currentState = state;
        }
        // In state 5 a P2P teardown may still be running, so the connection is kept retained and
        // recorded in the tracker before cleanup starts.
        if (currentState == 5) {
            try {
                NetworkBinder.retainConnection(NetworkBinder.getRetainedConnection());
                MediaCleanupTracker.record(TransferOwner.MEDIA_DOWNLOAD, deviceAddress, false,
                        "media setup timed out during P2P teardown");
            } catch (RuntimeException error) {
                CommonHelpers.logDebug("BK media import retain timed-out P2P failed: " + error.getMessage());
            }
        }
        // Logs only when this call actually started cleanup.
        if (startCleanup(3, expectedSession, isStopRequested(expectedSession), "overall setup timeout")) {
            CommonHelpers.logDebug("BK media import setup timeout: session=" + expectedSession
                    + ", state=" + StateNames.p2pStateName(currentState));
        }
    }

    /**
     * Runs only in state 5 for the current attempt. A Wi-Fi Direct connection is stopped
     * asynchronously through PreflightStopCallback; any other is disconnected and setup begins
     * directly.
     */
    public final void preflightTeardown(final int expectedAttempt, final long expectedSession) {
        if (!isAwaitingP2p(expectedAttempt, expectedSession)) {
            return;
        }
        WifiConnector connection;
        try {
            connection = NetworkBinder.getRetainedConnection();
        } catch (RuntimeException error) {
            CommonHelpers.logDebug("BK media import preflight P2P lookup failed: " + error.getMessage());
            abortCycle(expectedAttempt, expectedSession, "P2P preflight lookup failed");
            return;
        }
        CommonHelpers.logVerbose("BK media import preflight P2P teardown: session="
                + expectedSession + ", connection=" + connection.getClass().getSimpleName());
        if (connection instanceof WifiP2pConnector) {
            PreflightStopCallback stopCallback = new PreflightStopCallback();
            stopCallback.importSession = this;
            stopCallback.sessionId = expectedSession;
            stopCallback.cycle = expectedAttempt;
            stopCallback.connection = connection;
            ((WifiP2pConnector) connection).stopConnection(stopCallback);
            return;
        }
        try {
            connection.disconnect();
            NetworkBinder.clearRetainedConnection(connection);
            MediaCleanupTracker.resetFinalized();
            beginSetup(expectedAttempt, expectedSession);
        } catch (RuntimeException error) {
            NetworkBinder.retainConnection(connection);
            MediaCleanupTracker.record(TransferOwner.MEDIA_DOWNLOAD, deviceAddress, false,
                    "media preflight disconnect failed");
            CommonHelpers.logDebug("BK media import preflight disconnect failed: " + error.getMessage());
            abortCycle(expectedAttempt, expectedSession, "P2P preflight teardown failed");
        }
    }

    /**
     * Rechecks the cycle under lock, then sends SET_WIFI_SSID with a P2pStartCallback carrying
     * session, attempt and stopDeviceOnFailure. An empty SSID ends in cleanup instead.
     */
    public final void writeSsid(final int expectedAttempt, final long expectedSession, final boolean stopDeviceOnFailure,
                                final String reason) {
        if (!isCurrentCycle(expectedAttempt, expectedSession)) {
            return;
        }
        final String ssid = SessionHolder.SESSION.getWifiSsid();
        if (TextUtils.isEmpty(ssid)) {
            cleanupWithReason("SSID missing", expectedSession, stopDeviceOnFailure);
            return;
        }
        CommonHelpers.logVerbose("BK media import write SSID: session="
                + expectedSession + ", reason=" + reason + ", ssid=" + ssid);
        commandDispatcher.sendCommand(CommandId.SET_WIFI_SSID, ssid,
                new P2pStartCallback(this, expectedSession, expectedAttempt,
                        stopDeviceOnFailure, reason), null);
    }

    /**
     * Claims state 5 to 2 itself before resetting shared network state, so a stale or duplicate
     * call cannot reset it. Initial setup writes the SSID with stopDeviceOnFailure true.
     */
    public final void beginSetup(int expectedAttempt, long expectedSession) {
        synchronized (lock) {
            if (!isCurrentAttempt(expectedAttempt, expectedSession)
                    || state != 5) {
                return;
            }
            state = 2;
        }
        NetworkBinder.reset();
        SessionHolder.SESSION.clearLiveUrl();
        SessionHolder.SESSION.clearWifiConfig();
        SessionHolder.SESSION.setBackupWifiConfig(
                SessionHolder.SESSION.getSsid(), null);
        NetworkBinder.liveUrlHolder.secondary = SourceType.FILE;
        NetworkBinder.setForceApMode(false);
        NetworkBinder.setWifiConnectType(1);
        writeSsid(expectedAttempt, expectedSession, true, "initial setup");
    }

    /**
     * Allowed only from states 3 or 4 of the current attempt while fewer than three cycles are
     * used. For example, recoveryCycles 2 becomes cycle 3, after which further calls return.
     */
    public final void recoverP2p(int expectedAttempt, long expectedSession, String reason) {
        int cycle;
        int nextAttempt;
        synchronized (lock) {
            if (!isCurrentAttempt(expectedAttempt, expectedSession)
                    || (state != 3 && state != 4)
                    || recoveryCycles >= MAX_RECOVERY_CYCLES) {
                return;
            }
            cycle = recoveryCycles + 1;
            recoveryCycles = cycle;
            // The new attempt number invalidates callbacks of the previous attempt, and state 5 is
            // what claimSetupSlot later moves to 2.
            nextAttempt = attemptCount + 1;
            attemptCount = nextAttempt;
            pendingIdleWait = false;
            featureQueried = false;
            state = 5;
        }
        WifiConnector connection = NetworkBinder.getConnection();
        if (connection instanceof WifiP2pConnector) {
            ((WifiP2pConnector) connection).stopConnection(new P2pTeardownCallback(this, expectedSession,
                    nextAttempt, (WifiP2pConnector) connection, reason, cycle));
            return;
        }
        try {
            connection.disconnect();
            NetworkBinder.clearRetainedConnection(connection);
            MediaCleanupTracker.resetFinalized();
            // Unlike initial setup, a recovery cycle writes the SSID with stopDeviceOnFailure
            // false.
            if (claimSetupSlot(nextAttempt, expectedSession)) {
                writeSsid(nextAttempt, expectedSession, false, reason + ", cycle=" + cycle);
            }
        } catch (RuntimeException error) {
            NetworkBinder.retainConnection(connection);
            MediaCleanupTracker.record(TransferOwner.MEDIA_DOWNLOAD, deviceAddress, false,
                    "media recovery disconnect failed");
            CommonHelpers.logDebug("BK media import P2P recovery disconnect failed: " + error.getMessage());
            // This cleanup uses terminal event 3.
            cleanupWithReason("P2P recovery teardown failed", expectedSession, false);
        }
    }

    /**
     * Each attempt's timeout is at most 30 s, taken from the overall deadline. For example, a
     * deadline of 100000 ms with elapsedRealtime at 60000 ms leaves 40000 ms, giving an attempt
     * timeout of 30000 ms.
     */
    public final void connectP2p(int expectedAttempt, long expectedSession, String reason) {
        if (!isCurrentCycle(expectedAttempt, expectedSession)) {
            return;
        }
        final String ssid = SessionHolder.SESSION.getWifiSsid();
        // Without an SSID, or without Wi-Fi Direct support on the phone, cleanup starts with
        // terminal event 3 and a device stop.
        if (TextUtils.isEmpty(ssid)
                || !ImageBackupUtils.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)) {
            startCleanup(3, expectedSession, true, "P2P unsupported or SSID missing");
            return;
        }
        long attemptTimeout;
        synchronized (lock) {
            if (!isSessionLive(expectedSession)) {
                attemptTimeout = 0L;
            } else {
                attemptTimeout = Math.max(0L, deadlineElapsedMs - SystemClock.elapsedRealtime());
            }
        }
        // A deadline already passed (remaining clamped to 0) is handled as the overall setup
        // timeout.
        if (attemptTimeout <= 0L) {
            onSetupTimeout(expectedSession);
            return;
        }
        synchronized (lock) {
            // Rechecked because lock was released between the deadline read and here.
            if (!isCurrentAttempt(expectedAttempt, expectedSession)) {
                return;
            }
            // While device media is active the connect is deferred: state stays unchanged and the
            // feature state is queried at most once per attempt.
            if (deviceMediaActive) {
                pendingIdleWait = true;
                queryFeatureState();
                CommonHelpers.logVerbose("BK media import P2P waits for device media idle: session="
                        + expectedSession + ", cycle=" + expectedAttempt);
                return;
            }
            state = 4;
        }
        CommonHelpers.logVerbose("BK media import P2P connect: session="
                + expectedSession + ", reason=" + reason
                + ", remainingMs=" + attemptTimeout
                + ", attemptTimeoutMs=" + Math.min(attemptTimeout, 30000L));
        WifiConnector connection = NetworkBinder.getConnection();
        FlowEndCallback connectCallback = new FlowEndCallback();
        connectCallback.target = this;
        connectCallback.sessionId = expectedSession;
        connectCallback.cycle = expectedAttempt;
        // Wi-Fi Direct connections get ConnectionTimings with the attempt timeout and 5000 ms;
        // other connectors take the SSID and password directly.
        if (connection instanceof WifiP2pConnector) {
            SessionHolder.SESSION.getWifiPassword();
            ((WifiP2pConnector) connection).startConnect(
                    ImageBackupUtils.appContext,
                    ssid,
                    new ConnectionTimings(Math.min(attemptTimeout, 30000L), 5000L),
                    connectCallback);
        } else {
            connection.connect(ImageBackupUtils.appContext, ssid,
                    SessionHolder.SESSION.getWifiPassword(), connectCallback);
        }
    }

    /**
     * Sends the query at most once until featureQueried is reset by startCleanup, recoverP2p or
     * finishCleanup; connectP2p calls it while holding lock.
     */
    public final void queryFeatureState() {
        if (featureQueried) {
            return;
        }
        featureQueried = true;
        commandDispatcher.sendCommand(CommandId.QUERY_FEATURE_ACTIVE_STATE, null, null, null);
    }

    public final void cancelTimeout() {
        if (timeoutFuture != null) {
            // cancel(false) does not interrupt a task that is already running.
            timeoutFuture.cancel(false);
            timeoutFuture = null;
        }
    }
}
