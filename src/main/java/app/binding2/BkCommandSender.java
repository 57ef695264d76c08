/*
 * Builds device commands and queues them on a BLE connection, with separate paths for BK sessions
 * and other protocols. Most methods go through sendCommand. It asks the session's mapper for a
 * Command, attaches the parameter and an extra callback when needed, and enqueues the command; if
 * there is no session, mapper or command, it ends in failUnsupported. On non-BK sessions, many
 * queries also store the caller's callback in the connection's callback registry, and several of
 * them remove it again when the send fails. Camera orientation requests carry the connection
 * generation. sendCameraOrientationCommand refuses inactive generations and records cancellable
 * requests in a list guarded by a lock, and cancelStaleOrientationRequests scans that list.
 */
package app.binding2;

import app.auth.AuthDeviceIdHandler;
import app.avi.util.CommonHelpers;
import app.binding.BindingCheckCallback;
import app.command.Command;
import app.command.CommandId;
import app.command.CommandMapper;
import app.command.DeviceSession;
import app.command.DeviceType;
import app.config.ConfigQueryCallback;
import app.debug.actions.VideoOrientationCallback;
import app.device.ChainedCommandCallback;
import app.device.bk.MultiCommandCallback;
import app.format.LogFormatter;
import app.task.CommandOutcomeTask;
import app.task.TaggedHolder;
import app.text.StringUtils;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;
import com.dravelio.glasses.conn.callback.CRPBindingPairingCodeCallback;
import com.dravelio.glasses.conn.callback.CRPCameraOrientationCallback;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.protocol.bk.payload.BkMediaParamPayload;
import com.dravelio.glasses.conn.protos.TakePhoto;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.home.setting.DeviceCommandCallback;
import device.firmware.CameraLedCallback;
import device.firmware.CameraOrientationCallback;
import device.firmware.DeviceVersionCallback;
import device.firmware.DeviceVolumeCallback;
import device.firmware.LanguageInfoCallback;
import device.firmware.StorageInfoCallback;
import device.firmware.VoiceWakeUpCallback;
import device.firmware.WearCheckCallback;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One sender wraps one connection. The pending orientation list is only touched under lock, while
 * boundGeneration is volatile and is read without locking.
 */
public final class BkCommandSender {
    /**
     * Monitor shared by the adding step in sendCameraOrientationCommand and the scanning step in
     * cancelStaleOrientationRequests, so the two never walk and change the list at the same time.
     */
    public final Object lock = new Object();
    /**
     * Holds CancellableRequest entries. An entry is added only if its generation is still active
     * at the moment of insertion, checked under lock.
     */
    public final ArrayList pendingOrientationRequests = new ArrayList();
    /**
     * A value of -1, or any negative value, makes setPairingCodeForBinding fail with -3 before
     * anything is sent.
     */
    public volatile int boundGeneration = -1;

    public final BleConnection connection;

    public BkCommandSender(BleConnection connection) {
        this.connection = connection;
    }

    /**
     * Reports failure code 100 only when the callback is a CRPCommandCallback. A callback of any
     * other type gets only the error log line.
     */
    public static void failUnsupported(Object callback) {
        CommonHelpers.logError("bk command unsupported");
        if (callback instanceof CRPCommandCallback) {
            ((CRPCommandCallback) callback).onFailure(100);
        }
    }

    /**
     * Only afterVideo and generation vary in the log line; the photo fields are always "unchanged"
     * and beforeVideo is always "unknown". For example, generation 7 with z true ends in
     * "afterVideo=PORTRAIT, generation=7".
     */
    public static void logOrientationSetStart(int generation, boolean z) {
        String str = z ? "PORTRAIT" : "LANDSCAPE";
        StringBuilder b = StringUtils.builderOf(
                "camera_orientation_set_start target=VIDEO, beforePhoto=",
                "unchanged",
                ", beforeVideo=",
                "unknown",
                ", afterPhoto=");
        StringUtils.appendAll(b, "unchanged", ", afterVideo=", str, ", generation=");
        b.append(generation);
        CommonHelpers.logVerbose(b.toString());
    }

    /**
     * A request is picked when its generation differs from the given one. For example, pending
     * generations 3, 4 and 4 with generation 4 pick only the generation-3 request.
     */
    public final void cancelStaleOrientationRequests(int generation, String source) {
        // Collect requests of other generations under the lock, cancel them outside it.
        ArrayList list = new ArrayList();
        synchronized (this.lock) {
            Iterator it = this.pendingOrientationRequests.iterator();
            while (it.hasNext()) {
                CancellableRequest request = (CancellableRequest) it.next();
                if (request.generation != generation) {
                    list.add(request);
                }
            }
        }

        Iterator it2 = list.iterator();
        while (it2.hasNext()) {
            CancellableRequest request = (CancellableRequest) it2.next();
            // Only requests whose cancel() returns true are logged and have their timeout task
            // run. Requests that return false are skipped silently.
            if (request.cancel()) {
                CommonHelpers.logDebug(
                        "camera_orientation_request_canceled name="
                                + request.target
                                + ", generation="
                                + request.generation
                                + ", source="
                                + source);
                // The task is run through the safe invoker of the request's own sender's
                // connection, under the tag "cameraOrientationCanceled".
                request.commandSender.connection.getSafeCallbackInvoker().runSafely(
                        request.timeoutTask, "cameraOrientationCanceled");
            }
        }
    }

    /**
     * Accepts 0 or any six-digit value from 100000 to 999999. For example, 12345 fails at once
     * with -2 and no command is queued. The caller's callback is passed twice: wrapped in a
     * DispatchingCallback as the command callback, and raw as the extra parameter.
     */
    public final void checkBindingPairingCode(int code, BindingCheckCallback callback) {
        if (code == 0 || (code >= 100000 && code <= 999999)) {
            sendCommand(
                    CommandId.CHECK_BINDING_PAIRING_CODE,
                    code,
                    new DispatchingCallback(callback, 5),
                    callback);
        } else {
            callback.onFailure(-2);
        }
    }

    /**
     * BK sessions queue the command with no parameter. Every other protocol type queues nothing
     * and runs a CommandOutcomeTask instead, whose flag is true only for DEVICE_MY. The tag names
     * that safe run.
     */
    public final void dispatchCommand(CommandId commandId, String tag, CRPCommandCallback callback) {
        BleConnection connection = this.connection;
        DeviceType deviceProtocolType = connection.getDeviceProtocolType();
        if (deviceProtocolType == DeviceType.DEVICE_BK) {
            sendCommand(commandId, null, callback, null);
            return;
        }
        boolean shouldCallSuccess = deviceProtocolType == DeviceType.DEVICE_MY;
        connection.getSafeCallbackInvoker().runSafely(
                new CommandOutcomeTask(callback, 2, shouldCallSuccess),
                tag);
    }

    /**
     * Returns false without queuing when there is no session, the generation is inactive, the
     * mapper is missing or the mapper yields no command. Unlike sendCommand, it does not call
     * failUnsupported, so each caller decides how to report a rejection.
     */
    public final boolean sendCameraOrientationCommand(
            CommandId commandId,
            Object parameter,
            CRPCommandCallback successCallback,
            CRPCameraOrientationCallback orientationCallback,
            int generation,
            CancellableRequest cancellableRequest) {
        DeviceSession session = connection.getSession();
        if (session == null || !connection.isActiveGeneration(generation)) {
            return false;
        }

        CommandMapper mapper = session.getMapper();
        Command command = mapper == null ? null : mapper.createCommand(commandId, parameter, successCallback);
        if (command == null) {
            return false;
        }

        if (connection.isBkSession() || orientationCallback != null) {
            command = command.withParameters(parameter, orientationCallback);
        }

        // The condition carries the generation and this sender, and it is attached before tracking
        // so the queued command always holds it.
        command = command.withCondition(new TaggedHolder(generation, 11, this));
        if (cancellableRequest != null) {
            // The request is only tracked while its generation is still active.
            synchronized (this.lock) {
                // The generation is checked again under the lock, because it may have changed
                // since the first check. A false result here returns after the command was built
                // but before it is queued, so nothing is sent and the request is not tracked.
                if (!connection.isActiveGeneration(cancellableRequest.generation)) {
                    return false;
                }
                this.pendingOrientationRequests.add(cancellableRequest);
            }
        }

        // Enqueuing happens outside the lock, after the request is tracked.
        connection.getRequestQueue().enqueue(command);
        return true;
    }

    /**
     * Returns true once the command is queued, not when the device replies. A null session, mapper
     * or command reports the failure through failUnsupported and returns false.
     */
    public final boolean sendCommand(
            CommandId commandId,
            Object parameter,
            CRPCommandCallback callback,
            Object orientationCallback) {
        BleConnection connection = this.connection;
        DeviceSession session = connection.getSession();
        CommandMapper mapper = session == null ? null : session.getMapper();
        Command command = mapper == null ? null : mapper.createCommand(commandId, parameter, callback);
        if (command == null) {
            failUnsupported(callback);
            return false;
        }

        // On non-BK sessions with no extra callback, the command keeps the form the mapper built.
        if (connection.isBkSession() || orientationCallback != null) {
            command = command.withParameters(parameter, orientationCallback);
        }

        connection.getRequestQueue().enqueue(command);
        return true;
    }

    /**
     * Logs the request_rejected reason and hands the callback to a DispatchTask2 on the safe
     * invoker, so the caller hears of the rejection.
     */
    public final void reportOrientationRejected(int generation, VideoOrientationCallback callback, boolean portrait) {
        CommonHelpers.logDebug(
                "camera_orientation_set_result target=VIDEO, portrait="
                        + portrait
                        + ", generation="
                        + generation
                        + ", failureReason=request_rejected");
        this.connection.getSafeCallbackInvoker().runSafely(
                new DispatchTask2(callback, 4),
                "cameraOrientationSetRejected");
    }

    /**
     * On BK sessions the caller's callback rides as the extra parameter. On other sessions it is
     * stored in the registry only after a successful queue.
     */
    public final void queryAudioState(CRPAudioStateCallback callback) {
        if (connection.isBkSession()) {
            sendCommand(
                    CommandId.QUERY_AUDIO_STATE,
                    null,
                    new DispatchingCallback("query audio state", 2),
                    callback);
            return;
        }
        if (sendCommand(
                CommandId.QUERY_AUDIO_STATE, null, new MultiCommandCallback(11, this, callback), null)) {
            DeviceCallbackRegistry registry = connection.getCallbackRegistry();
            synchronized (registry) {
                registry.audioStateCallback = callback;
            }
        } else {
            DeviceCallbackRegistry registry = connection.getCallbackRegistry();
            synchronized (registry) {
                // Clears the registry only if it still holds this same callback, so a callback
                // registered by another caller is kept.
                if (registry.audioStateCallback == callback) {
                    registry.audioStateCallback = null;
                }
            }
        }
    }

    /**
     * Non-BK sessions send nothing and report through a DispatchTask2 tagged as unsupported.
     */
    public final void queryCameraLedLevel(CameraLedCallback callback) {
        BleConnection connection = this.connection;
        if (connection.isBkSession()) {
            sendCommand(
                    CommandId.QUERY_CAMERA_LED_LEVEL,
                    null,
                    new MultiCommandCallback(8, this, callback),
                    callback);
        } else {
            connection.getSafeCallbackInvoker().runSafely(
                    new DispatchTask2(callback, 8),
                    "cameraLedLevelUnsupported");
        }
    }

    public final void queryCameraOrientation(CameraOrientationCallback callback) {
        BleConnection connection = this.connection;
        int generation;
        // Reads the generation under the connection's monitor, so the value is fixed before the
        // send.
        synchronized (connection) {
            generation = connection.generation;
        }
        // Passes no cancellable request, so this query is never added to the pending list. A
        // rejection is only logged.
        if (!sendCameraOrientationCommand(
                CommandId.QUERY_CAMERA_ORIENTATION,
                null,
                new DispatchingCallback("query camera orientation", 2),
                callback,
                generation,
                null)) {
            LogFormatter.logWithInt(generation, "query camera orientation rejected: generation=");
        }
    }

    /**
     * On non-BK sessions the command goes out with no command callback. The registry is set only
     * on success and is not cleared on failure.
     */
    public final void queryDeviceId(AuthDeviceIdHandler callback) {
        if (connection.isBkSession()) {
            sendCommand(
                    CommandId.QUERY_DEVICE_ID,
                    null,
                    new DispatchingCallback("query device id", 2),
                    callback);
            return;
        }
        if (sendCommand(CommandId.QUERY_DEVICE_ID, null, null, null)) {
            DeviceCallbackRegistry registry = connection.getCallbackRegistry();
            synchronized (registry) {
                registry.deviceIdCallback = callback;
            }
        }
    }

    public final void queryDeviceStorage(StorageInfoCallback callback) {
        if (connection.isBkSession()) {
            sendCommand(
                    CommandId.QUERY_DEVICE_STORAGE,
                    null,
                    new DispatchingCallback("query device storage", 2),
                    callback);
            return;
        }
        if (sendCommand(
                CommandId.QUERY_DEVICE_STORAGE,
                null,
                new MultiCommandCallback(12, this, callback),
                null)) {
            DeviceCallbackRegistry registry = connection.getCallbackRegistry();
            synchronized (registry) {
                registry.deviceStorageInfoCallback = callback;
            }
        } else {
            DeviceCallbackRegistry registry = connection.getCallbackRegistry();
            synchronized (registry) {
                if (registry.deviceStorageInfoCallback == callback) {
                    registry.deviceStorageInfoCallback = null;
                }
            }
        }
    }

    public final void queryDeviceVersion(VersionInfo.VersionType versionType, DeviceVersionCallback callback) {
        if (connection.isBkSession()) {
            sendCommand(
                    CommandId.QUERY_DEVICE_VERSION,
                    versionType,
                    new DispatchingCallback("query device version", 2),
                    callback);
            return;
        }
        // The callback and the requested version type are both stored in the registry, each under
        // its own synchronized block. On failure, clearDeviceVersionCallback receives the
        // callback.
        if (sendCommand(
                CommandId.QUERY_DEVICE_VERSION, versionType, new MultiCommandCallback(6, this, callback), null)) {
            DeviceCallbackRegistry registry = connection.getCallbackRegistry();
            synchronized (registry) {
                registry.deviceVersionCallback = callback;
            }
            registry = connection.getCallbackRegistry();
            synchronized (registry) {
                registry.deviceVersionType = versionType;
            }
        } else {
            connection.getCallbackRegistry().clearDeviceVersionCallback(callback);
        }
    }

    public final void queryDeviceVolume(DeviceVolumeCallback callback) {
        if (connection.isBkSession()) {
            sendCommand(
                    CommandId.QUERY_DEVICE_VOLUME,
                    null,
                    new DispatchingCallback("query device volume", 2),
                    callback);
            return;
        }
        if (sendCommand(CommandId.QUERY_DEVICE_VOLUME, null, new MultiCommandCallback(4, this, callback), null)) {
            DeviceCallbackRegistry registry = connection.getCallbackRegistry();
            synchronized (registry) {
                registry.deviceVolumeCallback = callback;
            }
        } else {
            DeviceCallbackRegistry registry = connection.getCallbackRegistry();
            synchronized (registry) {
                if (registry.deviceVolumeCallback == callback) {
                    registry.deviceVolumeCallback = null;
                }
            }
        }
    }

    /**
     * On BK sessions LanguageQueryCallback is built with 0, and on other sessions with 1.
     */
    public final void queryLanguage(LanguageInfoCallback callback) {
        if (connection.isBkSession()) {
            sendCommand(
                    CommandId.QUERY_LANGUAGE,
                    null,
                    new LanguageQueryCallback(callback, 0),
                    callback);
            return;
        }
        // Unlike the other queries, the callback is registered before sending and then removed if
        // the send fails and the registry still holds it.
        DeviceCallbackRegistry registry = connection.getCallbackRegistry();
        synchronized (registry) {
            registry.languageInfoCallback = callback;
        }
        if (!sendCommand(
                CommandId.QUERY_LANGUAGE, null, new LanguageQueryCallback(callback, 1), null)) {
            registry = connection.getCallbackRegistry();
            synchronized (registry) {
                if (registry.languageInfoCallback == callback) {
                    registry.languageInfoCallback = null;
                }
            }
        }
    }

    /**
     * BK sessions fail at once through failUnsupported. Other sessions register the callback only
     * after a successful send and do not clear it on failure.
     */
    public final void queryNotificationConfig(ConfigQueryCallback callback) {
        if (connection.isBkSession()) {
            failUnsupported(callback);
            return;
        }
        if (sendCommand(CommandId.QUERY_NOTIFICATION_CONFIG, null, null, null)) {
            DeviceCallbackRegistry registry = connection.getCallbackRegistry();
            synchronized (registry) {
                registry.notificationConfigCallback = callback;
            }
        }
    }

    /**
     * Same pattern as queryNotificationConfig, but it uses the screen-config command and registry
     * slot.
     */
    public final void queryScreenConfig(ConfigQueryCallback callback) {
        if (connection.isBkSession()) {
            failUnsupported(callback);
            return;
        }
        if (sendCommand(CommandId.QUERY_SCREEN_CONFIG, null, null, null)) {
            DeviceCallbackRegistry registry = connection.getCallbackRegistry();
            synchronized (registry) {
                registry.screenConfigCallback = callback;
            }
        }
    }

    public final void queryVoiceWakeUp(VoiceWakeUpCallback callback) {
        if (connection.isBkSession()) {
            sendCommand(
                    CommandId.QUERY_VOICE_WAKE_UP,
                    null,
                    new DispatchingCallback(callback, 4),
                    callback);
            return;
        }
        if (sendCommand(
                CommandId.QUERY_VOICE_WAKE_UP, null, new MultiCommandCallback(7, this, callback), null)) {
            DeviceCallbackRegistry registry = connection.getCallbackRegistry();
            synchronized (registry) {
                registry.voiceWakeUpCallback = callback;
            }
        } else {
            DeviceCallbackRegistry registry = connection.getCallbackRegistry();
            synchronized (registry) {
                if (registry.voiceWakeUpCallback == callback) {
                    registry.voiceWakeUpCallback = null;
                }
            }
        }
    }

    /**
     * Asks the glasses for their state (the debug screen calls it by name); the reply's wear flag
     * reaches the wear state listener.
     */
    public final void queryDeviceWearState() {
        // No parameter and no callback are given, so a failed lookup only logs through
        // failUnsupported.
        sendCommand(CommandId.QUERY_FEATURE_ACTIVE_STATE, null, null, null);
    }

    public final void queryWearCheck(WearCheckCallback callback) {
        if (connection.isBkSession()) {
            sendCommand(
                    CommandId.QUERY_WEAR_CHECK,
                    null,
                    new DispatchingCallback("query wear check", 2),
                    callback);
            return;
        }
        // On failure the same identity check as in queryAudioState protects another caller's
        // wear-check callback.
        if (sendCommand(CommandId.QUERY_WEAR_CHECK, null, new MultiCommandCallback(9, this, callback), null)) {
            DeviceCallbackRegistry registry = connection.getCallbackRegistry();
            synchronized (registry) {
                registry.wearCheckCallback = callback;
            }
        } else {
            DeviceCallbackRegistry registry = connection.getCallbackRegistry();
            synchronized (registry) {
                if (registry.wearCheckCallback == callback) {
                    registry.wearCheckCallback = null;
                }
            }
        }
    }

    /**
     * Only six-digit codes pass; unlike checkBindingPairingCode, 0 is rejected here with -2.
     * PairingCodeCommandCallback is built with 0 here.
     */
    public final void setBindingPairingCode(int code, CRPBindingPairingCodeCallback callback) {
        if (code >= 100000 && code <= 999999) {
            sendCommand(
                    CommandId.SET_BINDING_PAIRING_CODE,
                    code,
                    new PairingCodeCommandCallback(0, callback),
                    callback);
        } else {
            callback.onFailure(-2);
        }
    }

    /**
     * Non-BK sessions send nothing and report through a DispatchTask2 tagged as unsupported.
     */
    public final void setCameraLedLevel(int level, DeviceCommandCallback callback) {
        BleConnection connection = this.connection;
        if (!connection.isBkSession()) {
            connection.getSafeCallbackInvoker().runSafely(
                    new DispatchTask2(callback, 1),
                    "cameraLedLevelUnsupported");
            return;
        }

        // Clamps the level to 0..3. For example, 5 becomes 3 and -1 becomes 0, and either case is
        // logged; 2 passes through unchanged.
        int clamped = level < 0 ? 0 : level > 3 ? 3 : level;
        if (clamped != level) {
            CommonHelpers.logDebug(
                    "bk camera LED level out of range: raw=" + level + ", normalized=" + clamped);
        }
        sendCommand(CommandId.SEND_CAMERA_LED_LEVEL, clamped, callback, null);
    }

    /**
     * Both branches build the same cancellable request and callbacks. They differ in the
     * parameter: a thumbnail BkMediaParamPayload for BK sessions, and the raw boolean for others.
     * They also differ in whether the start log comes before or after building the request.
     */
    public final void setCameraOrientation(boolean portrait, VideoOrientationCallback callback) {
        BleConnection connection = this.connection;
        int generation;
        synchronized (connection) {
            generation = connection.generation;
        }

        if (connection.isBkSession()) {
            CancellableRequest request = new CancellableRequest(
                    this,
                    generation,
                    new CameraOrientationTimeoutTask(generation, callback, portrait));
            BkMediaParamPayload parameter = BkMediaParamPayload.createThumbnail(portrait);
            logOrientationSetStart(generation, portrait);
            // Passing the request lets sendCameraOrientationCommand add it to the pending list, so
            // a later cancelStaleOrientationRequests call with another generation can pick it.
            if (!sendCameraOrientationCommand(
                    CommandId.SEND_CAMERA_ORIENTATION,
                    parameter,
                    new CameraOrientationVideoCallback(this, generation, request, portrait, callback),
                    null,
                    generation,
                    request)) {
                reportOrientationRejected(generation, callback, portrait);
            }
        } else {
            logOrientationSetStart(generation, portrait);
            CancellableRequest request = new CancellableRequest(
                    this,
                    generation,
                    new CameraOrientationTimeoutTask(generation, callback, portrait));
            if (!sendCameraOrientationCommand(
                    CommandId.SEND_CAMERA_ORIENTATION,
                    portrait,
                    new CameraOrientationVideoCallback(this, generation, request, portrait, callback),
                    null,
                    generation,
                    request)) {
                reportOrientationRejected(generation, callback, portrait);
            }
        }
    }

    /**
     * The range check runs first (-2), then the binding check (-3). For example, 999999 with
     * boundGeneration -1 fails with -3. PairingCodeCommandCallback is built with 1 here.
     */
    public final void setPairingCodeForBinding(int code, CRPBindingPairingCodeCallback callback) {
        if (code < 100000 || code > 999999) {
            callback.onFailure(-2);
            return;
        }
        if (boundGeneration < 0 || !connection.isActiveGeneration(boundGeneration)) {
            callback.onFailure(-3);
            return;
        }
        sendCommand(
                CommandId.SET_BINDING_PAIRING_CODE,
                code,
                new PairingCodeCommandCallback(1, callback),
                callback);
    }

    /**
     * Sends with no parameter; an unsupported session reaches the callback through
     * failUnsupported.
     */
    public final void stopTranslation(CRPCommandCallback callback) {
        sendCommand(CommandId.STOP_TRANSLATION, null, callback, null);
    }

    public final void takePhoto(TakePhoto.PhotoMode mode, CRPCommandCallback callback) {
        BleConnection connection = this.connection;
        CRPCommandCallback wrappedCallback = callback;
        // Only BK sessions in AI recognition mode reset the photo stream state. Every other mode
        // or session sends the caller's callback unchanged.
        if (connection.isBkSession() && mode == TakePhoto.PhotoMode.ModeAIRecognition) {
            BtConnectionStateStore photoStream = connection.taskScheduler;
            long id;
            // All resets happen under the store's monitor: any active stream is aborted, the start
            // timeout is cancelled, the store is marked as awaiting the first chunk, and a new id
            // is taken.
            synchronized (photoStream) {
                if (photoStream.streamActive) {
                    photoStream.abort("new photo request", false);
                }
                photoStream.cancelStartTimeout();
                photoStream.awaitingFirstChunk = true;
                // Pre-increment gives each request a fresh id; for example, pendingId 4 yields id
                // 5, which is stored before the lock is released.
                id = ++photoStream.pendingId;
            }
            // The chained callback carries this id together with the caller's callback.
            wrappedCallback = new ChainedCommandCallback(connection, id, callback, 1);
        }
        sendCommand(CommandId.TAKE_PHOTO, mode, wrappedCallback, null);
    }
}
