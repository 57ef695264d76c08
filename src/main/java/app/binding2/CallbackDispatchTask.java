/*
 * Runs one piece of deferred work chosen by an integer kind, casting the two stored objects to the
 * types that kind expects and then calling listeners, callbacks or shared runtime objects. Which
 * object sits in target and which in payload differs by kind: for kinds 3 and 10 the manager is in
 * payload and the message in target, and kind 7 swaps the callback and its data. Several kinds
 * read or change shared state under a lock, then make their outside calls after releasing it.
 * Kinds 12 to 17 drive GATT read and write sessions and a command queue held by a CommandRuntime.
 * The default kind rechecks a download result deadline and may post this same instance again.
 */
package app.binding2;


import android.bluetooth.BluetoothGattCharacteristic;
import android.os.SystemClock;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;
import com.dravelio.glasses.conn.bean.CRPCameraOrientationInfo;
import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.callback.CRPAIMemoryReminderCallback;
import com.dravelio.glasses.conn.callback.CRPAiButtonModeCallback;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;
import com.dravelio.glasses.conn.callback.CRPCameraOrientationInfoCallback;
import com.dravelio.glasses.conn.callback.CRPConfigValueCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceBTStateCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceIdCallback;
import com.dravelio.glasses.conn.callback.CRPNotificationConfigCallback;
import com.dravelio.glasses.conn.callback.CRPScreenConfigCallback;
import com.dravelio.glasses.conn.callback.CRPVoiceWakeUpCallback;
import com.dravelio.glasses.conn.listener.CRPAIMemoryReminderTriggerListener;
import com.dravelio.glasses.conn.listener.CRPMediaFileChangeListener;
import com.dravelio.glasses.conn.protocol.bk.payload.BkDeviceStatePayload;
import com.dravelio.glasses.conn.protos.AiButtonMode;
import com.dravelio.glasses.conn.protos.GallaLinReminderList;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.conn.protos.BrightScreenInfo;
import com.dravelio.glasses.conn.protos.ConfigValue;
import com.dravelio.glasses.conn.protos.DeviceUuid;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.conn.protos.NewBtState;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.conn.protos.SetLanguageInfo;
import app.command.Command;
import app.command.CommandId;
import app.command.DeviceSession;
import app.command.Packet;
import app.command.ResponsePolicy;
import app.device.MediaImportSession;
import app.bluetooth.state.BondSession;
import app.ble.queue.CommandPriority;
import app.recording.playback.PendingState;
import app.enhance.StateNames;
import app.avi.util.CommonHelpers;
import app.log.AppLog;
import app.p2p.NetworkBinder;
import media.download.MediaDownloadSession;
import media.download.DownloadStatus;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * The default kind compares this instance by identity with the download session's stored task and
 * may post itself again, so there each instance stands for one scheduled deadline.
 */
public final class CallbackDispatchTask implements Runnable {
    /**
     * Selects the branch in run(); values 0 to 23 have their own cases and every other value takes
     * the download deadline branch.
     */
    public final int kind;
    /**
     * Receives the listener for most kinds, but holds the data object for kinds 3, 7 and 10 and a
     * command, token or session for the runtime kinds.
     */
    public final Object target;
    public final Object payload;

    /**
     * Stores the values unchanged; every cast happens later, in run(), so a mismatched kind and
     * object only fails when the task runs.
     */
    public CallbackDispatchTask(int callbackType, Object target, Object payload) {
        this.kind = callbackType;
        this.target = target;
        this.payload = payload;
    }

    // Takes the payload first; the flag only selects this overload.
    public CallbackDispatchTask(int callbackType, Object payload, Object target, boolean reversed) {
        this.kind = callbackType;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public void run() {
        // Nothing follows the switch, so a case that returns acts the same as one that breaks.
        switch (kind) {
            // Forwards the payload to the callback unchanged; a null target throws here.
            case 0: {
                CRPCameraOrientationInfoCallback cRPCameraOrientationInfoCallback = (CRPCameraOrientationInfoCallback) target;
                CRPCameraOrientationInfo cRPCameraOrientationInfo = (CRPCameraOrientationInfo) payload;
                cRPCameraOrientationInfoCallback.onCameraOrientationInfo(cRPCameraOrientationInfo);
                break;
            }
            case 1: {
                // The target must be both a BleSessionListener and a MediaImportSession, because
                // the second cast is applied to the same object.
                BleSessionListener homeFragment = (BleSessionListener) target;
                BkDeviceStatePayload deviceState = (BkDeviceStatePayload) payload;
                MediaImportSession importSession = (MediaImportSession) homeFragment;
                // A null state or one without media info changes nothing, not even featureQueried.
                if (deviceState == null || !deviceState.hasMediaInfo()) {
                    return;
                }
                long sessionId;
                int attemptCount;
                boolean recover = false;
                boolean pauseP2p = false;
                // The session fields are read and updated under the session lock, and recoverP2p
                // and the disconnect run only after the lock is released.
                synchronized (importSession.lock) {
                    sessionId = importSession.sessionId;
                    // A report for a session that is no longer live is ignored, so late device
                    // state cannot touch a newer import.
                    if (!importSession.isSessionLive(sessionId)) {
                        return;
                    }
                    attemptCount = importSession.attemptCount;
                    importSession.featureQueried = false;
                    // Recovery needs an earlier busy report. For example, a busy report in state 4
                    // sets pendingIdleWait and pauses P2P; a later idle report in state 4 sets
                    // recover and clears the flag, so a second idle report does not recover again.
                    if (deviceState.isNoMedia()) {
                        importSession.deviceMediaActive = false;
                        recover = importSession.pendingIdleWait && importSession.state != 6;
                        importSession.pendingIdleWait = false;
                    } else {
                        importSession.deviceMediaActive = true;
                        int state = importSession.state;
                        // Any busy report outside state 6 marks that the next idle report should
                        // trigger recovery.
                        importSession.pendingIdleWait = state != 6;
                        pauseP2p = state == 4;
                    }
                }
                CommonHelpers.logVerbose("BK media import device media state: session=" + sessionId + ", media=" + deviceState.getMedia() + ", recover=" + recover);
                if (recover) {
                    importSession.recoverP2p(attemptCount, sessionId, "device media became idle");
                } else if (pauseP2p) {
                    CommonHelpers.logVerbose("BK media import pauses P2P while device media is busy: session=" + sessionId);
                    // A failing disconnect is only logged, so the import keeps going and waits for
                    // the idle report.
                    try {
                        NetworkBinder.getConnection().disconnect();
                    } catch (RuntimeException runtimeException) {
                        CommonHelpers.logDebug("BK media import pause P2P failed: " + runtimeException.getMessage());
                    }
                }
                break;
            }
            case 2: {
                CRPAIMemoryReminderCallback cRPAIMemoryReminderCallback = (CRPAIMemoryReminderCallback) target;
                GallaLinReminderList gallaLinReminderList = (GallaLinReminderList) payload;
                cRPAIMemoryReminderCallback.onSuccess(gallaLinReminderList);
                break;
            }
            // The manager is in payload and the status in target; with no listener registered, the
            // status is dropped.
            case 3: {
                BkDeviceStateManager bkDeviceStateManager3 = (BkDeviceStateManager) payload;
                RunningStatus runningStatus = (RunningStatus) target;
                if (bkDeviceStateManager3.connection.getFeatureStateListener() != null) {
                    bkDeviceStateManager3.connection.getFeatureStateListener().onFeatureStateChanged(runningStatus);
                    return;
                }
                break;
            }
            case 4: {
                CRPDeviceBTStateCallback cRPDeviceBTStateCallback = (CRPDeviceBTStateCallback) target;
                NewBtState newBtState = (NewBtState) payload;
                cRPDeviceBTStateCallback.onDeviceBTState(newBtState);
                return;
            }
            case 5: {
                CRPAudioStateCallback cRPAudioStateCallback = (CRPAudioStateCallback) target;
                CRPAudioStateInfo cRPAudioStateInfo = (CRPAudioStateInfo) payload;
                cRPAudioStateCallback.onAudioState(cRPAudioStateInfo);
                break;
            }
            case 6: {
                CRPAIMemoryReminderTriggerListener cRPAIMemoryReminderTriggerListener = (CRPAIMemoryReminderTriggerListener) target;
                GallaLinReminderList gallaLinReminderList2 = (GallaLinReminderList) payload;
                cRPAIMemoryReminderTriggerListener.onGallaLinReminderTrigger(gallaLinReminderList2);
                break;
            }
            // The state object is in target and the callback in payload; a state without wake-word
            // info is reported as unsupported rather than as disabled.
            case 7: {
                BkDeviceStatePayload bkDeviceStatePayload = (BkDeviceStatePayload) target;
                CRPVoiceWakeUpCallback cRPVoiceWakeUpCallback = (CRPVoiceWakeUpCallback) payload;
                if (bkDeviceStatePayload.hasKwsInfo()) {
                    boolean kwsEnabled = bkDeviceStatePayload.isKwsEnabled();
                    cRPVoiceWakeUpCallback.onVoiceWakeUpState(kwsEnabled);
                    return;
                } else {
                    cRPVoiceWakeUpCallback.onUnsupported();
                    break;
                }
            }
            case 8: {
                Packet packet = (Packet) payload;
                CommandListener commandListener = (CommandListener) target;
                commandListener.onCommand(packet);
                return;
            }
            // The payload must be a non-null Integer, because it is unboxed here.
            case 9: {
                int value = (Integer) payload;
                CRPConfigValueCallback cRPConfigValueCallback = (CRPConfigValueCallback) target;
                cRPConfigValueCallback.onConfigValue(value);
                return;
            }
            // With no language callback registered, the change is dropped without a log.
            case 10: {
                BkDeviceStateManager bkDeviceStateManager2 = (BkDeviceStateManager) payload;
                SetLanguageInfo setLanguageInfo = (SetLanguageInfo) target;
                if (bkDeviceStateManager2.connection.getLanguageInfoCallback() != null) {
                    bkDeviceStateManager2.connection.getLanguageInfoCallback().onLanguageChange(setLanguageInfo);
                    return;
                }
                break;
            }
            case 11:
                ((PacketListener) target).onConnection((BleConnection) payload);
                break;
            // Read timeout: the arbiter's read session is detached with code -9 only if it is
            // still this same session and has not been cleared. Otherwise readResult stays null,
            // and that null is passed on.
            case 12: {
                GattWriteArbiter gattWriteArbiter = (GattWriteArbiter) payload;
                BondSession session = (BondSession) target;
                PendingState readResult = null;
                synchronized (gattWriteArbiter) {
                    if (gattWriteArbiter.readSession == session && !session.cleared) {
                        CommonHelpers.logDebug("ble read timeout: session=" + session.sessionId + ", uuid="
                                + ((BluetoothGattCharacteristic) session.characteristic).getUuid());
                        readResult = gattWriteArbiter.detachReadSession(-9, false);
                    }
                }
                // The result is dispatched after the arbiter lock is released, so the callbacks it
                // reaches do not run while the lock is held.
                GattWriteArbiter.dispatchReadResult(readResult);
                return;
            }
            // Write timeout: the write session is detached with code -2 only while the arbiter
            // still holds this exact token, by identity. A later write that has replaced it is
            // left alone.
            case 13: {
                GattWriteArbiter gattWriteArbiter2 = (GattWriteArbiter) payload;
                ArbiterToken arbiterToken = (ArbiterToken) target;
                PendingState writeResult = null;
                synchronized (gattWriteArbiter2) {
                    if (gattWriteArbiter2.writeSession == arbiterToken) {
                        writeResult = gattWriteArbiter2.detachWriteSession(-2, false);
                    }
                }
                GattWriteArbiter.dispatchWriteResult(writeResult);
                return;
            }
            // Enqueues one command. A null command is skipped, and a command whose condition fails
            // is failed with -6 and never queued.
            case 14: {
                Command command = (Command) target;
                CommandRuntime commandRuntime = (CommandRuntime) payload;
                if (command == null) {
                    return;
                }
                if (!command.checkCondition()) {
                    commandRuntime.tryFail(command, -6);
                    return;
                }
                // A new volume command that expects its own result replaces every queued one of
                // the same id and policy, so only the latest stays pending. A volume command that
                // is already current is not touched.
                if (command.getCommandId() == CommandId.SEND_DEVICE_VOLUME) {
                    if (command.getResponsePolicy() == ResponsePolicy.MY_COMMAND_RESULT) {
                        Iterator<Command> commands2 = commandRuntime.pendingQueue.iterator();
                        while (commands2.hasNext()) {
                            Command command2 = commands2.next();
                            if (command2.getCommandId() == CommandId.SEND_DEVICE_VOLUME && command2.getResponsePolicy() == ResponsePolicy.MY_COMMAND_RESULT) {
                                commands2.remove();
                                commandRuntime.releaseArbiter(command2);
                                commandRuntime.tryFail(command2, -6);
                            }
                        }
                    }
                }
                // The size limit is checked after that pruning. For example, with 128 commands
                // still pending, the new command fails with -7 and the queue is left as it was.
                if (commandRuntime.pendingQueue.size() >= 128) {
                    commandRuntime.tryFail(command, -7);
                    return;
                }
                // High-priority commands go to the head, so two of them queued in turn run newest
                // first; all others queue in arrival order.
                if (command.getPriority() == CommandPriority.HIGH) {
                    commandRuntime.pendingQueue.offerFirst(command);
                } else {
                    commandRuntime.pendingQueue.offer(command);
                }
                // The queue is pumped after every successful enqueue, so a command added while the
                // runtime is idle can start at once.
                commandRuntime.pumpQueue();
                break;
            }
            // Discards every pending command whose id is in the set, releasing its arbiter and
            // failing it with -6, and counts them for the log.
            case 15: {
                CommandRuntime commandRuntime2 = (CommandRuntime) payload;
                EnumSet<?> commandIds = (EnumSet<?>) target;
                int pending = 0;
                Iterator<Command> it = commandRuntime2.pendingQueue.iterator();
                while (it.hasNext()) {
                    Command cmd2 = it.next();
                    if (commandIds.contains(cmd2.getCommandId())) {
                        it.remove();
                        commandRuntime2.releaseArbiter(cmd2);
                        commandRuntime2.tryFail(cmd2, -6);
                        pending++;
                    }
                }
                boolean current = commandRuntime2.currentRequest != null && commandIds.contains(commandRuntime2.currentRequest.getCommandId());
                // If the current request matches the set, any write tied to a non-negative read
                // session id is cancelled with 3 and that id, and the request is then failed and
                // finished.
                if (current) {
                    Command command3 = commandRuntime2.currentRequest;
                    long l8 = commandRuntime2.activeReadSessionId;
                    commandRuntime2.recordSent(command3);
                    if (l8 >= 0L) {
                        commandRuntime2.host.getWriteArbiter().cancelWrite(3, l8);
                    }
                    commandRuntime2.tryFail(command3, -6);
                    commandRuntime2.finishCurrent();
                }
                if (pending > 0 || current) {
                    CommonHelpers.logVerbose("discard requests: commands=" + commandIds + ", pending=" + pending + ", current=" + current);
                }
                break;
            }
            // Unlike kind 15, only commands of this id whose condition no longer holds are
            // discarded; those still valid stay queued.
            case 16: {
                CommandRuntime commandRuntime3 = (CommandRuntime) payload;
                CommandId commandId = (CommandId) target;
                int pending = 0;
                Iterator<Command> it3 = commandRuntime3.pendingQueue.iterator();
                while (it3.hasNext()) {
                    Command cmd3 = it3.next();
                    if (cmd3.getCommandId() == commandId && !cmd3.checkCondition()) {
                        it3.remove();
                        commandRuntime3.releaseArbiter(cmd3);
                        commandRuntime3.tryFail(cmd3, -6);
                        pending++;
                    }
                }
                boolean current = commandRuntime3.currentRequest != null && commandRuntime3.currentRequest.getCommandId() == commandId && !commandRuntime3.currentRequest.checkCondition();
                if (current) {
                    Command command4 = commandRuntime3.currentRequest;
                    commandRuntime3.recordSent(command4);
                    commandRuntime3.tryFail(command4, -6);
                    // In state 3 with an active session, a request that has a response handler
                    // gets its write token marked cancelled, but only if the id still matches, and
                    // is finished. Without a handler, awaitingReset is set and the current slot
                    // stays occupied.
                    if (commandRuntime3.state == 3 && commandRuntime3.activeReadSessionId >= 0L) {
                        if (command4.getResponseHandler() != null) {
                            GattWriteArbiter writeArbiter = commandRuntime3.host.getWriteArbiter();
                            long sessionId = commandRuntime3.activeReadSessionId;
                            synchronized (writeArbiter) {
                                ArbiterToken token = writeArbiter.writeSession;
                                if (token != null && token.id == sessionId) {
                                    token.cancelled = true;
                                }
                            }
                            commandRuntime3.finishCurrent();
                            return;
                        }
                        commandRuntime3.awaitingReset = true;
                    } else {
                        // In every other state the failed request is finished immediately.
                        commandRuntime3.finishCurrent();
                    }
                }
                if (pending > 0 || current) {
                    CommonHelpers.logVerbose("discard invalid requests: command=" + commandId + ", pending=" + pending + ", current=" + current);
                }
                break;
            }
            // Routes one incoming packet. Anything that is neither dropped as late nor matched to
            // the current request goes to onIncomingResponse.
            case 17: {
                Packet packet3 = (Packet) target;
                CommandRuntime commandRuntime4 = (CommandRuntime) payload;
                // With no current request, the packet is dropped if isRecentlySent reports it;
                // otherwise it is treated as an unsolicited response.
                if (commandRuntime4.currentRequest == null) {
                    CommandTrace.logResponse(commandRuntime4.host.getSession(), packet3, "NEW_RUNTIME_NO_CURRENT");
                    if (CommandRuntime.isRecentlySent(commandRuntime4, packet3)) {
                        CommonHelpers.logVerbose("discard late response without current request");
                    } else {
                        CommandRuntime.onIncomingResponse(commandRuntime4, packet3);
                    }
                } else {
                    // The late-response check runs before matching, so a reply to an earlier
                    // request cannot be taken as the answer to the current one.
                    if (CommandRuntime.isRecentlySent(commandRuntime4, packet3)) {
                        commandRuntime4.currentRequest.getTrace().logResponseDetails(packet3, "LATE_DROPPED");
                        CommonHelpers.logVerbose("discard late response before matching current request");
                    } else {
                        boolean onIncomingResponse = true;
                        // While a pairing code is being set, a feature 43 packet that parses as a
                        // version 2 Confirm bypasses the matcher. A parse failure, or any other
                        // content, falls through to normal matching.
                        if (commandRuntime4.currentRequest.getCommandId() == CommandId.SET_BINDING_PAIRING_CODE && packet3.getFeature() == 43) {
                            try {
                                BindingCtrl bindingCtrl = BindingCtrl.parseFrom(packet3.getPayload());
                                if (bindingCtrl.hasBindingVersion() && bindingCtrl.getBindingVersion() == 2 && bindingCtrl.getType() == BindingCtrl.CtrlType.Confirm) {
                                    CommandRuntime.onIncomingResponse(commandRuntime4, packet3);
                                    onIncomingResponse = false;
                                }
                            } catch (InvalidProtocolBufferException unused) {
                            }
                        }
                        if (onIncomingResponse) {
                            DeviceSession session2 = commandRuntime4.host.getSession();
                            // A null session counts as no match. When the packet matches in state
                            // 3, the response is only stored and the state moves to 4; in any
                            // other state it is handled now.
                            if (session2 != null && session2.getMatcher().matches(packet3, commandRuntime4.currentRequest)) {
                                commandRuntime4.currentResponse = packet3;
                                commandRuntime4.currentRequest.getTrace().logResponseDetails(packet3, "MATCHED");
                                if (commandRuntime4.state == 3) {
                                    commandRuntime4.state = 4;
                                } else {
                                    commandRuntime4.handleResponse(packet3);
                                }
                            } else {
                                commandRuntime4.currentRequest.getTrace().logResponseDetails(packet3, "UNMATCHED");
                                // An unmatched packet is checked for lateness a second time before
                                // it goes to the general handler.
                                if (CommandRuntime.isRecentlySent(commandRuntime4, packet3)) {
                                    CommonHelpers.logVerbose("discard late unmatched response");
                                } else {
                                    CommandRuntime.onIncomingResponse(commandRuntime4, packet3);
                                }
                            }
                        }
                    }
                }
                break;
            }
            // A null callback means the mode is not read from the payload at all.
            case 18: {
                CRPAiButtonModeCallback cRPAiButtonModeCallback = (CRPAiButtonModeCallback) target;
                if (cRPAiButtonModeCallback != null) {
                    int mode = ((AiButtonMode) payload).getMode();
                    cRPAiButtonModeCallback.onAiButtonMode(mode);
                    return;
                }
                break;
            }
            case 19: {
                // The same callback type as kind 9, but the value is taken from a ConfigValue
                // message instead of a boxed Integer.
                int configValue = ((ConfigValue) payload).getValue();
                CRPConfigValueCallback cRPConfigValueCallback2 = (CRPConfigValueCallback) target;
                cRPConfigValueCallback2.onConfigValue(configValue);
                return;
            }
            case 20: {
                CRPScreenConfigCallback cRPScreenConfigCallback = (CRPScreenConfigCallback) target;
                if (cRPScreenConfigCallback != null) {
                    cRPScreenConfigCallback.onScreenConfig((BrightScreenInfo) payload);
                }
                break;
            }
            case 21: {
                CRPNotificationConfigCallback cRPNotificationConfigCallback = (CRPNotificationConfigCallback) target;
                if (cRPNotificationConfigCallback != null) {
                    MsgNotifyConfig msgNotifyConfig = (MsgNotifyConfig) payload;
                    cRPNotificationConfigCallback.onNotificationConfig(msgNotifyConfig);
                    return;
                }
                break;
            }
            // Builds the device id as two lowercase hex characters per byte, in byte order.
            case 22: {
                CRPDeviceIdCallback cRPDeviceIdCallback = (CRPDeviceIdCallback) target;
                if (cRPDeviceIdCallback != null) {
                    byte[] bArr = ((DeviceUuid) payload).getData().toByteArray();
                    String str = "null";
                    if (bArr != null) {
                        StringBuilder sb2 = new StringBuilder();
                        for (byte b2 : bArr) {
                            // Masking with 255 turns a signed byte into 0 to 255. For example,
                            // byte -1 gives "ff", and byte 10 gives "a", which the next step pads
                            // to "0a"; so the bytes {10, -1} become "0aff".
                            String hex = Integer.toHexString(b2 & 255);
                            if (hex.length() == 1) {
                                hex = "0".concat(hex);
                            }
                            sb2.append(hex);
                        }
                        str = sb2.toString();
                    }
                    cRPDeviceIdCallback.onDeviceId(str);
                }
                break;
            }
            // Null listeners are skipped, so the media file change is then dropped.
            case 23: {
                CRPMediaFileChangeListener cRPMediaFileChangeListener = (CRPMediaFileChangeListener) target;
                if (cRPMediaFileChangeListener != null) {
                    CRPMediaFileInfo cRPMediaFileInfo = (CRPMediaFileInfo) payload;
                    cRPMediaFileChangeListener.onNewMediaFileChanged(cRPMediaFileInfo);
                }
                break;
            }
            // Download result deadline check for one session and stage, with the expected status
            // in target and the downloader in payload.
            default: {
                MediaDownloadSession downloader = (MediaDownloadSession) payload;
                CallbackDispatchTask scheduledTask = downloader.resultDeadlineTask;
                DownloadStatus expected = (DownloadStatus) target;
                // Only the instance still stored as the downloader's deadline task acts. A
                // replaced instance only logs, and leaves the newer stored task in place.
                if (scheduledTask != this) {
                    AppLog.logInfo("MediaFileDownloader",
                            "event=result_deadline_callback_ignored,reason=stale_task,session=" + expected.sessionId + ",stage="
                            + StateNames.getDownloadStateName(expected.state));
                    return;
                }
                DownloadStatus current = downloader.currentTask;
                // Only a deadline still belonging to the same result window may fire.
                if (expected != null && current.deadline > 0L && expected.deadline > 0L
                        && current.sessionId == expected.sessionId && current.state == expected.state
                        && current.deadline == expected.deadline && current.deviceAddress.equals(expected.deviceAddress)
                        && (current.state == 6 || current.state == 7)) {
                    // If the clock has not reached the deadline, the same instance is posted again
                    // for the remainder. For example, a deadline of 10000 at elapsed 9400 reposts
                    // after 600 ms, while at elapsed 10200 the remainder is 0 and the deadline
                    // fires.
                    long remainingMs = Math.max(0L, expected.deadline - SystemClock.elapsedRealtime());
                    if (remainingMs > 0L) {
                        AppLog.logInfo("MediaFileDownloader",
                                "event=result_deadline_rescheduled,session=" + expected.sessionId + ",stage="
                                + StateNames.getDownloadStateName(expected.state) + ",remainingMs=" + remainingMs);
                        downloader.mainHandler.postDelayed(this, remainingMs);
                        return;
                    }
                    // The reference is cleared before checkResultDeadline so that a deadline
                    // scheduled during that call is not erased afterwards.
                    downloader.resultDeadlineTask = null;
                    AppLog.logInfo("MediaFileDownloader",
                            "event=result_deadline_due,session=" + expected.sessionId + ",stage=" + StateNames.getDownloadStateName(expected.state));
                    downloader.checkResultDeadline();
                    return;
                }
                // When the session, stage, deadline or device has changed, the stored reference is
                // cleared and no deadline check runs for this window.
                downloader.resultDeadlineTask = null;
                AppLog.logInfo("MediaFileDownloader",
                        "event=result_deadline_callback_ignored,reason=window_changed,session=" + expected.sessionId
                        + ",stage=" + StateNames.getDownloadStateName(expected.state));
                break;
            }
        }
    }
}
