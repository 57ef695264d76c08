/*
 * Runs one deferred action chosen by kind, reading target and payload as whatever types that case
 * expects. Most cases forward a value to a device, location or OTA callback. The two constructors
 * fill the same fields and differ only in argument order. The longest case handles passive resume
 * progress packets. It captures the attempt identity from its listener and rechecks it against the
 * controller before each step, so late events from an earlier attempt end without effect.
 */
package app.task;

import app.assistant.CityNameResolver;
import app.assistant.GpsLocationListener;
import app.assistant.VoiceCommand;
import app.avi.util.CommonHelpers;
import app.binding2.BkDeviceStateManager;
import app.binding2.BleConnection;
import app.elvevo.ElveVoManager;
import app.elvevo.ImagingOtaSession;
import app.elvevo.PassiveResumeController;
import app.elvevo.ProgressNotifier;
import app.elvevo.BkEventListener;
import app.elvevo.TaskRunner;
import app.command.Packet;
import app.firmware.ota.VisionOtaListener;
import app.ota2.PassiveOtaListener;
import vision.capture.PhotoCapture;
import device.firmware.DeviceVersionCallback;
import app.func.Callback;
import app.common.ResumeTicket;

import android.location.Location;

import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.callback.CRPAudioVersionCallback;
import com.dravelio.glasses.conn.callback.CRPCameraLedLevelCallback;
import com.dravelio.glasses.conn.callback.CRPCameraOrientationCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceIdCallback;
import com.dravelio.glasses.conn.callback.CRPVideoConfigCallback;
import com.dravelio.glasses.conn.callback.CRPVoiceWakeUpCallback;
import com.dravelio.glasses.conn.callback.CRPWearCheckCallback;
import com.dravelio.glasses.conn.listener.CRPOtaListener;
import com.dravelio.glasses.conn.protocol.bk.payload.ElveVoProgressPayload;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.conn.protos.VideoConfig;



import org.json.JSONException;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run. Any value without its own case falls to the default, which reads
     * target as a Boolean orientation.
     */
    public final int kind;
    public final Object target;
    /**
     * Unlike the other fields it is not final, though run only reads it.
     */
    public Object payload;

    public DispatchTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Takes payload before target. The boolean is never read and only gives this overload a
     * distinct signature.
     */
    public DispatchTask(int kind, Object payload, Object target, boolean ignored) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AnswerDispatcher commandHandler = (AnswerDispatcher) this.target;
                // The handler holds one pending music task. If a newer task has replaced it, this
                // one does nothing. Clearing the field marks this task consumed.
                if (commandHandler.musicControlTask == this) {
                    commandHandler.musicControlTask = null;
                    // only the music commands are forwarded
                    switch (((VoiceCommand) this.payload).ordinal()) {
                        case 10:
                            MusicControl.sendMusicControl(0, "MusicPlay");
                            break;
                        case 11:
                            MusicControl.sendMusicControl(1, "MusicPause");
                            break;
                        case 12:
                            MusicControl.sendMusicControl(3, "MusicNext");
                            break;
                        case 13:
                            MusicControl.sendMusicControl(2, "MusicPrevious");
                            break;
                        case 14:
                            MusicControl.sendMusicControl(4, "MusicVolumeUp");
                            break;
                        case 15:
                            MusicControl.sendMusicControl(5, "MusicVolumeDown");
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 1:
                ((ResponsePlaybackController) this.target).onPlaybackTerminal((PlaybackTerminal) this.payload);
                break;
            // The roles are reversed here: target carries the VersionInfo and payload the
            // callback.
            case 7:
                ((DeviceVersionCallback) this.payload).onDeviceVersion((VersionInfo) this.target);
                break;
            case 12:
                CityNameResolver resolver = (CityNameResolver) this.target;
                GpsLocationListener watchdogListener = (GpsLocationListener) this.payload;
                // Acts as a timeout watchdog for a location request. It holds the resolver's lock
                // and acts only if that same listener is still locating, so it does nothing once
                // the request has finished or been replaced.
                synchronized (resolver) {
                    if (resolver.locating && resolver.activeListener == watchdogListener) {
                        Location networkLoc = resolver.networkLocation;
                        // A fresh network fix is delivered as a fallback with the flag true. A
                        // stale fix is only logged, and with no fix nothing is logged. In each of
                        // these cases locating is then finished.
                        if (CityNameResolver.isFresh(networkLoc)) {
                            CommonHelpers.logVerbose("LocationProvider 定位超时，使用 Network 兜底位置");
                            resolver.deliverLocation(networkLoc, true);
                        } else if (networkLoc != null) {
                            CommonHelpers.logVerbose("LocationProvider 定位超时，Network 兜底位置已过期");
                        }
                        resolver.finishLocating();
                    }
                }
                break;
            case 14:
                ((Callback) this.payload).accept(this.target);
                break;
            case 15:
                ((ImagingOtaSession) this.target).cleanupLocalWifi((PhotoCapture) this.payload);
                break;
            case 16: {
                String msg = (String) this.target;
                ((VisionOtaListener) this.payload).onError(23, msg);
                break;
            }
            case 17: {
                String msg = (String) this.target;
                ((CRPOtaListener) this.payload).onError(23, msg);
                break;
            }
            case 18:
                BkEventListener ctx = (BkEventListener) this.target;
                PassiveResumeController handler = ctx.controller;
                // Captures the attempt this listener was registered for. Every later validity
                // check compares these values with the controller's current state.
                int startNonce = ctx.nonce;
                int attemptId = ctx.attemptId;
                BleConnection session = ctx.session;
                Packet packet = (Packet) this.payload;
                // Throws NullPointerException here if the listener has no controller, before the
                // packet is examined.
                handler.getClass();
                // Only opcode 59 packets are processed. Any other opcode leaves run with nothing
                // done.
                if (packet.getOpcode() == 59) {
                    ElveVoProgressPayload progress;
                    synchronized (handler.lock) {
                        // Drops events for a superseded attempt before spending time on parsing.
                        if (!handler.isValidFor(startNonce, attemptId, session)) {
                            handler.logPassiveInfo("stale event ignored");
                            return;
                        }
                    }
                    try {
                        // A parse failure is logged and the event ignored, leaving the controller
                        // state unchanged.
                        progress = ElveVoProgressPayload.a(packet.getPayload());
                    } catch (JSONException e) {
                        handler.logPassiveError("progress parse ignored: " + e.getMessage());
                        return;
                    }

                    int status = progress.getStatus();
                    switch (status) {
                        case 0:
                            BleConnection resumeUi = null;
                            PassiveOtaListener listener = null;
                            boolean sendStartedCallback = false;
                            // Under the lock, this copies the session and listener, records
                            // whether the starting callback was already sent and marks it sent. It
                            // then sets state 3 and rearms the timeout. As a result, only the
                            // first progress event of an attempt emits the starting callback.
                            synchronized (handler.lock) {
                                if (!handler.isValidFor(startNonce, attemptId, session)) {
                                    return;
                                }
                                resumeUi = handler.session;
                                listener = handler.listener;
                                sendStartedCallback = handler.callbackSent;
                                handler.callbackSent = true;
                                handler.state = 3;
                                handler.scheduleTimeout(startNonce, 3, 180000L);
                            }

                            // Clamps the reported progress to 0..100, so 130 becomes 100 and -5
                            // becomes 0.
                            int percent = Math.max(0, Math.min(100, progress.getProgress()));
                            handler.logPassiveInfo("realtime progress=" + percent);
                            if (!sendStartedCallback) {
                                // Rechecked outside the lock before each callback, because the
                                // attempt can be replaced between the locked block and the call.
                                if (!handler.matchesPending(startNonce, session, listener)) {
                                    return;
                                }
                                PassiveResumeController.invokeCallback(resumeUi, "elveVoResumeProgressStarting", listener, new TaskRunner(listener, 2));
                            }
                            if (!handler.matchesPending(startNonce, session, listener)) {
                                return;
                            }
                            PassiveResumeController.invokeCallback(resumeUi, "elveVoResumeProgress", listener, new CallbackRunnable(percent, 6, listener));
                            break;
                        case 1:
                        case 2:
                            // Statuses 1 and 2 end the attempt, and status == 1 is passed as a
                            // flag. A null ticket means nothing was claimed for this attempt, and
                            // handling stops.
                            ResumeTicket ticket = handler.takeForCallback(startNonce, session, attemptId, 0, status == 1, 0);
                            if (ticket == null) {
                                return;
                            }
                            // The finally block releases the nonce whether the steps finish,
                            // return early or throw.
                            try {
                                if (status == 1) {
                                    // On completion, this sends the starting callback if it was
                                    // never sent, then a final progress callback, then hands off
                                    // to cleanup. The ticket is checked before each step and the
                                    // sequence stops when a check fails.
                                    if (ticket.needsStartCallback) {
                                        if (!handler.isTerminalFor(ticket)) {
                                            return;
                                        }
                                        PassiveResumeController.invokeCallback(ticket.session, "elveVoResumeProgressStarting", ticket.listener, new ProgressNotifier(ticket, 0));
                                    }
                                    if (!handler.isTerminalFor(ticket)) {
                                        return;
                                    }
                                    PassiveResumeController.invokeCallback(ticket.session, "elveVoResumeProgress", ticket.listener, new ProgressNotifier(ticket, 1));
                                    if (!handler.isTerminalFor(ticket)) {
                                        return;
                                    }
                                    if (!handler.isTerminalFor(ticket)) {
                                        return;
                                    }
                                    // A false return is only logged; no other action follows.
                                    if (!ElveVoManager.startPassiveCleanup((ElveVoManager) handler.owner.target, ticket.session, ticket.listener, ticket.deviceAddress, true, null)) {
                                        handler.logPassiveError("completed cleanup handoff ignored: normal OTA owns manager");
                                    }
                                } else {
                                    // Status 2 goes straight to cleanup with a failure reason.
                                    handler.finishCleanup(ticket, "BK OTA upgrade failed");
                                }
                            } finally {
                                handler.release(startNonce);
                            }
                            break;
                        default:
                            // Statuses other than 0, 1 and 2 are logged without taking a ticket,
                            // so nothing is released.
                            handler.logPassiveError("unknown progress status ignored: " + status);
                            break;
                    }
                    break;
                } else {
                    break;
                }
            case 19: {
                String msg = (String) this.target;
                ((PassiveOtaListener) this.payload).onError(24, msg);
                break;
            }
            case 22:
                CRPDeviceIdCallback deviceId = (CRPDeviceIdCallback) this.payload;
                String id = (String) this.target;
                deviceId.onDeviceId(id);
                break;
            case 23:
                CRPAudioVersionCallback audioVersion = (CRPAudioVersionCallback) this.payload;
                String version = (String) this.target;
                audioVersion.onAudioVersion(version);
                break;
            case 24:
                BkDeviceStateManager connection = (BkDeviceStateManager) this.target;
                // Skipped when no media file listener is registered.
                if (connection.connection.getMediaFileChangeListener() != null) {
                    connection.connection.getMediaFileChangeListener().onNewMediaFileChanged((CRPMediaFileInfo) this.payload);
                }
                break;
            case 25:
                CRPVoiceWakeUpCallback wakeUpCallback = (CRPVoiceWakeUpCallback) this.target;
                Boolean enabled = (Boolean) this.payload;
                // A null payload means the device reported the feature as unsupported.
                if (enabled == null) {
                    wakeUpCallback.onUnsupported();
                } else {
                    wakeUpCallback.onVoiceWakeUpState((Boolean) this.payload);
                }
                break;
            case 26:
                // Here target holds the wear state and payload the callback, the reverse of case
                // 25.
                boolean wearing = (Boolean) this.target;
                ((CRPWearCheckCallback) this.payload).onWearCheckState(wearing);
                break;
            case 27:
                CRPCameraLedLevelCallback ledCallback = (CRPCameraLedLevelCallback) this.target;
                Integer led = (Integer) this.payload;
                if (led == null) {
                    ledCallback.onUnsupported();
                } else {
                    int level = (Integer) this.payload;
                    // Clamps the level to 0..3. A raw 5 becomes 3 and is logged, -1 becomes 0, and
                    // 2 passes unchanged.
                    int validatedLevel = level < 0 ? 0 : Math.min(level, 3);
                    if (validatedLevel != level) {
                        CommonHelpers.logDebug("bk camera LED level out of range: raw=" + level + ", normalized=" + validatedLevel);
                    }
                    ledCallback.onCameraLedLevel(validatedLevel);
                }
                break;
            case 28:
                CRPVideoConfigCallback videoCallback = (CRPVideoConfigCallback) this.payload;
                VideoConfig config = (VideoConfig) this.target;
                videoCallback.onVideoConfig(config);
                break;
            default:
                // Covers every kind not listed above, reading target as the orientation flag and
                // payload as its callback.
                boolean orientationUp = (Boolean) this.target;
                ((CRPCameraOrientationCallback) this.payload).onCameraOrientation(orientationUp);
                break;
        }
    }

}
