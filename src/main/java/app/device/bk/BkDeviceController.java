/*
 * Adapts a device-controller interface to one BK BLE connection. Most setters and queries are
 * passed straight to the connection's BkCommandSender. A few are answered locally, such as the
 * optical function and the unsupported shutdown and AI-button settings. The larger flows are
 * firmware OTA start on the process-wide ElveVoManager, imaging OTA on an ImagingOtaSession,
 * device media import on a MediaImportSession with an FTP download coordinator, and Wi-Fi or Wi-Fi
 * Direct link setup. Shared state is guarded by each session's own lock, by this object's monitor
 * for activeSession, and by generation or token snapshots taken inside a lock and compared again
 * later, so stale work can be dropped.
 */
package app.device.bk;

import app.util4.ImageBackupUtils;

import app.binding.DeviceCache;

import app.callback.DeviceCallbacks;

import app.command.Command;
import app.command.CommandBuilder;
import app.command.CommandId;
import app.command.ReadTarget;

import app.device.DownloadResultForwarder;
import app.device.DownloadSession;
import app.device.MediaCleanupTracker;
import app.device.MediaImportSession;
import app.device.PendingMediaCleanup;
import app.device.SessionToken;
import app.device.TransferOwner;
import app.device.ToastUtils;
import app.device.WifiCleanupCallback;

import app.elvevo.ElveVoManager;
import app.elvevo.CommandCallback2;
import app.elvevo.FirmwareResolver;
import app.elvevo.ImagingOtaSession;
import app.elvevo.OtaEvent;
import app.elvevo.OtaReconnectCallback;
import app.elvevo.OtaSessionHolder;
import app.elvevo.OtaSessionState;
import app.elvevo.ProgressTask;
import app.elvevo.SessionDoneCallback;
import app.elvevo.TimeoutTask;

import app.auth.AuthDeviceIdHandler;
import app.binding.BindingCheckCallback;
import app.binding.BindingModeCallback;
import app.binding.BindingPairingCodeCallback;
import app.binding.BindingRestoreReplyCallback;
import app.binding.PairingCommandCallback;

import app.binding2.GuardedBindingModeCallback;
import app.binding2.BkCommandSender;
import app.binding2.BkDeviceStateManager;
import app.binding2.BleConnection;
import app.binding2.CallbackRunner;
import app.binding2.DeviceCallbackRegistry;
import app.binding2.DispatchTask2;
import app.binding2.DispatchingCallback;

import app.bt.PairingStateCallback;
import app.debug.actions.VideoOrientationCallback;
import app.model.types.SourceType;
import app.parse.TimedResult;
import app.reminder.DecisionAckCallback;
import app.reminder.StateNames;
import app.reminder.TimeSyncCallback;
import app.reminder.ReminderSyncCallback;
import app.simultaneous.FlaggedCommandCallback;
import app.translation.TranslationCallback;
import app.task.AiConfig;
import app.task.AiRuntime;
import app.task.AiSessionController;
import app.task.TaskRunnable;
import app.transfer.TransferTimeoutTask;
import app.firmware.ota.TranslationCallbacks;
import app.firmware.ota.VisionOtaListener;
import app.p2p.NetworkBinder;
import app.p2p.P2pAddressSession;
import app.p2p.SessionHolder;
import app.p2p.WifiP2pConnector;
import app.ble.queue.CommandPriority;
import app.ota2.PassiveOtaListener;
import media.download.MediaFileDownloader;
import cleanup.TransferRegistry;
import app.util.AppUtils;
import ftp.download.FtpDownloadCoordinator;
import zenraren.GattHolder;
import lut.AuthExecutor;
import app.avi.util.CommonHelpers;
import app.translation2.DeferredTask;
import app.config.ConfigQueryCallback;
import text.StringUtils;
import app.util4.ImageCropUtil;
import vision.capture.PhotoCapture;
import vision.capture.PhotoHub;
import app.db.dao.ProviderHolder;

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

import com.dravelio.glasses.conn.callback.CRPOpticalFunctionInfoCallback;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;
import com.dravelio.glasses.conn.callback.CRPBindingCtrlCallback;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.listener.CRPWearStateChangeListener;
import com.dravelio.glasses.conn.listener.CRPWifiChangeListener;
import com.dravelio.glasses.conn.protos.GallaLinReminderList;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.conn.protos.BrightScreenInfo;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.conn.protos.OpticalFunctionInfo;
import com.dravelio.glasses.conn.protos.TakePhoto;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.home.media.utils.OtaStateMachine;
import com.dravelio.glasses.home.setting.DeviceCommandCallback;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareOtaListener;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Each instance wraps one BleConnection. The four collaborators are fixed at construction.
 * activeSession is the only field that changes, and within this class it is read and written under
 * this object's monitor.
 */
public final class BkDeviceController implements DeviceController {

    /**
     * Standard Bluetooth SIG UUIDs built on the Bluetooth base UUID: the Device Information
     * service and its Firmware Revision String characteristic, both read by queryVersion for
     * VerFirmware.
     */
    public static final UUID DEVICE_INFO_SERVICE_UUID =
            UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION_UUID =
            UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Battery Service and Battery Level characteristic, read over GATT by queryBattery
     * before its command-channel query.
     */
    public static final UUID BATTERY_SERVICE_UUID =
            UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_UUID =
            UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    public final BleConnection session;
    public final BkCommandSender commandDispatcher;
    /**
     * Owned by this controller. Its lock guards the import fields that startScan,
     * startMediaDownload and setConnectMode read and write.
     */
    public final MediaImportSession mediaImportController;
    /**
     * Its lock guards state, generation, callback and the timeout futures that uploadFile,
     * setFirmwareListener and disconnectDevice touch.
     */
    public final ImagingOtaSession imagingOtaController;
    /**
     * Token of the imaging OTA Wi-Fi setup this controller follows, or -1 when there is none.
     * setConnectMode(OTA) sets it, and releaseSession clears it only when the expected token still
     * matches, so cleanup for an older setup cannot clear a newer one.
     */
    public long activeSession = -1L;

    /**
     * The command sender comes from the connection, and both session objects are built on that
     * same connection, so every flow here talks to one device link.
     */
    public BkDeviceController(BleConnection connection) {
        this.session = connection;
        this.commandDispatcher = connection.getCommandDispatcher();
        this.mediaImportController = new MediaImportSession(connection);
        this.imagingOtaController = new ImagingOtaSession(connection);
        BkDeviceStateManager bkEventDispatcher = connection.getBkEventDispatcher();
        TaskRunnable eventListener = new TaskRunnable(this, 6);
        // The dispatcher's media-file callback is written under bkEventDispatcher.lock rather than
        // under this object's monitor. Any code reading that field must hold the same lock to see
        // the new TaskRunnable.
        synchronized (bkEventDispatcher.lock) {
            bkEventDispatcher.mediaFileCallback = eventListener;
        }
    }

    /**
     * Only sends a notification-config query whose reply goes to callback. No listener is stored
     * here.
     */
    @Override
    public final void setAlarmListener(ConfigQueryCallback callback) {
        commandDispatcher.queryNotificationConfig(callback);
    }

    /**
     * Sends a device-id query, and handler receives the reply.
     */
    @Override
    public final void setSensorListener(AuthDeviceIdHandler handler) {
        commandDispatcher.queryDeviceId(handler);
    }

    /**
     * Replaces the connection-wide binding control callback under the registry monitor. A null cb
     * clears it.
     */
    @Override
    public final void setBindingCtrlCallback(CRPBindingCtrlCallback cb) {
        DeviceCallbackRegistry callbackStore = session.getCallbackRegistry();
        synchronized (callbackStore) {
            callbackStore.bindingCtrlCallback = cb;
        }
    }

    /**
     * No reply callback is passed, so the caller never learns whether the device applied the
     * language.
     */
    @Override
    public final void setLanguageCode(int lang) {
        commandDispatcher.sendCommand(CommandId.SEND_LANGUAGE, lang, null, null);
    }

    /**
     * Attaches listener to the shared OTA manager and returns whether it was taken. In phase 1
     * with no start being prepared, the listener is offered to the passive BLE session, and an OTA
     * transfer lease is acquired first if the stored one is no longer held. In any other phase,
     * interaction phases accept only when not terminating, and every remaining case must match the
     * device running the OTA.
     */
    @Override
    public final boolean rebindPassiveOtaListener(PassiveOtaListener listener) {
        ElveVoManager ota = OtaSessionHolder.INSTANCE_HANDLER;
        BleConnection current = session;
        // Rejects a missing connection, a connection without a session, or a non-BK session before
        // any lock is taken.
        if (current == null || current.getSession() == null || !current.isBkSession()) {
            ota.logWarning("resume rejected: invalid listener or BK session");
            return false;
        }
        boolean leaseAcquired = false;
        // Every check and the final assignment happen under ota.lock, so the phase cannot change
        // between the test and the write.
        synchronized (ota.lock) {
            int phase = ota.state.phase;
            if (phase == 1 && !ota.passiveCleanupPending) {
                // A stored lease that is no longer held is released before a new one is acquired,
                // so the manager never keeps a dead token next to a live one.
                if (!ToastUtils.isLeaseHeld(ota.transferLease)) {
                    ota.releaseLease();
                    SessionToken token = ToastUtils.acquireTransferGate(TransferOwner.OTA);
                    if (token == null) {
                        ota.logWarning("resume rejected: transfer gate busy");
                        return false;
                    }
                    ota.transferLease = token;
                    leaseAcquired = true;
                }
                // If tryAccept refuses, only a lease acquired in this call is given back. A lease
                // that was already held stays with the manager.
                boolean accepted = ota.bleSession.tryAccept(current, listener);
                if (!accepted && leaseAcquired) {
                    ota.releaseLease();
                }
                return accepted;
            }

            // Inside an interaction phase, a rebind is allowed only when the OTA is not claimed as
            // terminal and the phase is 10 or 12, or 13 with recovery stop mode 2 or 3. For
            // example, phase 13 with mode 1 is rejected. Phases that are not interaction phases
            // skip this block.
            if (OtaStateMachine.isInteractionPhase(phase)) {
                if (ota.terminalClaimed) {
                    ota.logWarning("listener rebind rejected: OTA is terminating");
                    return false;
                }
                if (phase != 10 && phase != 12
                        && (phase != 13
                        || (ota.recoveryStopMode != 2
                        && ota.recoveryStopMode != 3))) {
                    ota.logWarning("listener rebind rejected: OTA is terminating");
                    return false;
                }
            }
            // Every path that reaches here, phase 1 with a start being prepared included, still
            // needs the OTA to belong to this same device.
            if (!ota.checkDeviceMatch(current)) {
                ota.logWarning("listener rebind rejected: different active OTA device");
                return false;
            }
            // Outside phase 1 the listener is swapped in directly, and the transfer lease is not
            // touched.
            ota.listener = listener;
        }
        ota.logVerbose("active OTA listener rebound");
        return true;
    }

    @Override
    public final void stopVideo() {
        commandDispatcher.sendCommand(CommandId.STOP_VIDEO, null, null, null);
    }

    /**
     * The listener is stored only while the imaging OTA state is not 1. In state 1 the call does
     * nothing.
     */
    @Override
    public final void setFirmwareListener(VisionOtaListener listener) {
        synchronized (imagingOtaController.lock) {
            if (imagingOtaController.state != 1) {
                imagingOtaController.callback = listener;
            }
        }
    }

    @Override
    public final void setVoiceWakeUpCallback(VoiceWakeUpCallback cb) {
        commandDispatcher.queryVoiceWakeUp(cb);
    }

    /**
     * On a BK session the reply is routed by a DispatchingCallback, with callback passed as the
     * extra argument. On other sessions, callback is also stored in the registry when the send is
     * accepted. When the send fails, the registry entry is cleared only if it is still this
     * callback, so one registered by another caller stays.
     */
    @Override
    public final void queryBtState(PairingStateCallback callback) {
        BkCommandSender sender = commandDispatcher;
        if (sender.connection.isBkSession()) {
            sender.sendCommand(CommandId.QUERY_BT_CONNECTION_STATE, null,
                    new DispatchingCallback("query bt state", 2), callback);
            return;
        }
        // sendCommand's boolean result decides whether the callback stays registered.
        if (sender.sendCommand(CommandId.QUERY_BT_CONNECTION_STATE, null,
                new MultiCommandCallback(10, sender, callback), null)) {
            DeviceCallbackRegistry callbackStore = sender.connection.getCallbackRegistry();
            synchronized (callbackStore) {
                callbackStore.deviceBTStateCallback = callback;
            }
            return;
        }
        DeviceCallbackRegistry callbackStore = sender.connection.getCallbackRegistry();
        synchronized (callbackStore) {
            if (callbackStore.deviceBTStateCallback == callback) {
                callbackStore.deviceBTStateCallback = null;
            }
        }
    }

    @Override
    public final void queryAudioState(CRPAudioStateCallback callback) {
        commandDispatcher.queryAudioState(callback);
    }

    @Override
    public final void queryCameraLedLevel(CameraLedCallback cb) {
        commandDispatcher.queryCameraLedLevel(cb);
    }

    @Override
    public final void setBrightScreen(BrightScreenInfo info) {
        commandDispatcher.sendCommand(CommandId.SEND_SCREEN_CONFIG, info, null, null);
    }

    /**
     * Sends only QUERY_NEW_MEDIA_FILE, with no payload and no callback.
     */
    @Override
    public final void startPairing() {
        commandDispatcher.sendCommand(CommandId.QUERY_NEW_MEDIA_FILE, null, null, null);
    }

    @Override
    public final void setVideoConfig(VideoConfig config,
                                     CRPCommandCallback cb) {
        commandDispatcher.sendCommand(CommandId.SEND_VIDEO_CONFIG, config, cb, null);
    }

    /**
     * Starts a BK firmware OTA on the shared manager in stages. It checks the file, reserves the
     * start under manager.lock, takes the OTA transfer gate, and clears what an earlier run left
     * behind. It then resolves the input into one .rbl file, commits the new session under the
     * lock and posts the start event. Every failure after the reservation clears
     * passiveCleanupPending, releases any gate taken and reports through
     * ElveVoManager.notifyError.
     */
    @Override
    public final void uploadFirmware(File f,
                                     FirmwareOtaListener l) {
        ElveVoManager manager = OtaSessionHolder.INSTANCE_HANDLER;
        BleConnection current = session;
        // This early check fails fast before any manager state or gate is touched. The file is
        // checked again before resolution.
        if (!f.exists() || !f.isFile()) {
            manager.logWarning("start rejected: invalid firmware file");
            ElveVoManager.notifyError(current, l, "BK OTA firmware file invalid");
            return;
        }

        String startRejectReason = null;
        // Errors normally name the caller's connection. When an OTA is already running, the
        // manager's own session is named instead.
        BleConnection eventSession = current;
        synchronized (manager.lock) {
            if (manager.passiveCleanupPending) {
                startRejectReason = "BK OTA start already preparing";
            } else if (manager.state.phase != 1) {
                eventSession = manager.session;
                // Phase 13 gets its own recovery message, and any other phase other than 1 counts
                // as already running.
                startRejectReason = manager.state.phase == 13
                        ? "BK OTA recovery in progress"
                        : "BK OTA already running";
            } else {
                // In phase 1, state.updatedAt is read as a deadline, and the time left is rounded
                // up to whole seconds. For example, 1500 ms left gives (1500 + 999) / 1000 = 2 s,
                // 1 ms gives 1 s, and a past deadline clamps to 0 and allows the start.
                long remained = Math.max(0L,
                        manager.state.updatedAt - System.currentTimeMillis());
                if (remained > 0L) {
                    startRejectReason = "BK OTA recovering, retry after "
                            + ((remained + 999L) / 1000L) + "s";
                }
            }
            // passiveCleanupPending serves as the preparation reservation: while it is set,
            // another uploadFirmware call is rejected above. The passive BLE session and lease are
            // dropped at the same moment.
            if (startRejectReason == null) {
                manager.passiveCleanupPending = true;
                manager.bleSession.release(-1);
                manager.releaseLease();
            }
        }
        if (startRejectReason != null) {
            manager.logWarning("start rejected: " + startRejectReason);
            ElveVoManager.notifyError(eventSession, l, startRejectReason);
            return;
        }

        // The gate is taken outside manager.lock. If it is busy, the reservation is undone so
        // later starts are not blocked forever.
        SessionToken token = ToastUtils.acquireTransferGate(TransferOwner.OTA);
        if (token == null) {
            synchronized (manager.lock) {
                manager.passiveCleanupPending = false;
            }
            manager.logWarning("start rejected: transfer gate busy");
            ElveVoManager.notifyError(current, l, "BK transfer busy");
            return;
        }

        // Timers, network and progress listeners on the previous session, and the P2P group's link
        // callback are cleared before the new firmware is prepared.
        manager.cancelAllTimers();
        manager.unbindNetworkListener(manager.session);
        manager.unbindProgressListener(manager.session);
        DeviceCallbacks controller = manager.p2pController;
        // The group session is detached from the controller first, and its link callback is
        // cleared under the group's own monitor.
        WifiP2pConnector groupSession = (WifiP2pConnector) controller.source;
        controller.source = null;
        if (groupSession != null) {
            synchronized (groupSession) {
                groupSession.linkCallback = null;
            }
        }
        TransferRegistry.INSTANCE.cancelAll();
        // The previous prepared firmware is swapped out under the lock, but its directory is
        // deleted outside it, which keeps file I/O out of the critical section.
        PreparedFirmware oldFtpCache;
        synchronized (manager.lock) {
            oldFtpCache = manager.ftpCache;
            manager.ftpCache = null;
        }
        if (oldFtpCache != null) {
            File oldDir = oldFtpCache.extractDir;
            if (oldDir != null) {
                AppUtils.Companion.deleteRecursively(oldDir);
                oldDir.delete();
            }
        }
        P2pAddressSession connectionSession = SessionHolder.SESSION;
        connectionSession.clearLiveUrl();
        connectionSession.clearWifiConfig();

        // Outstanding media cleanup is only logged with its details and does not block the OTA
        // start.
        PendingMediaCleanup pendingCleanup = MediaCleanupTracker.getPending();
        if (pendingCleanup != null) {
            manager.logWarning("start preflight cleanup debt: generation="
                    + pendingCleanup.getGeneration()
                    + ", source=" + pendingCleanup.getSourceOwner()
                    + ", deviceStop=" + pendingCleanup.deviceStopRequested
                    + ", p2p=" + pendingCleanup.finalized
                    + ", reason=" + pendingCleanup.getReason());
        }
        // Resolution yields a PreparedFirmware or null. A name ending in .rbl must pass isRblFile
        // and is used in place. A .zip name or a ZIP signature is unzipped into a fresh work dir
        // and searched for an .rbl. Any other file must pass isRblFile and is copied into a fresh
        // work dir under an .rbl name.
        FirmwareResolver resolver = manager.cacheHolder;
        PreparedFirmware prep;
        // The file is checked again because gate acquisition and teardown ran since the first
        // check.
        if (f.exists() && f.isFile()) {
            String lowerName = f.getName().toLowerCase(Locale.US);
            if (lowerName.endsWith(".rbl")) {
                if (FirmwareResolver.isRblFile(f)) {
                    // A file used in place has no work dir, so later cleanup deletes nothing for
                    // it.
                    prep = new PreparedFirmware(f, null);
                } else {
                    prep = null;
                }
            } else {
                boolean isZip;
                // The extension alone decides ZIP; the content is sniffed only for other names.
                if (lowerName.endsWith(".zip")) {
                    isZip = true;
                } else {
                    // ZIP signatures: "PK" followed by 3/4, 5/6 or 7/8
                    byte[] header = new byte[4];
                    try (FileInputStream stream = new FileInputStream(f)) {
                        // A read that returns fewer than 4 bytes counts as not ZIP, and so does an
                        // IOException.
                        isZip = stream.read(header) == 4 && header[0] == 80 && header[1] == 75
                                && (header[2] == 3 || header[2] == 5 || header[2] == 7)
                                && (header[3] == 4 || header[3] == 6 || header[3] == 8);
                    } catch (IOException e) {
                        CommonHelpers.logDebug("BK OTA read firmware header failed: " + e.getMessage());
                        isZip = false;
                    }
                }
                if (!isZip) {
                    if (!FirmwareResolver.isRblFile(f)) {
                        CommonHelpers.logDebug("BK OTA single firmware is not rbl format: " + f.getAbsolutePath());
                        prep = null;
                    } else {
                        File workDir = resolver.getWorkDir(f);
                        if (workDir == null) {
                            CommonHelpers.logDebug("BK OTA create single firmware dir failed: " + f.getAbsolutePath());
                            prep = null;
                        } else {
                            // The work dir is wiped and recreated so that files from an earlier
                            // attempt cannot mix in.
                            AppUtils.Companion.deleteRecursively(workDir);
                            workDir.delete();
                            if (!workDir.exists() && !workDir.mkdirs()) {
                                CommonHelpers.logDebug("BK OTA create single firmware dir failed: "
                                        + workDir.getAbsolutePath());
                                prep = null;
                            } else {
                                String name = f.getName();
                                String targetName;
                                if (name == null || name.length() == 0) {
                                    targetName = "firmware.rbl";
                                } else {
                                    // The extension is dropped only when the dot is not the first
                                    // character. Then any character other than letters, digits,
                                    // dot, underscore and hyphen becomes an underscore. For
                                    // example, "fw v2.bin" becomes "fw_v2.rbl", and ".hidden"
                                    // keeps its whole name and becomes ".hidden.rbl".
                                    int dot = name.lastIndexOf('.');
                                    String base = (dot > 0 ? name.substring(0, dot) : name)
                                            .replaceAll("[^A-Za-z0-9._-]", "_");
                                    targetName = StringUtils.concat(
                                            base == null || base.length() == 0 ? "firmware" : base, ".rbl");
                                }
                                File target = new File(workDir, targetName);
                                try {
                                    FirmwareResolver.copyFile(f, target);
                                    CommonHelpers.logVerbose("BK OTA resolved single firmware package as rbl: "
                                            + target.getAbsolutePath());
                                    // The work dir travels with the firmware so it can be deleted
                                    // when this firmware is replaced or the start is rejected.
                                    prep = new PreparedFirmware(target, workDir);
                                } catch (IOException e) {
                                    CommonHelpers.logDebug("BK OTA copy single firmware error: " + e.getMessage());
                                    // A failed copy removes the half-written work dir before
                                    // returning null.
                                    AppUtils.Companion.deleteRecursively(workDir);
                                    workDir.delete();
                                    prep = null;
                                }
                            }
                        }
                    }
                } else {
                    // For a ZIP, a null or uncreatable extraction dir or an unzip error leaves
                    // extractDir null, and that falls through to the failure branch below.
                    File extractDir = resolver.getWorkDir(f);
                    if (extractDir != null) {
                        AppUtils.Companion.deleteRecursively(extractDir);
                        extractDir.delete();
                        if (!extractDir.exists() && !extractDir.mkdirs()) {
                            CommonHelpers.logDebug("BK OTA create extract dir failed: "
                                    + extractDir.getAbsolutePath());
                            extractDir = null;
                        } else {
                            try {
                                FirmwareResolver.unzip(f, extractDir);
                            } catch (IOException e) {
                                CommonHelpers.logDebug("BK OTA unzip error: " + e.getMessage());
                                AppUtils.Companion.deleteRecursively(extractDir);
                                extractDir.delete();
                                extractDir = null;
                            }
                        }
                    }
                    if (extractDir != null && extractDir.exists()) {
                        // findRbl chooses the firmware from the extracted tree. If it finds none,
                        // the whole tree is removed.
                        File rblFile = FirmwareResolver.findRbl(extractDir);
                        if (rblFile != null && rblFile.exists()) {
                            CommonHelpers.logVerbose("BK OTA resolved firmware package from zip: "
                                    + rblFile.getAbsolutePath());
                            prep = new PreparedFirmware(rblFile, extractDir);
                        } else {
                            CommonHelpers.logDebug("BK OTA no .rbl found in zip: " + f.getAbsolutePath());
                            AppUtils.Companion.deleteRecursively(extractDir);
                            extractDir.delete();
                            prep = null;
                        }
                    } else {
                        CommonHelpers.logDebug("BK OTA unzip failed: " + f.getAbsolutePath());
                        prep = null;
                    }
                }
            }
        } else {
            prep = null;
        }
        // One final check covers every resolution path, including a resolved file that vanished
        // after resolution.
        File transferFile = prep == null ? null : prep.firmwareFile;
        boolean accepted = false;
        if (transferFile == null || !transferFile.exists()
                || !transferFile.isFile()) {
            ToastUtils.releaseTransferGate(token);
            synchronized (manager.lock) {
                manager.passiveCleanupPending = false;
            }
            manager.logWarning("start rejected: resolved firmware invalid, source="
                    + ElveVoManager.describeFile(f));
            ElveVoManager.notifyError(current, l,
                    "BK OTA firmware package invalid: no .rbl found");
            return;
        }

        // The commit happens only if the phase is still 1. The manager takes the connection,
        // listener, resolved file, prepared firmware and the gate token as pendingLease, and every
        // per-run flag and counter is reset.
        synchronized (manager.lock) {
            OtaSessionState state = manager.state;
            if (state.phase == 1) {
                manager.session = current;
                manager.listener = l;
                manager.cacheFile = transferFile;
                manager.ftpCache = prep;
                // The device address falls back to the stored "device_address" preference when the
                // connection has none, and is upper-cased with Locale.US before state.reset.
                String address = current == null ? null : current.getDeviceAddress();
                if (TextUtils.isEmpty(address)) {
                    address = DeviceCache.getPref("device_address");
                }
                state.reset(TextUtils.isEmpty(address)
                        ? null : address.toUpperCase(Locale.US));
                // The session and ready callbacks are built with the generation read after
                // state.reset, which ties them to this run.
                int gen = manager.state.generation;
                manager.sessionCallback = new SessionDoneCallback(manager, gen);
                manager.commandCallback = new OtaReconnectCallback(manager, gen);
                manager.progressSession = null;
                manager.networkSession = null;
                manager.pendingLease = token;
                manager.networkListenerBound = false;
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
                // The reservation is dropped inside the same lock section that installs the new
                // session, so other callers see either the reservation or the committed run.
                manager.passiveCleanupPending = false;
                current.addSessionCallback(manager.sessionCallback);
                current.addReadyListener(manager.commandCallback);
                accepted = true;
            }
        }
        // The phase left 1 while the firmware was prepared, so the gate and any extracted
        // directory are released and the caller is told recovery is in progress.
        if (!accepted) {
            ToastUtils.releaseTransferGate(token);
            File prepDir = prep.extractDir;
            if (prepDir != null) {
                AppUtils.Companion.deleteRecursively(prepDir);
                prepDir.delete();
            }
            synchronized (manager.lock) {
                manager.passiveCleanupPending = false;
            }
            manager.logWarning("start rejected: OTA state changed during preparation");
            ElveVoManager.notifyError(current, l, "BK OTA recovery in progress");
            return;
        }

        manager.logVerbose("start accepted: source=" + ElveVoManager.describeFile(f)
                + ", firmware=" + ElveVoManager.describeFile(transferFile)
                + ", leaseToken=" + token.getToken());
        // Event 1 is posted outside the lock, stamped with the run and preparation generations
        // read from the committed state.
        OtaSessionState state = manager.state;
        manager.postEvent(OtaEvent.withGeneration(1,
                state.generation, state.preparationGeneration));
    }

    /**
     * Only sends a screen-config query whose reply goes to callback. Nothing is removed here.
     */
    @Override
    public final void removeAlarmListener(ConfigQueryCallback callback) {
        commandDispatcher.queryScreenConfig(callback);
    }

    /**
     * Binding events are turned off before the request. The reply is wrapped in a
     * PairingCodeForwarder that carries this controller, the pin and the connection generation
     * read before the command is sent.
     */
    @Override
    public final void setBtConfig(int pin, BindingRestoreReplyCallback cb) {
        session.getBkEventDispatcher().bindingEventsEnabled = false;
        int currentGeneration = session.getCurrentGeneration();
        commandDispatcher.setBindingPairingCode(pin,
                new PairingCodeForwarder(this, pin,
                        currentGeneration, cb));
    }

    /**
     * BK only logs the setting as unsupported: no command is sent and seconds is ignored.
     */
    @Override
    public final void setAutomaticShutdown(int seconds) {
        CommonHelpers.logDebug("BK automatic shutdown setting unsupported");
    }

    @Override
    public final void setCameraOrientationCallback(
            CameraOrientationCallback cb) {
        commandDispatcher.queryCameraOrientation(cb);
    }

    @Override
    public final void setWearCheck(boolean on) {
        commandDispatcher.sendCommand(CommandId.SEND_WEAR_CHECK, on, null, null);
    }

    /**
     * No command is sent. The optical type is forced to false in the AI runtime config, and cb, if
     * present, receives an info built locally with type false.
     */
    @Override
    public final void setOpticalFunction(CRPOpticalFunctionInfoCallback cb) {
        OpticalFunctionInfo info = OpticalFunctionInfo.newBuilder()
                .setType(false).build();
        AiSessionController ai = AiRuntime.controller;
        AiConfig current = ai.config;
        current.setOpticalType(false);
        ai.setConfig(current);
        if (cb != null) {
            cb.onOpticalFunctionInfoState(info);
        }
    }

    @Override
    public final void queryLanguage(LanguageInfoCallback callback) {
        commandDispatcher.queryLanguage(callback);
    }

    @Override
    public final void requestBtConnection(CommandResultCallback cb) {
        commandDispatcher.dispatchCommand(CommandId.REQUEST_BT_CONNECTION, "request bt connection", cb);
    }

    /**
     * level is sent as the camera LED level, with cb as its reply target.
     */
    @Override
    public final void setDeviceSetting(int level, DeviceCommandCallback cb) {
        commandDispatcher.setCameraLedLevel(level, cb);
    }

    /**
     * Starts the imaging OTA transfer on a Wi-Fi link that setup has already prepared. It goes
     * ahead only while the snapshotted generation is still in state 4 with a held request lease.
     * It then moves to state 5, arms a 15000 ms timeout, registers opcodes 41 and 67 once, posts a
     * ProgressTask with 0, and starts the FTP upload from a cached config or asks the device for
     * one.
     */
    @Override
    public final void uploadFile(File f, VisionOtaListener l) {
        long generation;
        synchronized (imagingOtaController.lock) {
            generation = imagingOtaController.generation;
        }
        // A bad file is reported through failGeneration with the snapshotted generation, before
        // any state check.
        if (f == null || !f.exists() || !f.isFile() || f.length() <= 0L) {
            imagingOtaController.failGeneration(
                    generation, l, "BK imaging OTA firmware file invalid");
            return;
        }
        long setupGeneration;
        synchronized (imagingOtaController.lock) {
            SessionToken request;
            // The lease check rejects a setup whose transfer gate is no longer held, even when
            // generation and state still match.
            if (imagingOtaController.generation == generation
                    && imagingOtaController.state == 4
                    && (request = imagingOtaController.activeRequest) != null
                    && ToastUtils.isLeaseHeld(request)) {
                setupGeneration = imagingOtaController.generation;
            } else {
                setupGeneration = -1L;
            }
        }
        if (setupGeneration < 0L) {
            imagingOtaController.failGeneration(
                    generation, l, "BK imaging OTA Wi-Fi not ready");
            return;
        }
        // Checked again in a new lock section, because generation or state may have moved since
        // the previous one.
        boolean stale;
        synchronized (imagingOtaController.lock) {
            stale = imagingOtaController.generation != setupGeneration
                    || imagingOtaController.state != 4;
            if (!stale) {
                imagingOtaController.uploadFile = f;
                imagingOtaController.callback = l;
                imagingOtaController.state = 5;
                // The setup timeout is cancelled here and replaced below by the transfer timeout.
                ImagingOtaSession.cancelFuture(imagingOtaController.setupTimeoutFuture);
                imagingOtaController.setupTimeoutFuture = null;
                // dispatcherRegistered keeps the opcode listeners from being added twice when
                // uploadFile runs again in the same session.
                if (!imagingOtaController.dispatcherRegistered) {
                    imagingOtaController.dispatcherRegistered = true;
                    BleConnection connection = imagingOtaController.connection;
                    connection.getBkEventDispatcher().addOpcodeListener(41, imagingOtaController);
                    connection.getBkEventDispatcher().addOpcodeListener(67, imagingOtaController);
                }
                // The TimeoutTask tagged 2 is tied to setupGeneration, so its firing can be
                // matched to this run.
                imagingOtaController.pendingFuture = imagingOtaController.executor.schedule(
                        new TimeoutTask(imagingOtaController, setupGeneration, 2),
                        15000L, TimeUnit.MILLISECONDS);
            }
        }
        if (stale) {
            imagingOtaController.notifyError(l, "BK imaging OTA Wi-Fi state changed");
            return;
        }
        // The callback is read again under the lock, so no start progress is posted if the session
        // moved on in between.
        VisionOtaListener progressCallback = null;
        synchronized (imagingOtaController.lock) {
            if (imagingOtaController.generation == setupGeneration
                    && imagingOtaController.state == 5) {
                progressCallback = imagingOtaController.callback;
            }
        }
        if (progressCallback != null) {
            CallbackRunner safeCallbackInvoker =
                    imagingOtaController.connection.getSafeCallbackInvoker();
            safeCallbackInvoker.runSafely(new ProgressTask(progressCallback, 0), "bkImagingOtaStart");
        }
        // The method ends if no FTP config is awaited, or if the cached config starts the upload.
        // Otherwise the device is asked for its Wi-Fi FTP config, and CommandCallback2 continues
        // the upload for setupGeneration.
        if (!imagingOtaController.isAwaitingFtp(setupGeneration)
                || imagingOtaController.startFtpUpload(
                "cached authoritative FTP config", setupGeneration, false)) {
            return;
        }
        BkCommandSender sender = imagingOtaController.connection.getCommandDispatcher();
        sender.sendCommand(CommandId.QUERY_WIFI_FTP_CONFIG, null,
                new CommandCallback2(imagingOtaController, setupGeneration, 1), null);
    }

    /**
     * Binding events are switched off and boundGeneration is reset before the connection
     * generation is snapshotted under its monitor.
     */
    @Override
    public final void setBindingModeCallback(BindingModeCallback cb) {
        session.getBkEventDispatcher().bindingEventsEnabled = false;
        commandDispatcher.boundGeneration = -1;
        BleConnection connection = commandDispatcher.connection;
        int generation;
        synchronized (connection) {
            generation = connection.generation;
        }
        // The guarded callback holds the snapshotted generation and serves both as the dispatch
        // target and as the extra argument.
        GuardedBindingModeCallback state = new GuardedBindingModeCallback(
                commandDispatcher, generation, cb);
        commandDispatcher.sendCommand(CommandId.NEGOTIATE_BINDING_V2, null,
                new DispatchingCallback(state, 3), state);
    }

    @Override
    public final void startAudio(int audioType, CRPCommandCallback cb) {
        // cb is wrapped in a MultiCommandCallback tagged 0 that also holds this controller.
        MultiCommandCallback audioCallback = new MultiCommandCallback(0, this, cb);
        commandDispatcher.sendCommand(CommandId.START_AUDIO, null,
                audioCallback, null);
    }

    /**
     * Connects the phone to the device's Wi-Fi Direct group. While media import holds the device,
     * the import session decides: it rejects the call with no live setup, waits in state 5, or
     * queries feature state while device media is active; otherwise it connects for the current
     * attempt. Other callers connect with the stored SSID when the phone supports Wi-Fi Direct, or
     * else end the imaging setup and report the link as down.
     */
    @Override
    public final void startScan() {
        if (MediaImportSession.isDeviceMediaBusy()) {
            MediaImportSession mediaImport = mediaImportController;
            long sessionId;
            int attempt;
            synchronized (mediaImport.lock) {
                sessionId = mediaImport.sessionId;
                // With no live import setup, listeners are told the Wi-Fi link is down, and no
                // connect is attempted.
                if (!mediaImport.isSessionLive(sessionId)) {
                    CommonHelpers.logDebug("BK media import P2P connect rejected: no active setup");
                    NetworkBinder.liveUrlHolder.notifyWifiConnectionChanged(false);
                    return;
                }
                if (mediaImport.state == 5) {
                    CommonHelpers.logVerbose("BK media import P2P connect waits for old group teardown: session="
                            + sessionId);
                    return;
                }
                if (mediaImport.deviceMediaActive) {
                    // featureQueried is set before the feature-state query goes out. The connect
                    // is left until the device media is idle.
                    mediaImport.featureQueried = true;
                    mediaImport.commandDispatcher.sendCommand(CommandId.QUERY_FEATURE_ACTIVE_STATE, null, null, null);
                    CommonHelpers.logVerbose("BK media import P2P waits for device media idle: session="
                            + sessionId);
                    return;
                }
                // The attempt is copied under the lock, so connectP2p is tied to the attempt seen
                // here.
                attempt = mediaImport.attemptCount;
            }
            mediaImport.connectP2p(attempt, sessionId, "app connect request");
            return;
        }
        long sessionSnapshot;
        synchronized (this) {
            sessionSnapshot = activeSession;
        }
        // A token whose imaging setup is no longer active becomes -1, so the connect result is not
        // attached to it.
        if (!imagingOtaController.isSetupActive(sessionSnapshot)) {
            sessionSnapshot = -1L;
        }
        P2pAddressSession connectionSession = SessionHolder.SESSION;
        String groupName = connectionSession.getSsid();
        String groupPassphrase = connectionSession.getWifiPassword();
        // A connect needs both a non-empty group SSID and the android.hardware.wifi.direct system
        // feature. The passphrase may be empty.
        if (!TextUtils.isEmpty(groupName)
                && ImageBackupUtils.appContext.getPackageManager().hasSystemFeature("android.hardware.wifi.direct")) {
            NetworkBinder.getConnection().connect(ImageBackupUtils.appContext, groupName, groupPassphrase,
                    new PhotoBatchTask(this, sessionSnapshot, 0));
            return;
        }
        // Only a real token has its setup finished and released. With -1, only the listeners are
        // notified.
        if (sessionSnapshot != -1L) {
            imagingOtaController.finishSetup(sessionSnapshot, "P2P configuration unavailable");
            releaseSession(sessionSnapshot);
        }
        NetworkBinder.liveUrlHolder.notifyWifiConnectionChanged(false);
    }

    @Override
    public final void syncTime() {
        commandDispatcher.sendCommand(CommandId.SYNC_TIME, null, null, null);
    }

    @Override
    public final void startVideo(CRPCommandCallback cb) {
        commandDispatcher.sendCommand(CommandId.START_VIDEO, null, cb, null);
    }

    /**
     * Same effect as setPendingTranslationCallback: it replaces the translation controller's
     * callback.
     */
    @Override
    public final void setTranslationCallback(app.simultaneous.SimultaneousCommandCallback cb) {
        session.getBkTranslationController().setCallback(cb);
    }

    /**
     * Starts an FTP download of device media for the import session. State 7 refuses outright, and
     * so does a zero download token. On success the session is bound to the token, moved to state
     * 8 and given a new FtpDownloadCoordinator, which is registered in TransferRegistry. The
     * download then starts outside the lock, with results forwarded to downloader.
     */
    @Override
    public final void startMediaDownload(MediaFileDownloader downloader) {
        MediaImportSession mediaImport = mediaImportController;
        int controllerState;
        FtpDownloadCoordinator coordinator;
        long token;
        synchronized (mediaImport.lock) {
            controllerState = mediaImport.state;
            coordinator = null;
            if (controllerState == 7) {
                // Token 0 marks refusal, and the check after the lock relies on it.
                token = 0L;
            } else {
                token = DownloadSession.acquireToken();
                if (token == 0L) {
                    // The state is read again only for the rejection log.
                    controllerState = mediaImport.state;
                } else {
                    // Per-session fields are reset only when the token names a different session
                    // or no device address is known. A resumed session with the same token keeps
                    // its callback and result.
                    if (mediaImport.sessionId != token
                            || TextUtils.isEmpty(mediaImport.deviceAddress)) {
                        mediaImport.deviceAddress =
                                mediaImport.deviceConnection.getDeviceAddress();
                        mediaImport.pendingIdleWait = false;
                        mediaImport.callback = null;
                        mediaImport.result = null;
                    }
                    mediaImport.sessionId = token;
                    mediaImport.state = 8;
                    mediaImport.queryFeatureState();
                    mediaImport.featureQueried = false;
                    mediaImport.teardownStarted = false;
                    // The coordinator starts with an empty file list.
                    coordinator = new FtpDownloadCoordinator(mediaImport.deviceConnection,
                            token, Collections.EMPTY_LIST);
                    mediaImport.activeTransfer = coordinator;
                    TransferRegistry.INSTANCE.register(coordinator);
                    controllerState = 0;
                }
            }
        }
        // Rejection reports failure code 3 to downloader. No coordinator was created, so nothing
        // needs undoing.
        if (token == 0L) {
            CommonHelpers.logDebug("BK media import download rejected: controllerState="
                    .concat(StateNames.p2pStateName(controllerState)));
            downloader.onFail(3);
            return;
        }
        // The media listener is added outside the lock, before the coordinator starts.
        mediaImport.deviceConnection.getBkEventDispatcher().addMediaListener(mediaImport);
        coordinator.start(new DownloadResultForwarder(mediaImport, downloader, token, null));
    }

    @Override
    public final void stopTranslationCallback() {
        session.getBkTranslationController().setCallback(null);
    }

    /**
     * Despite the name, it takes a shutdown-time callback and sends nothing. A DispatchTask2
     * tagged 2 runs it through the connection's CallbackRunner under the label
     * automaticShutdownUnsupported.
     */
    @Override
    public final void setDeviceVolume(CRPAutomaticShutdownTimeCallback cb) {
        CallbackRunner safeCallbackInvoker = commandDispatcher.connection.getSafeCallbackInvoker();
        safeCallbackInvoker.runSafely(new DispatchTask2(cb, 2),
                "automaticShutdownUnsupported");
    }

    /**
     * Binding events are turned off before the exit command is sent.
     */
    @Override
    public final void exitBindingV2(MultiCommandCallback cb) {
        session.getBkEventDispatcher().bindingEventsEnabled = false;
        commandDispatcher.sendCommand(CommandId.EXIT_BINDING_V2, null, cb, null);
    }

    @Override
    public final void setFlaggedTranslationCallback(
            FlaggedCommandCallback cb) {
        session.getBkTranslationController().setFlaggedCallback(cb);
    }

    @Override
    public final void queryAudioVersion(AudioVersionCallback cb) {
        // cb is both wrapped in a MultiCommandCallback tagged 5 and passed as the extra argument.
        commandDispatcher.sendCommand(CommandId.QUERY_AUDIO_VERSION, null,
                new MultiCommandCallback(5, commandDispatcher, cb), cb);
    }

    /**
     * Same routing as queryBtState, with videoConfigCallback as the registry slot that is set on
     * success and cleared on failure.
     */
    @Override
    public final void setVideoState(VideoConfigCallback cb) {
        BkCommandSender sender = commandDispatcher;
        if (sender.connection.isBkSession()) {
            sender.sendCommand(CommandId.QUERY_VIDEO_CONFIG, null,
                    new DispatchingCallback("query video config", 2), cb);
            return;
        }
        if (sender.sendCommand(CommandId.QUERY_VIDEO_CONFIG, null,
                new MultiCommandCallback(13, sender, cb), null)) {
            DeviceCallbackRegistry callbackStore = sender.connection.getCallbackRegistry();
            synchronized (callbackStore) {
                callbackStore.videoConfigCallback = cb;
            }
            return;
        }
        DeviceCallbackRegistry callbackStore = sender.connection.getCallbackRegistry();
        synchronized (callbackStore) {
            if (callbackStore.videoConfigCallback == cb) {
                callbackStore.videoConfigCallback = null;
            }
        }
    }

    /**
     * Every timestamp is read as an unsigned 32-bit value and must be non-zero, a multiple of 60
     * and unique. The first bad one fails the whole list with code 12, and nothing is sent. For
     * example, [120, 180] passes and [120, 120] fails on the duplicate. A stored -1 becomes
     * 4294967295, which leaves remainder 15 modulo 60 and fails.
     */
    @Override
    public final void setMemoryReminders(GallaLinReminderList list,
                                         ReminderSyncCallback cb) {
        Set<Long> seen = new HashSet<>();
        for (Integer ts : list.getTimestampsList()) {
            long v = Integer.toUnsignedLong(ts);
            // seen.add returns false for a repeat, which is how duplicates are caught in the same
            // pass.
            if (v == 0L || v % 60L != 0L || !seen.add(v)) {
                CommonHelpers.logError(
                        "BK ai memory reminder timestamp invalid: " + v);
                if (cb != null) {
                    cb.onFailure(12);
                }
                return;
            }
        }
        commandDispatcher.sendCommand(CommandId.SET_AI_MEMORY_REMINDERS,
                list, cb, null);
    }

    @Override
    public final void setPendingTranslationCallback(app.simultaneous.SimultaneousCommandCallback cb) {
        session.getBkTranslationController().setCallback(cb);
    }

    /**
     * On a BK session, AI recognition is captured locally. The retry flag is cleared under the
     * capture monitor, and the photo action runs outside it.
     */
    @Override
    public final void setPhotoMode(TakePhoto.PhotoMode mode) {
        if (commandDispatcher.connection.isBkSession() &&
                mode == TakePhoto.PhotoMode.ModeAIRecognition) {
            PhotoCapture capture = PhotoHub.session;
            CommonHelpers.logVerbose("take photo");
            // A new request starts with its one retry unused.
            synchronized (capture) {
                capture.pending = false;
            }
            capture.runPhotoAction();
            return;
        }
        // Any other mode, or any mode on a non-BK session, goes to the device as a take-photo
        // command with no callback.
        commandDispatcher.takePhoto(mode, null);
    }

    @Override
    public final void sendTimedRequest(long ts, int type,
                                       DecisionAckCallback cb) {
        // ts must lie in 1..0xFFFFFFFF and be a multiple of 60, and type must be 0 or 1. For
        // example, ts 3600 with type 1 passes, and 3601 fails with code 12. cb is dereferenced on
        // this path, so it must not be null.
        if (ts <= 0L || ts > 0xFFFFFFFFL || ts % 60L != 0L
                || (type != 0 && type != 1)) {
            cb.onFailure(12);
            return;
        }
        commandDispatcher.sendCommand(CommandId.REPLY_AI_MEMORY_REMINDER,
                new TimedResult(ts, type), cb, null);
    }

    @Override
    public final void queryFeatureAndTranslationState() {
        // Feature state is queried before translation state. Neither query has a callback.
        commandDispatcher.sendCommand(CommandId.QUERY_FEATURE_ACTIVE_STATE,
                null, null, null);
        commandDispatcher.sendCommand(CommandId.QUERY_TRANSLATION_STATE,
                null, null, null);
    }

    /**
     * Before the reset command, the shared OTA manager releases its passive BLE session and
     * cancels its passive callback with reason "reset". The command's reply goes to callback.
     */
    @Override
    public final void queueCallbackWithNotify(MultiCommandCallback callback) {
        ElveVoManager manager = OtaSessionHolder.INSTANCE_HANDLER;
        manager.bleSession.release(-1);
        manager.cancelPassiveCallback(-1, "reset");
        commandDispatcher.sendCommand(CommandId.RESET_DEVICE, null, callback, null);
    }

    @Override
    public final void sendBindingCtrl(BindingCtrl.CtrlType ctrlType,
                                      CRPCommandCallback cb) {
        commandDispatcher.sendCommand(CommandId.SEND_BINDING_CTRL, ctrlType, cb, null);
    }

    @Override
    public final void preparePairing(PairingCommandCallback callback) {
        commandDispatcher.dispatchCommand(CommandId.PREPARE_BT_PAIRING, "prepare bt pairing", callback);
    }

    @Override
    public final void setNotificationConfig(MsgNotifyConfig config) {
        commandDispatcher.sendCommand(CommandId.SEND_NOTIFICATION_CONFIG, config, null, null);
    }

    @Override
    public final void queryBindingCheck(int code, BindingCheckCallback callback) {
        commandDispatcher.checkBindingPairingCode(code, callback);
    }

    /**
     * Tears down in order. It drops the imaging setup token, resets any imaging OTA not in state 1
     * and cleans it up outside the lock, then cancels media import. Unless device media is still
     * busy, it clears the stored P2P credentials, disconnects the phone side, sets connect type 0
     * and tells the device to disable Wi-Fi.
     */
    @Override
    public final void disconnectDevice() {
        long sessionSnapshot;
        synchronized (this) {
            sessionSnapshot = activeSession;
        }
        // Because releaseSession compares before clearing, a newer token set after the snapshot
        // survives.
        releaseSession(sessionSnapshot);
        PhotoCapture aiPhotoCapture = null;
        boolean imagingCleanupDeferred = false;
        synchronized (imagingOtaController.lock) {
            if (imagingOtaController.state != 1) {
                // resetSession returns the PhotoCapture that cleanupSession needs, and cleanup
                // runs after the lock is released.
                aiPhotoCapture = imagingOtaController.resetSession();
                imagingCleanupDeferred = true;
            }
        }
        if (imagingCleanupDeferred) {
            imagingOtaController.cleanupSession(aiPhotoCapture, true);
            CommonHelpers.logInfo("BK imaging OTA aborted; reboot may continue if already submitted");
        }
        mediaImportController.cancel(1, true,
                true, "disable Wi-Fi");
        // Wi-Fi is left up while media import still needs the device, so the P2P state and device
        // Wi-Fi are not touched.
        if (MediaImportSession.isDeviceMediaBusy()) {
            return;
        }
        P2pAddressSession connectionSession = SessionHolder.SESSION;
        connectionSession.clearLiveUrl();
        connectionSession.clearWifiConfig();
        NetworkBinder.getConnection().disconnect();
        NetworkBinder.setWifiConnectType(0);
        commandDispatcher.sendCommand(CommandId.DISABLE_WIFI, null, null, null);
    }

    @Override
    public final void removeBond(CRPCommandCallback callback) {
        commandDispatcher.sendCommand(CommandId.REMOVE_BOND, null, callback, null);
    }

    @Override
    public final void queryStorageInfo(StorageInfoCallback callback) {
        commandDispatcher.queryDeviceStorage(callback);
    }

    @Override
    public final void setVoiceWakeUp(boolean enabled) {
        commandDispatcher.sendCommand(CommandId.SEND_VOICE_WAKE_UP,
                enabled, null, null);
    }

    @Override
    public final void setCameraOrientation(boolean enabled,
                                           VideoOrientationCallback callback) {
        commandDispatcher.setCameraOrientation(enabled, callback);
    }

    @Override
    public final void stopAudioWithCallback() {
        // The stop reply goes to a CommandResultCallback tagged 0 that holds this controller.
        CommandResultCallback stopCallback = new CommandResultCallback(this, 0);
        commandDispatcher.sendCommand(CommandId.STOP_AUDIO, null, stopCallback, null);
    }

    /**
     * Compare-and-clear under this monitor. With activeSession 7, releaseSession(7) sets -1 and
     * releaseSession(6) leaves 7. Callers pass -1 freely, which changes nothing.
     */
    public final synchronized void releaseSession(long expected) {
        if (activeSession == expected) {
            activeSession = -1L;
        }
    }

    /**
     * True only when generation is the connection's current one and the session is BK.
     * queryVersion uses it to drop stale firmware-version retries.
     */
    public final boolean isGenerationCurrent(int generation) {
        return session.isCurrentGeneration(generation) && session.isBkSession();
    }

    @Override
    public final void setDeviceVolumeLevel(int level) {
        commandDispatcher.sendCommand(CommandId.SEND_DEVICE_VOLUME, level, null, null);
    }

    /**
     * Overwrites the token with no comparison, unlike releaseSession.
     */
    public final synchronized void setActiveSession(long token) {
        activeSession = token;
    }

    @Override
    public final void queryWearCheck(WearCheckCallback cb) {
        commandDispatcher.queryWearCheck(cb);
    }

    /**
     * The listener is cast to TranslationCallbacks before it is stored, so a listener of any other
     * type throws ClassCastException here.
     */
    public final void setWearStateListener(
            CRPWearStateChangeListener listener) {
        DeviceCallbackRegistry callbackStore = session.getCallbackRegistry();
        synchronized (callbackStore) {
            callbackStore.wearStateChangeListener =
                    (TranslationCallbacks) listener;
        }
    }

    @Override
    public final void setVolumeInfo(DeviceVolumeCallback callback) {
        commandDispatcher.queryDeviceVolume(callback);
    }

    @Override
    public final void setAiButtonMode(int mode) {
        // BK only logs the mode as unsupported. No command is sent and no callback exists.
        CommonHelpers.logDebug("BK AI button mode setting unsupported");
    }

    // Firmware revision is read from the GATT Device Information service; other types go over the command channel
    @Override
    public final void queryVersion(VersionInfo.VersionType type, DeviceVersionCallback callback) {
        if (type == VersionInfo.VersionType.VerFirmware) {
            BleConnection conn = session;
            // The generation is read and checked before any GATT work. A stale or non-BK
            // connection returns quietly, and callback never fires.
            int gen = conn.getCurrentGeneration();
            if (!isGenerationCurrent(gen)) {
                CommonHelpers.logVerbose("BK query firmware version ignored stale retry");
                return;
            }
            // A missing GATT, service or characteristic is logged, and the method returns without
            // calling callback.
            BluetoothGatt gatt = GattHolder.getInstance().getBluetoothGatt();
            if (gatt == null) {
                CommonHelpers.logDebug("BK query firmware version failed: gatt is null");
                return;
            }
            BluetoothGattService service = gatt.getService(DEVICE_INFO_SERVICE_UUID);
            if (service == null) {
                CommonHelpers.logDebug("BK query firmware version failed: DIS service missing");
                return;
            }
            BluetoothGattCharacteristic ch = service.getCharacteristic(FIRMWARE_REVISION_UUID);
            if (ch == null) {
                CommonHelpers.logDebug("BK query firmware version failed: firmware revision characteristic missing");
                return;
            }
            CommandId commandId = CommandId.QUERY_DEVICE_VERSION;
            // DeviceCallbacks carries this controller, the characteristic, the caller's callback
            // and the generation into the read.
            DeviceCallbacks readCallback = new DeviceCallbacks(this, ch, callback, gen);
            CommandPriority priority = CommandPriority.HIGH;
            CommandBuilder builder = new CommandBuilder(commandId);
            builder.readTarget = new ReadTarget(ch, readCallback);
            builder.priority = priority;
            Command cmd = new Command(builder);
            // Enqueued as a HIGH-priority read on the connection's request queue rather than
            // through commandDispatcher.
            conn.getRequestQueue().enqueue(cmd);
            return;
        }

        // These five version types go over the command channel. Any other type is only logged, and
        // callback never fires.
        if (type == VersionInfo.VersionType.VerFirmware1
                || type == VersionInfo.VersionType.VerProtocol
                || type == VersionInfo.VersionType.VerGithash
                || type == VersionInfo.VersionType.VerTpVersion
                || type == VersionInfo.VersionType.VerTpCheckSum) {
            commandDispatcher.queryDeviceVersion(type, callback);
            return;
        }

        CommonHelpers.logDebug("BK query device version unsupported type: " + type);
    }

    @Override
    public final void setPairingCodeForBinding(int pin, BindingPairingCodeCallback cb) {
        // Same shape as setBtConfig, but it uses the sender's pairing-code-for-binding command.
        session.getBkEventDispatcher().bindingEventsEnabled = false;
        int currentGeneration = session.getCurrentGeneration();
        commandDispatcher.setPairingCodeForBinding(pin,
                new PairingCodeForwarder(this, pin,
                        currentGeneration, cb));
    }

    /**
     * Prepares device Wi-Fi for a file import (FILE), an imaging OTA (OTA) or any other mode. FILE
     * leases the media-download gate, arms a 120 s timeout, and then either disables pending
     * device Wi-Fi first or runs preflightTeardown. OTA starts imaging Wi-Fi setup and records its
     * token. Every mode except FILE then resets the phone-side P2P state, arms a 30 s timer and
     * sends the SSID to the device.
     */
    @Override
    public final void setConnectMode(SourceType mode) {
        SourceType fileType = SourceType.FILE;
        if (mode == fileType) {
            MediaImportSession mediaImport = mediaImportController;
            long token = 0L;
            // The gate lease, the token and the generation step from 1 to 2 happen together under
            // the DownloadSession class monitor, so two calls here cannot both claim it. For
            // example, nextToken 5 yields token 5 and leaves nextToken at 6.
            synchronized (DownloadSession.class) {
                if (DownloadSession.generation == 1) {
                    SessionToken lease = ToastUtils.acquireTransferGate(TransferOwner.MEDIA_DOWNLOAD);
                    if (lease != null) {
                        DownloadSession.downloadHandle = lease;
                        token = DownloadSession.nextToken;
                        DownloadSession.nextToken = 1L + token;
                        DownloadSession.activeToken = token;
                        DownloadSession.generation = 2;
                    }
                }
            }
            if (token != 0L) {
                int attempt;
                synchronized (mediaImport.lock) {
                    mediaImport.sessionId = token;
                    mediaImport.deviceAddress = mediaImport.deviceConnection.getDeviceAddress();
                    mediaImport.state = 2;
                    // The deadline is 120000 ms ahead on the elapsed-realtime clock, the same
                    // delay as the DeferredTask scheduled below.
                    mediaImport.deadlineElapsedMs = SystemClock.elapsedRealtime() + 120000L;
                    mediaImport.deviceMediaActive = false;
                    mediaImport.featureQueried = false;
                    mediaImport.teardownStarted = false;
                    mediaImport.recoveryCycles = 0;
                    mediaImport.pendingIdleWait = false;
                    mediaImport.callback = null;
                    mediaImport.result = null;
                    mediaImport.stopRequested = false;
                    // The attempt count goes up for each setup, and the new value is checked below
                    // to spot a newer setup or a cancel.
                    attempt = mediaImport.attemptCount + 1;
                    mediaImport.attemptCount = attempt;
                    mediaImport.queryFeatureState();
                    DeferredTask timeoutTask = new DeferredTask(mediaImport, token, 2);
                    mediaImport.timeoutFuture = MediaImportSession.scheduler.schedule(
                            timeoutTask, 120000L, TimeUnit.MILLISECONDS);
                }
                mediaImport.deviceConnection.getBkEventDispatcher().addMediaListener(mediaImport);
                synchronized (mediaImport.lock) {
                    // Another setup or a cancel may have run between the two lock sections. If
                    // this attempt or token is no longer current, the call stops.
                    if (!mediaImport.isCurrentAttempt(attempt, token)) {
                        return;
                    }
                    mediaImport.state = 5;
                }
                String address = mediaImport.deviceAddress;
                boolean cleanupPending = true;
                // If a device stop is still pending for this same device, Wi-Fi is disabled first.
                // WifiCleanupCallback then carries the attempt forward instead of preflightTeardown.
                synchronized (MediaCleanupTracker.class) {
                    PendingMediaCleanup pending = MediaCleanupTracker.pending;
                    if (pending == null || !pending.deviceStopRequested
                            || !MediaCleanupTracker.matchesDevice(address)) {
                        cleanupPending = false;
                    }
                }
                if (cleanupPending) {
                    CommonHelpers.logDebug("BK media import resolves pending device Wi-Fi cleanup: session="
                            + token + ", device=" + address);
                    BkCommandSender sender = mediaImport.commandDispatcher;
                    WifiCleanupCallback cleanupCallback =
                            new WifiCleanupCallback(mediaImport, token, attempt, address);
                    sender.sendCommand(CommandId.DISABLE_WIFI, null, cleanupCallback, null);
                    return;
                }
                mediaImport.preflightTeardown(attempt, token);
                return;
            }
            // No token means DownloadSession was not at generation 1 or the gate was busy, and the
            // primary Wi-Fi listener is told state 3.
            CommonHelpers.logDebug("BK media import Wi-Fi setup rejected: transfer busy");
            CRPWifiChangeListener listener = (CRPWifiChangeListener) NetworkBinder.liveUrlHolder.primary;
            if (listener != null) {
                listener.onWifiStateChange(fileType, 3);
            }
            return;
        }

        SourceType otaType = SourceType.OTA;
        long token;
        if (mode == otaType) {
            // -1 is the busy result of startWifiSetup, and any other value becomes activeSession.
            token = imagingOtaController.startWifiSetup();
            if (token == -1L) {
                CommonHelpers.logDebug("BK imaging OTA Wi-Fi setup rejected: transfer busy");
                CRPWifiChangeListener listener = (CRPWifiChangeListener) NetworkBinder.liveUrlHolder.primary;
                if (listener != null) {
                    listener.onWifiStateChange(mode, 3);
                }
                return;
            }
            setActiveSession(token);
        } else {
            // Modes other than FILE and OTA carry token -1, so WifiSsidCallback has no imaging
            // setup to follow.
            token = -1L;
        }

        // Checked after the OTA setup started, so that setup is finished and released again when
        // media import holds the device.
        if (MediaImportSession.isDeviceMediaBusy()) {
            CommonHelpers.logDebug("BK Wi-Fi setup rejected: media import active");
            if (mode == otaType) {
                imagingOtaController.finishSetup(token, "media import active");
                releaseSession(token);
            }
            CRPWifiChangeListener listener = (CRPWifiChangeListener) NetworkBinder.liveUrlHolder.primary;
            if (listener != null) {
                listener.onWifiStateChange(mode, 3);
            }
            return;
        }
        NetworkBinder.reset();
        P2pAddressSession connectionSession = SessionHolder.SESSION;
        connectionSession.clearLiveUrl();
        connectionSession.clearWifiConfig();
        // The SSID is read after the live URL and Wi-Fi config are cleared, and is stored as
        // backup config with a null password.
        String ssid = connectionSession.getSsid();
        connectionSession.setBackupWifiConfig(ssid, null);
        ProviderHolder wifiState = NetworkBinder.liveUrlHolder;
        wifiState.secondary = mode;
        NetworkBinder.setForceApMode(false);
        NetworkBinder.setWifiConnectType(1);
        // Any earlier timer is cancelled before it is replaced, so only one TransferTimeoutTask
        // stays pending on the holder.
        Timer oldTimer = (Timer) wifiState.tertiary;
        if (oldTimer != null) {
            oldTimer.cancel();
            wifiState.tertiary = null;
        }
        Timer timer = new Timer();
        wifiState.tertiary = timer;
        timer.schedule(new TransferTimeoutTask(wifiState, 1), 30000L);

        // WifiSsidCallback carries mode and token, so the reply can continue or end the setup that
        // sent it.
        commandDispatcher.sendCommand(CommandId.SET_WIFI_SSID, ssid,
                new WifiSsidCallback(this, mode, token, 0),
                null);
    }

    @Override
    public final void syncTimeWithCallback(TimeSyncCallback callback) {
        commandDispatcher.sendCommand(CommandId.SYNC_TIME, null, callback, null);
    }

    /**
     * Reads the standard Battery Level characteristic over GATT when it is available. Whatever
     * that outcome, it then also sends QUERY_BATTERY over the command channel, so one call can
     * produce two battery requests.
     */
    @Override
    public final void queryBattery() {
        BluetoothGatt gatt = GattHolder.getInstance().getBluetoothGatt();
        if (gatt == null) {
            CommonHelpers.logDebug("BK query battery failed: gatt is null");
        } else {
            BluetoothGattService service = gatt.getService(BATTERY_SERVICE_UUID);
            if (service == null) {
                CommonHelpers.logDebug("BK query battery failed: BATT service missing");
            } else {
                BluetoothGattCharacteristic ch =
                        service.getCharacteristic(BATTERY_LEVEL_UUID);
                if (ch == null) {
                    CommonHelpers.logDebug("BK query battery failed: battery level characteristic missing");
                } else {
                    CommandId commandId = CommandId.QUERY_BATTERY;
                    CommandPriority priority = CommandPriority.HIGH;
                    CommandBuilder builder = new CommandBuilder(commandId);
                    // The GATT read has no callback of its own.
                    builder.readTarget = new ReadTarget(ch, null);
                    builder.priority = priority;
                    Command cmd = new Command(builder);
                    session.getRequestQueue().enqueue(cmd);
                }
            }
        }
        commandDispatcher.sendCommand(CommandId.QUERY_BATTERY, null, null, null);
    }

    /**
     * Despite the name, it takes an AI-button-mode callback and sends nothing. A DispatchTask2
     * tagged 3 runs it through the connection's CallbackRunner under the label
     * aiButtonModeUnsupported.
     */
    @Override
    public final void setBatteryInfo(AiButtonModeCallback callback) {
        CallbackRunner safeCallbackInvoker = commandDispatcher.connection.getSafeCallbackInvoker();
        safeCallbackInvoker.runSafely(new DispatchTask2(callback, 3),
                "aiButtonModeUnsupported");
    }
}
