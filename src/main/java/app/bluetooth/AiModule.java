package app.bluetooth;

import android.os.Handler;
import android.os.Looper;

import app.binding.AuthClock;
import app.binding.BindingCheckCallback;
import app.binding.BindingModeCallback;
import app.binding.DeviceCache;
import app.binding2.BkCommandSender;
import app.ble.queue.CommandPriority;
import app.glasses.command.CommandSender;
import app.translation2.GlassesTranslationManager;
import com.dravelio.glasses.conn.protos.AudioCtrl;
import encoder.CommandEncoder;
import app.binding2.BleConnection;
import app.binding2.DispatchingCallback;
import app.binding2.DeviceLogTransfer;
import app.binding2.GuardedBindingModeCallback;
import app.bridge2.BtPairControllerRegistry;
import app.ble.BleGatt;
import app.command.CommandId;
import app.command.DeviceType;
import app.command.DeviceSession;
import app.device.bk.BkDeviceController;
import app.device.bk.DeviceController;
import app.device.bk.GlassesCommandImpl;
import app.device.link.GlassesConnection;
import app.live.VersionedLiveData;
import app.log.AppLog;
import java.util.Locale;
import app.keepalive.SettingOptions;
import app.language.LanguageBean;
import app.session.ArbiterToken;
import device.firmware.CameraOrientationCallback;
import device.firmware.CameraOrientationHolder;
import device.firmware.CameraOrientationState;
import device.firmware.DeviceSessionHolder;
import device.firmware.DeviceVolumeCallback;

import java.io.File;

import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;
import com.dravelio.glasses.conn.callback.CRPBindingCtrlCallback;
import com.dravelio.glasses.conn.callback.CRPBindingPairingCodeCallback;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.bean.ZalvalixFileTransferMeta;
import com.dravelio.glasses.conn.callback.CRPTeleDeleteFileInfoCallback;
import com.dravelio.glasses.conn.listener.CRPFileTransListener;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.conn.protos.TakePhoto;
import com.dravelio.glasses.conn.protos.TeleDeleteFileInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;
import com.dravelio.glasses.conn.protos.VideoConfig;

/**
 * The glasses' command side of the BLE link: commands go through the BK runtime of the current
 * link (runtime), and each send returns false while no link is up or no session is bound.
 */
public final class AiModule {
    public static final AiModule instance = new AiModule();
    public static final AiModule manager = instance;

    public final BleConnection runtime = new BleConnection();
    /** The BK glasses' device commands, over the runtime's command sender. */
    public final BkDeviceController bkController = new BkDeviceController(runtime);
    /**
     * The device commands of the bound glasses' protocol, chosen when their link comes up
     * (bindSession): the BK controller, or for MY glasses GlassesCommandImpl over that link.
     */
    public volatile DeviceController controller = bkController;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final VersionedLiveData liveData = new VersionedLiveData();
    /** The version query round after a connection (see VersionQueryCallback). */
    public final device.firmware.FirmwareUpdateChecker updateChecker = new device.firmware.FirmwareUpdateChecker();
    public BleGatt gatt;
    public BleGatt bleGatt;
    public String activeDevice;
    public Runnable reconnectTask;

    /**
     * The GATT link of the current connect attempt; the runtime is bound once its services match.
     */
    public final synchronized void attachGatt(BleGatt gatt) {
        this.gatt = gatt;
        this.bleGatt = gatt;
    }

    /**
     * Called by the GATT link once its services matched a protocol session.
     */
    public final void bindSession(BleGatt gatt, DeviceSession session) {
        synchronized (this) {
            if (gatt != this.gatt) {
                return;
            }
        }
        runtime.attachGatt(gatt.bluetoothGatt);
        runtime.bindSession(session);
        controller = runtime.getDeviceProtocolType() == DeviceType.DEVICE_MY
                ? new GlassesCommandImpl(runtime.getCommandDispatcher(), new GlassesConnection(gatt), runtime.getDeviceLogs())
                : bkController;
        runtime.notifySessionReady();
    }

    /**
     * The GATT link dropped: its runtime session ends, failing what was still queued.
     */
    public final void onLinkLost(BleGatt gatt) {
        synchronized (this) {
            if (gatt != this.gatt) {
                return;
            }
        }
        runtime.clearSession();
    }

    public final boolean isConnected() {
        return AuthClock.INSTANCE.isConnected() && runtime.getSession() != null;
    }

    public final boolean hasActiveConnection() {
        return isConnected();
    }

    public final boolean isReady() {
        return isConnected() && runtime.sessionReady;
    }

    public final boolean isBkDevice() {
        return runtime.isBkSession();
    }

    public final boolean isBkMode() {
        return isBkDevice();
    }

    public final boolean isBkConnected() {
        return isConnected() && isBkDevice();
    }

    /**
     * The media download session's "bk" mode: the glasses on the link are BK ones.
     */
    public final boolean isBackgroundKeepAlive() {
        return isBkDevice();
    }

    /**
     * Whether the running status reports each scene on its own (BK glasses, whose file sync the app
     * itself drives), so a conflict waits only on the flags of the task being stopped.
     */
    public final boolean supportsSceneStatus() {
        return isBkConnected();
    }

    /**
     * BK glasses carry no Allwinner firmware, so its version may be missing.
     */
    public final boolean isAllwinnerOptional() {
        return isBkDevice();
    }

    /**
     * Sets (or with null clears) the receiver of the glasses' binding control replies; false while
     * no session is bound and a receiver is given.
     */
    public final boolean setBindingCtrlCallback(CRPBindingCtrlCallback callback) {
        if (callback != null && runtime.getSession() == null) {
            return false;
        }
        synchronized (runtime.callbackRegistry) {
            runtime.callbackRegistry.bindingCtrlCallback = callback;
        }
        return true;
    }

    public final boolean registerCallback(CRPBindingCtrlCallback callback) {
        return setBindingCtrlCallback(callback);
    }

    public final boolean sendBindingCtrl(BindingCtrl.CtrlType type, CRPCommandCallback callback) {
        return send(CommandId.SEND_BINDING_CTRL, type, callback);
    }

    public final boolean sendCtrl(BindingCtrl.CtrlType type, CRPCommandCallback callback) {
        return sendBindingCtrl(type, callback);
    }

    /** BK glasses take the video length through the link's table; MY glasses' controller sends their own (2/12). */
    public final boolean sendVideoConfig(VideoConfig config, CRPCommandCallback callback) {
        if (isConnected() && !isBkDevice()) {
            controller.setVideoConfig(config, callback);
            return true;
        }
        return send(CommandId.SEND_VIDEO_CONFIG, config, callback);
    }

    /**
     * BK glasses take the photo command with its callback; MY glasses' controller sends their own
     * photo packet, whose result comes back as the glasses' media pushes.
     */
    public final void takePhoto(TakePhoto.PhotoMode mode, CRPCommandCallback callback) {
        if (isConnected() && !isBkDevice()) {
            controller.setPhotoMode(mode);
        } else if (isConnected()) {
            runtime.getCommandDispatcher().takePhoto(mode, callback);
        } else if (callback != null) {
            callback.onFailure(-1);
        }
    }

    /** BK glasses take the recording commands of the link's table; MY glasses' controller sends their own (2/2). */
    public final boolean startAudio(int duration, CRPCommandCallback callback) {
        if (isConnected() && !isBkDevice()) {
            controller.startAudio(duration, callback);
            return true;
        }
        return send(CommandId.START_AUDIO, duration, callback);
    }

    public final boolean stopAudio() {
        if (isConnected() && !isBkDevice()) {
            controller.stopAudioWithCallback();
            return true;
        }
        return send(CommandId.STOP_AUDIO, null, null);
    }

    /**
     * Simultaneous interpretation rides the glasses' audio stream: start and stop go through the
     * translation state machine when one is active, pause is the stream's own pause action; BK
     * glasses have none (their translation control is start or stop), so their pause is the stop.
     */
    public final void startSimultaneous(CRPCommandCallback callback) {
        GlassesTranslationManager.sendAudioStream(true, callback);
    }

    public final void pauseSimultaneous(CRPCommandCallback callback) {
        if (isBkDevice()) {
            stopSimultaneous(callback);
            return;
        }
        CommandSender.getInstance().enqueueWithCallback(
                CommandEncoder.encode(AudioCtrl.AudioAction.AudioDnsStreamPause), CommandPriority.HIGH, callback);
    }

    public final void stopSimultaneous(CRPCommandCallback callback) {
        GlassesTranslationManager.sendAudioStream(false, callback);
    }

    /** BK glasses take the video stop through the link's table; MY glasses' controller sends their own (2/1). */
    public final boolean stopVideo() {
        if (isConnected() && !isBkDevice()) {
            controller.stopVideo();
            return true;
        }
        return send(CommandId.STOP_VIDEO, null, null);
    }

    public final void queryAudioState(CRPAudioStateCallback callback) {
        if (isConnected() && !isBkDevice()) {
            controller.queryAudioState(callback);
        } else if (isConnected()) {
            runtime.getCommandDispatcher().queryAudioState(callback);
        }
    }

    public final boolean sendMsgNotifyConfig(MsgNotifyConfig config) {
        return send(CommandId.SEND_NOTIFICATION_CONFIG, config, null);
    }

    public final boolean setMsgNotify(MsgNotifyConfig config) {
        return sendMsgNotifyConfig(config);
    }

    public final boolean send(MsgNotifyConfig config) {
        return sendMsgNotifyConfig(config);
    }

    /**
     * Asks the glasses for the running state of their features; the answer reaches the feature
     * state listener.
     * MY glasses are asked through their controller (1/9).
     */
    public final boolean requestRunningStatus() {
        if (isConnected() && !isBkDevice()) {
            controller.queryFeatureAndTranslationState();
            return true;
        }
        return send(CommandId.QUERY_FEATURE_ACTIVE_STATE, null, null);
    }

    public final boolean queryStatus() {
        return requestRunningStatus();
    }

    public final boolean queryRunningStatus() {
        return requestRunningStatus();
    }

    /**
     * Starts a round of firmware and audio version queries (VersionQueryCallback); false, and
     * nothing sent, while no link is up.
     */
    public final boolean queryFirmwareVersion() {
        if (!isConnected()) {
            return false;
        }
        new VersionQueryCallback(this).call();
        return true;
    }

    public final boolean queryFirmwareVersions() {
        return queryFirmwareVersion();
    }

    public final boolean requestFirmwareVersions() {
        return queryFirmwareVersion();
    }

    /**
     * Asks the glasses for their alert volume. The answer is stored and published through the
     * shared volume token only while the token still belongs to this request.
     */
    public final void queryDeviceVolume() {
        if (!isConnected()) {
            return;
        }
        String address = AuthClock.INSTANCE.currentAddress();
        long sessionId = AuthClock.INSTANCE.currentSessionId();
        ArbiterToken token = DeviceSessionHolder.session;
        int generation;
        synchronized (token) {
            generation = ++token.generation;
            token.sessionId = sessionId;
            token.address = address;
            token.pending = true;
        }
        controller.setVolumeInfo(new DeviceVolumeCallback(token, generation, address, sessionId));
    }

    /**
     * Asks the glasses for their camera orientation; the answer applies only while the shared
     * orientation state is still pending for this request.
     */
    public final void queryCameraOrientation() {
        if (!isConnected()) {
            return;
        }
        String address = AuthClock.INSTANCE.currentAddress();
        long sessionId = AuthClock.INSTANCE.currentSessionId();
        CameraOrientationState state = CameraOrientationHolder.state;
        CameraOrientationCallback callback;
        synchronized (state) {
            state.generation++;
            state.pending = true;
            state.pendingAddress = CameraOrientationState.normalizeAddress(address);
            state.pendingSessionId = sessionId;
            callback = new CameraOrientationCallback(state.generation, sessionId, address);
            state.callback = callback;
        }
        runtime.getCommandDispatcher().queryCameraOrientation(callback);
    }

    /**
     * Asks the glasses for their media file count; the answer reaches the media file listener.
     */
    public final boolean queryMediaFileCount() {
        return send(CommandId.QUERY_NEW_MEDIA_FILE, null, null);
    }

    /**
     * The record list's media refresh once a recording has stopped: asks for the media file count.
     */
    public final boolean queryMediaState() {
        return queryMediaFileCount();
    }

    public final boolean pendingCount() {
        return queryMediaFileCount();
    }

    /**
     * Checks a pairing code with the glasses; the answer reaches the binding check callback.
     */
    public final void queryBindingState(int code, BindingCheckCallback callback) {
        runtime.getCommandDispatcher().checkBindingPairingCode(code, callback);
    }

    /**
     * Negotiates the binding mode; only answers of the current session generation are passed on.
     */
    public final void queryBindingMode(BindingModeCallback callback) {
        BkCommandSender sender = runtime.getCommandDispatcher();
        GuardedBindingModeCallback guarded =
                new GuardedBindingModeCallback(sender, runtime.getCurrentGeneration(), callback);
        sender.sendCommand(CommandId.NEGOTIATE_BINDING_V2, null, new DispatchingCallback(guarded, 3), guarded);
    }

    /**
     * Writes the pairing code of a negotiated (V2) binding.
     */
    public final void sendPairingCode(int code, CRPBindingPairingCodeCallback callback) {
        runtime.getCommandDispatcher().setPairingCodeForBinding(code, callback);
    }

    /**
     * Writes the pairing code after a factory reset, when no negotiated session holds it.
     */
    public final void restoreBinding(int code, CRPBindingPairingCodeCallback callback) {
        runtime.getCommandDispatcher().setBindingPairingCode(code, callback);
    }

    /**
     * Leaves a negotiated (V2) binding.
     */
    public final void sendMultiCommand(CRPCommandCallback callback) {
        runtime.getCommandDispatcher().sendCommand(CommandId.EXIT_BINDING_V2, null, callback, null);
    }

    public final boolean send(CommandId commandId, Object parameter, CRPCommandCallback callback) {
        if (!isConnected()) {
            if (callback != null) {
                callback.onFailure(-1);
            }
            return false;
        }
        return runtime.getCommandDispatcher().sendCommand(commandId, parameter, callback, null);
    }

    /**
     * Runs a device command by its method name and parameter types on the link's command sender;
     * false, and nothing sent, while no link is up or when the sender has no such command.
     */
    public final boolean invokeMethod(String name, Class[] types, Object[] args) {
        if (!isConnected()) {
            return false;
        }
        Object sender = runtime.getCommandDispatcher();
        try {
            sender.getClass().getMethod(name, types).invoke(sender, args);
            return true;
        } catch (ReflectiveOperationException e) {
            AppLog.logWarnDefault("device command not sent: " + name + ", " + e);
            return false;
        }
    }

    public final boolean sendCommand(String name, Class[] types) {
        return invokeMethod(name, types, new Object[0]);
    }

    public final boolean enqueueCommand(String name, Class[] types, Object... args) {
        return invokeMethod(name, types, args);
    }

    public final boolean setLanguage(int language) {
        return send(CommandId.SEND_LANGUAGE, language, null);
    }

    /**
     * Sends the glasses the phone's language, as its locale change asks (LocaleChangeReceiver, or
     * the link's next start after one): the id of More settings' row of its language; the language
     * last stored when no row has it.
     */
    public final boolean sendLanguage() {
        String phone = Locale.getDefault().getLanguage();
        int language = DeviceCache.getWaveGuideConfig().getLanguage();
        SettingOptions.loadLanguages();
        for (LanguageBean row : SettingOptions.SETTING_NOTIFY_APPS) {
            if (row.code.equals(phone)) {
                language = row.command;
            }
        }
        return setLanguage(language);
    }

    /**
     * The binding with the glasses is confirmed: the link counts as authenticated, and a round of
     * version queries (VersionQueryCallback, which nothing started) stores the glasses' firmware
     * versions that the device config, the AI sign-in and the firmware check read; then the
     * glasses' notification settings are asked for (SharedPools.dispatcher, which nothing asked
     * with), which the notification settings page lists and the phone's notifications follow.
     */
    public final void onBindingReady() {
        AuthClock.INSTANCE.authState.postValue(Boolean.TRUE);
        queryFirmwareVersion();
        controller.setAlarmListener(config.SharedPools.dispatcher);
    }

    /**
     * Whether a device log transfer over BLE is running on the link (the debug screen's log
     * actions wait for it).
     */
    public final boolean isBleTransferRunning() {
        DeviceLogTransfer logs = runtime.getDeviceLogs();
        synchronized (logs) {
            return logs.currentTask != null;
        }
    }

    /**
     * Turns the glasses' Wi-Fi off through the controller (the media import and imaging OTA over
     * it end first); false, and nothing sent, while no link is up.
     */
    public final boolean disableWifi() {
        if (!isConnected()) {
            return false;
        }
        controller.disconnectDevice();
        return true;
    }

    /**
     * The glasses' file sync runs over the Wi-Fi the app sets up, so stopping it turns that off.
     */
    public final boolean stopFileSync() {
        return disableWifi();
    }

    /**
     * The live stream runs over the Wi-Fi the app sets up, so stopping it turns that off.
     */
    public final boolean stopLive() {
        return disableWifi();
    }

    /**
     * Whether the controller itself drives the Wi-Fi transfer connection (BK glasses on the link).
     */
    public final boolean supportsSdkTransfer() {
        return isBkConnected();
    }

    /**
     * Drops the BLE link so that it is set up again on a new session.
     */
    public final void resetConnection() {
        AuthClock.INSTANCE.disconnect(false);
    }

    public final synchronized void setActiveDevice(String address) {
        activeDevice = address;
    }

    /**
     * Drops a camera orientation learnt on an earlier BLE session or from another device, so that
     * it is asked for again on this one.
     */
    public final void resetCamera() {
        CameraOrientationState state = CameraOrientationHolder.state;
        String address = CameraOrientationState.normalizeAddress(AuthClock.INSTANCE.currentAddress());
        long sessionId = AuthClock.INSTANCE.currentSessionId();
        synchronized (state) {
            if (state.orientationSessionId != sessionId || !address.equals(state.orientationAddress)) {
                state.hasOrientation = false;
            }
        }
    }

    /**
     * Whether the glasses' camera orientation is known on this session.
     */
    public final boolean isCameraReady() {
        CameraOrientationState state = CameraOrientationHolder.state;
        synchronized (state) {
            return state.hasOrientation;
        }
    }

    /**
     * Whether the glasses' classic Bluetooth device is bonded with the phone, as the bond manager
     * last saw it.
     */
    public final boolean isProfileBonded() {
        return Boolean.TRUE.equals(BtPairControllerRegistry.manager.bondedLiveData.getValue());
    }

    /**
     * A long job with the glasses (a firmware upgrade, a media download) starts; it is written to
     * the link's log under its tag.
     */
    public final void markOta(String tag) {
        AppLog.logMessage("device event: " + tag);
    }

    public final void beginOtaSession(String tag) {
        markOta(tag);
    }

    public final void notifyEvent(String tag) {
        markOta(tag);
    }

    /**
     * A firmware upgrade failed: after delayMs, once the glasses are back, their versions are read
     * again so that the screens show what they now run.
     */
    public final void scheduleDelayed(long delayMs, String tag) {
        markOta(tag);
        handler.postDelayed(this::queryFirmwareVersion, delayMs);
    }

    public final void scheduleTimeout(long delayMs, String tag) {
        scheduleDelayed(delayMs, tag);
    }

    public final void endOtaSession(long delayMs, String tag) {
        scheduleDelayed(delayMs, tag);
    }

    /**
     * A file task that blocked another one has stopped: the glasses' running state is asked for
     * again, so that the waiting task sees it.
     */
    public final boolean notifyFileTaskStopped() {
        return requestRunningStatus();
    }

    /**
     * Teleprompter messages are MY packets (model 6; the script file on model 8); the BK link has
     * no teleprompter command, so nothing is sent to BK glasses.
     */
    public final boolean sendTele(int feature, com.google.protobuf.MessageLite message) {
        if (!isConnected() || isBkDevice()) {
            AppLog.logWarnDefault("teleprompter message not sent: no link, or the BK link has no teleprompter command");
            return false;
        }
        return gatt.write(packet.PacketBuilder.build(6, feature, message == null ? null : message.toByteArray()));
    }

    public final boolean sendPlayState(TelePlayStateInfo state) {
        return sendTele(1, state);
    }

    public final boolean sendTelePlayState(TelePlayStateInfo state) {
        return sendPlayState(state);
    }

    /** The glasses' answer (model 6, feature 5) reaches the callback. */
    public final boolean sendTeleDelete(TeleDeleteFileInfo info, CRPTeleDeleteFileInfoCallback callback) {
        runtime.legacyNotifyAdapter.proxy.teleDeleteFileListener = (app.tasks.ActionEvent) callback;
        return sendTele(5, info);
    }

    /** The file goes as the list's sync sends it: its start (8/0), then the chunks the glasses ask for. */
    public final boolean sendZalvalixFile(File file, ZalvalixFileTransferMeta meta, CRPFileTransListener listener) {
        return !isBkDevice() && app.util4.ImageBackupUtils.runIfAllowed(new app.media.tasks.SessionTask(this, file, meta, listener));
    }

    /** Asks the glasses for their teleprompter config (an empty model 6, feature 0). */
    public final boolean queryConfig() {
        return sendTele(0, null);
    }

    /** Asks the glasses for their teleprompter play state (an empty model 6, feature 1). */
    public final boolean queryState() {
        return sendTele(1, null);
    }
}
