/*
 * Serializes device commands so that one command is in flight at a time. enqueue posts each
 * command onto a single-thread request executor, and pumpQueue takes the next runnable one.
 * pumpQueue spaces repeats of the same opcode, and feature queries, 2000 ms apart. It then either
 * starts a characteristic read or encodes and submits a write through the write arbiter, and arms
 * a timeout. handleResponse checks the reply and completes the command through notifySuccess or
 * tryFail. finishCurrent then clears the in-flight fields and pumps again. Queue, state and timing
 * fields are shared by these paths, and each command's finished flag lets it report a result at
 * most once.
 */
package app.binding2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.callback.CRPNotificationConfigCallback;
import com.dravelio.glasses.conn.callback.CRPScreenConfigCallback;
import com.dravelio.glasses.conn.protocol.bk.payload.BkBindingV2Payload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkStorageInfoPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkSystemConfigPayload;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.conn.protos.BrightScreenInfo;
import com.dravelio.glasses.conn.protos.ConfigValue;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;

import app.command.Command;
import app.command.CommandId;
import app.command.DeviceSession;
import app.command.Packet;
import app.command.PacketType;
import app.command.ReadTarget;
import app.command.ResponseHandler;
import app.command.ResponsePolicy;
import app.command.ResultCode;
import app.mainhandler.MainThread;
import app.parse.Commands;
import app.parse.PayloadException;
import app.bluetooth.state.BondSession;
import app.bridge2.VideoNormalizer;
import app.avi.util.CommonHelpers;
import app.tasks.TaskRunnable;
import app.translation2.DeferredTask;
import app.write.WriteCompletion;
import packet.PacketBuilder;
import app.util4.ImageBackupUtils;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public final class CommandRuntime {
    /**
     * pumpQueue starts a new command only in IDLE; the other values mark a command being written,
     * awaiting a reply, completing, failed or finishing.
     */
    private static final int IDLE = 1;
    private static final int WRITING = 2;
    private static final int WAITING = 3;
    private static final int COMPLETING = 5;
    private static final int DONE = 6;
    private static final int FINISHING = 8;
    /**
     * Minimum gap in milliseconds between two sends of the same opcode, or between feature
     * commands; used by pumpQueue and isRecentlySent.
     */
    private static final long DELAY = 2000L;

    public final BleConnection host;
    /**
     * Head is served first; requeueAfterDelay puts a command back at the head so its place in line
     * is kept.
     */
    public final ArrayDeque<Command> pendingQueue = new ArrayDeque<>();
    /**
     * Both executors are replaced by their synchronized getters once shut down, so callers should
     * use getRequestExecutor and getScheduler rather than these fields.
     */
    public ExecutorService requestExecutor = Executors.newSingleThreadExecutor();
    public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Once set, post rejects new work and pumpQueue starts nothing more.
     */
    public volatile boolean released;
    public int state = IDLE;
    public Command currentRequest;
    public Packet currentResponse;
    public boolean awaitingReset;
    /**
     * Session id of the read or write now in flight, or -1 when none; the timeout task is given
     * this id when it is scheduled.
     */
    public long activeReadSessionId = -1L;
    /**
     * Packs model into the high byte and feature into the low byte, e.g. model 0x02, feature 0x13
     * gives 0x0213; only the latest feature command is remembered.
     */
    public int lastFeatureKey = -1;
    public long lastFeatureSentAt;
    /**
     * Time the last feature command was recorded as sent; all feature commands share this one
     * spacing clock.
     */
    public long lastQueryAt;
    /**
     * Per-opcode send times; pumpQueue drops an entry once it is older than DELAY.
     */
    public final HashMap<Integer, Long> lastOpcodeSentAt = new HashMap<>();
    /**
     * True while a delayed pump is scheduled, so other pumps return early and only one timer is
     * pending.
     */
    public boolean waitingDelay;

    public CommandRuntime(BleConnection host) {
        this.host = host;
    }

    /**
     * Feature commands have no opcode (negative) but a non-negative model and feature; only these
     * take arbiter ownership and use the shared feature spacing.
     */
    public static boolean isFeatureCommand(Command command) {
        return command != null
                && command.getOpcode() < 0
                && command.getModel() >= 0
                && command.getFeature() >= 0;
    }

    /**
     * Routes packets that are not matched to the current command. Non-response packets and
     * successful model/feature packets go to dispatchEvent, opcode packets to specific handlers,
     * and anything left is logged and dropped.
     */
    public static void onIncomingResponse(CommandRuntime runtime, Packet response) {
        if (response.getType() != PacketType.RESPONSE) {
            runtime.dispatchEvent(response, null);
            return;
        }
        if (response.getResult() == ResultCode.SUCCESS && response.getModel() >= 0 && response.getFeature() >= 0) {
            runtime.dispatchEvent(response, null);
            return;
        }
        if (response.getOpcode() >= 0) {
            BkDeviceStateManager bkEventDispatcher = runtime.host.getBkEventDispatcher();
            if (response.getOpcode() == 1022) {
                bkEventDispatcher.onBatteryEvent(response);
                return;
            }
            // A 1024 packet counts as a binding confirmation only with status 0, binding events
            // enabled and a payload that isConfirmV2 accepts; otherwise it falls through to the
            // later checks.
            if (response.getOpcode() == 1024 && response.getRawStatus() == 0 && bkEventDispatcher.bindingEventsEnabled
                    && BkBindingV2Payload.isConfirmV2(response.getPayload())) {
                bkEventDispatcher.onBindingCtrl(BindingCtrl.CtrlType.Confirm);
                return;
            }
            if (response.getRawStatus() == 0) {
                int opcode = response.getOpcode();
                // Opcode 67 applies the config with 4 and opcode 41 with 3; the packet is consumed
                // either way, and it is dispatched only when applyWifiFtpConfig returns true.
                if (opcode == 41 || opcode == 67) {
                    byte[] payload = response.getPayload();
                    if (BkDeviceStateManager.applyWifiFtpConfig(response.getOpcode() == 67 ? 4 : 3, payload)) {
                        bkEventDispatcher.dispatchEvent(response);
                    }
                    return;
                }
            }
            // A 1023 notification is accepted only as a one-byte payload equal to 1 with status 0;
            // every other form is logged and discarded.
            if (response.getOpcode() == 1023) {
                if (response.getRawStatus() == 0) {
                    byte[] payload = response.getPayload();
                    if (payload != null && payload.length == 1 && (payload[0] & 0xFF) == 1) {
                        bkEventDispatcher.onBindingCtrl(BindingCtrl.CtrlType.Confirm);
                        return;
                    }
                }
                CommonHelpers.logDebug("discard invalid bk binding control notification");
                return;
            }
        }
        CommonHelpers.logVerbose("discard unmatched response");
    }

    /**
     * Completes currentRequest from its reply along one of three paths: commands with a response
     * handler, opcode commands described in the Commands table, and model/feature commands. A
     * reply that arrives with no current request is ignored.
     */
    public void handleResponse(Packet response) {
        Command request = currentRequest;
        if (request == null) {
            return;
        }
        // A FAILURE result fails the command with the raw status; any other result is handed to
        // the response handler once, through TaskRunnable on the callback invoker.
        if (request.getResponseHandler() != null) {
            if (response.getResult() == ResultCode.FAILURE) {
                tryFail(request, response.getRawStatus());
            } else if (request.finished.compareAndSet(false, true)) {
                host.getSafeCallbackInvoker().runSafely(new TaskRunnable(14, request, response), "raw MY response");
            }
            finishCurrent();
            return;
        }
        // Opcode commands fail with the raw status if no Commands entry exists or the status is
        // not in acceptedStatuses, and with -8 if the payload parser throws.
        if (request.getOpcode() >= 0) {
            app.parse.Command bkCommand = Commands.get(request);
            if (bkCommand == null) {
                state = DONE;
                recordSent(request);
                tryFail(request, response.getRawStatus());
                finishCurrent();
                return;
            }
            if (!bkCommand.acceptedStatuses.contains(response.getRawStatus())) {
                state = DONE;
                recordSent(request);
                tryFail(request, response.getRawStatus());
                finishCurrent();
                return;
            }
            Object parsed = null;
            if (bkCommand.getParser() != null) {
                try {
                    parsed = bkCommand.getParser().parse(response.getPayload());
                } catch (PayloadException error) {
                    CommonHelpers.logError("parse bk response failed: opcode=" + request.getOpcode() + ", " + error.getMessage());
                    state = DONE;
                    recordSent(request);
                    tryFail(request, -8);
                    finishCurrent();
                    return;
                }
            }
            // If the finished flag is already claimed, for example by a timeout, the reply only
            // ends the current slot and reports nothing.
            if (!request.finished.compareAndSet(false, true)) {
                finishCurrent();
                return;
            }
            state = COMPLETING;
            if (bkCommand.getHandler() != null) {
                try {
                    BkDeviceStateManager bkEventDispatcher = host.getBkEventDispatcher();
                    bkCommand.getHandler().handle(bkEventDispatcher, request, parsed);
                } catch (RuntimeException error) {
                    CommonHelpers.logError("handle bk response failed: opcode=" + request.getOpcode() + ", " + error.getMessage());
                    state = DONE;
                    recordSent(request);
                    // notifyFailure is called directly because the finished flag was claimed
                    // above, so tryFail would return false and report nothing.
                    notifyFailure(request, -8);
                    finishCurrent();
                    return;
                }
            }
            notifySuccess(request);
            finishCurrent();
            return;
        }
        // Model/feature commands fail with the raw status on any non-success result; recordSent
        // still stamps the send time so spacing applies to the retry.
        if (response.getResult() != ResultCode.SUCCESS) {
            state = DONE;
            recordSent(request);
            tryFail(request, response.getRawStatus());
            finishCurrent();
            return;
        }
        // Binding replies that do not match the request fail the command with -8 through
        // failCurrent, which also records the send time.
        if (!isResponseValidPayload(request, response.getPayload())) {
            failCurrent(-8);
            return;
        }
        // Claims the finished flag before any success work, so a late duplicate or a command that
        // has already timed out only advances the queue.
        if (!request.finished.compareAndSet(false, true)) {
            finishCurrent();
            return;
        }
        state = COMPLETING;
        if (request.getOpcode() >= 0) {
            BkDeviceStateManager bkEventDispatcher = host.getBkEventDispatcher();
            if (request.getCommandId() == CommandId.QUERY_LANGUAGE) {
                byte[] payload = response.getPayload();
                Object bkLanguage = null;
                if (payload == null || payload.length == 0) {
                    CommonHelpers.logError("bk language payload is empty");
                } else {
                    try {
                        bkLanguage = BkSystemConfigPayload.parseLanguage(payload);
                    } catch (JSONException error) {
                        CommonHelpers.logError("parse bk language error: " + error.getMessage());
                    }
                }
                if (bkLanguage != null) {
                    bkEventDispatcher.dispatcher.runSafely(
                            new CallbackDispatchTask(10, bkEventDispatcher, bkLanguage, false), "bkLanguage");
                }
            } else if (request.getCommandId() == CommandId.QUERY_NEW_MEDIA_FILE) {
                byte[] payload = response.getPayload();
                if (payload == null || payload.length == 0) {
                    CommonHelpers.logError("bk storage info payload is empty");
                } else {
                    try {
                        bkEventDispatcher.onStorageInfo(BkStorageInfoPayload.fromJson(payload));
                    } catch (JSONException error) {
                        CommonHelpers.logError("parse bk storage info error: " + error.getMessage());
                    }
                }
            } else if (request.getCommandId() == CommandId.QUERY_WIFI_FTP_CONFIG) {
                BkDeviceStateManager.applyWifiFtpConfig(3, response.getPayload());
            }
        }
        // The request is passed along so model 0x02 responses can be matched to the command;
        // events are dispatched before the success callback is queued.
        dispatchEvent(response, request);
        notifySuccess(request);
        finishCurrent();
    }

    /**
     * The generation is read under the host lock for the trace only. The queue is then changed on
     * the request executor, so the offer and the pump run in order with other posted work. If the
     * runtime is released, post only logs the rejection.
     */
    public void enqueue(Command command) {
        command.getTrace().markStarted(host.getSession(), "NEW_RUNTIME");
        int generation;
        synchronized (host) {
            generation = host.generation;
        }
        command.getTrace().log("command_enqueue", "SUBMITTED, runtimeId=" + CommandTrace.identityHex(host) + ", generation=" + generation + ", released=" + released);
        post(() -> {
            pendingQueue.offer(command);
            pumpQueue();
        }, command);
    }

    /**
     * Fails the current command and every pending one with -6, releases their arbiter ownership
     * and clears all spacing history, so later commands are not delayed. tryFail leaves already
     * finished commands untouched, and no pump is started here.
     */
    public static void resetState(CommandRuntime runtime) {
        runtime.releaseArbiter(runtime.currentRequest);
        if (runtime.currentRequest != null) {
            runtime.tryFail(runtime.currentRequest, -6);
        }
        for (Command command : runtime.pendingQueue) {
            runtime.releaseArbiter(command);
            runtime.tryFail(command, -6);
        }
        runtime.pendingQueue.clear();
        runtime.currentRequest = null;
        runtime.currentResponse = null;
        runtime.activeReadSessionId = -1L;
        runtime.lastFeatureKey = -1;
        runtime.lastFeatureSentAt = 0L;
        runtime.lastQueryAt = 0L;
        runtime.lastOpcodeSentAt.clear();
        runtime.waitingDelay = false;
        runtime.awaitingReset = false;
        runtime.state = IDLE;
    }

    /**
     * Common exit for every completed or failed command: it releases feature ownership and clears
     * the in-flight fields. Only then does it return to IDLE, which lets pumpQueue start the next
     * command.
     */
    public void finishCurrent() {
        state = FINISHING;
        releaseArbiter(currentRequest);
        currentRequest = null;
        currentResponse = null;
        activeReadSessionId = -1L;
        awaitingReset = false;
        state = IDLE;
        pumpQueue();
    }

    /**
     * Only feature commands hold arbiter ownership, so other commands pass through unchanged.
     */
    public void releaseArbiter(Command command) {
        if (!isFeatureCommand(command)) {
            return;
        }
        host.getWriteArbiter().releaseOwner(RuntimeMode.NEW_RUNTIME, command);
    }

    /**
     * For example, if the same feature key was recorded 1000 ms ago this returns true, and at 2500
     * ms it returns false; opcodes are checked against their own entries.
     */
    public static boolean isRecentlySent(CommandRuntime runtime, Packet packet) {
        if (packet.getOpcode() >= 0) {
            Long lastSentAt = runtime.lastOpcodeSentAt.get(packet.getOpcode());
            return lastSentAt != null && System.currentTimeMillis() - lastSentAt <= DELAY;
        }
        if (packet.getModel() >= 0 && packet.getFeature() >= 0) {
            int featureKey = ((packet.getModel() & 0xFF) << 8) | (packet.getFeature() & 0xFF);
            return runtime.lastFeatureKey == featureKey && System.currentTimeMillis() - runtime.lastFeatureSentAt <= DELAY;
        }
        return false;
    }

    /**
     * Clears the in-flight fields without reporting anything, so the same command runs again
     * later.
     */
    public void requeueAfterDelay(Command command) {
        currentRequest = null;
        state = IDLE;
        activeReadSessionId = -1L;
        // The command goes back to the head so its order is kept. The retry in 50 ms is timed by
        // the scheduler but runs on the request executor.
        pendingQueue.offerFirst(command);
        getScheduler().schedule(() -> post(this::pumpQueue), 50L, TimeUnit.MILLISECONDS);
    }

    /**
     * recordSent and tryFail both accept null, so this also works when no request is current.
     */
    public void failCurrent(int errorCode) {
        state = DONE;
        recordSent(currentRequest);
        tryFail(currentRequest, errorCode);
        finishCurrent();
    }

    /**
     * Commands with a response handler leave no timing trace. Feature commands stamp lastQueryAt
     * and hand the arbiter back with a cooldown, and MY_COMMAND_RESULT ones stop there, so
     * isRecentlySent never sees their key. Opcode commands stamp their own entry.
     */
    public void recordSent(Command command) {
        if (command == null || command.getResponseHandler() != null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (isFeatureCommand(command)) {
            lastQueryAt = now;
            host.getWriteArbiter().releaseOwnerWithCooldown(RuntimeMode.NEW_RUNTIME, command);
            if (command.getResponsePolicy() == ResponsePolicy.MY_COMMAND_RESULT) {
                return;
            }
        }
        if (command.getOpcode() >= 0) {
            lastOpcodeSentAt.put(command.getOpcode(), now);
        } else if (command.getModel() >= 0 && command.getFeature() >= 0) {
            lastFeatureKey = ((command.getModel() & 0xFF) << 8) | (command.getFeature() & 0xFF);
            lastFeatureSentAt = now;
        }
    }

    /**
     * Starts at most one command. It returns early while released, busy, holding a current request
     * or waiting on a spacing timer.
     */
    public void pumpQueue() {
        if (released || state != IDLE) return;
        if (currentRequest != null) return;
        if (waitingDelay) return;

        Command candidate;
        // Heads whose checkCondition is false are removed and failed with -6 until a runnable head
        // is found or the queue is empty.
        while (true) {
            candidate = pendingQueue.peek();
            if (candidate == null) {
                return;
            }
            if (candidate.checkCondition()) {
                break;
            }
            pendingQueue.poll();
            releaseArbiter(candidate);
            tryFail(candidate, -6);
        }

        // Response handlers are cast to LogStorageRequest to get their owner, and other commands
        // use a null owner. If the arbiter belongs to someone else, the first queued command whose
        // owner may write is chosen instead. With none, the pump retries in 50 ms.
        ResponseHandler responseHandler = candidate.getResponseHandler();
        Object owner = responseHandler == null ? null : ((LogStorageRequest) responseHandler).getOwner();
        GattWriteArbiter arbiter = host.getWriteArbiter();
        if (!arbiter.isOwnerOrFree(owner)) {
            candidate = pendingQueue.stream()
                    .filter(queued -> queued.getResponseHandler() != null)
                    .filter(queued -> arbiter.isOwnerOrFree(((LogStorageRequest) queued.getResponseHandler()).getOwner()))
                    .findFirst()
                    .orElse(null);
            if (candidate == null) {
                getScheduler().schedule(() -> post(this::pumpQueue), 50L, TimeUnit.MILLISECONDS);
                return;
            }
        }

        // Example: the last feature command was recorded 500 ms ago, so the delay is 2000 - 500 =
        // 1500 ms. An opcode last sent 2100 ms ago has its entry removed and gets no delay.
        long delay = 0L;
        if (isFeatureCommand(candidate)) {
            long current = System.currentTimeMillis();
            if (lastQueryAt > 0L && current - lastQueryAt <= DELAY) {
                delay = DELAY - (current - lastQueryAt);
            } else {
                lastQueryAt = 0L;
            }
        } else if (candidate.getOpcode() >= 0) {
            Long lastSentAt = lastOpcodeSentAt.get(candidate.getOpcode());
            if (lastSentAt != null) {
                long elapsed = System.currentTimeMillis() - lastSentAt;
                if (elapsed > DELAY) {
                    lastOpcodeSentAt.remove(candidate.getOpcode());
                } else {
                    delay = DELAY - elapsed;
                }
            }
        }
        // The timer hops back onto the request executor, so the flag is cleared and the pump rerun
        // in order with other queued work.
        if (delay > 0L) {
            waitingDelay = true;
            getScheduler().schedule(() -> post(() -> {
                waitingDelay = false;
                pumpQueue();
            }), delay, TimeUnit.MILLISECONDS);
            return;
        }

        // remove(Object) is used because the candidate may not be the head after the ownership
        // fallback.
        pendingQueue.remove(candidate);
        currentRequest = candidate;
        state = WRITING;

        // The condition is checked again after the command becomes current; this failure goes
        // through finishCurrent, so no send time is recorded.
        if (!candidate.checkCondition()) {
            tryFail(candidate, -6);
            finishCurrent();
            return;
        }

        if (candidate.getReadTarget() != null) {
            ReadTarget readTarget = candidate.getReadTarget();
            if (readTarget == null || readTarget.getCharacteristic() == null) {
                failCurrent(-2);
                return;
            }

            GattWriteArbiter readArbiter = host.getWriteArbiter();
            BluetoothGattCharacteristic readCharacteristic = readTarget.getCharacteristic();
            VideoNormalizer readCallback = new VideoNormalizer(this, candidate, readTarget);
            // 1 = read started, 2 = arbiter busy, 3 = read could not be started
            int readResult;
            // The arbiter lock makes the busy check and the setting of readSession one step. A
            // read counts as busy if the arbiter is owned or a read or write session is open, and
            // it takes its id from writeSessionCounter.
            synchronized (readArbiter) {
                if (!readArbiter.isOwnerOrFree(null) || readArbiter.writeSession != null || readArbiter.readSession != null) {
                    readResult = 2;
                } else {
                    readResult = 3;
                    if (readArbiter.gatt != null && readCharacteristic != null) {
                        readArbiter.readSession = new BondSession(
                                readArbiter.writeSessionCounter++,
                                readCharacteristic,
                                readCallback
                        );
                        CommonHelpers.logInfo("arbiter read: " + readCharacteristic.getUuid());
                        boolean framework = readArbiter.gatt.readCharacteristic(readCharacteristic);
                        CommonHelpers.logInfo("arbiter read success: " + framework);
                        // On success a 5000 ms main-thread task receives this session; if the
                        // framework refuses the read, readSession is cleared so the arbiter is not
                        // left looking busy.
                        if (framework) {
                            BondSession shadowSession = readArbiter.readSession;
                            MainThread.postDelayed(new CallbackDispatchTask(12, readArbiter, shadowSession, false), 5000L);
                            readResult = 1;
                        } else {
                            readArbiter.readSession = null;
                        }
                    }
                }
            }

            // Read started: the runtime waits, and a 3000 ms timeout is armed with the arbiter's
            // current read session id.
            if (readResult == 1) {
                state = WAITING;
                long sessionId = activeReadSessionId = host.getWriteArbiter().getCurrentReadSessionId();
                getScheduler().schedule(new DeferredTask(this, sessionId, 6), 3000L, TimeUnit.MILLISECONDS);
                return;
            }
            // Busy arbiter: the command goes back to the head and is retried in 50 ms rather than
            // failed.
            if (readResult == 2) {
                requeueAfterDelay(candidate);
                return;
            }
            activeReadSessionId = -1L;
            failCurrent(-2);
            return;
        }

        // Write path; a missing session, an empty encoding or a missing characteristic each fail
        // with -2, and the reason is logged to the command trace.
        BleConnection sessionHost = host;
        DeviceSession session = sessionHost.getSession();
        if (session == null) {
            candidate.getTrace().log("command_write_result", "NOT_STARTED, failureReason=NO_SESSION");
            failCurrent(-2);
            return;
        }

        byte[] payload = session.getCodec().encode(candidate);
        if (ImageBackupUtils.isNullOrEmpty(payload)) {
            candidate.getTrace().log("command_write_result", "NOT_STARTED, failureReason=EMPTY_ENCODING");
            failCurrent(-2);
            return;
        }

        BluetoothGattCharacteristic characteristic = session.getProfile().getWriteCharacteristic(candidate);
        if (characteristic == null) {
            candidate.getTrace().log("command_write_result", "NOT_STARTED, failureReason=NO_CHARACTERISTIC");
            failCurrent(-2);
            return;
        }

        // Uses the characteristic's own write type and the packet size reported by PacketBuilder.
        BleWriteRequest request = new BleWriteRequest(
                characteristic,
                payload,
                characteristic.getWriteType(),
                PacketBuilder.getPacketSize()
        );
        request.trace = candidate.getTrace();
        // Commands with a response handler attach their owner and their checkCondition to the
        // write request.
        if (candidate.getResponseHandler() != null) {
            Command target = candidate;
            request.operationOwner = ((LogStorageRequest) candidate.getResponseHandler()).getOwner();
            request.condition = target::checkCondition;
        }

        // Feature commands must first take response ownership of the arbiter; if it is held, the
        // command is requeued.
        if (isFeatureCommand(candidate)) {
            if (!sessionHost.getWriteArbiter().tryAcquireResponseOwner(RuntimeMode.NEW_RUNTIME, candidate)) {
                requeueAfterDelay(candidate);
                return;
            }
        }

        state = WAITING;
        WriteResult writeResult = sessionHost.getWriteArbiter().submitWrite(request, new WriteCompletion(this, candidate));
        // Code 1 means the write was accepted. The timeout comes from the handler's getTimeoutMs,
        // otherwise from the Commands entry, otherwise 3000 ms, and it is tied to the write's
        // session id.
        if (writeResult.code == 1) {
            long sessionId = activeReadSessionId = writeResult.sessionId;
            long timeoutMs;
            if (candidate.getResponseHandler() != null) {
                timeoutMs = ((LogStorageRequest) candidate.getResponseHandler()).getTimeoutMs();
            } else {
                app.parse.Command bkCommand = Commands.get(candidate);
                timeoutMs = bkCommand != null ? bkCommand.getTimeoutMs() : 3000L;
            }
            getScheduler().schedule(new DeferredTask(this, sessionId, 6), timeoutMs, TimeUnit.MILLISECONDS);
            return;
        }
        // Code 2 releases ownership and requeues at the head; any other code releases ownership
        // and fails with -2.
        if (writeResult.code == 2) {
            releaseArbiter(candidate);
            requeueAfterDelay(candidate);
            return;
        }
        releaseArbiter(candidate);
        activeReadSessionId = -1L;
        failCurrent(-2);
    }

    /**
     * Setting released before posting makes later posts reject. ConnectionCleanupTask runs after
     * tasks already queued, and shutdown lets them drain. If the executor refuses the task, the
     * scheduler is shut down at once.
     */
    public synchronized void release() {
        if (released) {
            return;
        }
        CommonHelpers.logVerbose("command_queue_release runtimeId=" + CommandTrace.identityHex(host));
        released = true;
        ExecutorService requestExecutor = this.requestExecutor;
        try {
            requestExecutor.execute(new ConnectionCleanupTask(this, 3));
        } catch (RejectedExecutionException error) {
            CommonHelpers.logDebug("release request queue rejected: " + error.getMessage());
            scheduler.shutdownNow();
        }
        requestExecutor.shutdown();
    }

    /**
     * Synchronized so a shut-down executor is replaced by exactly one new one.
     */
    public synchronized ExecutorService getRequestExecutor() {
        if (this.requestExecutor.isShutdown() || this.requestExecutor.isTerminated()) {
            this.requestExecutor = Executors.newSingleThreadExecutor();
        }
        return requestExecutor;
    }

    public synchronized ScheduledExecutorService getScheduler() {
        if (this.scheduler.isShutdown() || this.scheduler.isTerminated()) {
            this.scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        return scheduler;
    }

    public synchronized void post(Runnable runnable) {
        post(runnable, null);
    }

    /**
     * On rejection the work is retried once on a fresh executor from getRequestExecutor, unless
     * release happened in between, in which case the rejection is only logged.
     */
    public synchronized void post(Runnable runnable, Command command) {
        if (released) {
            rejectEnqueue(command);
            return;
        }
        try {
            getRequestExecutor().execute(runnable);
        } catch (RejectedExecutionException error) {
            if (released) {
                rejectEnqueue(command);
                return;
            }
            getRequestExecutor().execute(runnable);
        }
    }

    public void rejectEnqueue(Command command) {
        if (command != null) {
            command.getTrace().log("command_enqueue", "REJECTED, failureReason=QUEUE_RELEASED, released=true, runtimeId=" + CommandTrace.identityHex(host));
        }
    }

    /**
     * The trace is logged even when the command has no callback; the callback runs through the
     * safe invoker.
     */
    public void notifySuccess(Command command) {
        if (command != null) {
            command.getTrace().log("command_result", "SUCCESS");
        }
        CRPCommandCallback callback = command != null ? command.getCallback() : null;
        if (callback != null) {
            host.getSafeCallbackInvoker().runSafely(new SuccessNotifier(1, callback), "commandSuccess");
        }
    }

    public void notifyFailure(Command command, int errorCode) {
        if (command != null) {
            command.getTrace().log("command_result", "FAILED, errorCode=" + errorCode);
        }
        CRPCommandCallback callback = command != null ? command.getCallback() : null;
        if (callback != null) {
            host.getSafeCallbackInvoker().runSafely(new FailureNotifier(callback, errorCode, 1), "commandFailure");
        }
    }

    /**
     * The finished flag lets a command report at most once across replies, timeouts and resets;
     * the return value tells whether this call reported.
     */
    public boolean tryFail(Command command, int errorCode) {
        if (command != null && command.finished.compareAndSet(false, true)) {
            notifyFailure(command, errorCode);
            return true;
        }
        return false;
    }

    /**
     * Only successful packets with a model and feature are dispatched. Model 0x01 goes out as a
     * notification and model 0x02 as a response with its command. Model 0x06 features 0x0B and
     * 0x13 are parsed as protobuf for their callbacks. Parse or callback errors are logged, and
     * other models are ignored.
     */
    public void dispatchEvent(Packet response, Command command) {
        if (response.getResult() != ResultCode.SUCCESS || response.getModel() < 0 || response.getFeature() < 0) {
            return;
        }
        ResponseDispatcher dispatcher = host.getEventDispatcher();
        int model = response.getModel();
        int feature = response.getFeature();
        byte[] payload = response.getPayload();
        try {
            if (model == 0x01) {
                dispatcher.dispatchNotification(feature, payload);
                return;
            }
            if (model == 0x02) {
                dispatcher.dispatchResponse(feature, command, payload);
                return;
            }
            if (model == 0x06) {
                DeviceCallbackRegistry callbackRegistry = dispatcher.callbackRegistry;
                if (feature == 0x0B) {
                    MsgNotifyConfig config = MsgNotifyConfig.parseFrom(payload);
                    CRPNotificationConfigCallback callback = callbackRegistry.getNotificationConfigCallback();
                    CallbackRunner.runSafely(() -> callback.onNotificationConfig(config), "notificationConfig");
                    return;
                }
                if (feature == 0x13) {
                    BrightScreenInfo info = BrightScreenInfo.parseFrom(payload);
                    CRPScreenConfigCallback callback = callbackRegistry.getScreenConfigCallback();
                    CallbackRunner.runSafely(() -> callback.onScreenConfig(info), "screenConfig");
                    return;
                }
            }
        } catch (Exception error) {
            CommonHelpers.logError("runtime dispatch error: " + error.getMessage());
        }
    }

    // Binding responses must match the request before the command may complete.
    private static boolean isResponseValidPayload(Command command, byte[] payload) {
        // Commands outside the binding set are always accepted.
        CommandId commandId = command.getCommandId();
        if (!(commandId == CommandId.NEGOTIATE_BINDING_V2
                || commandId == CommandId.QUERY_BINDING_PAIRING_CODE
                || commandId == CommandId.SET_BINDING_PAIRING_CODE
                || commandId == CommandId.CONFIRM_BINDING_V2
                || commandId == CommandId.CHECK_BINDING_PAIRING_CODE
                || commandId == CommandId.EXIT_BINDING_V2)) {
            return true;
        }
        // A binding command with no payload is rejected, which makes handleResponse fail it with
        // -8.
        if (payload == null) {
            return false;
        }
        try {
            // With a version field, the version must be 2 and a mode present: NotSupport expects a
            // Request type, and any other mode expects Confirm. Without a version field, Confirm
            // or Request is accepted.
            if (commandId == CommandId.NEGOTIATE_BINDING_V2) {
                BindingCtrl binding = BindingCtrl.parseFrom(payload);
                if (binding.hasBindingVersion()) {
                    return binding.getBindingVersion() == 2
                            && binding.hasBindingMode()
                            && ((binding.getBindingMode() == BindingCtrl.BindingMode.NotSupport
                                    ? binding.getType() == BindingCtrl.CtrlType.Request
                                    : binding.getType() == BindingCtrl.CtrlType.Confirm));
                }
                return binding.getType() == BindingCtrl.CtrlType.Confirm || binding.getType() == BindingCtrl.CtrlType.Request;
            }
            if (commandId == CommandId.CONFIRM_BINDING_V2) {
                return BindingCtrl.parseFrom(payload).getType() == BindingCtrl.CtrlType.Confirm;
            }
            if (commandId == CommandId.CHECK_BINDING_PAIRING_CODE
                    || commandId == CommandId.EXIT_BINDING_V2
                    || commandId == CommandId.SET_BINDING_PAIRING_CODE) {
                BindingCtrl binding = BindingCtrl.parseFrom(payload);
                if (!binding.hasBindingVersion() || binding.getBindingVersion() != 2) {
                    return false;
                }
                // A check passes on Confirm, or on Request when no pairing code or a zero code is
                // present.
                if (commandId == CommandId.CHECK_BINDING_PAIRING_CODE) {
                    return binding.getType() == BindingCtrl.CtrlType.Confirm
                            || (binding.getType() == BindingCtrl.CtrlType.Request && (!binding.hasPairingCode() || binding.getPairingCode() == 0));
                }
                if (commandId == CommandId.EXIT_BINDING_V2) {
                    return binding.getType() == BindingCtrl.CtrlType.ExitBinding;
                }
                // Setting a code passes only when the echoed code equals the command's Integer
                // parameter; a missing parameter rejects it.
                Integer requestCode = command.getRequestParameter(Integer.class);
                return binding.getType() == BindingCtrl.CtrlType.SetPairingCode
                        && binding.hasPairingCode()
                        && requestCode != null
                        && binding.getPairingCode() == requestCode;
            }
            // The remaining id, QUERY_BINDING_PAIRING_CODE, must carry 0 or a six-digit value,
            // matching the parameter when one is given. For example 123456 with no parameter
            // passes, and 12345 fails.
            ConfigValue configValue = ConfigValue.parseFrom(payload);
            Integer requestCode = command.getRequestParameter(Integer.class);
            int value = configValue.getValue();
            return (value == 0 || (value >= 100000 && value <= 999999))
                    && (requestCode == null || value == requestCode);
        } catch (InvalidProtocolBufferException ignored) {
            return false;
        }
    }

}
