/*
 * Runs the background side of a teleprompter follow session, wiring the requester, a row tracker
 * and the auto-resume controller to BLE, network, device play-state and device config updates.
 * startBackgroundProcessing registers the disconnect guards, the RecoveryObserver instances and a
 * main-thread subscription to match results. stopBackgroundProcessing removes the observers and
 * the subscription, and releaseFully also drops the guards and resets the per-session fields. The
 * pause methods park the session as PAUSED, and RecoveryObserver later resumes it or calls
 * clearParkedSession. A firmware-restart wait spans four fields that clearFirmwareRestartWait
 * resets together.
 */
package app.lorromex;

import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import android.os.Handler;
import android.os.Looper;


import app.audio.record.ActionDispatcher;
import app.ai.history.MultiEventObserver;
import app.binding.BleSessionHolder;
import app.tasks.ActionEvent;
import app.log.AppLog;
import app.media.tasks.GlassFileBuilder;
import app.network.NetworkMonitor;
import app.playback.GlassTransport;
import app.prompter.dispatch.DispatcherHolder;
import app.prompter.dispatch.ZalvalixDispatcher;
import app.tasks.CheckConnectedTask;
import app.galroza.PrompterSessionState;
import app.format.LogFormatter;

import asr.AsrConnectionState;

import markdown.block.BlockStartResult;

import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

public final class PrompterSessionRuntime {
    /**
     * True while a device End update waits for a config reply before resuming; the config observer
     * acts only while this is set and pendingRestartInfo is present.
     */
    public boolean awaitingFirmwareRestart;
    public boolean backgroundStarted;
    /**
     * Keeps pauseForBleDisconnect from running twice for one outage; cleared when BLE reports
     * connected, when the guard is registered and in releaseFully.
     */
    public boolean bleDisconnectPaused;
    /**
     * Play-state info saved when the firmware wait began, replayed by
     * resumeParkedAfterFirmwareRestart once the config decision allows it.
     */
    public TelePlayStateInfo pendingRestartInfo;
    public boolean bleGuardRegistered;
    public RecoveryObserver bleDisconnectObserver;
    public boolean networkGuardRegistered;
    /**
     * Plays the same role as bleDisconnectPaused for network loss; cleared by
     * NetworkDisconnectGuard.onConnected, on registration and in releaseFully.
     */
    public boolean networkPaused;
    public MultiEventObserver sessionListener;
    public RecoveryObserver bleStateObserver;
    public RecoveryObserver teleInfoObserver;
    /**
     * Set to 1 when a firmware wait begins and zeroed by clearFirmwareRestartWait.
     */
    public int restartAttempts;
    public NetworkDisconnectGuard networkDisconnectGuard;
    public GlassFileBuilder glassLink;
    /**
     * Local file name matched against the name the device reports; while it is null, play-state
     * updates are ignored.
     */
    public String fileName;
    public AsrConnectionState audioSource;
    public boolean fileReady;
    /**
     * When positive, localCreate and localUpdate take precedence over the PrompterSessionState
     * curRow and totalRows values as the local stamps compared with the device.
     */
    public int localCreate;
    public int localUpdate;
    public int defaultInterval;

    public final PrompterRequester sessionController;
    public final BlockStartResult rowTracker;
    public final ControllerState autoResumeController;
    /**
     * Holds the match-result subscription; stopBackgroundProcessing clears it rather than
     * disposing it, so a later start can add to it again.
     */
    public final CompositeDisposable disposables;
    public final Handler mainHandler;
    /**
     * Posted with a 3000 ms delay when a firmware wait starts and removed by
     * clearFirmwareRestartWait.
     */
    public final CheckConnectedTask restartTimeout;

    public PrompterSessionRuntime() {
        PrompterRequester prompterRequester = new PrompterRequester();
        this.sessionController = prompterRequester;
        BlockStartResult blockStart = new BlockStartResult();
        // -1 is the same value releaseFully writes back, so a new runtime and a released one start
        // with an identical tracker.
        blockStart.newIndex = -1;
        blockStart.newColumn = -1;
        this.rowTracker = blockStart;
        this.autoResumeController = new ControllerState();
        this.defaultInterval = 60;
        this.disposables = new CompositeDisposable();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.restartTimeout = new CheckConnectedTask(this, 16);
        prompterRequester.actionDispatcher = new ActionDispatcher(9);
    }

    /**
     * Removes the pending timeout first so it cannot fire for a wait that has been cleared, then
     * resets every wait field; repeated calls are harmless, and it logs only when a wait was
     * actually active.
     */
    public final void clearFirmwareRestartWait(String str) {
        this.mainHandler.removeCallbacks(this.restartTimeout);
        boolean wasAwaiting = this.awaitingFirmwareRestart;
        this.awaitingFirmwareRestart = false;
        this.restartAttempts = 0;
        this.pendingRestartInfo = null;
        if (wasAwaiting) {
            AppLog.logDebug("PrompterSessionRuntime", "clearFirmwareRestartConfigWait: ".concat(str));
        }
    }

    /**
     * Order matters: the wait and transport are reset and glass following stopped before
     * releaseFully tears down guards and observers, and only then are the shared
     * PlaybackStateHolder and PrompterSessionState detached and reset.
     */
    public final void clearParkedSession() {
        clearFirmwareRestartWait("clear parked session");
        ((GlassTransport) this.autoResumeController.transport).reset();
        this.sessionController.stopFollowingFromGlass();
        releaseFully();
        PlaybackStateHolder.INSTANCE.detach();
        PrompterSessionState.INSTANCE.reset();
    }

    /**
     * Each guard is registered at most once until releaseFully clears its flag; registering also
     * clears the matching pause flag so the first outage after registration is handled.
     */
    public final void ensureDisconnectGuards() {
        if (!this.bleGuardRegistered) {
            this.bleGuardRegistered = true;
            this.bleDisconnectPaused = false;
            RecoveryObserver observer = new RecoveryObserver(this, 2);
            this.bleDisconnectObserver = observer;
            // observeForever ties the observer to no lifecycle, so it stays registered until
            // releaseFully removes it.
            BleSessionHolder.INSTANCE.connectionState.observeForever(observer);
            AppLog.logDebug("PrompterSessionRuntime", "ensureBleDisconnectGuard: registered");
        }
        if (this.networkGuardRegistered) {
            return;
        }
        this.networkGuardRegistered = true;
        this.networkPaused = false;
        NetworkDisconnectGuard guard = new NetworkDisconnectGuard(this);
        this.networkDisconnectGuard = guard;
        NetworkMonitor.register(guard);
        AppLog.logDebug("PrompterSessionRuntime", "ensureNetworkDisconnectGuard: registered");
    }

    /**
     * Returns early when already paused, when there is no session, or when the session is IDLE,
     * STOPPED or ERROR; otherwise it records whether the session was running before changing
     * anything.
     */
    public final void pauseForBleDisconnect() {
        if (this.bleDisconnectPaused) {
            return;
        }
        PrompterSession prompterSession = this.sessionController.session;
        if (prompterSession != null) {
            PrompterSession.State state = prompterSession.getState();
            PrompterSession.State state2 = PrompterSession.State.IDLE;
            if (state != state2) {
                PrompterSession.State state3 = PrompterSession.State.STOPPED;
                if (state != state3 && state != PrompterSession.State.ERROR) {
                    boolean isActive = prompterSession.isActive();
                    ControllerState controllerState = this.autoResumeController;
                    ((GlassTransport) controllerState.transport).markInterrupted(2, isActive);
                    this.bleDisconnectPaused = true;
                    controllerState.recoveryPending = true;
                    controllerState.phase = 1;
                    clearFirmwareRestartWait("ble disconnect");
                    AppLog.logDebug("PrompterRequester", "pauseRecordingForBleDisconnect");
                    PrompterRequester requester = this.sessionController;
                    // The flag is held only around the pause and sync cleanup and is reset in
                    // finally even if the pause throws.
                    requester.handlingGlassCommand = true;
                    try {
                        PrompterSession currentSession = requester.session;
                        if (currentSession != null) {
                            PrompterSession.State currentState = currentSession.getState();
                            PrompterSession.State pausedState = PrompterSession.State.PAUSED;
                            // Pauses only a session that is not already PAUSED, STOPPED or IDLE,
                            // and publishes PAUSED through stateLiveData.
                            if (currentState != pausedState && requester.session.getState() != state3 && requester.session.getState() != state2) {
                                requester.session.pause();
                                requester.stateLiveData.setValue(pausedState);
                            }
                        }
                        // Queued sync work is dropped and the requester is marked for recovery
                        // before the flag is released.
                        requester.cancelPendingSync();
                        requester.recoveryPending = true;
                        requester.syncHandler.removeCallbacks(requester.syncRunnable);
                    } finally {
                        requester.handlingGlassCommand = false;
                    }
                    PlaybackStateHolder controllerState2 = PlaybackStateHolder.INSTANCE;
                    controllerState2.updateState(PrompterSession.State.PAUSED);
                    PrompterSessionState sessionState = PrompterSessionState.INSTANCE;
                    // Unlike the network path, this clears the pending stamp id, which the log
                    // calls the badge, and writes the session with false as the last argument;
                    // only snapshots with a positive fileId are written.
                    sessionState.clearPendingStampId();
                    PlaybackSnapshot state4 = controllerState2.getState();
                    if (state4 != null && state4.fileId > 0) {
                        sessionState.updateSession(state4.fileId, PrompterSession.State.PAUSED, false);
                    }
                    LogFormatter.appendAndLog("PrompterSessionRuntime", new StringBuilder("pauseForBleDisconnect: session paused, badge cleared, wasRunning=").append(isActive).append(", autoResume="), ((GlassTransport) controllerState.transport).autoResume);
                }
            }
        }
    }

    /**
     * Has the same entry guards as the BLE path, but leaves the firmware wait and requester
     * recovery untouched and changes nothing in the playback holder while it is pending.
     */
    public final void pauseForNetworkDisconnect() {
        if (this.networkPaused) {
            return;
        }
        PrompterRequester prompterRequester = this.sessionController;
        PrompterSession prompterSession = prompterRequester.session;
        if (prompterSession != null) {
            PrompterSession.State state = prompterSession.getState();
            PrompterSession.State state2 = PrompterSession.State.IDLE;
            if (state != state2) {
                PrompterSession.State state3 = PrompterSession.State.STOPPED;
                if (state != state3 && state != PrompterSession.State.ERROR) {
                    boolean isActive = prompterSession.isActive();
                    ControllerState autoResumeController = this.autoResumeController;
                    ((GlassTransport) autoResumeController.transport).markInterrupted(1, isActive);
                    this.networkPaused = true;
                    PlaybackStateHolder controllerState = PlaybackStateHolder.INSTANCE;
                    if (!controllerState.isPending()) {
                        // Following is paused only if the session is still running; PAUSED is
                        // published either way.
                        if (prompterSession.isActive()) {
                            prompterRequester.pauseFollowing();
                        }
                        controllerState.updateState(PrompterSession.State.PAUSED);
                        PlaybackSnapshot state4 = controllerState.getState();
                        if (state4 != null && state4.fileId > 0) {
                            PrompterSessionState.INSTANCE.updateSession(state4.fileId, PrompterSession.State.PAUSED, true);
                        }
                    }
                    LogFormatter.appendAndLog("PrompterSessionRuntime", new StringBuilder("pauseForNetworkDisconnect: wasRunning=").append(isActive).append(", pageBound=").append(controllerState.isPending()).append(", autoResume="), ((GlassTransport) autoResumeController.transport).autoResume);
                }
            }
        }
    }

    /**
     * Stops background processing first, which also clears the firmware wait, then removes the BLE
     * observer and the network guard; resetting both registered flags lets a later
     * ensureDisconnectGuards register fresh ones.
     */
    public final void releaseFully() {
        stopBackgroundProcessing();
        RecoveryObserver observer = this.bleDisconnectObserver;
        if (observer != null) {
            BleSessionHolder.INSTANCE.connectionState.removeObserver(observer);
            this.bleDisconnectObserver = null;
        }
        this.bleGuardRegistered = false;
        this.bleDisconnectPaused = false;
        NetworkDisconnectGuard networkDisconnectGuard = this.networkDisconnectGuard;
        if (networkDisconnectGuard != null) {
            // Unregisters only while the monitor still holds the guard.
            if (NetworkMonitor.isRegistered(networkDisconnectGuard)) {
                NetworkMonitor.unregister(this.networkDisconnectGuard);
            }
            this.networkDisconnectGuard = null;
        }
        this.networkGuardRegistered = false;
        this.networkPaused = false;
        clearFirmwareRestartWait("releaseFully");
        // Tracker, controller and transport return to their constructor state: indexes at -1, not
        // resuming, no recovery pending, phase 1.
        BlockStartResult blockStart = this.rowTracker;
        blockStart.replaceActive = false;
        blockStart.newIndex = -1;
        blockStart.newColumn = -1;
        ControllerState controllerState = this.autoResumeController;
        controllerState.resuming = false;
        controllerState.recoveryPending = false;
        controllerState.phase = 1;
        ((GlassTransport) controllerState.transport).reset();
        this.sessionController.release();
        // The audio source is stopped by clearing its running flag and listener, then dropped.
        AsrConnectionState asrConnectionState = this.audioSource;
        if (asrConnectionState != null) {
            asrConnectionState.running = false;
            AppLog.logDebug("GlassAudioSource", "stop");
            asrConnectionState.listener = null;
            AppLog.logDebug("GlassAudioSource", "release");
            this.audioSource = null;
        }
        // Clearing fileName makes the play-state observer ignore later updates until a file is set
        // again.
        this.glassLink = null;
        this.fileName = null;
        this.localCreate = 0;
        this.localUpdate = 0;
        this.fileReady = false;
    }

    /**
     * Applies the device's row and play time, syncs the viewport to the glass as a Resume, then
     * may resume following; it always ends by publishing LISTENING, whether or not auto-resume was
     * allowed.
     */
    public final void resumeParkedAfterFirmwareRestart(TelePlayStateInfo telePlayStateInfo) {
        PlaybackStateHolder controllerState = PlaybackStateHolder.INSTANCE;
        if (telePlayStateInfo.hasCurRow()) {
            int curRow = telePlayStateInfo.getCurRow();
            this.sessionController.setViewportRow(curRow);
            controllerState.updateIndex(curRow);
            BlockStartResult rowTracker = this.rowTracker;
            // The tracker takes only non-negative rows, and only when no replace is active.
            if (curRow >= 0 && !rowTracker.replaceActive) {
                rowTracker.newColumn = curRow;
            }
        }
        if (telePlayStateInfo.hasPlayTime()) {
            int playTime = telePlayStateInfo.getPlayTime();
            PrompterSessionState.INSTANCE.setElapsedSeconds(playTime);
            // The device reports seconds, stored here as milliseconds, so 45 becomes 45000.
            controllerState.updateTime(playTime * 1000L);
        }
        // The resume row falls back from the device row to the snapshot's curRow and then to 0;
        // info without a row and a snapshot at row 12 resumes at 12.
        int resumeRow = telePlayStateInfo.hasCurRow() ? telePlayStateInfo.getCurRow() : controllerState.getState() != null ? controllerState.getState().curRow : 0;
        ControllerState controllerState2 = this.autoResumeController;
        // resuming is true only during the viewport sync; the catch clears it on any failure in
        // the block and rethrows.
        controllerState2.resuming = true;
        try {
            this.sessionController.syncViewportStateToGlass(resumeRow, TelePlayStateInfo.TeleActiveType.Resume);
            controllerState2.resuming = false;
            // The transport decides auto-resume from the current network, BLE and attachment
            // state; following restarts only for a session that is PAUSED or inactive.
            boolean autoResume = ((GlassTransport) controllerState2.transport).canAutoResume(NetworkMonitor.isConnected(), BleSessionHolder.INSTANCE.isConnected(), controllerState.isAttached());
            if (autoResume) {
                PrompterSession prompterSession = this.sessionController.session;
                if (prompterSession != null && (prompterSession.getState() == PrompterSession.State.PAUSED || !this.sessionController.session.isActive())) {
                    this.sessionController.resumeFollowing();
                }
            }
            controllerState.updateState(PrompterSession.State.LISTENING);
            PlaybackSnapshot state = controllerState.getState();
            if (state != null && state.fileId > 0) {
                PrompterSessionState.INSTANCE.updateSession(state.fileId, PrompterSession.State.LISTENING, true);
            }
            AppLog.logDebug("PrompterSessionRuntime", "resumeParkedAfterFirmwareRestart: autoResume=" + autoResume + ", row=" + resumeRow);
        } catch (Throwable th) {
            controllerState2.resuming = false;
            throw th;
        }
    }

    /**
     * Guards are ensured on every call, but the observers and the subscription are created only
     * once until stopBackgroundProcessing resets backgroundStarted.
     */
    public final void startBackgroundProcessing() {
        ensureDisconnectGuards();
        if (this.backgroundStarted) {
            return;
        }
        this.backgroundStarted = true;
        MultiEventObserver sessionEvents = new MultiEventObserver(1);
        this.sessionListener = sessionEvents;
        PrompterRequester prompterRequester = this.sessionController;
        prompterRequester.stateLiveData.observeForever(sessionEvents);
        // Kind 0 handles device play-state updates and kind 1 handles device config, both through
        // the same RecoveryObserver class.
        RecoveryObserver stateObserver = new RecoveryObserver(this, 0);
        this.bleStateObserver = stateObserver;
        ZalvalixDispatcher dispatcher = DispatcherHolder.INSTANCE;
        dispatcher.stateHandler.observeForever(stateObserver);
        RecoveryObserver configObserver = new RecoveryObserver(this, 1);
        this.teleInfoObserver = configObserver;
        dispatcher.configHandler.observeForever(configObserver);
        Scheduler scheduler = AndroidSchedulers.mainThread();
        // Match results are delivered on the Android main thread with an unbounded request, and
        // the subscriber is kept in disposables so stopping can cancel it.
        Flowable matchRes = prompterRequester.matchResultLiveData.observeOn(scheduler);
        ActionEvent nextAction = new ActionEvent(this, 17);
        ActionDispatcher errorAction = new ActionDispatcher(10);
        Action completeAction = Functions.EMPTY_ACTION;
        LambdaSubscriber subscription = new LambdaSubscriber(nextAction, errorAction, completeAction, FlowableInternalHelper.RequestMax.INSTANCE);
        matchRes.subscribe(subscription);
        this.disposables.add(subscription);
        AppLog.logDebug("PrompterSessionRuntime", "startBackgroundProcessing");
    }

    /**
     * Does nothing unless started; it cancels the subscription, drops any firmware wait and
     * removes the three observers, but leaves the disconnect guards registered.
     */
    public final void stopBackgroundProcessing() {
        if (!this.backgroundStarted) {
            return;
        }
        this.backgroundStarted = false;
        this.disposables.clear();
        clearFirmwareRestartWait("stopBackgroundProcessing");
        MultiEventObserver sessionEvents = this.sessionListener;
        if (sessionEvents != null) {
            this.sessionController.stateLiveData.removeObserver(sessionEvents);
            this.sessionListener = null;
        }
        RecoveryObserver stateObserver = this.bleStateObserver;
        if (stateObserver != null) {
            DispatcherHolder.INSTANCE.stateHandler.removeObserver(stateObserver);
            this.bleStateObserver = null;
        }
        RecoveryObserver configObserver = this.teleInfoObserver;
        if (configObserver != null) {
            DispatcherHolder.INSTANCE.configHandler.removeObserver(configObserver);
            this.teleInfoObserver = null;
        }
        AppLog.logDebug("PrompterSessionRuntime", "stopBackgroundProcessing");
    }
}
