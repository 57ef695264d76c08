/*
 * Tracks the glasses' audio recording and feature state and passes device reports on to app
 * callbacks. Device reports (state, battery, storage, camera orientation, voice wake-up, binding
 * control and raw opcode events) arrive through the on* and dispatch methods, and callbacks are
 * handed to CallbackRunner.runSafely as tasks. Audio start, confirmation, failure and stop drive a
 * small numeric state machine guarded by lock. An audio session id, bumped on every start and
 * stop, lets a late confirmation recognise that it is stale. The last RunningStatus sent is
 * remembered so an identical status is usually not sent again, and static helpers parse a
 * Wi-Fi/FTP config into the shared P2P session.
 */
package app.binding2;

import com.google.protobuf.MiscHelpers;
import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.callback.CRPBindingCtrlCallback;
import com.dravelio.glasses.conn.callback.CRPCameraOrientationCallback;
import com.dravelio.glasses.conn.callback.CRPVoiceWakeUpCallback;
import com.dravelio.glasses.conn.listener.CRPAIMemoryReminderTriggerListener;
import com.dravelio.glasses.conn.listener.CRPBatteryListener;
import com.dravelio.glasses.conn.protocol.bk.payload.BkBatteryPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkDeviceStatePayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkMediaParamPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkStorageInfoPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkWifiFtpConfigPayload;
import com.dravelio.glasses.conn.protos.BatteryInfo;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.conn.protos.FileCount;
import com.dravelio.glasses.conn.protos.RunningStatus;

import app.avi.util.CommonHelpers;
import app.command.Command;
import app.command.Packet;
import gallalin.ExecutorTask;
import app.enhance.StateNames;
import app.p2p.P2pAddressSession;
import app.p2p.SessionHolder;
import app.task.DispatchTask;
import app.task.NamedThreadFactory;
import app.task.TaskRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public final class BkDeviceStateManager {

    // Runs the audio start/stop confirmation timeouts.
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
            new NamedThreadFactory(9)
    );
    /**
     * Guards the audio fields: state, audioSessionId, realtimeAudio, translating, deviceState,
     * runningStatus and timeoutHandle. The listener collections use the instance monitor instead,
     * and onDeviceState releases this lock before it takes that monitor.
     */
    public final Object lock = new Object();
    /**
     * Maps an opcode to its list of CommandListeners. removeOpcodeListener drops an entry once its
     * list is empty.
     */
    public final HashMap opcodeListeners = new HashMap<>();
    public final ArrayList mediaStateListeners = new ArrayList<>();
    public final CallbackRunner dispatcher;
    public final DeviceCallbackRegistry connection;
    /**
     * Last state report from the glasses, read by currentStatus and onDeviceState.
     * stopAudioRuntime clears it, so statuses fall back to the all-false defaults.
     */
    public BkDeviceStatePayload deviceState;
    /**
     * Last status stored as sent to the feature-state listener. It is reset to null whenever a
     * status is built while no such listener is registered.
     */
    public RunningStatus runningStatus;
    /**
     * Incremented by startAudio and stopAudioRuntime. confirmAudioStart and
     * onStartConfirmationFailed act only when the id they are given still equals this value, and
     * each scheduled start timeout is created with the id current at scheduling.
     */
    public long audioSessionId;
    public TaskRunnable mediaFileCallback;
    public boolean realtimeAudio;
    /**
     * Simultaneous-interpretation flag that withSimuInterpretation writes into every status built
     * here. stopAudioRuntime clears it.
     */
    public boolean translating;
    public final ExecutorTask timeoutPolicy;
    /**
     * Pending start timeout, whose handle field holds the ScheduledFuture; null when none is
     * pending.
     */
    public OpusDecoderHolder timeoutHandle;
    public volatile CRPAIMemoryReminderTriggerListener gallaLinReminderListener;
    /**
     * Recording state. The logs name 1 as IDLE and 3 as START_CONFIRMING. startAudio sets 2
     * (realtime) or 5 (not realtime), and a recording report sets 4 unless the state is 5.
     */
    public int state = 1;
    /**
     * Set once any battery event parses, whether or not a battery listener is registered.
     */
    public volatile boolean batteryReported;
    public volatile boolean pendingFlag;
    /**
     * While set, a binding confirm notification from the glasses is passed on as Confirm.
     */
    public volatile boolean bindingEventsEnabled;

    public BkDeviceStateManager(final DeviceCallbackRegistry connection, final CallbackRunner dispatcher) {
        this.timeoutPolicy = new ExecutorTask(4);
        this.connection = connection;
        this.dispatcher = dispatcher;
    }

    /**
     * Returns true only when a non-empty payload parses and is applied. A null or zero-length
     * payload, or a JSONException, is logged and returns false, leaving the session untouched.
     */
    public static boolean applyWifiFtpConfig(final int source, final byte[] payload) {
        if (payload != null && payload.length != 0) {
            try {
                final BkWifiFtpConfigPayload parsed = BkWifiFtpConfigPayload.fromJson(payload);
                applyFtpConfig(parsed, source);
                return true;
            } catch (final JSONException error) {
                CommonHelpers.logError("parse bk wifi ftp config error: " + error.getMessage());
                return false;
            }
        } else {
            CommonHelpers.logError("bk wifi ftp config payload is empty");
            return false;
        }
    }

    /**
     * The command's result callback of the given type; null, with a log line naming what it was
     * for, when the command is gone or carries another callback.
     */
    public static Object findCallback(final Command command, final Class clazz, final String label) {
        final Object callback = command == null ? null : command.getResultCallback(clazz);
        if (callback == null) {
            CommonHelpers.logDebug("bk " + label + " callback missing");
        }
        return callback;
    }

    /**
     * Returns the same instance when audio recording is already off, so no new object is built for
     * the equality check in shouldNotify.
     */
    public static RunningStatus withoutAudioRecording(final RunningStatus status) {
        if (!status.getAudioRecording()) {
            return status;
        } else {
            return RunningStatus.newBuilder(status).setAudioRecording(false).build();
        }
    }

    /**
     * Same lookup and log as findCallback; onCameraOrientation uses it to fetch the
     * CRPCameraOrientationCallback.
     */
    public static Object resolveCallback(final Command command,
                                         final Class type,
                                         final String name) {
        final Object callback = command == null ? null : command.getResultCallback(type);
        if (callback == null) CommonHelpers.logDebug("bk " + name + " callback missing");
        return callback;
    }

    public static void applyFtpConfig(final BkWifiFtpConfigPayload parsed, final int source) {
        if (parsed == null) {
            return;
        } else {
            final String ssid = parsed.getSsid();
            if (ssid != null && ssid.length() != 0) {
                // The backup Wi-Fi config is replaced only when the SSID is non-empty; the
                // password is passed as parsed.
                SessionHolder.SESSION.setBackupWifiConfig(parsed.getSsid(), parsed.getPassword());
            }
            final P2pAddressSession session = SessionHolder.SESSION;
            final String ftpHost = parsed.getFtpHost();
            final int ftpPort = parsed.getFtpPort();
            final String ftpUserName = parsed.getFtpUserName();
            final String ftpUserPassword = parsed.getFtpUserPassword();
            // Host, mode, port and credentials are written together under the session's own
            // monitor.
            synchronized (session) {
                // A missing host keeps the previously stored host and its source.
                if (!P2pAddressSession.isBlank(ftpHost)) {
                    session.localAddress = ftpHost;
                    // A source of 0 is stored as mode 5. For example, source 0 gives mode 5, while
                    // source 3 stays 3.
                    session.mode = source == 0 ? 5 : source;
                } else {
                    CommonHelpers.logInfo("bk ftp host missing: source=" + MiscHelpers.ftpHostSourceName(source)
                            + ", preservedHost=" + session.localAddress
                            + ", preservedSource=" + MiscHelpers.ftpHostSourceName(session.mode));
                }
                // A missing or negative port falls back to 21: 0 becomes 21, and 2121 is kept.
                session.ftpPort = ftpPort <= 0 ? 21 : ftpPort;
                // Unlike the host, the credentials are overwritten even when the payload leaves
                // them null.
                session.ftpUserName = ftpUserName;
                session.ftpUserPassword = ftpUserPassword;
                CommonHelpers.logInfo("bk ftp config: host=" + session.localAddress
                        + ", port=" + session.ftpPort
                        + ", source=" + MiscHelpers.ftpHostSourceName(session.mode));
            }
            return;
        }
    }

    /**
     * Null and already-registered listeners are ignored, so each listener appears at most once.
     */
    public final synchronized void addMediaListener(final BleSessionListener listener) {
        if (listener != null) {
            if (!this.mediaStateListeners.contains(listener)) {
                this.mediaStateListeners.add(listener);
            }
        }
    }

    /**
     * Creates the opcode's list on first use; a null listener or a duplicate is ignored.
     */
    public final synchronized void addOpcodeListener(final int opcode, final CommandListener listener) {
        List listeners;
        if (listener != null) {
            listeners = (List) this.opcodeListeners.get(opcode);
            if (listeners == null) {
                listeners = new ArrayList<>();
                this.opcodeListeners.put(opcode, listeners);
            }

            if (!listeners.contains(listener)) listeners.add(listener);
        }
    }

    /**
     * Forces the status's interpretation flag to match translating. With translating true, a
     * status whose flag is false is rebuilt with it true; a matching status is returned as is.
     */
    public final RunningStatus withSimuInterpretation(final RunningStatus status) {
        if (status.getSimuInterpretation() == this.translating)
            return status;
        else return RunningStatus.newBuilder(status).setSimuInterpretation(this.translating).build();
    }

    /**
     * Callers hold lock. cancel(false) does not interrupt a timeout task that is already running.
     * Clearing the handle makes a second call a no-op.
     */
    public final void cancelTimeout() {
        if (this.timeoutHandle == null) return;
        ((ScheduledFuture) this.timeoutHandle.handle).cancel(false);
        this.timeoutHandle = null;
    }

    public final synchronized void removeMediaListener(final BleSessionListener listener) {
        this.mediaStateListeners.remove(listener);
    }

    /**
     * Returns the runtime to state 1 from any state, ends translation and forgets the device
     * report. It sends an audio-off status only when one could be visible.
     */
    public final void stopAudioRuntime(final String source) {
        final int before;
        final boolean finalAudio;
        final RunningStatus notification;
        final boolean realtime;
        synchronized (this.lock) {
            realtime = this.realtimeAudio;
            before = this.state;
            // Holds the translation flag from before it is cleared below; it decides the
            // non-realtime case.
            final boolean audioRecording = this.translating;
            this.translating = false;
            // Notify when realtime audio was on, or when the last stored status showed audio
            // recording, or when translation was running. For example, runningStatus null and not
            // realtime gives no notification.
            if (this.realtimeAudio) {
                notification = BkDeviceStateManager.withoutAudioRecording(this.currentStatus(false));
            } else if (this.runningStatus == null || !this.runningStatus.getAudioRecording() && !audioRecording) {
                notification = null;
            } else {
                notification = BkDeviceStateManager.withoutAudioRecording(this.currentStatus(false));
            }
            // Bumping the id makes any later confirmation for the old session fail its id check.
            ++this.audioSessionId;
            this.cancelTimeout();
            this.state = 1;
            this.realtimeAudio = false;
            this.deviceState = null;

            // Deduplicated against the last stored status. The notification itself is sent after
            // the lock is released.
            finalAudio = notification != null && this.shouldNotify(notification);
        }

        CommonHelpers.logVerbose(
                "bk audio runtime state: source=" + source
                        + ", state=" + StateNames.getRecordingStateName(before)
                        + "->" + "IDLE"
                        + ", beforeRealtimeAudio=" + realtime
                        + ", afterRealtimeAudio=false"
                        + ", rawMedia=unknown"
                        + ", finalAudio=" + (notification != null && notification.getAudioRecording())
        );

        if (finalAudio) this.notifyFeatureState(notification);
    }

    public final void onBatteryEvent(final Packet packet) {
        // Reports with a nonzero raw status are dropped without a log.
        if (packet.getRawStatus() != 0) return;
        try {
            final BatteryInfo value = BkBatteryPayload.parse(packet.getPayload());
            if (value == null) return;
            this.batteryReported = true;
            final CRPBatteryListener batteryListener = this.connection.getBatteryListener();
            if (batteryListener != null) {
                CallbackRunner.runSafely(new BatteryTask(batteryListener, value, 0), "bkBattery");
            }
        } catch (final JSONException error) {
            CommonHelpers.logError("parse bk battery error: " + error.getMessage());
        }

    }

    /**
     * The battery carried by a state report (opcode 61). BkDeviceStatePayload parses no battery
     * key (hasBattery() is false), so nothing reaches here; the battery comes as its own event,
     * onBatteryEvent (opcode 1022).
     */
    public final void dispatchBattery(final BkDeviceStatePayload state) {
    }

    /**
     * Always dispatches; callers decide beforehand, through shouldNotify or a listener check,
     * whether a status should go out.
     */
    public final void notifyFeatureState(final RunningStatus runningStatus) {
        CallbackRunner.runSafely(new CallbackDispatchTask(3, this, runningStatus, false), "bkFeatureActiveState");
    }

    public final void dispatchEvent(final Packet event) {
        final ArrayList listeners;
        // The listener list is copied under the monitor and dispatched outside it, so listeners
        // can add or remove themselves during dispatch.
        synchronized (this) {
            final List listeners2 = (List) this.opcodeListeners.get(event.getOpcode());
            if (listeners2 == null || listeners2.isEmpty()) return;
            listeners = new ArrayList(listeners2);
        }

        final int size = listeners.size();
        for (int index = 0; index < size; ++index) {
            final CommandListener listener = (CommandListener) listeners.get(index);

            // Each listener gets its own task through runSafely.
            CallbackRunner.runSafely(new CallbackDispatchTask(8, listener, event), "bkEvent");
        }
    }

    public final void confirmAudioStart(final long sessionId, final String source) {
        RunningStatus notification = null;
        boolean finalAudio = false;

        synchronized (this.lock) {
            // Acts only while in state 3 for the same session; any other state or a stale id is
            // logged and ignored.
            if (this.state == 3 && this.audioSessionId == sessionId) {
                this.cancelTimeout();
                this.state = 1;
                this.realtimeAudio = false;
                // Reports audio off. The status is built from deviceState with recording forced
                // false and then deduplicated.
                notification = BkDeviceStateManager.withoutAudioRecording(this.currentStatus(false));
                finalAudio = this.shouldNotify(notification);
            } else {
                CommonHelpers.logVerbose(
                        "bk audio runtime state: source=" + source + "_IGNORED"
                                + ", state=" + StateNames.getRecordingStateName(state)
                                + ", session=" + sessionId
                                + ", currentSession=" + this.audioSessionId
                );
                return;
            }
        }

        CommonHelpers.logDebug(
                "bk audio runtime state: source=START_CONFIRMATION_" + source
                        + ", state=START_CONFIRMING->IDLE"
                        + ", session=" + sessionId
                        + ", finalAudio=false"
        );

        if (finalAudio) notifyFeatureState(notification);
    }

    public final void onCameraOrientation(final Command command,
                                          final BkMediaParamPayload payload) {
        // A null payload, a missing callback or no portrait value at all sends nothing.
        if (payload == null) return;
        final CRPCameraOrientationCallback orientationCallback = (CRPCameraOrientationCallback) resolveCallback(
                command,
                CRPCameraOrientationCallback.class,
                "camera orientation"
        );
        if (orientationCallback == null) return;
        final Boolean videoPortrait = payload.getVideoPortrait();
        final Boolean photoPortrait = payload.getPhotoPortrait();
        if (videoPortrait != null && photoPortrait != null && !videoPortrait.equals(photoPortrait)) {
            CommonHelpers.logDebug("bk camera orientation mismatch: video=" + videoPortrait + ", photo=" + photoPortrait);
        }
        // The video value wins over the photo value. For example, video null and photo true yields
        // true; video false and photo true yields false, after a mismatch log.
        final Boolean portraitValue = videoPortrait == null ? photoPortrait : videoPortrait;
        if (portraitValue == null) {
            CommonHelpers.logDebug("bk camera orientation missing");
            return;
        }
        CallbackRunner.runSafely(new DispatchTask(29, orientationCallback, portraitValue, false), "bkCameraOrientation");
    }

    public final void onDeviceState(final BkDeviceStatePayload payload) {
        if (payload == null) {
            return;
        } else {
            boolean finalAudio = true;
            boolean suppressedStartingStop = false;
            final boolean audioRecording;
            final int before;
            final boolean afterRealtime;
            final int after;
            RunningStatus status;
            synchronized (this.lock) {
                audioRecording = this.realtimeAudio;
                before = this.state;
                // A no-media report while starting (state 2) or confirming (state 3) must not end
                // that start, so it is marked as suppressed.
                if (payload.hasMediaInfo() && payload.isNoMedia() && (this.state == 2 || this.state == 3))
                    suppressedStartingStop = true;
                this.deviceState = payload;
                // Recording reported: in state 5 realtimeAudio is kept off and the state stays 5;
                // otherwise the pending timeout is cancelled and the state becomes 4 with realtime
                // audio on.
                if (payload.isRecording()) {
                    if (this.state == 5) {
                        this.realtimeAudio = false;
                    } else {
                        this.cancelTimeout();
                        this.state = 4;
                        this.realtimeAudio = true;
                    }
                } else if (payload.hasMediaInfo() && payload.isNoMedia() && !suppressedStartingStop) {
                    this.cancelTimeout();
                    this.state = 1;
                    this.realtimeAudio = false;
                }
                afterRealtime = this.realtimeAudio;
                after = this.state;
                status = payload.toRunningStatus(this.realtimeAudio);
                status = withSimuInterpretation(status);
                // In state 5 the audio flag is stripped before the deduplicated check, so a
                // non-realtime start never shows audio recording.
                if (this.state == 5) {
                    status = BkDeviceStateManager.withoutAudioRecording(status);
                    finalAudio = this.shouldNotify(status);
                } else if (payload.hasMediaInfo() && payload.isNoMedia() && !suppressedStartingStop) {
                    finalAudio = this.shouldNotify(status);
                } else {
                    // Here the status is stored without the equality check, and finalAudio stays
                    // true whenever a listener exists, so the same status can be sent again.
                    if (this.connection.getFeatureStateListener() == null) {
                        this.runningStatus = null;
                    } else {
                        this.runningStatus = status;
                    }
                    if (this.connection.getFeatureStateListener() == null) {
                        finalAudio = false;
                    }
                }
            }

            CommonHelpers.logVerbose(
                    "bk audio runtime state: source=FEATURE_STATE"
                            + ", state=" + StateNames.getRecordingStateName(before)
                            + "->" + StateNames.getRecordingStateName(after)
                            + ", beforeRealtimeAudio=" + audioRecording
                            + ", afterRealtimeAudio=" + afterRealtime
                            + ", rawMedia=" + payload.getMedia()
                            + ", mediaAudio=" + payload.isRecording()
                            + ", suppressedStartingStop=" + suppressedStartingStop
                            + ", finalAudio=" + status.getAudioRecording()
                            + ", photo=" + status.getTakePicture()
                            + ", video=" + status.getVideoRecording()
            );

            if (finalAudio) {
                this.notifyFeatureState(status);
            }

            // Media listeners get every report that carries media info, whether or not a
            // feature-state notification went out.
            if (payload.hasMediaInfo()) {
                final ArrayList listeners;
                synchronized (this) {
                    listeners = new ArrayList(this.mediaStateListeners);
                }

                final int size = listeners.size();

                for (int index = 0; index < size; ++index) {
                    final BleSessionListener listener = (BleSessionListener) listeners.get(index);

                    CallbackRunner.runSafely(new CallbackDispatchTask(1, listener, payload), "bkDeviceMediaState");
                }
            }

        }
    }

    public final void onStorageInfo(final BkStorageInfoPayload payload) {
        if (payload == null) {
            return;
        } else {
            // Total, picture, video and audio counts are copied into a FileCount that the
            // dispatched task carries.
            final CRPMediaFileInfo notification = new CRPMediaFileInfo(FileCount.newBuilder().setFileCount(payload.getTotalCount()).setPictureCount(payload.getPhotoCount()).setVideoCount(payload.getVideoCount()).setAudioCount(payload.getAudioCount()).build());
            CallbackRunner.runSafely(new DispatchTask(24, this, notification), "bkNewMediaFile");
            return;
        }
    }

    public final void onVoiceWakeUp(final BkDeviceStatePayload payload) {
        // payload is dereferenced without a null check. The wake-up state is logged even when no
        // callback is registered.
        final CRPVoiceWakeUpCallback callback = this.connection.getVoiceWakeUpStateListener();
        if (payload.hasKwsInfo()) {
            CommonHelpers.logVerbose("bk notify voice wake up state: supported=true, enabled=" + payload.isKwsEnabled());
        } else {
            CommonHelpers.logVerbose("bk notify voice wake up state: supported=false");
        }
        if (callback == null) {
            return;
        } else {
            CallbackRunner.runSafely(new CallbackDispatchTask(7, payload, callback), "bkVoiceWakeUpState");
            return;
        }
    }

    /**
     * Called with lock held. Returns true once for each status that differs from the stored one
     * and stores it. Without a feature-state listener it clears the stored status and returns
     * false.
     */
    public final boolean shouldNotify(final RunningStatus status) {
        if (this.connection.getFeatureStateListener() == null) {
            this.runningStatus = null;
            return false;
        } else if (status.equals(this.runningStatus)) {
            return false;
        } else {
            this.runningStatus = status;
            return true;
        }
    }

    public final void onBindingCtrl(final BindingCtrl.CtrlType action) {
        final CRPBindingCtrlCallback callback = this.connection.getBindingCtrlCallback();
        if (callback == null) {
            return;
        } else {
            // The control type is passed on unchanged to the binding callback on a runSafely task.
            CallbackRunner.runSafely(new BindingCtrlTypeTask(callback, action), "bkBindingCtrl");
            return;
        }
    }

    public void setGallaLinReminderTriggerListener(final CRPAIMemoryReminderTriggerListener listener) {
        this.gallaLinReminderListener = listener;
    }

    /**
     * Ends a start that could not be confirmed, while still in state 3 with the same session.
     */
    public final void onStartConfirmationFailed(final long sessionId, final String reason) {
        // The check and the stop are made under separate holds of lock. stopAudioRuntime bumps the
        // session id, so a repeated failure for the same session is ignored.
        synchronized (this.lock) {
            if (this.state != 3 || this.audioSessionId != sessionId) {
                CommonHelpers.logVerbose("bk audio runtime state: source=START_CONFIRMATION_" + reason
                        + "_IGNORED, session=" + sessionId + ", currentSession=" + this.audioSessionId);
                return;
            }
        }
        stopAudioRuntime("START_CONFIRMATION_" + reason);
    }

    /**
     * Begins a new audio session. The session id, state and a 3000 ms start timeout are set
     * together under lock; the log and the notification follow outside it.
     */
    public final void startAudio(final String source, final boolean realtime) {
        boolean finalAudio = false;
        final int before;
        final boolean after;
        final int finalState;
        final String rawMedia;
        final boolean notify;
        final RunningStatus notification;
        synchronized (this.lock) {
            // Holds realtimeAudio from before this start; it is used only for the log.
            after = this.realtimeAudio;
            before = this.state;
            ++this.audioSessionId;
            this.cancelTimeout();
            this.realtimeAudio = realtime;
            rawMedia = this.deviceState == null ? "unknown" : this.deviceState.getMedia();
            if (realtime) {
                this.state = 2;
                notification = this.currentStatus(true);
                // A realtime start stores its audio-on status without the equality check and
                // notifies whenever a feature-state listener exists.
                if (this.connection.getFeatureStateListener() == null) {
                    this.runningStatus = null;
                } else {
                    this.runningStatus = notification;
                }
                notify = this.connection.getFeatureStateListener() != null;

                final long sessionId = this.audioSessionId;
                // The timeout runs on the single scheduler thread after 3000 ms and is given this
                // session's id. The realtime and non-realtime branches pass 0 and 1 respectively
                // as the last argument.
                this.timeoutHandle = new OpusDecoderHolder(scheduler.schedule(new AudioStartTimeoutTask(this, sessionId, 0), 3000L, TimeUnit.MILLISECONDS));
            } else {
                // A non-realtime start reports audio off, deduplicated, as onDeviceState does
                // while in state 5.
                this.state = 5;
                notification = BkDeviceStateManager.withoutAudioRecording(this.currentStatus(false));
                notify = this.shouldNotify(notification);
                final long sessionId = this.audioSessionId;
                this.timeoutHandle = new OpusDecoderHolder(scheduler.schedule(new AudioStartTimeoutTask(this, sessionId, 1), 3000L, TimeUnit.MILLISECONDS));
            }

            // Used only in the log line. The notify flag decides whether a notification is sent.
            finalAudio = notification.getAudioRecording();
            finalState = this.state;
        }

        CommonHelpers.logVerbose(
                "bk audio runtime state: source=" + source
                        + ", state=" + StateNames.getRecordingStateName(before)
                        + "->" + StateNames.getRecordingStateName(finalState)
                        + ", beforeRealtimeAudio=" + after
                        + ", afterRealtimeAudio=" + realtime
                        + ", rawMedia=" + rawMedia
                        + ", finalAudio=" + finalAudio
        );

        if (notify) {
            this.notifyFeatureState(notification);
        }
    }

    public final void onTranslationState(final String source, final boolean translating) {
        final RunningStatus status;
        final boolean finalAudio;
        synchronized (this.lock) {
            // The flag is written before the status is built, so withSimuInterpretation copies the
            // new value into it.
            this.translating = translating;

            // Audio is reported from the current realtimeAudio, and the result is deduplicated by
            // shouldNotify.
            status = withSimuInterpretation(this.currentStatus(this.realtimeAudio));
            finalAudio = this.shouldNotify(status);
        }
        CommonHelpers.logVerbose("bk translation state: source=" + source + ", running=" + translating);
        if (finalAudio) {
            this.notifyFeatureState(status);
        }

    }

    /**
     * The opcode's entry is removed once its list is empty; unknown opcodes are ignored.
     */
    public final synchronized void removeOpcodeListener(final int opcode, final CommandListener listener) {
        final List listeners = (List) this.opcodeListeners.get(opcode);
        if (listeners == null) return;
        listeners.remove(listener);
        if (listeners.isEmpty()) this.opcodeListeners.remove(opcode);
    }

    /**
     * Without a device report every flag is false except audio recording, which takes the
     * argument. withSimuInterpretation then applies translating, so with no report, translating
     * true and an argument of true, both audio recording and interpretation come out true.
     */
    public final RunningStatus currentStatus(final boolean audioRecording) {
        final BkDeviceStatePayload deviceState = this.deviceState;
        return withSimuInterpretation(deviceState == null
                ? RunningStatus.newBuilder()
                .setTakePicture(false)
                .setAiVisual(false)
                .setAudioRecording(audioRecording)
                .setVideoRecording(false)
                .setFileSync(false)
                .setLivingMode(false)
                .setSlaveActive(false)
                .setSimuInterpretation(false)
                .setAiDialogue(false)
                .setSlaveOta(false)
                .setJieliOta(false)
                .setFileDelete(false)
                .setStaLive(false)
                .setAiTranslate(false)
                .build()
                : deviceState.toRunningStatus(audioRecording));
    }
}
