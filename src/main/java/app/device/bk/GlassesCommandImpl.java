/*
 * Translates the DeviceController requests into traffic to the glasses over three paths. The first
 * is the sender, which takes typed CommandId requests and queries. The second is the raw link,
 * which takes packets built from a group number, a command number and an optional protobuf
 * payload; it sends them either at once or through its transmit queue with a priority and a result
 * callback. The third is an optional guard that keeps device log downloads apart from OTA and
 * media work by handing out tokens and claiming the shared GATT write arbiter. The Wi-Fi methods
 * share the credentials in SessionHolder and the static state in NetworkBinder.
 */
package app.device.bk;

import app.binding.BindingCheckCallback;
import app.binding.BindingModeCallback;
import app.binding.BindingPairingCodeCallback;
import app.binding.BindingRestoreReplyCallback;
import app.binding.PairingCommandCallback;

import app.reminder.DecisionAckCallback;
import app.reminder.TimeSyncCallback;
import app.reminder.ReminderSyncCallback;

import app.command.CommandId;
import app.command.DeviceType;

import app.ble.queue.CommandPriority;
import encoder.CommandEncoder;
import app.packet.CameraPackets;
import packet.PacketBuilder;
import app.packet.PhotoPackets;
import app.device.link.GlassesConnection;
import log.Logger;
import app.util.RangeChecks;
import app.config.ConfigQueryCallback;
import app.auth.AuthDeviceIdHandler;
import app.bt.PairingStateCallback;
import media.download.MediaFileDownloader;
import app.simultaneous.SimultaneousCommandCallback;
import app.simultaneous.FlaggedCommandCallback;
import app.ota2.PassiveOtaListener;
import app.db.dao.ProviderHolder;
import app.p2p.NetworkBinder;
import app.p2p.P2pAddressSession;
import app.p2p.SessionHolder;
import app.util4.ImageBackupUtils;
import app.model.types.SourceType;
import app.transfer.TransferTimeoutTask;
import app.tasks.TaskRunnable;
import app.debug.actions.DeviceLogCallback;
import app.debug.actions.VideoOrientationCallback;
import app.firmware.ota.VisionOtaListener;
import ota.OtaManager;
import ota.OtaManagerHolder;

import device.firmware.AiButtonModeCallback;
import device.firmware.AudioVersionCallback;
import com.dravelio.glasses.conn.callback.CRPAutomaticShutdownTimeCallback;
import device.firmware.CameraLedCallback;
import device.firmware.CameraOrientationCallback;
import device.firmware.DeviceVersionCallback;
import device.firmware.DeviceVolumeCallback;
import device.firmware.LanguageInfoCallback;
import device.firmware.StorageInfoCallback;
import device.firmware.VideoConfigCallback;
import device.firmware.VoiceWakeUpCallback;
import device.firmware.WearCheckCallback;

import app.binding2.DispatchingCallback;
import app.binding2.DeviceCallbackRegistry;
import app.binding2.GuardedBindingModeCallback;
import app.binding2.BkCommandSender;
import app.binding2.BleConnection;
import app.binding2.GattWriteArbiter;
import app.binding2.CommandRuntime;
import app.binding2.CallbackRunner;
import app.binding2.DeviceLogTask;
import app.binding2.WriteOwner;
import app.binding2.DispatchTask2;
import app.binding2.DeviceLogTransfer;
import app.binding2.CallbackDispatchTask;

import com.dravelio.glasses.conn.callback.CRPOpticalFunctionInfoCallback;
import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;
import com.dravelio.glasses.conn.callback.CRPBindingCtrlCallback;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.listener.CRPOtaListener;
import com.dravelio.glasses.conn.protos.GallaLinReminderList;
import com.dravelio.glasses.conn.protos.GallaLinReminderReply;
import com.dravelio.glasses.conn.protos.AudioCtrl;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.conn.protos.BrightScreenInfo;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.conn.protos.TakePhoto;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.conn.protos.VideoRecord;
import com.dravelio.glasses.conn.protos.WifiCtrl;
import com.dravelio.glasses.home.media.utils.MediaFileHelper;
import com.dravelio.glasses.home.setting.DeviceCommandCallback;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareOtaListener;

import java.io.File;
import java.util.Timer;
import java.util.function.Consumer;

/**
 * Implementation of {@link DeviceController} that routes requests through the command sender,
 * the raw command link and, when one is wired, the device log download guard.
 */
public final class GlassesCommandImpl implements DeviceController {

    /**
     * Typed command path; its connection field also gives access to the callback registry, the
     * safe callback invoker and the session generation used below.
     */
    public final BkCommandSender sender;
    /**
     * Raw packet path: link.send writes a packet with no result callback, while link.txQueue
     * queues it by priority and can report a result.
     */
    public final GlassesConnection connection;

    // Null when no device log download guard is wired; guarded operations then run directly.
    public final DeviceLogTransfer downloadGuard;

    /**
     * Only stores the three collaborators; downloadGuard may be null, and every guarded method
     * checks for that first.
     */
    public GlassesCommandImpl(BkCommandSender sender, GlassesConnection connection, DeviceLogTransfer downloadGuard) {
        this.sender = sender;
        this.connection = connection;
        this.downloadGuard = downloadGuard;
    }

    @Override
    public void removeAlarmListener(ConfigQueryCallback callback) {
        // Issues the screen configuration query; the sender owns delivery of the reply to the
        // callback.
        sender.queryScreenConfig(callback);
    }

    @Override
    public void setSensorListener(AuthDeviceIdHandler callback) {
        sender.queryDeviceId(callback);
    }

    @Override
    public void setBindingCtrlCallback(CRPBindingCtrlCallback callback) {
        // Stored under the registry lock.
        DeviceCallbackRegistry registry = sender.connection.getCallbackRegistry();
        // Writing the field while holding the registry's monitor makes the new callback visible to
        // any code that reads it under the same lock.
        synchronized (registry) {
            registry.bindingCtrlCallback = callback;
        }
    }

    @Override
    public void setLanguageCode(int language) {
        // Fire-and-forget: both callback arguments are null, so no result comes back through this
        // class.
        sender.sendCommand(CommandId.SEND_LANGUAGE, language, null, null);
    }

    @Override
    public boolean rebindPassiveOtaListener(PassiveOtaListener callback) {
        // Returns false without storing or calling the listener.
        return false;
    }

    @Override
    public void stopVideo() {
        VideoRecord.VideoAction action = VideoRecord.VideoAction.StopRecord;
        // Group 2, command 1 carries a VideoRecord; here it has only the StopRecord action, while
        // startVideo sends the same pair with StartRecord plus a config.
        byte[] payload = PacketBuilder.build(2, 1, VideoRecord.newBuilder().setAction(action).build().toByteArray());
        // Sent straight on the link, so unlike startVideo there is no priority and no result
        // callback.
        connection.link.send(payload);
    }

    /**
     * Re-attaches a listener to a running vision OTA. Rejected while a device log download is active.
     */
    @Override
    public void setFirmwareListener(VisionOtaListener listener) {
        DeviceLogTransfer guard = downloadGuard;
        if (guard != null) {
            boolean downloading;
            // The download state is read under the guard's lock, the same lock that
            // checkFileSupport holds when it sets currentTask.
            synchronized (guard) {
                downloading = guard.currentTask != null;
            }
            if (downloading) {
                // Same error code and message that runGuardedTask uses when it cannot get a token.
                listener.onError(25, "Device log download in progress");
                return;
            }
        }
        OtaManager manager = OtaManagerHolder.instance;
        synchronized (manager) {
            // The listener is swapped only while an OTA is active; otherwise a warning is logged
            // and the listener gets no call at all.
            if (manager.active) {
                manager.listener = listener;
                return;
            }
            Logger.warn("Ignore vision OTA resume: no active task");
        }
    }

    @Override
    public void setVolumeInfo(DeviceVolumeCallback callback) {
        sender.queryDeviceVolume(callback);
    }

    @Override
    public void queryBtState(PairingStateCallback callback) {
        // The listener is stored before the query packet (2, 26) goes out, so a reply handled
        // right after the send can already find it.
        connection.link.callbacks.deviceBtStateListener = callback;
        connection.link.send(PacketBuilder.build(2, 26, null));
    }

    @Override
    public void queryAudioState(CRPAudioStateCallback callback) {
        // Same store-then-send order as queryBtState, using packet group 2, command 2.
        connection.link.callbacks.audioStateCallback = callback;
        connection.link.send(PacketBuilder.build(2, 2, null));
    }

    @Override
    public void queryLanguage(LanguageInfoCallback callback) {
        sender.queryLanguage(callback);
    }

    @Override
    public void setBrightScreen(BrightScreenInfo info) {
        // The screen configuration is passed as the command argument, with no callbacks.
        sender.sendCommand(CommandId.SEND_SCREEN_CONFIG, info, null, null);
    }

    @Override
    public void startPairing() {
        sender.sendCommand(CommandId.QUERY_NEW_MEDIA_FILE, null, null, null);
    }

    @Override
    public void setVideoConfig(VideoConfig config, CRPCommandCallback callback) {
        // Packet (2, 12) with a config payload sets the video configuration; setVideoState sends
        // the same pair with no payload as a query.
        byte[] payload = PacketBuilder.build(2, 12, config.toByteArray());
        connection.link.txQueue.enqueueWithCallback(payload, CommandPriority.NORMAL, callback);
    }

    @Override
    public void uploadFirmware(File file, FirmwareOtaListener listener) {
        // The second OtaStartConsumer argument is 0 here and 1 in uploadFile; both run inside
        // runGuardedTask, so they fail with code 25 while a download holds the guard.
        runGuardedTask(listener, new OtaStartConsumer(file, 0));
    }

    @Override
    public void setAlarmListener(ConfigQueryCallback callback) {
        // Issues the notification configuration query through the sender.
        sender.queryNotificationConfig(callback);
    }

    @Override
    public void setPairingCodeForBinding(int code, BindingPairingCodeCallback callback) {
        sender.setPairingCodeForBinding(code, callback);
    }

    @Override
    public void setAutomaticShutdown(int minutes) {
        // Accepts 0 to 254 inclusive: for example, 30 is sent, while 255 or -1 goes to
        // reportOutOfRange and nothing is sent.
        if (minutes >= 0 && minutes <= 254) {
            sender.sendCommand(CommandId.SEND_AUTOMATIC_SHUTDOWN_TIME, minutes, null, null);
            return;
        }
        RangeChecks.reportOutOfRange(minutes, "automatic shutdown minutes out of range: ");
    }

    @Override
    public void queryWearCheck(WearCheckCallback callback) {
        sender.queryWearCheck(callback);
    }

    @Override
    public void setWearCheck(boolean enable) {
        sender.sendCommand(CommandId.SEND_WEAR_CHECK, enable, null, null);
    }

    @Override
    public void setOpticalFunction(CRPOpticalFunctionInfoCallback callback) {
        connection.link.callbacks.opticalFunctionListener = callback;
        // Store-then-send again, here with packet group 1, command 11 and no payload.
        connection.link.send(PacketBuilder.build(1, 11, null));
    }

    @Override
    public void setVoiceWakeUpCallback(VoiceWakeUpCallback callback) {
        sender.queryVoiceWakeUp(callback);
    }

    @Override
    public void requestBtConnection(CommandResultCallback callback) {
        // dispatchCommand takes a text label besides the command id and callback, unlike the
        // sendCommand calls elsewhere.
        sender.dispatchCommand(CommandId.REQUEST_BT_CONNECTION, "request bt connection", callback);
    }

    @Override
    public void setDeviceSetting(int value, DeviceCommandCallback callback) {
        // The int value is forwarded unchanged as a camera LED level.
        sender.setCameraLedLevel(value, callback);
    }

    /**
     * Uploads a file via vision OTA inside a guarded task; a null file goes straight to the OTA manager.
     */
    @Override
    public void uploadFile(File file, VisionOtaListener listener) {
        if (file != null) {
            // A non-null file takes the guarded path with mode 1.
            runGuardedTask(listener, new OtaStartConsumer(file, 1));
            return;
        }
        // A null file skips the guard and is passed as null to startVisionOta.
        OtaManagerHolder.instance.startVisionOta(file, listener);
    }

    @Override
    public void setBindingModeCallback(BindingModeCallback callback) {
        // boundGeneration is reset to -1 before negotiation starts.
        sender.boundGeneration = -1;
        BleConnection session = sender.connection;
        int generation;
        synchronized (session) {
            // The session generation is read under the session lock and captured in the guarded
            // callback, which ties the negotiation to the session current at this moment.
            generation = session.generation;
        }
        GuardedBindingModeCallback guarded = new GuardedBindingModeCallback(sender, generation, callback);
        // The same guarded object goes in twice: wrapped in a DispatchingCallback with 3 as the
        // third argument, and directly as the fourth.
        sender.sendCommand(CommandId.NEGOTIATE_BINDING_V2, null, new DispatchingCallback(guarded, 3), guarded);
    }

    @Override
    public void startAudio(int payloadId, CRPCommandCallback callback) {
        byte[] packet = CameraPackets.build(payloadId, true);
        // Audio start uses HIGH priority; stopAudioWithCallback builds the packet with (0, false)
        // and sends it at normal priority with no callback.
        connection.link.txQueue.enqueueWithCallback(packet, CommandPriority.HIGH, callback);
    }

    @Override
    public void startScan() {
        P2pAddressSession credentials = SessionHolder.SESSION;
        String ssid = credentials.getSsid();
        String password;
        synchronized (credentials) {
            // ensureGenerated runs under the credentials lock, and the password is read under that
            // same lock.
            credentials.ensureGenerated();
            password = credentials.wifiPassword;
        }
        // Connects the phone side to the glasses' network using the application context and a
        // MediaFileHelper built with 6.
        NetworkBinder.getConnection().connect(ImageBackupUtils.appContext, ssid, password, new MediaFileHelper(6));
    }

    @Override
    public void syncTime() {
        // No callback; syncTimeWithCallback sends the same command with a TimeSyncCallback.
        sender.sendCommand(CommandId.SYNC_TIME, null, null, null);
    }

    @Override
    public void startVideo(CRPCommandCallback callback) {
        VideoRecord.VideoAction action = VideoRecord.VideoAction.StartRecord;
        VideoConfig config = VideoConfig.newBuilder().setFps(0).setMaxDuration(0).build();
        // StartRecord carries an explicit VideoConfig with fps and max duration set to 0, and the
        // packet is queued so the callback receives the result.
        byte[] payload = PacketBuilder.build(2, 1, VideoRecord.newBuilder().setAction(action).setConfig(config).build().toByteArray());
        connection.link.txQueue.enqueueWithCallback(payload, CommandPriority.NORMAL, callback);
    }

    @Override
    public void setTranslationCallback(SimultaneousCommandCallback callback) {
        // Queues AudioDnsStreamStop with the callback; stopTranslationCallback sends the same
        // action directly without a callback.
        byte[] payload = CommandEncoder.encode(AudioCtrl.AudioAction.AudioDnsStreamStop);
        connection.link.txQueue.enqueueWithCallback(payload, CommandPriority.NORMAL, callback);
    }

    @Override
    public void startMediaDownload(MediaFileDownloader callback) {
        // With no guard the media query runs at once.
        if (downloadGuard == null) {
            connection.queryMedia(callback);
            return;
        }
        Object token = downloadGuard.acquireToken();
        if (token == null) {
            // A null token is treated as a refusal: onFail(16) and no query.
            callback.onFail(16);
            return;
        }
        try {
            connection.queryMedia(callback);
        } finally {
            // The token is released in finally, so it is returned even if queryMedia throws.
            downloadGuard.releaseToken(token);
        }
    }

    @Override
    public void stopTranslationCallback() {
        byte[] payload = CommandEncoder.encode(AudioCtrl.AudioAction.AudioDnsStreamStop);
        connection.link.send(payload);
    }

    @Override
    public void setDeviceVolume(CRPAutomaticShutdownTimeCallback callback) {
        // In a BK session no command is sent; the callback is reported through the safe invoker
        // with DispatchTask2 code 2, labeled as unsupported.
        if (sender.connection.isBkSession()) {
            CallbackRunner safeCallbackInvoker = sender.connection.getSafeCallbackInvoker();
            safeCallbackInvoker.runSafely(new DispatchTask2(callback, 2), "automaticShutdownUnsupported");
            return;
        }
        // The callback is stored in the registry only when sendCommand returns true; on false it
        // is neither stored nor called here.
        if (sender.sendCommand(CommandId.QUERY_AUTOMATIC_SHUTDOWN_TIME, null, null, null)) {
            DeviceCallbackRegistry registry = sender.connection.getCallbackRegistry();
            synchronized (registry) {
                registry.automaticShutdownTimeCallback = callback;
            }
        }
    }

    @Override
    public void exitBindingV2(MultiCommandCallback callback) {
        // The callback goes as the third sendCommand argument, with no fourth.
        sender.sendCommand(CommandId.EXIT_BINDING_V2, null, callback, null);
    }

    @Override
    public void setFlaggedTranslationCallback(FlaggedCommandCallback callback) {
        byte[] payload = CommandEncoder.encode(AudioCtrl.AudioAction.AudioDnsStreamStart);
        connection.link.txQueue.enqueueWithCallback(payload, CommandPriority.NORMAL, callback);
    }

    @Override
    public void queryAudioVersion(AudioVersionCallback callback) {
        CallbackRunner safeCallbackInvoker = sender.connection.getSafeCallbackInvoker();
        // Sends nothing to the device; the callback is always answered through DispatchTask2 code
        // 7.
        safeCallbackInvoker.runSafely(new DispatchTask2(callback, 7), "queryAudioVersion");
    }

    @Override
    public void setVideoState(VideoConfigCallback callback) {
        connection.link.callbacks.videoConfigListener = callback;
        // Packet (2, 12) with no payload; the reply goes to videoConfigListener, stored just
        // before the send.
        connection.link.send(PacketBuilder.build(2, 12, null));
    }

    @Override
    public void setMemoryReminders(GallaLinReminderList list, ReminderSyncCallback callback) {
        // The reminder list is serialized into packet (2, 32), the group that the reminder reply
        // below also uses with command 33.
        byte[] payload = PacketBuilder.build(2, 32, list.toByteArray());
        connection.link.txQueue.enqueueWithCallback(payload, CommandPriority.NORMAL, callback);
    }

    @Override
    public void setPendingTranslationCallback(SimultaneousCommandCallback callback) {
        byte[] payload = CommandEncoder.encode(AudioCtrl.AudioAction.AudioDnsStreamPause);
        // Pause is the third audio stream action, after Start in setFlaggedTranslationCallback and
        // Stop in the two stop methods.
        connection.link.txQueue.enqueueWithCallback(payload, CommandPriority.NORMAL, callback);
    }

    @Override
    public void setPhotoMode(TakePhoto.PhotoMode photoMode) {
        // The photo mode packet is built by PhotoPackets and sent directly, with no result
        // reported.
        byte[] payload = PhotoPackets.build(photoMode);
        connection.link.send(payload);
    }

    /**
     * Sends the reply to an AI memory reminder; only results 0 and 1 are accepted, anything else
     * fails the callback with code 12 without sending.
     */
    @Override
    public void sendTimedRequest(long id, int result, DecisionAckCallback callback) {
        GallaLinReminderReply reply = GallaLinReminderReply.newBuilder().setResult(result).build();
        byte[] payload = null;
        if (reply == null) {
            Logger.error("sendGallaLinReminderReplyCmd reply is null");
        } else if (!reply.hasResult()) {
            Logger.error("sendGallaLinReminderReplyCmd result is not set");
        } else {
            int value = reply.getResult();
            // Only 0 and 1 pass: for example, result 1 gives payload (2, 33), while result 2 is
            // logged and leaves payload null.
            if (value >= 0 && value <= 1) {
                payload = PacketBuilder.build(2, 33, reply.toByteArray());
            } else {
                Logger.error("sendGallaLinReminderReplyCmd invalid result=" + value);
            }
        }
        if (payload == null) {
            // Every rejected case above leaves payload null and ends here with code 12, so nothing
            // is queued.
            callback.onFailure(12);
            return;
        }
        connection.link.txQueue.enqueueWithCallback(payload, CommandPriority.NORMAL, callback);
    }

    @Override
    public void queryFeatureAndTranslationState() {
        byte[] payload = PacketBuilder.build(1, 9, null);
        // Packet (1, 9) goes through the queue at normal priority but with no callback.
        connection.link.txQueue.sendNormal(payload);
    }

    @Override
    public void queueCallbackWithNotify(MultiCommandCallback callback) {
        byte[] payload = PacketBuilder.build(2, 11, null);
        // Packet (2, 11) with no payload is queued at HIGH priority, and the callback receives the
        // result.
        connection.link.txQueue.enqueueWithCallback(payload, CommandPriority.HIGH, callback);
    }

    @Override
    public void sendBindingCtrl(BindingCtrl.CtrlType type, CRPCommandCallback callback) {
        // The control type is the command argument, and the callback goes in the third position.
        sender.sendCommand(CommandId.SEND_BINDING_CTRL, type, callback, null);
    }

    @Override
    public void preparePairing(PairingCommandCallback callback) {
        sender.dispatchCommand(CommandId.PREPARE_BT_PAIRING, "prepare bt pairing", callback);
    }

    @Override
    public void setNotificationConfig(MsgNotifyConfig config) {
        sender.sendCommand(CommandId.SEND_NOTIFICATION_CONFIG, config, null, null);
    }

    /**
     * The code is checked against the binding pairing code through the sender, which reports to
     * the callback.
     */
    @Override
    public void queryBindingCheck(int code, BindingCheckCallback callback) {
        sender.checkBindingPairingCode(code, callback);
    }

    @Override
    public void disconnectDevice() {
        P2pAddressSession credentials = SessionHolder.SESSION;
        // The local credentials are cleared and the phone side is disconnected before packet (4,
        // 2) is sent to the glasses.
        credentials.clearSsid();
        credentials.clearPassword();
        NetworkBinder.getConnection().disconnect();
        connection.link.send(PacketBuilder.build(4, 2, null));
    }

    @Override
    public void removeBond(CRPCommandCallback callback) {
        // Packet (2, 16) with no payload is queued at HIGH priority, like queueCallbackWithNotify.
        byte[] payload = PacketBuilder.build(2, 16, null);
        connection.link.txQueue.enqueueWithCallback(payload, CommandPriority.HIGH, callback);
    }

    @Override
    public void queryStorageInfo(StorageInfoCallback callback) {
        sender.queryDeviceStorage(callback);
    }

    /**
     * Starts a device log download into {@code dir}. The decision and the claim of the shared write
     * arbiter happen under the guard lock; refusals are reported through the guard's callback executor.
     */
    @Override
    public void checkFileSupport(File dir, DeviceLogCallback callback) {
        // With no guard, the interface's default implementation handles the request.
        if (downloadGuard == null) {
            DeviceController.super.checkFileSupport(dir, callback);
            return;
        }
        synchronized (downloadGuard) {
            CRPDeviceLogResult.Reason refusal;
            // The refusal checks run in order and the first match wins. BUSY comes first, when a
            // task is running, any token is held or readyCheck returns true. For example, a busy
            // guard that is also closed reports BUSY, not DISCONNECTED.
            if (downloadGuard.currentTask != null || !downloadGuard.tokens.isEmpty()
                    || downloadGuard.readyCheck.getAsBoolean()) {
                refusal = CRPDeviceLogResult.Reason.BUSY;
            } else if (downloadGuard.closed || downloadGuard.device.getSyncedSnapshot() == null) {
                refusal = CRPDeviceLogResult.Reason.DISCONNECTED;
            } else if (downloadGuard.device.connection.getDeviceProtocolType() != DeviceType.DEVICE_MY) {
                refusal = CRPDeviceLogResult.Reason.UNSUPPORTED;
            } else if (downloadGuard.resumeToken == downloadGuard.device.getSyncedSnapshot()) {
                refusal = CRPDeviceLogResult.Reason.RECONNECT_REQUIRED;
            } else {
                refusal = null;
            }
            if (refusal == null) {
                WriteOwner task = new WriteOwner(dir, callback,
                        downloadGuard.device.getSyncedSnapshot());
                GattWriteArbiter arbiter = downloadGuard.device.connection.getWriteArbiter();
                boolean claimed;
                // The arbiter is locked inside the guard lock, so the lock order here is guard,
                // then arbiter. The claim succeeds when there is no owner or the owner is this
                // task.
                synchronized (arbiter) {
                    WriteOwner owner = arbiter.owner;
                    claimed = owner == null || owner == task;
                    if (claimed) {
                        arbiter.owner = task;
                    }
                }
                if (!claimed) {
                    // The fully qualified name picks the DeviceLogTask in this package with code
                    // 2, not the imported binding2 one used to schedule work. currentTask stays
                    // unset.
                    downloadGuard.postCallback(new app.device.bk.DeviceLogTask(callback, 2));
                    return;
                }
                // currentTask is set under the guard lock before the worker is scheduled, so later
                // checks in this class see the download as running.
                downloadGuard.currentTask = task;
                downloadGuard.scheduler.execute(new DeviceLogTask(downloadGuard, task, 3));
                return;
            }
            // Each refusal reaches the callback through the guard's executor via TaskRunnable 19,
            // carrying the refusal reason.
            downloadGuard.postCallback(new TaskRunnable(19, callback, refusal));
        }
    }

    @Override
    public void setVoiceWakeUp(boolean enable) {
        sender.sendCommand(CommandId.SEND_VOICE_WAKE_UP, enable, null, null);
    }

    @Override
    public void setCameraOrientation(boolean enable, VideoOrientationCallback callback) {
        // The flag and callback are forwarded to the sender unchanged.
        sender.setCameraOrientation(enable, callback);
    }

    @Override
    public void stopAudioWithCallback() {
        byte[] payload = CameraPackets.build(0, false);
        // Sent through the queue with no callback.
        connection.link.txQueue.sendNormal(payload);
    }

    /**
     * Runs {@code consumer} with {@code listener} while holding a guarded-task token; fails the
     * listener with code 25 when no token can be acquired. Without a guard the consumer runs directly.
     */
    public void runGuardedTask(CRPOtaListener listener, Consumer consumer) {
        // Without a guard the consumer runs directly, with no token and no refusal path.
        if (downloadGuard == null) {
            consumer.accept(listener);
            return;
        }
        Object token = downloadGuard.acquireToken();
        if (token == null) {
            // For example, when acquireToken returns null, the listener gets onError(25) and the
            // consumer never runs.
            listener.onError(25, "Device log download in progress");
            return;
        }
        try {
            consumer.accept(listener);
        } finally {
            // The release sits in finally, so a consumer that throws still gives its token back
            // and does not leave checkFileSupport reporting BUSY.
            downloadGuard.releaseToken(token);
        }
    }

    /**
     * Cancels the running device log download, if any: marks the task cancelled, advances its
     * sequence, queues a DOWNLOAD_DEVICE_LOGS dispatch and wakes the download worker.
     */
    @Override
    public void reservedHook() {
        DeviceLogTransfer guard = downloadGuard;
        // With no guard there is nothing to cancel.
        if (guard == null) {
            return;
        }
        synchronized (guard) {
            WriteOwner task = guard.currentTask;
            // Tasks already at FINISH or CANCEL, or no task at all, are left untouched.
            if (task == null || task.stage == CRPDeviceLogResult.Stage.FINISH
                    || task.stage == CRPDeviceLogResult.Stage.CANCEL) {
                return;
            }
            // The flag and the sequence change are made under the guard lock, the same lock under
            // which checkFileSupport creates and installs the task.
            task.cancelled = true;
            task.sequence++;
            CommandRuntime requestQueue = guard.device.connection.getRequestQueue();
            // A DOWNLOAD_DEVICE_LOGS dispatch with code 16 and false is posted to the request
            // queue before the worker is scheduled with DeviceLogTask code 2. currentTask itself
            // is not cleared here.
            requestQueue.post(new CallbackDispatchTask(16, requestQueue, CommandId.DOWNLOAD_DEVICE_LOGS, false));
            guard.scheduler.execute(new DeviceLogTask(guard, task, 2));
        }
    }

    @Override
    public void setDeviceVolumeLevel(int volume) {
        // The volume level is sent without a range check, unlike the shutdown time and AI button
        // mode.
        sender.sendCommand(CommandId.SEND_DEVICE_VOLUME, volume, null, null);
    }

    @Override
    public void queryCameraLedLevel(CameraLedCallback callback) {
        sender.queryCameraLedLevel(callback);
    }

    @Override
    public void setCameraOrientationCallback(CameraOrientationCallback callback) {
        sender.queryCameraOrientation(callback);
    }

    @Override
    public void setAiButtonMode(int mode) {
        // Only 0 or 1 are sent; for example, 2 is passed to reportOutOfRange and no command goes
        // out.
        if (mode >= 0 && mode <= 1) {
            sender.sendCommand(CommandId.SEND_AI_BUTTON_MODE, mode, null, null);
            return;
        }
        RangeChecks.reportOutOfRange(mode, "AI button mode out of range: ");
    }

    @Override
    public void queryVersion(VersionInfo.VersionType versionType, DeviceVersionCallback callback) {
        // The version type selects which version the sender queries.
        sender.queryDeviceVersion(versionType, callback);
    }

    @Override
    public void setBtConfig(int value, BindingRestoreReplyCallback callback) {
        sender.setBindingPairingCode(value, callback);
    }

    /**
     * Prepares fresh Wi-Fi credentials, sends the Wi-Fi control command for the given transfer mode
     * (AP, or P2P when supported and not forced to AP) and arms a 30 second timeout.
     */
    @Override
    public void setConnectMode(SourceType mode) {
        // Resets the binder and clears old credentials, so new ones are generated under the lock
        // below.
        NetworkBinder.reset();
        P2pAddressSession credentials = SessionHolder.SESSION;
        credentials.clearSsid();
        credentials.clearPassword();
        ProviderHolder timeout = NetworkBinder.liveUrlHolder;
        // The requested mode is stored as secondary on the shared holder; the timeout task built
        // below receives that same holder.
        timeout.secondary = mode;
        boolean useP2p = false;
        NetworkBinder.setWifiConnectType(0);
        // forcedAp is read outside the lock and only chooses the log text; the P2P decision
        // rereads the flag under the class lock.
        boolean forcedAp = NetworkBinder.forceApMode;
        synchronized (NetworkBinder.class) {
            // P2P is used only when AP mode is not forced and P2P is supported; otherwise AP mode
            // is used.
            if (!NetworkBinder.forceApMode && NetworkBinder.supportsP2p()) {
                useP2p = true;
            }
        }
        // When P2P is used, groupOwner picks StartP2PGo; otherwise StartP2PGc is used. The phone
        // joins as a client (WifiP2pConnector asks for group-owner intent 0), so the glasses own
        // the group.
        boolean groupOwner = true;
        WifiCtrl wifiCtrl;
        synchronized (credentials) {
            credentials.ensureGenerated();
            WifiCtrl.WifiMode wifiMode;
            if (!useP2p) {
                wifiMode = WifiCtrl.WifiMode.StartAp;
                Logger.info(forcedAp ? "use wifi forced ap mode" : "use wifi ap mode");
            } else {
                if (groupOwner) {
                    wifiMode = WifiCtrl.WifiMode.StartP2PGo;
                } else {
                    wifiMode = WifiCtrl.WifiMode.StartP2PGc;
                }
                Logger.info("use wifi p2p mode: " + wifiMode);
            }
            // SSID and password are taken after ensureGenerated inside the credentials lock, and
            // channel 9 is fixed.
            wifiCtrl = WifiCtrl.newBuilder().setMode(wifiMode).setSsid(credentials.ssid)
                    .setPassword(credentials.wifiPassword).setChannel(9).build();
        }
        byte[] payload = wifiCtrl.toByteArray();
        int group = 4;
        int command = 1;
        // Routing: FILE sends (4, 1), LIVE sends (2, 13), and any other value sends (4, 8). A null
        // mode also falls through to (4, 8).
        if (mode != SourceType.FILE) {
            if (mode == SourceType.LIVE) {
                group = 2;
                command = 13;
            } else {
                command = 8;
            }
        }
        connection.link.send(PacketBuilder.build(group, command, payload));
        Timer previous = (Timer) timeout.tertiary;
        // Any earlier timer is cancelled and cleared first, so at most one timeout from this
        // method is pending on the holder.
        if (previous != null) {
            previous.cancel();
            timeout.tertiary = null;
        }
        Timer timer = new Timer();
        timeout.tertiary = timer;
        // TransferTimeoutTask with code 1 fires once after 30000 ms, or 30 seconds.
        timer.schedule(new TransferTimeoutTask(timeout, 1), 30000L);
    }

    @Override
    public void syncTimeWithCallback(TimeSyncCallback callback) {
        // Same command as syncTime, with the callback in the third position.
        sender.sendCommand(CommandId.SYNC_TIME, null, callback, null);
    }

    @Override
    public void queryBattery() {
        sender.sendCommand(CommandId.QUERY_BATTERY, null, null, null);
    }

    @Override
    public void setBatteryInfo(AiButtonModeCallback callback) {
        // Same pattern as setDeviceVolume: in a BK session the callback is answered through
        // DispatchTask2 code 3 and nothing is sent.
        if (sender.connection.isBkSession()) {
            CallbackRunner safeCallbackInvoker = sender.connection.getSafeCallbackInvoker();
            safeCallbackInvoker.runSafely(new DispatchTask2(callback, 3), "aiButtonModeUnsupported");
            return;
        }
        // The AI button mode callback is registered only when the query command is accepted.
        if (sender.sendCommand(CommandId.QUERY_AI_BUTTON_MODE, null, null, null)) {
            DeviceCallbackRegistry registry = sender.connection.getCallbackRegistry();
            synchronized (registry) {
                registry.aiButtonModeCallback = callback;
            }
        }
    }

}
