/*
 * Holds the state of one BLE device link: the GATT handle, the bound protocol session, a
 * generation counter and a set of helper objects that are built around this instance. bindSession,
 * clearSession and releaseSession each take the lock, tear the helpers down, bump the generation
 * and swap the session, so callers that captured an older generation can see it is stale through
 * isCurrentGeneration or isActiveGeneration. GATT read and write callbacks first settle any
 * request the write arbiter is tracking, and read payloads are then copied and queued on a
 * single-thread executor. After releaseSession the instance is marked released, so later bind,
 * clear and attach calls return at once and read results are no longer queued. Ready listeners and
 * session callbacks are copied out of their lists before each is run through
 * CallbackRunner.runSafely.
 */
package app.binding2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.p2p.BindingKey;
import app.avi.util.CommonHelpers;
import app.bluetooth.state.BondSession;
import app.command.DeviceSession;
import app.command.DeviceType;
import app.glasses.command.CommandSender;
import app.glasses.log.PacketStreamParser;
import app.recording.playback.PendingState;
import app.binding2.BleWriteRequest;
import device.bk.BkProtocolHandler;
import vision.capture.PhotoCapture;
import vision.capture.PhotoHub;
import vision.capture.RecognitionPhotoAction;

import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.conn.listener.CRPBatteryListener;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BleConnection {
    /**
     * These are the Bluetooth SIG Battery Level (0x2A19) and Firmware Revision String (0x2A26)
     * characteristics, written out on the standard base UUID.
     */
    public static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public final AiControlListener aiControlListener;
    public final AiSessionController aiStatusSender;
    public final AudioDispatcher bkStreamAdapter;
    public final BkDeviceStateManager bkEventDispatcher;
    public final TranslationStateMachine bkTranslationController;
    public final DeviceCallbackRegistry callbackRegistry;
    public final CallbackRunner safeCallbackInvoker;
    public final BkCommandSender commandDispatcher;
    public final CharacteristicHolder legacyNotifyAdapter;
    public final CommandRuntime requestQueue;
    public final DeviceLogTransfer deviceLogs;
    public final ResponseDispatcher eventDispatcher;
    public final GattWriteArbiter writeArbiter;
    public final AiPhotoHandler bleListener;
    public final BtConnectionStateStore taskScheduler;
    public String deviceAddress;
    public DeviceSession session;
    public Object sessionToken;
    /**
     * This flag is set only by notifySessionReady and cleared by bind, clear and release. isReady
     * also needs a bound session, so the flag alone is not enough.
     */
    public volatile boolean sessionReady;
    /**
     * The counter is bumped under this monitor by every bind, clear and release. A value captured
     * earlier then fails isCurrentGeneration once any of them has run.
     */
    public int generation;
    /**
     * This is a one-way flag set by releaseSession. No method in this class clears it.
     */
    public volatile boolean released;
    /**
     * A single thread keeps the queued read results in arrival order. ensureExecutor replaces it
     * once it has been shut down, and releaseSession shuts it down for good.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * This lock serialises bind, clear and release. The session fields are guarded separately by
     * the monitor of this object, which those methods take while already holding this lock.
     */
    public final Object lock = new Object();
    public final LogStorageCommands sessionCallback;
    public FeatureRouteTable featureRouteTable = FeatureRouteTable.createDefault();
    public final DisconnectListener sessionCallbacks = new DisconnectListener(3);

    /**
     * This is a raw list of PacketListener. It is guarded by its own monitor and emptied only by
     * releaseSession.
     */
    public final ArrayList readyListeners = new ArrayList();

    /**
     * Creation order matters here. The registry and the invoker must exist before the two
     * dispatchers that take them, and taskScheduler must come after bkEventDispatcher, which it
     * receives. The arbiter starts with write session counter 1 and no response owner.
     */
    public BleConnection() {
        GattWriteArbiter arbiter = new GattWriteArbiter();
        arbiter.writeSessionCounter = 1L;
        arbiter.responseOwner = RuntimeMode.NONE;

        this.writeArbiter = arbiter;
        this.callbackRegistry = new DeviceCallbackRegistry();
        this.safeCallbackInvoker = new CallbackRunner();
        this.legacyNotifyAdapter = new CharacteristicHolder();
        this.bkStreamAdapter = new AudioDispatcher();
        this.bkEventDispatcher = new BkDeviceStateManager(this.callbackRegistry, this.safeCallbackInvoker);
        this.aiStatusSender = new AiSessionController(this);
        this.aiControlListener = new AiControlListener(this);
        this.eventDispatcher = new ResponseDispatcher(this.callbackRegistry, this.safeCallbackInvoker);
        this.requestQueue = new CommandRuntime(this);
        this.commandDispatcher = new BkCommandSender(this);
        this.deviceLogs = new DeviceLogTransfer(this);
        this.taskScheduler = new BtConnectionStateStore(this, this.bkEventDispatcher);
        this.bleListener = new AiPhotoHandler(this);
        this.bkTranslationController = new TranslationStateMachine(this);
        this.sessionCallback = new LogStorageCommands(this);
    }

    /**
     * Only the UUID, properties, permissions and a clone of the value are carried over, so a later
     * change to the source value does not reach the copy. A null value stays null.
     */
    public static BluetoothGattCharacteristic copyCharacteristic(BluetoothGattCharacteristic src) {
        BluetoothGattCharacteristic dst = new BluetoothGattCharacteristic(src.getUuid(),
                src.getProperties(), src.getPermissions());
        byte[] value = src.getValue();
        dst.setValue(value != null ? value.clone() : null);
        return dst;
    }

    /**
     * Null and an already present step are ignored, so each step is held at most once.
     */
    public final void addSessionCallback(Step step) {
        DisconnectListener callbacks = this.sessionCallbacks;

        synchronized (callbacks) {
            if (step != null && !callbacks.items.contains(step)) {
                callbacks.items.add(step);
            }
        }
    }

    /**
     * Null is ignored and a listener already in the list is not added twice. The check sits inside
     * the monitor, so two concurrent adds cannot both pass it.
     */
    public final void addReadyListener(PacketListener listener) {
        synchronized (this.readyListeners) {
            if (listener == null) {
                return;
            }

            if (!this.readyListeners.contains(listener)) {
                this.readyListeners.add(listener);
            }
        }
    }

    /**
     * The method is synchronized on this, like ensureExecutor and the released check. If the
     * platform denies the address read, the address is stored as null and the GATT handle is still
     * attached. The arbiter is then published as the shared CommandSender's arbiter.
     */
    public final synchronized void attachGatt(BluetoothGatt gatt) {
        if (this.released) {
            return;
        }
        ensureExecutor();

        String address = null;
        if (gatt != null && gatt.getDevice() != null) {
            try {
                address = gatt.getDevice().getAddress();
            } catch (SecurityException e) {
                CommonHelpers.logDebug("read gatt device address denied: " + e.getMessage());
            }
        }
        deviceAddress = address;
        GattWriteArbiter arbiter = this.writeArbiter;

        synchronized (arbiter) {
            arbiter.gatt = gatt;
        }
        CommandSender.getInstance().arbiter = this.writeArbiter;
    }

    /**
     * The binding is rebuilt in two phases. First every helper is reset as in clearSession. Then
     * session, token, generation and route table are switched together, and for a BK device the
     * translation, AI status, photo and opcode listener wiring is set up for the new generation.
     */
    public final void bindSession(DeviceSession newSession) {
        synchronized (lock) {
            if (this.released) {
                return;
            }
            this.deviceLogs.cancelAll(false);
            this.sessionReady = false;
            releaseCodec();

            CommonHelpers.logVerbose("command_session_bind runtimeId=" + CommandTrace.identityHex(this)
                    + ", bleSessionId=" + CommandTrace.identityHex(newSession));

            notifyCodec("bindSession");

            AiControlListener controlListener = this.aiControlListener;

            // The AI control listener for opcode 0x3F comes off here. It is registered again below
            // only when the new session is a BK device.
            this.bkEventDispatcher.removeOpcodeListener(0x3F, controlListener);
            this.taskScheduler.reset();
            PhotoCapture photoSession = PhotoHub.session;
            photoSession.resetAction(this.bleListener);

            this.bkTranslationController.reset();

            BkDeviceStateManager bkEventDispatcher = this.bkEventDispatcher;

            bkEventDispatcher.stopAudioRuntime("bindSession");
            bkEventDispatcher.batteryReported = false;
            bkEventDispatcher.bindingEventsEnabled = false;
            AIManager.getInstance().resetAiStatusSender(this.aiStatusSender);

            int newGeneration;
            boolean isBk;

            // All four fields change under one monitor, so the synchronized getters never see a
            // new session with an old generation. A fresh token object is made for each non-null
            // session, so two bindings never share a token.
            synchronized (this) {
                this.session = newSession;
                this.sessionToken = newSession == null ? null : new Object();
                newGeneration = ++this.generation;
                this.featureRouteTable = FeatureRouteTable.createDefault();

                isBk = newSession != null && newSession.getDeviceType() == DeviceType.DEVICE_BK;
            }

            // The new generation is passed here so orientation requests issued under earlier
            // generations can be told apart.
            this.commandDispatcher.cancelStaleOrientationRequests(newGeneration, "bindSession");

            if (isBk) {
                TranslationStateMachine ctrl = this.bkTranslationController;

                ArrayList drained = new ArrayList<>();
                // Pending translation commands are moved out while the controller lock is held and
                // failed with code 9 after it is released. For example, two queued commands are
                // both failed once the lock is free, not while it is held.
                synchronized (ctrl.lock) {
                    ctrl.state = TranslationState.NONE;
                    ctrl.drainPending = false;
                    ctrl.generation++;
                    ArrayList pending = ctrl.pendingCommands;
                    drained.addAll(pending);
                    pending.clear();
                }
                TranslationStateMachine.failPending(9, drained);
                TranslationStateMachine.instance = ctrl;
                AiSessionController sender = this.aiStatusSender;

                // The AI status sender takes the new generation, moves to state 1 and has its flow
                // counters reset. The push on the next line runs after stateLock is released.
                synchronized (sender.stateLock) {
                    sender.sessionGeneration = newGeneration;
                    sender.sessionSequence++;
                    sender.pendingStop = false;
                    sender.resetFlowCounters();
                    sender.reconnectPending = false;
                    sender.state = 1;
                }
                sender.commands.pushAiStatus();

                this.taskScheduler.attach(newGeneration);
                PhotoCapture session = photoSession;
                AiPhotoHandler listener = this.bleListener;

                // If bleListener is null, a new RecognitionPhotoAction is installed, so the shared
                // photo session still gets an action.
                synchronized (session) {
                    session.photoAction = listener != null ? listener : new RecognitionPhotoAction();
                }

                AIManager.getInstance().setAiStatusSender(this.aiStatusSender);
                BkDeviceStateManager dispatcher = this.bkEventDispatcher;
                AiControlListener controlListenerr = this.aiControlListener;

                // The listener is removed and then added back. This leaves exactly the
                // registration made here after the removal at the start of the method.
                dispatcher.removeOpcodeListener(0x3F, controlListenerr);
                dispatcher.addOpcodeListener(0x3F, controlListenerr);
            } else {
                // For a null or non-BK session, only the AI session state is reset, and the 0x3F
                // listener stays removed.
                this.aiStatusSender.resetSession();

            }
        }
    }

    /**
     * This does the same teardown as bindSession with no new session. It also clears the device
     * address and callback registry, posts a cleanup task, resets the arbiter and runs the session
     * callbacks in mode 0. Unlike releaseSession it leaves released false, so a later bindSession
     * still works.
     */
    public final void clearSession() {
        synchronized (lock) {
            if (this.released) {
                return;
            }
            releaseCodec();
            this.deviceLogs.cancelAll(false);
            this.sessionReady = false;
            notifyCodec("clear");

            AiControlListener controlListener = this.aiControlListener;

            this.bkEventDispatcher.removeOpcodeListener(0x3F, controlListener);

            this.taskScheduler.reset();
            PhotoCapture photoSession = PhotoHub.session;
            photoSession.resetAction(this.bleListener);

            this.bkTranslationController.reset();

            BkDeviceStateManager bkEventDispatcher = this.bkEventDispatcher;

            bkEventDispatcher.stopAudioRuntime("clear");
            bkEventDispatcher.batteryReported = false;
            bkEventDispatcher.bindingEventsEnabled = false;
            AIManager.getInstance().resetAiStatusSender(this.aiStatusSender);
            this.aiStatusSender.resetSession();

            int newGeneration;
            synchronized (this) {
                newGeneration = ++this.generation;
                this.session = null;
                this.sessionToken = null;
                this.deviceAddress = null;
                this.featureRouteTable = FeatureRouteTable.createDefault();
            }
            this.commandDispatcher.cancelStaleOrientationRequests(newGeneration, "clear");

            this.callbackRegistry.clear();

            CommandRuntime queue = this.requestQueue;

            queue.getClass();
            queue.post(new ConnectionCleanupTask(queue, 2));
            this.writeArbiter.reset();
            CommandSender sender = CommandSender.getInstance();
            GattWriteArbiter sessionArbiter = this.writeArbiter;

            // The shared arbiter is cleared only if it still points at this connection's arbiter.
            // An arbiter attached later by another connection is left alone.
            if (sender.arbiter == sessionArbiter) {
                sender.arbiter = null;
            }
            CharacteristicHolder notifyAdapter = this.legacyNotifyAdapter;

            synchronized (notifyAdapter.proxy) {
                notifyAdapter.proxy.commandBytes = null;
            }
            DisconnectListener callbacks = this.sessionCallbacks;

            ArrayList snapshot;
            // Callbacks are copied under the monitor and run outside it, so a callback can add or
            // remove steps without breaking the loop.
            synchronized (callbacks) {
                snapshot = new ArrayList(callbacks.items);
            }

            for (Object stepObj : snapshot) {
                Step step = (Step) stepObj;
                CallbackTask task = new CallbackTask(step, 0);
                CallbackRunner safeInvoker = this.safeCallbackInvoker;

                safeInvoker.getClass();
                CallbackRunner.runSafely(task, "sessionClear");
            }
        }
    }

    /**
     * The session is read under this monitor and the codec is used outside it. Only a
     * BkProtocolHandler codec has its fragments cleared, and the reason string is passed along to
     * it.
     */
    public final void notifyCodec(String reason) {
        DeviceSession currentSession;
        synchronized (this) {
            currentSession = this.session;
        }

        if (currentSession != null && currentSession.getCodec() instanceof BkProtocolHandler) {
            ((BkProtocolHandler) currentSession.getCodec()).clearFragments(reason);
        }
    }

    /**
     * Only a PacketStreamParser codec is reset. Teardown calls both this and notifyCodec, and each
     * one acts only on its own codec type.
     */
    public final void releaseCodec() {
        DeviceSession currentSession = getSession();

        if (currentSession != null && currentSession.getCodec() instanceof PacketStreamParser) {
            ((PacketStreamParser) currentSession.getCodec()).reset();
        }
    }

    public BkDeviceStateManager getBkEventDispatcher() {
        return this.bkEventDispatcher;
    }

    public AudioDispatcher getBkStreamAdapter() {
        return this.bkStreamAdapter;
    }

    public TranslationStateMachine getBkTranslationController() {
        return this.bkTranslationController;
    }

    public DeviceCallbackRegistry getCallbackRegistry() {
        return this.callbackRegistry;
    }

    public BkCommandSender getCommandDispatcher() {
        return this.commandDispatcher;
    }

    public synchronized int getCurrentGeneration() {
        return this.generation;
    }

    public synchronized String getDeviceAddress() {
        return this.deviceAddress;
    }

    public DeviceLogTransfer getDeviceLogs() {
        return this.deviceLogs;
    }

    /**
     * This returns UNKNOWN while no session is bound, for example between clearSession and the
     * next bind.
     */
    public synchronized DeviceType getDeviceProtocolType() {
        return this.session == null ? DeviceType.UNKNOWN : this.session.getDeviceType();
    }

    public ResponseDispatcher getEventDispatcher() {
        return this.eventDispatcher;
    }

    public CharacteristicHolder getLegacyNotifyAdapter() {
        return this.legacyNotifyAdapter;
    }

    /**
     * A fresh default table replaces this one on every bind, clear and release, so route changes
     * last only for one binding.
     */
    public synchronized FeatureRouteTable getMyFeatureRouteTable() {
        return this.featureRouteTable;
    }

    public CommandRuntime getRequestQueue() {
        return this.requestQueue;
    }

    public CallbackRunner getSafeCallbackInvoker() {
        return this.safeCallbackInvoker;
    }

    public synchronized DeviceSession getSession() {
        return this.session;
    }

    /**
     * Whether a protocol session is bound and has reported itself ready for commands.
     */
    public final boolean isReady() {
        return getSession() != null && this.sessionReady;
    }

    public GattWriteArbiter getWriteArbiter() {
        return this.writeArbiter;
    }

    /**
     * Readings are ignored once bkEventDispatcher.batteryReported is set, and each bind, clear and
     * release sets that flag back to false. Only the first byte of the value is read. An empty or
     * null value is logged and produces no callback.
     */
    public final void onBatteryLevel(BluetoothGattCharacteristic characteristic) {
        if (!this.bkEventDispatcher.batteryReported) {
            byte[] value = characteristic.getValue();

            if (value != null && value.length != 0) {
                int raw = value[0] & 0xff;
                // values above 128 carry the charging flag on top of the level
                boolean charging = raw > 128;
                if (charging) {
                    raw -= 128;
                }
                // The level is clamped to 0..100. For example, 0xC8 (200) gives charging with
                // level 72, while 128 itself counts as not charging and is clamped from 128 to
                // 100.
                int level = raw < 0 ? 0 : raw > 100 ? 100 : raw;
                // The callback is built only when a battery listener is registered. Without one
                // the reading is dropped.
                CRPBatteryListener listener = this.callbackRegistry.getBatteryListener();
                if (listener != null) {
                    CallbackRunner safeInvoker = this.safeCallbackInvoker;
                    BatteryChangeTask task = new BatteryChangeTask(listener, charging, level);

                    safeInvoker.getClass();
                    CallbackRunner.runSafely(task, "standard battery");
                }
            } else {
                CommonHelpers.logDebug("standard battery level empty");
            }
        }
    }

    /**
     * This is synchronized with releaseSession's shutdown. Callers check released first, so a
     * released connection never gets a new executor.
     */
    public final synchronized void ensureExecutor() {
        if (this.executor.isShutdown() || this.executor.isTerminated()) {
            this.executor = Executors.newSingleThreadExecutor();
        }
    }

    public final synchronized int readGeneration() {
        return this.generation;
    }

    /**
     * There are two ways to count as active. If the generation is current and the translation
     * controller is draining a conflict with drainPending set, the method returns true at once.
     * Otherwise the stream adapter must be active, owned by the host's current session, on the
     * same generation and in mode 2, and any mismatch gives false.
     */
    public final boolean isAudioSessionActive(int sessionGeneration) {
        TranslationStateMachine controller = this.bkTranslationController;
        boolean current = controller.host.isCurrentGeneration(sessionGeneration);
        boolean active = true;

        if (current) {
            synchronized (controller.lock) {
                if (controller.state == TranslationState.CONFLICT_DRAINING && controller.drainPending) {
                    return true;
                }
            }
        }
        AudioDispatcher streamAdapter = controller.host.getBkStreamAdapter();
        DeviceSession currentSession = controller.host.getSession();

        synchronized (streamAdapter.sessionLock) {
            if (!streamAdapter.active || streamAdapter.owner != currentSession
                    || streamAdapter.generation != sessionGeneration || streamAdapter.mode != 2) {
                active = false;
            }
        }
        return active;
    }

    public final synchronized boolean isBkSession() {
        return this.session != null && this.session.getDeviceType() == DeviceType.DEVICE_BK;
    }

    /**
     * Unlike isCurrentGeneration, this also needs a bound session, so the generation produced by
     * clearSession or releaseSession is current but never active.
     */
    public final synchronized boolean isActiveGeneration(int sessionGeneration) {
        return this.session != null && this.generation == sessionGeneration;
    }

    public final synchronized boolean isCurrentGeneration(int sessionGeneration) {
        return this.generation == sessionGeneration;
    }

    /**
     * The flag is set before any listener runs, so a listener calling isReady sees true while a
     * session is bound. Listeners are copied under their monitor and each is invoked through
     * runSafely.
     */
    public final void notifySessionReady() {
        this.sessionReady = true;

        ArrayList listeners;
        synchronized (this.readyListeners) {
            listeners = new ArrayList(this.readyListeners);
        }
        for (Object obj : listeners) {
            PacketListener listener = (PacketListener) obj;
            CallbackRunner safeInvoker = this.safeCallbackInvoker;
            CallbackDispatchTask task = new CallbackDispatchTask(11, this, listener, false);

            safeInvoker.getClass();
            CallbackRunner.runSafely(task, "sessionReady");
        }
    }

    /**
     * This path settles a pending read. If the arbiter's read session targets the same UUID, a
     * status of 0 copies the snapshot value into it and completes it as a success, and any other
     * status completes it with -5. The result is dispatched after the arbiter lock is released.
     */
    public final void onWriteResultSync(BluetoothGattCharacteristic characteristic, int i) {
        BluetoothGattCharacteristic snapshot = copyCharacteristic(characteristic);
        GattWriteArbiter arbiter = this.writeArbiter;

        PendingState reentrantCallback = null;
        boolean readMatched = false;
        synchronized (arbiter) {
            BondSession session = arbiter.readSession;
            if (session != null) {
                BluetoothGattCharacteristic readCharacteristic = (BluetoothGattCharacteristic) session.characteristic;

                if (readCharacteristic.getUuid().equals(snapshot.getUuid())) {
                    readMatched = true;
                    if (i != 0) {
                        reentrantCallback = arbiter.detachReadSession(-5, false);
                    } else {
                        ((BluetoothGattCharacteristic) arbiter.readSession.characteristic).setValue(snapshot.getValue());
                        reentrantCallback = arbiter.detachReadSession(0, true);
                    }
                }
            }
        }
        if (readMatched) {
            GattWriteArbiter.dispatchReadResult(reentrantCallback);
        }

        // The generation is read before the released check and handed to the task, so the queued
        // work carries the generation seen when the callback arrived. The task is queued whether
        // or not a read matched.
        int sessionGeneration = readGeneration();
        synchronized (this) {
            if (this.released) {
                return;
            }
            ensureExecutor();
            this.executor.execute(new DispatchTask(this, sessionGeneration, snapshot, (BindingKey) null));
        }
    }

    /**
     * Callbacks are discarded when no write session is active or the UUID differs from the active
     * write's characteristic. A cancelled session completes with -6, a non-zero status with -3,
     * and a success moves on to writeNextChunk.
     */
    public final void onWriteCallback(BluetoothGattCharacteristic characteristic, int status) {
        GattWriteArbiter arbiter = this.writeArbiter;
        PendingState reentrantCallback = null;
        boolean hasPendingGuard = false;
        synchronized (arbiter) {
            ArbiterToken current = arbiter.writeSession;
            if (current == null) {
                CommonHelpers.logVerbose("discard stale write callback");
                return;
            } else {
                BluetoothGattCharacteristic activeCharacteristic = ((BleWriteRequest) current.command).getCharacteristic();

                if (!activeCharacteristic.getUuid().equals(characteristic.getUuid())) {
                    CommonHelpers.logVerbose("discard unrelated write callback");
                    return;
                } else {
                    current = arbiter.writeSession;
                    if (current.cancelled) {
                        reentrantCallback = arbiter.detachWriteSession(-6, false);
                    } else if (status != 0) {
                        reentrantCallback = arbiter.detachWriteSession(-3, false);
                    } else {
                        reentrantCallback = (PendingState) arbiter.writeNextChunk(current, true).getTarget();
                    }

                    ArbiterToken pending;
                    // If the completion belongs to the request parked in pendingWriteSession, it
                    // is stored in pendingCompletion and not dispatched. For example, a completion
                    // with requestId 7 while the pending session id is 7 is held, and any other id
                    // is dispatched after the lock is released.
                    if (reentrantCallback != null && (pending = arbiter.pendingWriteSession) != null && reentrantCallback.requestId == pending.id) {
                        hasPendingGuard = true;
                    }
                    if (hasPendingGuard) {
                        arbiter.pendingCompletion = reentrantCallback;
                    }
                }
            }
        }
        if (!hasPendingGuard) {
            GattWriteArbiter.dispatchWriteResult(reentrantCallback);
        }
    }

    /**
     * This is the final teardown. Beyond what clearSession does, it marks the connection released
     * and shuts down the scheduler's executor. It releases the request queue instead of posting a
     * cleanup task and resets the stream adapter. It runs the session callbacks in mode 1 before
     * emptying both callback lists, and then shuts down the executor.
     */
    public final void releaseSession() {
        synchronized (lock) {
            if (this.released) {
                return;
            }
            CommonHelpers.logVerbose("command_session_release runtimeId=" + CommandTrace.identityHex(this) + ", bleSessionId=" + CommandTrace.identityHex(getSession()));
            // Setting released first makes concurrent attach, bind, clear and read-result calls
            // return early while the teardown below runs.
            this.released = true;
            this.sessionReady = false;

            releaseCodec();
            this.deviceLogs.cancelAll(true);
            notifyCodec("release");

            AiControlListener listener = this.aiControlListener;

            this.bkEventDispatcher.removeOpcodeListener(0x3F, listener);

            BtConnectionStateStore photoStreamController = this.taskScheduler;

            // The scheduler is reset and its executor shut down under the store's monitor, so
            // nothing is scheduled between the two steps.
            synchronized (photoStreamController) {
                photoStreamController.reset();
                ExecutorService schedulerExecutor = photoStreamController.scheduler;

                if (schedulerExecutor != null) {
                    schedulerExecutor.shutdownNow();
                }
            }
            PhotoCapture photoSession = PhotoHub.session;
            photoSession.resetAction(this.bleListener);

            this.bkTranslationController.reset();

            BkDeviceStateManager bkEventDispatcher = this.bkEventDispatcher;

            bkEventDispatcher.stopAudioRuntime("release");
            bkEventDispatcher.batteryReported = false;
            bkEventDispatcher.bindingEventsEnabled = false;
            AIManager.getInstance().resetAiStatusSender(this.aiStatusSender);
            this.aiStatusSender.resetSession();

            int newGeneration;
            synchronized (this) {
                newGeneration = ++this.generation;
                this.session = null;
                this.sessionToken = null;
                this.deviceAddress = null;
                this.featureRouteTable = FeatureRouteTable.createDefault();
            }
            this.commandDispatcher.cancelStaleOrientationRequests(newGeneration, "release");

            this.callbackRegistry.clear();

            this.requestQueue.release();
            this.writeArbiter.reset();
            CommandSender sender = CommandSender.getInstance();
            GattWriteArbiter connectionArbiter = this.writeArbiter;

            if (sender.arbiter == connectionArbiter) {
                sender.arbiter = null;
            }
            CharacteristicHolder holder = this.legacyNotifyAdapter;

            synchronized (holder.proxy) {
                holder.proxy.commandBytes = null;
            }
            this.bkStreamAdapter.resetSession();
            DisconnectListener callbacks = this.sessionCallbacks;

            ArrayList snapshot;
            synchronized (callbacks) {
                snapshot = new ArrayList(callbacks.items);
            }

            // The callbacks still run here, before the clear on the next lines. Each registered
            // step therefore gets its release notice once.
            for (Object stepObj : snapshot) {
                Step step = (Step) stepObj;
                CallbackTask task = new CallbackTask(step, 1);
                CallbackRunner safeInvoker = this.safeCallbackInvoker;

                safeInvoker.getClass();
                CallbackRunner.runSafely(task, "sessionRelease");
            }
            this.sessionCallbacks.clear();
            synchronized (this.readyListeners) {
                this.readyListeners.clear();
            }
            synchronized (this) {
                // This runs under the same monitor as ensureExecutor and the released checks, so
                // no new executor can be created after this point.
                this.executor.shutdownNow();
            }
        }
    }

    public final void removeSessionCallback(Step step) {
        DisconnectListener callbacks = this.sessionCallbacks;

        synchronized (callbacks) {
            callbacks.items.remove(step);
        }
    }

    public final void removeReadyListener(PacketListener listener) {
        synchronized (this.readyListeners) {
            this.readyListeners.remove(listener);
        }
    }

    /**
     * The controller is reset only from AI_CHAT or CONFLICT_DRAINING. Its pending commands are
     * split into succeeded and failed groups under its lock, and after that the error goes to the
     * stream adapter, the successes complete and the failures get code 9. The AI status sender
     * below is updated in every state.
     */
    public final void resetTranslation(int error) {
        TranslationStateMachine controller = this.bkTranslationController;

        controller.getClass();
        ArrayList pending = new ArrayList<>();
        ArrayList failed = new ArrayList<>();
        Object controllerLock = controller.lock;
        translationReset: {
            synchronized (controllerLock) {
                TranslationState state = controller.state;
                if (state != TranslationState.AI_CHAT && state != TranslationState.CONFLICT_DRAINING) {
                    break translationReset;
                }
                controller.state = TranslationState.NONE;
                controller.drainPending = false;
                controller.generation++;
                controller.partitionPending(pending, failed);
            }
            controller.host.getBkStreamAdapter().dispatchAction(error);
            TranslationStateMachine.succeedPending(pending);
            TranslationStateMachine.failPending(9, failed);
        }
        AiSessionController sender = this.aiStatusSender;

        synchronized (sender.stateLock) {
            // For example, error 4 keeps pendingStop and sets state 5, error 2 clears pendingStop
            // and sets state 1, and error 3 clears it and sets state 5.
            if (error != 4) {
                sender.pendingStop = false;
            }
            // codes 2 and 5 keep the AI status ready, the others close it
            if (error != 2 && error != 5) {
                sender.state = 5;
            } else {
                sender.state = 1;
            }
        }
    }
}
