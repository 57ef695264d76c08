/*
 * Waits for a usable FTP host before a BK FTP download and then hands the file list to a
 * ConfirmCallback worker. start subscribes to two opcode events and to BLE session callbacks,
 * schedules a 15-second timeout on a shared single-thread executor, and then either starts at once
 * from the cached SessionHolder config or sends a Wi-Fi FTP config query. Config events go through
 * tryStart, which sets started under lock so only one worker is ever created. The closed and
 * started flags, guarded by lock, decide which of cancel, fail or finishSession ends the run, and
 * each of those returns early once closed is set.
 */
package ftp.download;

import app.avi.util.CommonHelpers;
import app.binding2.BkCommandSender;
import app.binding2.BleConnection;
import app.binding2.CommandListener;
import app.binding2.Step;
import app.command.CommandId;
import app.command.Packet;
import app.device.DownloadResultForwarder;
import app.device.DownloadSession;
import app.device.bk.CommandResultCallback;
import app.p2p.P2pAddressSession;
import app.p2p.SessionHolder;
import app.task.NamedThreadFactory;
import com.google.protobuf.MiscHelpers;
import com.dravelio.glasses.conn.bean.CRPFileDownloadFailure;
import com.dravelio.glasses.conn.bean.CRPFileDownloadResult;
import com.dravelio.glasses.conn.protocol.bk.payload.BkWifiFtpConfigPayload;
import org.apache.commons.net.ftp.FTPClient;
import ledger.BkFailureLedger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * BK FTP 下载统一入口。
 *
 * 该类只组织生命周期、事件订阅和 FTP host 配置等待；具体下载由其他类负责。
 */
public final class FtpDownloadCoordinator implements CommandListener, Step {
    /** 等待 FTP host 配置的超时时间。 */
    static final long HOST_WAIT_TIMEOUT_MS = 15_000L;
    /**
     * One static thread serves every coordinator, so host-wait timeouts from different sessions
     * queue behind each other.
     */
    public static final ScheduledExecutorService hostWaitExecutor =
        Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(11));

    public final BleConnection bleSession;
    public final long sessionId;
    /**
     * Guards listener, started, closed, activeSession and timeoutTask; the worker's own fields are
     * guarded by its separate lock.
     */
    public final Object lock = new Object();
    /**
     * Stays null until tryStart launches a worker; cancel uses that to choose between tearing down
     * the worker and only releasing the session token.
     */
    public ConfirmCallback activeSession;
    public final List<String> fileNames;
    public DownloadResultForwarder listener;
    /**
     * Both flags only ever go from false to true; started is set by tryStart, and closed by
     * cancel, fail or finishSession.
     */
    public boolean started;
    public boolean closed;
    public ScheduledFuture<?> timeoutTask;

    public FtpDownloadCoordinator(BleConnection bleSession, long sessionId, List<String> fileNames) {
        this.bleSession = bleSession;
        this.sessionId = sessionId;
        // The list is copied, and null becomes an empty list, so the worker always receives a
        // non-null list.
        this.fileNames = fileNames == null ? Collections.emptyList() : new ArrayList<>(fileNames);
    }

    /** 开始等待 FTP host：订阅配置事件、安排超时，并在没有可用缓存时发起查询。 */
    public void start(DownloadResultForwarder listener) {
        // A coordinator that is already closed ignores start and keeps no listener.
        synchronized (lock) {
            if (closed) return;
            this.listener = listener;
        }
        BleConnection session = bleSession;
        if (session == null) {
            // Code 3 at the HOST stage; because started is still false, fail reaches the listener.
            fail(3, "BLE session missing", CRPFileDownloadFailure.Stage.HOST);
            return;
        }
        // Subscribing before the cache is read means a config event that lands in between still
        // reaches onCommand.
        session.getBkEventDispatcher().addOpcodeListener(41, this);
        session.getBkEventDispatcher().addOpcodeListener(67, this);
        session.addSessionCallback(this);
        boolean alreadyClosed;
        // closed is checked again because cancel may have run on another thread while the
        // listeners were being added; the timeout is scheduled only if the run is still open.
        synchronized (lock) {
            alreadyClosed = closed;
            if (!closed) {
                timeoutTask = hostWaitExecutor.schedule(
                    new HostWaitTimeout(this),
                    HOST_WAIT_TIMEOUT_MS,
                    TimeUnit.MILLISECONDS
                );
            }
        }
        if (alreadyClosed) {
            // cancel may have unregistered before the registrations above happened, so they are
            // undone here.
            unregister();
            BleConnection expired = bleSession;
            if (expired != null) expired.removeSessionCallback(this);
            return;
        }
        P2pAddressSession cached = SessionHolder.SESSION;
        // The cache is checked with fallback off, so a config whose source is 2 does not start the
        // download here.
        if (isHostReady(cached, false)) {
            tryStart("cached authoritative config", false);
            return;
        }
        CommonHelpers.logVerbose(
            "BK FTP host wait started: session=" + sessionId
                + ", timeoutMs=" + HOST_WAIT_TIMEOUT_MS
                + ", cachedHost=" + cached.getLocalAddress()
                + ", cachedSource=" + MiscHelpers.ftpHostSourceName(cached.getMode()));
        BkCommandSender commandDispatcher = session.getCommandDispatcher();
        CommandResultCallback resultCallback = new CommandResultCallback(this, 9);
        // The reply goes to resultCallback; this method returns without waiting for it.
        commandDispatcher.sendCommand(CommandId.QUERY_WIFI_FTP_CONFIG, null, resultCallback, null);
    }

    /**
     * Returns true only for the call that actually launches the worker; if two events find a ready
     * host together, the first sets started and the second returns false.
     */
    public boolean tryStart(String trigger, boolean fallbackEligible) {
        P2pAddressSession config = SessionHolder.SESSION;
        String host = config.getLocalAddress();
        int source = config.getMode();
        if (!isHostReady(config, fallbackEligible)) {
            CommonHelpers.logVerbose(
                "BK FTP host not ready: session=" + sessionId + ", trigger=" + trigger
                    + ", host=" + host
                    + ", source=" + MiscHelpers.ftpHostSourceName(source)
                    + ", allowFallback=" + fallbackEligible);
            return false;
        }
        DownloadResultForwarder callback;
        ConfirmCallback worker;
        synchronized (lock) {
            if (closed || started) return false;
            // The check and the set happen in one locked block, so only one caller gets past it.
            started = true;
            callback = listener;
            worker = new ConfirmCallback(fileNames);
        }
        // After this, no more events arrive and the host-wait timeout is cancelled.
        unregister();
        int port;
        // The port is read while holding the config's own monitor.
        synchronized (config) {
            port = config.ftpPort;
        }
        CommonHelpers.logInfo("BK FTP host ready: session=" + sessionId
            + ", trigger=" + trigger
            + ", host=" + host
            + ", port=" + port
            + ", source=" + MiscHelpers.ftpHostSourceName(source));
        synchronized (lock) {
            // cancel may have run between the two locked blocks; the worker is then never started,
            // activeSession stays null, and cancel has already taken its no-worker path and
            // released the token.
            if (closed) return false;
            activeSession = worker;
            // Starting while holding lock means a later cancel always finds activeSession set.
            worker.start(new DownloadCallbackBridge(this, callback), sessionId);
            return true;
        }
    }

    /** BLE 会话释放时取消本任务，不通知用户。 */
    @Override
    public void runSafely() {
        // Cancels without telling the listener.
        cancel("BLE session released", false);
    }

    @Override
    public void onCommand(Packet packet) {
        // Any other opcode is ignored.
        if (packet.getOpcode() != 41
            && packet.getOpcode() != 67) return;
        // A non-zero status or an empty payload is skipped, and waiting continues until another
        // event or the timeout arrives.
        if (packet.getRawStatus() != 0 || packet.getPayload() == null || packet.getPayload().length == 0) {
            return;
        }
        try {
            // The payload is parsed only to confirm it carries a non-blank host; tryStart reads
            // the host and port from SessionHolder, not from this packet.
            String host = BkWifiFtpConfigPayload.fromJson(packet.getPayload()).getFtpHost();
            if (host == null || host.trim().isEmpty()) return;
        } catch (JSONException error) {
            CommonHelpers.logDebug(
                "BK FTP config event ignored: opcode=" + packet.getOpcode()
                    + ", error=" + error.getMessage());
            return;
        }
        // Events never allow the source-2 fallback.
        tryStart("opcode " + packet.getOpcode() + " event", false);
    }

    @Override
    public void perform() {
        // Only logs; the coordinator is not cancelled when the session clears.
        synchronized (lock) {
            if (!closed) CommonHelpers.logVerbose(
                "BK FTP keeps running after BLE session clear: session=" + sessionId
                    + ", started=" + started);
        }
    }

    /**
     * Only the first call does anything, and setting closed makes later fail, finishSession and
     * tryStart calls return early.
     */
    public void cancel(String reason, boolean notifyUser) {
        ConfirmCallback workerSession;
        DownloadResultForwarder callback;
        synchronized (lock) {
            if (closed) return;
            closed = true;
            workerSession = activeSession;
            callback = listener;
        }
        unregister();
        BleConnection session = bleSession;
        if (session != null) session.removeSessionCallback(this);
        if (workerSession != null) {
            cancelWorker:
            {
                DownloadCallbackBridge worker;
                long sid;
                OutputStream localOutput;
                FTPClient localClient;
                File localTempFile;
                Future<?> transferFuture;
                synchronized (workerSession.lock) {
                    // If the worker is already cancelled or closed, the labeled break skips all
                    // teardown and notification for it.
                    if (workerSession.cancelled || workerSession.closed) break cancelWorker;
                    workerSession.closed = true;
                    workerSession.cancelled = true;
                    workerSession.cancelReason = reason;
                    worker = workerSession.callbackBridge;
                    sid = workerSession.sessionId;
                    // Each resource is taken out and nulled under the worker's lock, so it is
                    // released exactly once, outside that lock.
                    localOutput = workerSession.outputStream;
                    workerSession.outputStream = null;
                    localClient = workerSession.client;
                    workerSession.client = null;
                    localTempFile = workerSession.tempFile;
                    workerSession.tempFile = null;
                    transferFuture = workerSession.pendingFuture;
                    workerSession.pendingFuture = null;
                }
                if (transferFuture != null) {
                    // Interrupts the running transfer task.
                    transferFuture.cancel(true);
                }
                if (localOutput != null) {
                    try {
                        localOutput.close();
                    } catch (IOException ignored) {
                    }
                }
                // Disconnects the FTP client and then deletes the partial temp file.
                ConfirmCallback.disconnect(localClient, false);
                ConfirmCallback.deleteFile(localTempFile);
                if (notifyUser && worker != null) {
                    // The ledger holds a single CANCEL-stage failure with code 15 that carries the
                    // reason text.
                    BkFailureLedger cancelledFailures = new BkFailureLedger(10);
                    ((ArrayList) cancelledFailures.secondary).add(new CRPFileDownloadFailure(
                        CRPFileDownloadFailure.Stage.CANCEL, 15, null, -1L, -1L, 0, false, reason));
                    workerSession.finishCancelled(
                        worker,
                        sid,
                        cancelledFailures,
                        CRPFileDownloadResult.Status.CANCELLED,
                        15);
                } else {
                    // Ends the worker's session without calling the listener.
                    workerSession.abandonSession(sid);
                }
            }
        } else {
            // With no worker there is nothing to tear down, so the session token is released here.
            DownloadSession.releaseToken(sessionId);
            if (notifyUser && callback != null) {
                notifyFailure(
                    callback, 15, reason, CRPFileDownloadFailure.Stage.CANCEL,
                    CRPFileDownloadResult.Status.CANCELLED);
            }
        }
        CommonHelpers.logVerbose("BK FTP coordinator cancelled: session=" + sessionId
            + ", started=" + started + ", reason=" + reason);
    }

    /** 取消事件订阅和超时任务，避免 host 晚到后再次读取 SessionHolder。 */
    public void unregister() {
        // Can be called more than once: timeoutTask is swapped to null under lock, so only the
        // first caller cancels it.
        BleConnection session = bleSession;
        if (session != null) {
            session.getBkEventDispatcher().removeOpcodeListener(41, this);
            session.getBkEventDispatcher().removeOpcodeListener(67, this);
        }
        Future<?> task;
        synchronized (lock) {
            task = timeoutTask;
            timeoutTask = null;
        }
        if (task != null) {
            // The argument false means a timeout task that is already running is not interrupted.
            task.cancel(false);
        }
    }

    public void fail(int code, String message, CRPFileDownloadFailure.Stage stage) {
        DownloadResultForwarder callback;
        synchronized (lock) {
            // Once the worker has started, failures belong to it, so this returns without
            // notifying.
            if (closed || started) return;
            closed = true;
            callback = listener;
        }
        unregister();
        BleConnection session = bleSession;
        if (session != null) session.removeSessionCallback(this);
        // The session token is released here, since no worker will release it.
        DownloadSession.releaseToken(sessionId);
        CommonHelpers.logError("BK FTP download preparation failed: session=" + sessionId
            + ", failureStage=" + stage + ", reason=" + message);
        if (callback != null) {
            notifyFailure(callback, code, message, stage, CRPFileDownloadResult.Status.FAILED);
        }
    }

    /** 向回调交付只含一条失败记录的结果，再通知失败。 */
    public static void notifyFailure(
        DownloadResultForwarder callback,
        int code,
        String message,
        CRPFileDownloadFailure.Stage stage,
        CRPFileDownloadResult.Status status
    ) {
        if (callback != null) {
            // The result holds exactly one failure, three empty lists, and code doubles as the
            // result code.
            CRPFileDownloadResult result = new CRPFileDownloadResult(
                status,
                Collections.emptyList(),
                Collections.singletonList(new CRPFileDownloadFailure(
                    stage, code, null, -1L, -1L, 0, false, message)),
                Collections.emptyList(),
                Collections.emptyList(),
                code);
            callback.onDownloadResult(result);
        }
        callback.onFail(code);
    }

    /**
     * Ready needs a local address and a source that MiscHelpers.isFtpConfigSource accepts; source 2 also counts, but only
     * when the fallback is allowed. A null config is never ready.
     */
    public static boolean isHostReady(P2pAddressSession config, boolean allowGroupOwnerFallback) {
        // With source 2 and fallback true this returns true; with fallback false it returns true
        // only if isFtpConfigSource accepts 2.
        if (config == null || !config.hasLocalAddress()) return false;
        int source = config.getMode();
        return MiscHelpers.isFtpConfigSource(source)
            || (allowGroupOwnerFallback && source == 2);
    }

    /** 下载终态时结束会话：标记关闭、取消订阅并移除会话回调。 */
    public static void finishSession(FtpDownloadCoordinator coordinator) {
        // Setting closed first makes a later cancel or fail return immediately; the session token
        // is not released here.
        synchronized (coordinator.lock) {
            if (coordinator.closed) return;
            coordinator.closed = true;
            coordinator.activeSession = null;
        }
        coordinator.unregister();
        BleConnection session = coordinator.bleSession;
        if (session != null) session.removeSessionCallback(coordinator);
    }
}
