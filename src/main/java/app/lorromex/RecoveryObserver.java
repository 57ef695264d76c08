/*
 * Handles three LiveData streams for one PrompterSessionRuntime, selected by kind: 0 receives
 * device play-state info, 1 receives device config, and any other kind receives BLE connection
 * booleans. Play-state updates for the runtime's current file apply the device's row and time and
 * pause or resume following, or clear the parked session on End or a version mismatch, or begin a
 * firmware-restart wait. Config updates finish that wait by resuming, waiting on or clearing. BLE
 * updates pause on loss and start a recovery query on reconnect. Every case mutates the runtime
 * and the shared PlaybackStateHolder and PrompterSessionState.
 */
package app.lorromex;

import androidx.lifecycle.Observer;

import app.binding.BleSessionHolder;
import app.bluetooth.BtConnectionRegistry;
import logutil.LogHelper;
import app.log.AppLog;
import app.network.NetworkMonitor;
import app.playback.GlassTransport;
import app.galroza.PrompterSessionState;
import app.galroza.TeleFileSyncExecutor;
import app.format.LogFormatter;

import markdown.block.BlockStartResult;

import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;
import com.dravelio.glasses.conn.protos.TeleInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

/** TelePlayState / TeleInfo / BLE 连接状态监听。 */
public final class RecoveryObserver implements Observer {
    public final int kind;
    public final PrompterSessionRuntime runtime;

    public RecoveryObserver(PrompterSessionRuntime prompterSessionRuntime, int kind) {
        this.kind = kind;
        this.runtime = prompterSessionRuntime;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        PlaybackStateHolder controllerState = PlaybackStateHolder.INSTANCE;
        PrompterSessionRuntime prompterSessionRuntime = this.runtime;
        switch (this.kind) {
            case 0:
                TelePlayStateInfo telePlayStateInfo = (TelePlayStateInfo) obj;
                // Ignored when there is no info, when the holder is pending, or when the runtime
                // has no file; updates naming a different file are ignored as well.
                if (telePlayStateInfo == null || controllerState.isPending() || prompterSessionRuntime.fileName == null) {
                    return;
                }
                String fileName = telePlayStateInfo.getFileName();
                if (fileName == null || !prompterSessionRuntime.fileName.equals(fileName)) {
                    return;
                }
                TelePlayStateInfo.TeleActiveType active = telePlayStateInfo.getActive();
                // Local stamps prefer the runtime's positive values and otherwise fall back to the
                // shared session state, so localCreate 0 with curRow 7 compares 7 against the
                // device stamp, which is 0 when absent.
                int localCreate = prompterSessionRuntime.localCreate > 0 ? prompterSessionRuntime.localCreate : PrompterSessionState.INSTANCE.curRow;
                int localUpdate = prompterSessionRuntime.localUpdate > 0 ? prompterSessionRuntime.localUpdate : PrompterSessionState.INSTANCE.totalRows;
                int deviceCreate = telePlayStateInfo.hasFileStampId() ? telePlayStateInfo.getFileStampId() : 0;
                ControllerState controllerState2 = prompterSessionRuntime.autoResumeController;
                // Routes 2 and 3 are the ones the log below names RECOVERY_BLE and
                // RECOVERY_NETWORK; such an update counts as the answer to a recovery query, so
                // the controller is reset to phase 1 with no recovery pending before the update is
                // handled.
                int route = controllerState2.route();
                boolean recoveryQuery = route == 2 || route == 3;
                if (recoveryQuery) {
                    controllerState2.phase = 1;
                    controllerState2.recoveryPending = false;
                }
                GlassTransport transport = (GlassTransport) controllerState2.transport;
                if (active != TelePlayStateInfo.TeleActiveType.End) {
                    // For any non-End update, a version mismatch, checked with a device update of
                    // 0, clears the parked session before any row or time is applied.
                    if (ControllerState.isVersionMismatch(prompterSessionRuntime.fileName, telePlayStateInfo.getFileName(), localCreate, deviceCreate, localUpdate, 0)) {
                        AppLog.logDebug("PrompterSessionRuntime", LogFormatter.format(localCreate, deviceCreate, "detached glass version mismatch, clear session, localCreate=", ", deviceCreate=", ", localUpdate=").append(localUpdate).toString());
                        prompterSessionRuntime.clearParkedSession();
                        return;
                    }
                    if (telePlayStateInfo.hasCurRow()) {
                        int curRow = telePlayStateInfo.getCurRow();
                        prompterSessionRuntime.sessionController.setViewportRow(curRow);
                        controllerState.updateIndex(curRow);
                        BlockStartResult rowTracker = prompterSessionRuntime.rowTracker;
                        if (curRow >= 0 && !rowTracker.replaceActive) {
                            rowTracker.newColumn = curRow;
                        }
                    }
                    // Play time arrives in seconds and is stored in milliseconds, so 30 becomes
                    // 30000.
                    if (telePlayStateInfo.hasPlayTime()) {
                        int playTime = telePlayStateInfo.getPlayTime();
                        PrompterSessionState.INSTANCE.setElapsedSeconds(playTime);
                        controllerState.updateTime(playTime * 1000L);
                    }
                    boolean networkConnected = NetworkMonitor.isConnected();
                    boolean bleConnected = BleSessionHolder.INSTANCE.isConnected();
                    // When the transport allows auto-resume for the current network, BLE and
                    // attachment state, following restarts for a PAUSED or inactive session and
                    // LISTENING is published, whatever the update's active type.
                    if (transport.canAutoResume(networkConnected, bleConnected, controllerState.isAttached())) {
                        PrompterSession prompterSession = prompterSessionRuntime.sessionController.session;
                        if (prompterSession != null && prompterSession.getState() == PrompterSession.State.PAUSED) {
                            prompterSessionRuntime.sessionController.resumeFollowing();
                        } else {
                            PrompterSession prompterSession2 = prompterSessionRuntime.sessionController.session;
                            if (prompterSession2 != null && !prompterSession2.isActive()) {
                                prompterSessionRuntime.sessionController.resumeFollowing();
                            }
                        }
                        controllerState.updateState(PrompterSession.State.LISTENING);
                        PlaybackSnapshot state = controllerState.getState();
                        if (state != null && state.fileId > 0) {
                            PrompterSessionState.INSTANCE.updateSession(state.fileId, PrompterSession.State.LISTENING, true);
                        }
                        // Maps routes 1 to 5 to names for the log; any other value prints null.
                        AppLog.logDebug("PrompterSessionRuntime", "detached auto resume after interrupt recovery, route=" + (route != 1 ? route != 2 ? route != 3 ? route != 4 ? route != 5 ? "null" : "NORMAL" : "IGNORE_STATE_MACHINE" : "RECOVERY_NETWORK" : "RECOVERY_BLE" : "RECOVERY_PAGE"));
                        return;
                    }
                    // Without auto-resume the device's own Pause, Resume or Start decides; a Pause
                    // stops following only if it is running, and PAUSED is published either way.
                    if (active == TelePlayStateInfo.TeleActiveType.Pause) {
                        PrompterSession prompterSession3 = prompterSessionRuntime.sessionController.session;
                        if (prompterSession3 != null && prompterSession3.isActive()) {
                            prompterSessionRuntime.sessionController.pauseFollowingFromGlass();
                        }
                        controllerState.updateState(PrompterSession.State.PAUSED);
                        PlaybackSnapshot state2 = controllerState.getState();
                        if (state2 == null || state2.fileId <= 0) {
                            return;
                        }
                        PrompterSessionState.INSTANCE.updateSession(state2.fileId, PrompterSession.State.PAUSED, true);
                        return;
                    }
                    // Other active types stop here, after row and time have already been applied.
                    if (active != TelePlayStateInfo.TeleActiveType.Resume && active != TelePlayStateInfo.TeleActiveType.Start) {
                        return;
                    }
                    PrompterSession prompterSession4 = prompterSessionRuntime.sessionController.session;
                    // Resume and Start restart following only from PAUSED but always publish
                    // LISTENING; the session is written only for a positive file id.
                    if (prompterSession4 != null && prompterSession4.getState() == PrompterSession.State.PAUSED) {
                        prompterSessionRuntime.sessionController.resumeFollowingFromGlass();
                    }
                    controllerState.updateState(PrompterSession.State.LISTENING);
                    PlaybackSnapshot state3 = controllerState.getState();
                    if (state3 == null || state3.fileId <= 0) {
                        return;
                    }
                    PrompterSessionState.INSTANCE.updateSession(state3.fileId, PrompterSession.State.LISTENING, true);
                    return;
                }
                // An End on any route other than 2 clears the parked session.
                if (route != 2) {
                    AppLog.logDebug("PrompterSessionRuntime", "detached glass End, clear session, recoveryQuery=" + recoveryQuery + ", localCreate=" + localCreate + ", deviceCreate=" + deviceCreate);
                    prompterSessionRuntime.clearParkedSession();
                    return;
                }
                // On route 2 the decision uses a device update of 0: 2 resumes at once, 3 waits
                // for device config, and anything else clears.
                int decision = ControllerState.decide(transport.autoResume, localCreate, deviceCreate, localUpdate, 0, controllerState.isAttached(), prompterSessionRuntime.fileName, telePlayStateInfo.getFileName());
                if (decision == 2) {
                    prompterSessionRuntime.resumeParkedAfterFirmwareRestart(telePlayStateInfo);
                    return;
                } else {
                    if (decision != 3) {
                        AppLog.logDebug("PrompterSessionRuntime", "detached glass End, clear session, recoveryQuery=" + recoveryQuery + ", localCreate=" + localCreate + ", deviceCreate=" + deviceCreate);
                        prompterSessionRuntime.clearParkedSession();
                        return;
                    }
                    // The wait keeps this info for replay, cancels any earlier timeout, sends a
                    // config query and posts the timeout after 3000 ms; the kind 1 case consumes
                    // the reply.
                    prompterSessionRuntime.pendingRestartInfo = telePlayStateInfo;
                    prompterSessionRuntime.awaitingFirmwareRestart = true;
                    prompterSessionRuntime.restartAttempts = 1;
                    prompterSessionRuntime.mainHandler.removeCallbacks(prompterSessionRuntime.restartTimeout);
                    boolean configQuerySent = BtConnectionRegistry.INSTANCE.queryConfig();
                    prompterSessionRuntime.mainHandler.postDelayed(prompterSessionRuntime.restartTimeout, 3000L);
                    AppLog.logDebug("PrompterSessionRuntime", "beginAwaitFirmwareRestartConfig: queryConfig sent=" + configQuerySent + ", attempt=" + prompterSessionRuntime.restartAttempts + ", file=" + telePlayStateInfo.getFileName());
                    return;
                }
            case 1:
                TeleInfo teleInfo = (TeleInfo) obj;
                if (teleInfo == null) {
                    return;
                }
                // Config is used only while the holder is not pending and a firmware wait with
                // saved info is active; otherwise it is ignored.
                if (!controllerState.isPending() && prompterSessionRuntime.awaitingFirmwareRestart) {
                    TelePlayStateInfo pendingInfo = prompterSessionRuntime.pendingRestartInfo;
                    if (pendingInfo == null || !prompterSessionRuntime.awaitingFirmwareRestart) {
                        return;
                    }
                    // The device file is looked up by the local create stamp, or by the saved
                    // device stamp when the local one is 0 or less, so local 0 with saved stamp 15
                    // looks up 15.
                    AlignmentResult fileSyncState = TeleFileSyncExecutor.toFileSyncState(teleInfo);
                    int pendingCreate = prompterSessionRuntime.localCreate > 0 ? prompterSessionRuntime.localCreate : PrompterSessionState.INSTANCE.curRow;
                    int pendingDeviceCreate = pendingInfo.hasFileStampId() ? pendingInfo.getFileStampId() : 0;
                    AlignedWord deviceFile = AlignedWord.findByIndex(fileSyncState, pendingCreate > 0 ? pendingCreate : pendingDeviceCreate);
                    // A missing file clears the session only when the sync state is valid;
                    // otherwise the decision proceeds with a device update of 0.
                    if (deviceFile == null && fileSyncState.valid) {
                        AppLog.logInfo("PrompterSessionRuntime", "consumeFirmwareRestartConfig: device file missing after TeleInfo");
                        prompterSessionRuntime.clearParkedSession();
                        return;
                    }
                    int pendingUpdate = prompterSessionRuntime.localUpdate > 0 ? prompterSessionRuntime.localUpdate : PrompterSessionState.INSTANCE.totalRows;
                    // The found file's score is the device update compared against the local
                    // update.
                    int deviceUpdate = deviceFile != null ? deviceFile.score : 0;
                    int configDecision = ControllerState.decide(((GlassTransport) prompterSessionRuntime.autoResumeController.transport).autoResume, pendingCreate, pendingDeviceCreate, pendingUpdate, deviceUpdate, controllerState.isAttached(), prompterSessionRuntime.fileName, pendingInfo.getFileName());
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("consumeFirmwareRestartConfig: decision=");
                    sb2.append(configDecision);
                    sb2.append(", create=");
                    sb2.append(pendingCreate);
                    sb2.append("/");
                    LogFormatter.appendInts(sb2, pendingDeviceCreate, ", update=", pendingUpdate, "/");
                    LogHelper.appendAndLog(deviceUpdate, "PrompterSessionRuntime", sb2);
                    // Decision 2 ends the wait and resumes from the saved info, 3 leaves the wait
                    // and its timeout running, and anything else clears the session, which also
                    // ends the wait.
                    if (configDecision == 2) {
                        prompterSessionRuntime.clearFirmwareRestartWait("config matched resume");
                        prompterSessionRuntime.resumeParkedAfterFirmwareRestart(pendingInfo);
                    } else if (configDecision != 3) {
                        prompterSessionRuntime.clearParkedSession();
                    }
                }
                return;
            default:
                Boolean bool = (Boolean) obj;
                // Only TRUE counts as connected; false and null both go to pauseForBleDisconnect.
                if (Boolean.TRUE.equals(bool)) {
                    // Clearing the BLE pause and interrupt flags lets the next outage pause again.
                    prompterSessionRuntime.bleDisconnectPaused = false;
                    ControllerState autoResumeController = prompterSessionRuntime.autoResumeController;
                    ((GlassTransport) autoResumeController.transport).bleInterrupted = false;
                    // Recovery runs only for an attached, non-pending playback holder with a
                    // connected BLE session; any old firmware wait is cleared so the new query
                    // starts fresh.
                    if (controllerState.isAttached() && !controllerState.isPending()) {
                        boolean isConnected = BleSessionHolder.INSTANCE.isConnected();
                        if (!isConnected) {
                            return;
                        }
                        prompterSessionRuntime.clearFirmwareRestartWait("new parked recovery query");
                        autoResumeController.startRecoveryQuery(3);
                        AppLog.logDebug("PrompterSessionRuntime", "queryStateIfParkedSessionDetached: kind=BLE, sent=" + BtConnectionRegistry.INSTANCE.queryState());
                        return;
                    }
                } else {
                    prompterSessionRuntime.pauseForBleDisconnect();
                }
                return;
        }
    }
}
