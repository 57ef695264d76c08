/*
 * Runs one JieLi upgrade session at a time: target info sets the backup type, startOta picks the
 * loader or firmware stage, and failed connections are retried on main-thread delayed tasks or by
 * rescanning for the loader address. Progress is clamped and forwarded to the session listener,
 * and download completion is reported once per session. Most entry points return early unless
 * isActive() holds. fail() and release() stop pending tasks, the scanner and the manager, leave
 * the dispatcher's OTA mode and clear the session, so late callbacks find no live session.
 */
package app.ota;

import android.os.Handler;
import android.os.Looper;

import com.dravelio.glasses.R;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;
import com.dravelio.glasses.conn.listener.CRPOtaListener;

import java.util.LinkedList;

import app.ble.queue.CommandDispatcher;
import app.avi.util.CommonHelpers;
import app.util4.ImageBackupUtils;
import app.delegate.DelegateHolder;
import app.media2.TaggedDelegate;

/**
 * JieLi (杰理) OTA orchestrator.
 * Wraps {@link JieLiOtaManager} + {@link ReconnectScanner} to implement
 * the two-stage upgrade flow:
 *   1. Initial connect → query target info to detect singleBackup
 *   2. If singleBackup → upgrade loader first,
 *      wait for loader reconnect, then upgrade firmware
 *   3. Otherwise → directly upgrade firmware
 */
public final class OtaHelper {

    // ── Session states ────────────────────────────────────────────────────
    static final int STATE_IDLE = 1;
    static final int STATE_CONNECTING_INITIAL = 2;
    static final int STATE_INIT_CONNECTED = 3;
    static final int STATE_UPGRADING_LOADER = 4;
    static final int STATE_WAITING_LOADER = 5;
    static final int STATE_CONNECTING_LOADER = 6;
    static final int STATE_UPGRADING_FIRMWARE = 7;

    // ── Terminal states ───────────────────────────────────────────────────
    static final int STATE_DONE = 8;
    /**
     * Terminal states are not checked here directly; isActive() relies on session.isDone() and the
     * aborted flag instead.
     */
    static final int STATE_ERROR = 9;
    static final int STATE_ABORTED = 10;

    // ── Delayed task modes (for shared OtaTask) ──────────────────────────
    static final int TASK_RECONNECT_INITIAL_DEVICE = 2;
    /**
     * Modes passed to OtaTask: the two cancellable tasks below use modes 0 and 1, and
     * retryInitialConnection builds a new mode 2 task for each attempt.
     */
    static final int TASK_DISCONNECT_FALLBACK = 1;
    static final int TASK_LOADER_TIMEOUT = 0;

    private static final int INITIAL_RECONNECT_DELAY_MS = 2000;
    static final int DISCONNECT_RECOVERY_DELAY_MS = 8000;
    /**
     * With a counter starting at 0, retries run while the count is 0, 1 or 2; the call that finds
     * 3 fails the session.
     */
    private static final int MAX_RECONNECT_COUNT = 3;

    /**
     * Delayed tasks are posted to the main looper, so they run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DelegateHolder timeoutTask = new DelegateHolder(this, 11);
    public final DelegateHolder startOtaTask = new DelegateHolder(this, 10);
    /**
     * Kept as fields so handler.removeCallbacks can cancel these exact instances in
     * retryLoaderConnection and release.
     */
    public final OtaTask loaderTimeoutTask = new OtaTask(this, TASK_LOADER_TIMEOUT);
    public final OtaTask disconnectTask = new OtaTask(this, TASK_DISCONNECT_FALLBACK);
    // ── Managers ──────────────────────────────────────────────────────────
    public JieLiOtaManager otaManager;
    public ReconnectScanner loaderDownloader;
    /**
     * Null when no upgrade is running; release() sets it to null after marking the old session
     * aborted.
     */
    public OtaSession session;

    // ── Callback ──────────────────────────────────────────────────────────
    public final OtaConnectionCallback connectionCallback = new OtaConnectionCallback(this);

    // ── Reconnect counters ────────────────────────────────────────────────
    public int reconnectCount;
    /**
     * Checked against MAX_RECONNECT_COUNT in retryLoaderConnection and reset to 0 in release().
     */
    public int loaderRetryCount;

    // Whether the command dispatcher is held in OTA mode
    public volatile boolean registered;

    // ── Core Methods ──────────────────────────────────────────────────────

    public void handleTargetInfo(TargetInfoResponse response) {
        if (!isActive()) return;
        // A null response leaves singleBackupKnown as it was, so startOta goes straight to the
        // firmware stage unless the type was already known.
        if (response == null) {
            CommonHelpers.logInfo("OTAHelper target info is null, keep backup type unknown");
            return;
        }

        boolean supportDoubleBackup = response.isSupportDoubleBackup();
        session.singleBackupKnown = true;
        session.singleBackup = !supportDoubleBackup;
        CommonHelpers.logInfo("OTAHelper target info: supportDoubleBackup=" + supportDoubleBackup
                + ", singleBackupOtaWay=" + response.getSingleBackupOtaWay());
        CommonHelpers.logInfo("jieli ota singleBackup=" + session.singleBackup
                + " supportDoubleBackup=" + supportDoubleBackup);
    }

    public void startOta() {
        if (!isActive() || otaManager == null) return;

        // Loader first only when the type is known and single: known=true with single=true gives
        // UPGRADING_LOADER, while known=false gives UPGRADING_FIRMWARE even if singleBackup is
        // true.
        session.state = session.singleBackupKnown && session.singleBackup
                ? STATE_UPGRADING_LOADER : STATE_UPGRADING_FIRMWARE;

        CommonHelpers.logInfo("OTAHelper startOTA: state=" + stateName(session.state)
                + ", singleBackupKnown=" + session.singleBackupKnown
                + ", singleBackup=" + session.singleBackup);

        try {
            // A synchronous exception goes through fail(), which tears the whole session down.
            otaManager.startOTA(timeoutTask);
        } catch (Exception e) {
            CommonHelpers.logInfo("OTAHelper startOTA exception: " + e.getMessage());
            fail("JieLi OTA start failed: " + e.getMessage());
        }
    }

    /**
     * Used only to build log text; values outside 1 to 10 give the string "null".
     */
    private static String stateName(int st) {
        switch (st) {
            case STATE_IDLE:
                return "IDLE";
            case STATE_CONNECTING_INITIAL:
                return "CONNECTING_INITIAL";
            case STATE_INIT_CONNECTED:
                return "INIT_CONNECTED";
            case STATE_UPGRADING_LOADER:
                return "UPGRADING_LOADER";
            case STATE_WAITING_LOADER:
                return "WAITING_LOADER";
            case STATE_CONNECTING_LOADER:
                return "CONNECTING_LOADER";
            case STATE_UPGRADING_FIRMWARE:
                return "UPGRADING_FIRMWARE";
            case STATE_DONE:
                return "DONE";
            case STATE_ERROR:
                return "ERROR";
            case STATE_ABORTED:
                return "ABORTED";
            default:
                return "null";
        }
    }

    public void retryInitialConnection() {
        if (!isActive()) return;
        if (otaManager == null) return;
        if (reconnectCount >= MAX_RECONNECT_COUNT) {
            CommonHelpers.logInfo("OTAHelper initial reconnect failed");
            fail("JieLi OTA initial reconnect failed");
            return;
        }
        reconnectCount++;
        session.state = STATE_CONNECTING_INITIAL;
        CommonHelpers.logInfo("OTAHelper initial reconnect: " + reconnectCount);
        // A fresh OtaTask per attempt, so this task is not one of the instances release() removes
        // by reference.
        handler.postDelayed(new OtaTask(this, TASK_RECONNECT_INITIAL_DEVICE), INITIAL_RECONNECT_DELAY_MS);
    }

    public void retryLoaderConnection(String reason) {
        if (!isActive()) return;
        if (loaderRetryCount >= MAX_RECONNECT_COUNT) {
            fail("JieLi OTA loader reconnect failed: ".concat(reason));
            return;
        }
        CommonHelpers.logInfo("OTAHelper retry loader reconnect: ".concat(reason));
        if (!isActive() || otaManager == null) return;

        // Created lazily with the application context; release() stops it and drops it, so the
        // next retry builds a new one.
        if (loaderDownloader == null) {
            loaderDownloader = new ReconnectScanner(ImageBackupUtils.appContext);
        }
        // Cancels a pending loader timeout so it cannot fire while the new scan round runs.
        handler.removeCallbacks(loaderTimeoutTask);
        OtaSession current = session;
        current.state = STATE_WAITING_LOADER;
        ReconnectScanner scanner = loaderDownloader;
        String loaderAddress = current.loaderAddress;
        TaggedDelegate scanCallback = new TaggedDelegate(this, 11);
        // Restart the scan with fresh filters for the loader address
        scanner.stopScan();
        scanner.originalAddress = null;
        scanner.targetAddress = OtaBytes.normalizeMac(loaderAddress);
        scanner.callback = scanCallback;
        // Round counting restarts at 0 for each retry.
        scanner.scanRounds = 0;
        scanner.startScanRound();
    }

    public boolean isActive() {
        return session != null && !session.isDone() && !session.aborted;
    }

    /**
     * Unlike isActive(), this also checks identity, so a callback holding a session replaced by
     * release() or by a new session is ignored.
     */
    public static boolean isSessionCurrent(OtaHelper helper, OtaSession expected) {
        return expected != null && helper.session == expected
                && !expected.isDone() && !expected.aborted;
    }

    public static void dispatchProgress(OtaHelper helper, int type, float progress) {
        OtaSession current = helper.session;
        if (current != null && current.listener != null) {
            int dispatchProgress;
            // Clamps to 0..100 and truncates: -5 gives 0, 150 gives 100, 57.9 gives 57.
            if (progress < 0.0F) {
                dispatchProgress = 0;
            } else if (progress > 100.0F) {
                dispatchProgress = 100;
            } else {
                dispatchProgress = (int) progress;
            }
            // Any positive progress shows at least 1: 0.4 truncates to 0 and is raised to 1.
            if (progress > 0.0F && dispatchProgress == 0) {
                dispatchProgress = 1;
            }
            // Never report a lower value than already dispatched
            int lastProgress = current.lastProgress;
            // With lastProgress 60, an input of 57 becomes 60 and is then not dispatched, because
            // only a strict rise reaches the listener.
            if (dispatchProgress < lastProgress) {
                dispatchProgress = lastProgress;
            }
            CommonHelpers.logInfo("jieli ota progress type=" + type + " progress=" + progress
                    + " dispatchProgress=" + dispatchProgress);
            OtaSession latest = helper.session;
            // The session is read again before storing, and the listener is called only when the
            // value rises above lastProgress.
            if (dispatchProgress > latest.lastProgress) {
                latest.lastProgress = dispatchProgress;
                if (latest != null) {
                    CRPOtaListener listener = latest.listener;
                    if (listener != null) {
                        listener.onProgressChanged(dispatchProgress);
                    }
                }
            }
        }
    }

    public static void dispatchDownloadComplete(OtaHelper helper) {
        OtaSession current = helper.session;
        // Runs only after finishTransfer has set downloadFinished, and completeDispatched keeps
        // onDownloadComplete to one call per session.
        if (current != null && current.downloadFinished && !current.completeDispatched) {
            if (current.singleBackup && current.listener != null) {
                // Single-backup sessions are pushed to at least 100 before completion: a
                // lastProgress of 80 dispatches 100, while 100 dispatches nothing.
                int max = Math.max(current.lastProgress, 100);
                CommonHelpers.logInfo("jieli ota onDownloadComplete dispatch progress=" + max);
                OtaSession latest = helper.session;
                if (max > latest.lastProgress) {
                    latest.lastProgress = max;
                    if (latest != null) {
                        CRPOtaListener listener = latest.listener;
                        if (listener != null) {
                            listener.onProgressChanged(max);
                        }
                    }
                }
            }
            // The flag is set only while the session is still current and live, so a stale session
            // neither consumes nor sends completion.
            if (helper.session == current && !current.isDone() && !current.aborted) {
                current.completeDispatched = true;
                CRPOtaListener listener = current.listener;
                if (listener != null) {
                    listener.onDownloadComplete();
                }
            }
        }
    }

    /** The package is on the device: download completion is reported once. */
    public static void finishTransfer(OtaHelper helper) {
        OtaSession current = helper.session;
        if (current != null) {
            current.downloadFinished = true;
        }
        dispatchDownloadComplete(helper);
    }

    /**
     * The helper argument is not used; a null error gives "unknown".
     */
    public static String formatError(OtaHelper helper, BaseError error) {
        if (error == null) {
            return "unknown";
        }
        return "code=" + error.getCode() + ", subCode=" + error.getSubCode() + ", message=" + error.getMessage();
    }

    public void fail(String message) {
        OtaSession current = session;
        // The listener is captured before release(), because release() nulls session.listener.
        CRPOtaListener listener = current == null ? null : current.listener;
        if (current != null) current.state = STATE_ERROR;
        release();
        if (listener != null) {
            // string resource id
            String uiMessage = ImageBackupUtils.appContext.getString(R.string.firmware_device_busy);
            // Always reports code 23; the localized busy text has the detail message appended
            // after a space when that message is non-empty.
            listener.onError(23,
                    message == null || message.length() == 0
                            ? uiMessage : uiMessage + " " + message);
        }
    }

    public void release() {
        // Pending loader-timeout and disconnect tasks are cancelled before any teardown, so
        // neither fires against a released helper.
        handler.removeCallbacks(loaderTimeoutTask);
        handler.removeCallbacks(disconnectTask);
        if (loaderDownloader != null) {
            loaderDownloader.stopScan();
            loaderDownloader = null;
        }
        if (otaManager != null) {
            // loaderHelper is detached before unregistering and releasing, and each call's
            // exception is only logged so teardown continues.
            otaManager.loaderHelper = null;
            try {
                otaManager.unregisterBluetoothCallback(connectionCallback);
            } catch (Exception e) {
                CommonHelpers.logInfo("OTAHelper unregister callback failed: " + e.getMessage());
            }
            try {
                otaManager.release();
            } catch (Exception e) {
                CommonHelpers.logInfo("OTAHelper release failed: " + e.getMessage());
            }
            otaManager = null;
        }
        // The flag is cleared first, so a repeated release() does not drain the dispatcher again.
        if (registered) {
            registered = false;
            // Leave OTA mode and hand the commands held meanwhile back to the dispatcher
            CommandDispatcher dispatcher = CommandDispatcher.getInstance();
            LinkedList drained;
            // OTA mode is left and the queue drained under the dispatcher's lock, so no command is
            // queued between the two; failAll then runs outside the lock.
            synchronized (dispatcher) {
                dispatcher.otaSessionActive = false;
                drained = dispatcher.drainQueue();
            }
            CommandDispatcher.failAll(drained);
        }
        // Counters go back to 0 so a later session starts with its full retry budget.
        reconnectCount = 0;
        loaderRetryCount = 0;
        if (session != null) {
            // Anyone still holding this session sees it aborted, so isSessionCurrent returns false
            // for it and no listener remains to call.
            session.aborted = true;
            session.listener = null;
        }
        session = null;
    }
}
