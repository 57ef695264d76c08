package app.bluetooth.state;

import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bridge2.BluetoothBondManager;
import app.bridge2.BtPairControllerRegistry;
import app.bt.BtProfileState;
import app.glasses.device.TaskDispatcher;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import app.rx.ConsumerObserver;
import io.reactivex.rxjava3.internal.functions.Functions;
import app.translation.config.SharedPools;
import device.firmware.BtStateHolder;

import android.text.TextUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The Bluetooth pair and bond state of the bound glasses, as this phone sees it (local bond, HFP
 * and A2DP) and as the glasses report it (0x02 1A query and pushes). It decides whether the
 * profiles are connected, whether the glasses are paired with another phone, and runs the pending
 * pair (clear the glasses' bond, clear the local bond, bond again), the bonded profile recovery,
 * the factory reset recovery and the long bond recovery. One instance: StoreHolder.store.
 */
public final class BtConnectionStateStore {
    static final String TAG = "BtConnectionStateStore";
    static final long QUERY_TIMEOUT_MS = 10000L;
    static final long CANDIDATE_WINDOW_MS = 60000L;
    static final long REQUEST_TIMEOUT_MS = 90000L;
    static final long CREATE_BOND_FALLBACK_MS = 30000L;

    // Profile snapshot (prompt state) and pair attempt generation, observed by the home and setting screens.
    public final VersionedLiveData profileState = new VersionedLiveData(new ProfileSnapshot(1, 0, 0, 2, false, false, false));
    public final VersionedLiveData state = profileState;
    public final VersionedLiveData connectionState = new VersionedLiveData(0);
    public final VersionedLiveData events = connectionState;
    public ProfileSnapshot profileSnapshot = (ProfileSnapshot) profileState.getValue();

    public boolean bleConnected;
    public long bleConnectedAtMs;
    public boolean autoCreateBondAttempted;
    public boolean autoPairSuspended;
    public boolean hfpVerified;
    public boolean a2dpVerified;
    public boolean trackingActive;
    public long trackingSinceMs;
    public int trackedHfpState;
    public int trackedA2dpState;
    public boolean allProfilesConnected;
    public int pairAttemptGeneration;
    public int pairSource;
    public int pairStage;
    public int pendingProfileMask;
    public int phase;
    public String stateName = "IDLE";
    public String decisionSource = "";
    public String lastReason = "";
    public String lastEvent = "";

    // Device query (0x02 1A)
    public boolean queryInFlight;
    public int currentQuerySession;
    public Disposable queryDisposable;
    public Disposable queryTimeout;

    // Pending pair: currentRequest, pendingPair and activePairing are the same request.
    public PairRequest pendingPair;
    public PairRequest currentRequest;
    public PairRequest activePairing;
    public Disposable prepareTask;
    public Disposable deviceClearTask;
    public Disposable settleTask;
    public Disposable pollTask;
    public Disposable requestTimeout;
    public Disposable retryTask;
    public Disposable createBondFallback;
    public Disposable convergenceRecheck;
    public Disposable factoryResetTransitionCheck;
    public Object pendingRecheck;

    // Bonded recovery candidate after a BLE disconnect
    public BluetoothDeviceState recoveryCandidate;
    public long recoveryStartedAtMs;
    public String recoveryStage = "";
    public Disposable candidateTask;

    // Factory reset recovery: currentRecovery, recoveryAttempt and pendingRecovery are the same attempt.
    public RecoveryAttempt currentRecovery;
    public RecoveryAttempt recoveryAttempt;
    public RecoveryAttempt pendingRecovery;
    public Disposable expiryTask;

    // Pair failure confirmation
    public BondSession failureConfirmation;
    public BondSession currentBond;
    public Disposable failureConfirmationObserver;
    public Disposable failureTask;

    // Long bond recovery
    public String lastLongBondFlowId;
    public BkPhotoParameter longBondRecovery;
    public Disposable queryTask;

    public InitialPairPermit initialPairPermit;
    public boolean initialPairUsed;
    public Object activeConnection;

    public BtConnectionStateStore() {
        BluetoothBondManager bondManager = BtPairControllerRegistry.manager;
        BleSessionHolder.manager.connectionState.observeForever(new ConnectionStateObserver(this, 0));
        BtStateHolder.callback.btSnapshot.observeForever(new ConnectionStateObserver(this, 1));
        bondManager.bondedLiveData.observeForever(new ConnectionStateObserver(this, 2));
        ((VersionedLiveData) SharedPools.POOL.extra).observeForever(new ConnectionStateObserver(this, 3));
        bondManager.serviceChangeLiveData.observeForever(new ConnectionStateObserver(this, 4));
        bondManager.headsetLiveData.observeForever(new ConnectionStateObserver(this, 5));
        bondManager.a2dpProfileLiveData.observeForever(new ConnectionStateObserver(this, 6));
    }

    // ---- addresses and local profile state ----

    public static String normalizeMac(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        return address.trim().replace('-', ':').toUpperCase();
    }

    public static String normalizeAddress(String address) {
        return normalizeMac(address);
    }

    /** The bound glasses' address, normalized; "" when none is bound. */
    public static String targetAddress() {
        return normalizeMac(DeviceCache.getPref("device_address"));
    }

    public static String currentAddress() {
        return targetAddress();
    }

    public static String getBoundDeviceBtMac() {
        return targetAddress();
    }

    /** This phone's view: HFP and A2DP states, local bond (hfpConnected) and whether each profile state was reported. */
    public static ProfileState currentProfileState() {
        BluetoothBondManager manager = BtPairControllerRegistry.manager;
        BtConnectionStateStore store = StoreHolder.store;
        boolean localBonded = Boolean.TRUE.equals(manager.bondedLiveData.getValue());
        return new ProfileState(manager.headsetProfileState, manager.a2dpProfileState, localBonded,
                store != null && store.hfpVerified, store != null && store.a2dpVerified);
    }

    public static ProfileState getProfileState() {
        return currentProfileState();
    }

    public static boolean isConnectedState(int state, boolean verified) {
        return verified && state == 2;
    }

    public static boolean isLocalUnbondPending() {
        return BtPairControllerRegistry.manager.systemUnbondRequested;
    }

    public static boolean isCandidateActive(BluetoothDeviceState candidate) {
        return candidate != null && !candidate.finished;
    }

    /** Mask bit 1 HFP, bit 2 A2DP: profiles still waiting for their state. */
    public static boolean hasActiveProfiles(int mask) {
        return (mask & 3) != 0;
    }

    /** A request's local bond stays cleared through the settle window. */
    public static boolean isBondStable(PairRequest request) {
        return !currentProfileState().hfpConnected && TextUtils.equals(normalizeMac(request.address), targetAddress());
    }

    // ---- snapshot and publishing ----

    public ProfileSnapshot getSnapshot() {
        return profileSnapshot;
    }

    public ProfileSnapshot getProfileSnapshot() {
        return profileSnapshot;
    }

    public void postSnapshot(ProfileSnapshot snapshot) {
        profileSnapshot = snapshot;
        profileState.postValue(snapshot);
    }

    public void publishState() {
        connectionState.postValue(pairAttemptGeneration);
    }

    public void notifyStateChanged() {
        publishState();
        postSnapshot(profileSnapshot);
    }

    public void refreshState() {
        refreshConnectionState();
    }

    public void refresh() {
        queryDeviceBtState();
    }

    /** The snapshot from the local profile states; the device's paired flags are kept. */
    public ProfileSnapshot evaluateConnection() {
        ProfileState local = currentProfileState();
        boolean connected = BleSessionHolder.manager.isConnected();
        if (ProfileState.isBothSettled(local)) {
            allProfilesConnected = true;
        }
        ProfileSnapshot last = profileSnapshot;
        boolean pairedByOther = connected && last.pairedByOtherPhone && !ProfileState.isBothSettled(local);
        ProfileSnapshot snapshot = new ProfileSnapshot(last.capability, local.hfpState, local.a2dpState, 2,
                connected, local.hfpConnected, pairedByOther);
        if (snapshot.bleConnected != last.bleConnected || snapshot.hfpState != last.hfpState
                || snapshot.a2dpState != last.a2dpState || snapshot.currentPhonePaired != last.currentPhonePaired
                || snapshot.pairedByOtherPhone != last.pairedByOtherPhone) {
            postSnapshot(snapshot);
        }
        return snapshot;
    }

    public void refreshConnectionState() {
        evaluateConnection();
    }

    /** The glasses' report: paired with a phone but not with this one means paired by another phone. */
    public ProfileSnapshot buildDecision(int hfpState, int a2dpState, boolean devicePaired, boolean fromQuery) {
        ProfileState local = currentProfileState();
        boolean currentPhonePaired = devicePaired && local.hfpConnected;
        boolean pairedByOther = devicePaired && !local.hfpConnected && hfpState != 2 && a2dpState != 2;
        return new ProfileSnapshot(2, hfpState, a2dpState, 1, BleSessionHolder.manager.isConnected(), currentPhonePaired, pairedByOther);
    }

    public ProfileSnapshot buildProfileResult(int hfpState, int a2dpState, boolean devicePaired, boolean fromQuery) {
        return buildDecision(hfpState, a2dpState, devicePaired, fromQuery);
    }

    public ProfileSnapshot createSettleListener(int hfpState, int a2dpState, boolean devicePaired, boolean fromQuery) {
        return buildDecision(hfpState, a2dpState, devicePaired, fromQuery);
    }

    public void applyDecision(ProfileSnapshot snapshot) {
        AppLog.logInfo(TAG, "apply decision, source=" + decisionSource + ", " + snapshot);
        if (snapshot.hfpState == 2 && snapshot.a2dpState == 2) {
            allProfilesConnected = true;
            cancelCreateBondFallback("profiles_connected");
        }
        postSnapshot(snapshot);
        if (!snapshot.currentPhonePaired && snapshot.bleConnected && !autoPairSuspended
                && !autoCreateBondAttempted && findActiveRequest(targetAddress()) == null) {
            scheduleCreateBondFallback();
        }
    }

    public void applyProfileResult(ProfileSnapshot snapshot) {
        applyDecision(snapshot);
    }

    public void markDecisionSource(String source) {
        decisionSource = source;
    }

    public void updatePairSource(int source) {
        pairSource = source;
    }

    public void setPairStage(int stage) {
        pairStage = stage;
    }

    public void setState(String name) {
        stateName = name;
    }

    public void setPhase(int phase) {
        this.phase = phase;
        if (pendingPair != null) {
            pendingPair.phase = phase;
        }
    }

    public void markEvent(String event) {
        lastEvent = event;
        AppLog.logDebug(TAG, "event " + event);
    }

    public void logEvent(String event) {
        markEvent(event);
    }

    public void onHostDestroyed(String reason) {
        markEvent(reason);
    }

    public void recordReason(String reason) {
        lastReason = reason;
    }

    public void recordStable(String reason) {
        recordReason(reason);
    }

    // ---- BLE session ----

    public void resetAutoCreateBondAttempt() {
        autoCreateBondAttempted = false;
        autoPairSuspended = false;
    }

    public void onBleSessionStarted(String reason) {
        trackingActive = true;
        trackingSinceMs = System.currentTimeMillis();
        markEvent(reason);
    }

    public void clearBleSessionState(String reason) {
        cancelQuery();
        cancelDeviceQueryTimeout();
        queryInFlight = false;
        disposeFailureConfirmation();
        dispose(convergenceRecheck);
        convergenceRecheck = null;
        pendingRecheck = null;
        markEvent(reason);
    }

    public void onTrackingReset(String reason) {
        hfpVerified = false;
        a2dpVerified = false;
        pendingProfileMask = 0;
        markEvent(reason);
    }

    public void resetPromptState() {
        postSnapshot(new ProfileSnapshot(1, 0, 0, 2, BleSessionHolder.manager.isConnected(), false, false));
    }

    public void hidePairPrompt() {
        ProfileSnapshot s = profileSnapshot;
        postSnapshot(new ProfileSnapshot(s.capability, s.hfpState, s.a2dpState, s.profileSource, s.bleConnected, s.currentPhonePaired, false));
    }

    public void suspendAutoPair(String reason) {
        autoPairSuspended = true;
        cancelCreateBondFallback(reason);
    }

    /** HFP (a2dp false) or A2DP state from this phone's profile proxies. */
    public void onProfileStateChanged(int profileState, boolean a2dp) {
        if (a2dp) {
            trackedA2dpState = profileState;
            a2dpVerified = true;
            pendingProfileMask &= ~2;
        } else {
            trackedHfpState = profileState;
            hfpVerified = true;
            pendingProfileMask &= ~1;
        }
        // The phone's profile states go to the bond manager, whose combined state the Home tab shows.
        BtPairControllerRegistry.manager.updateProfileStates(trackedA2dpState, trackedHfpState, true);
        ProfileSnapshot snapshot = evaluateConnection();
        if (snapshot.hfpState == 2 && snapshot.a2dpState == 2) {
            cancelCreateBondFallback("profiles_connected");
            if (isCandidateActive(recoveryCandidate)) {
                completeRecoveryCandidate(recoveryCandidate, "profiles_connected");
            }
        }
        RecoveryAttempt recovery = currentRecovery;
        if (recovery != null && recovery.connected && !recovery.expired && ProfileState.isConnected(currentProfileState())) {
            completeRecovery(recovery, currentProfileState(), "PROFILE_CONNECTED");
        }
    }

    // ---- device query (0x02 1A) ----

    public Single<BtProfileState> queryBtProfileStateOnce() {
        return Single.<BtProfileState>create(emitter -> new TaskDispatcher(16).queryOrRemoveBond(emitter))
                .timeout(QUERY_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void queryDeviceBtState() {
        startQuery(null);
    }

    public void startQuery(BondSession flow) {
        if (!BleSessionHolder.manager.isConnected() || TextUtils.isEmpty(targetAddress())) {
            return;
        }
        cancelQuery();
        int session = ++currentQuerySession;
        long bleSessionId = BleSessionHolder.manager.currentSessionId();
        String address = targetAddress();
        queryInFlight = true;
        queryDisposable = queryBtProfileStateOnce().subscribe(
                new QueryResultHandler(this, session, bleSessionId, address, flow, 1),
                new QueryResultHandler(this, session, bleSessionId, address, flow, 0));
    }

    public boolean isCurrentQuery(int querySession, long bleSessionId, String address) {
        return querySession == currentQuerySession && queryInFlight
                && bleSessionId == BleSessionHolder.manager.currentSessionId()
                && TextUtils.equals(address, targetAddress());
    }

    public void cancelQuery() {
        dispose(queryDisposable);
        queryDisposable = null;
    }

    public void cancelDeviceQueryTimeout() {
        dispose(queryTimeout);
        queryTimeout = null;
    }

    public void markQuerySucceeded() {
        cancelDeviceQueryTimeout();
        pendingProfileMask = 0;
    }

    /** A query result that a running recovery or pending pair takes over. */
    public boolean tryHandleQuery(String result) {
        PairRequest request = findActiveRequest(targetAddress());
        if (request != null && request.phase != 1) {
            AppLog.logDebug(TAG, "query result held by pending pair, result=" + result + ", requestId=" + request.requestId);
            return true;
        }
        return false;
    }

    public boolean tryResumePairing(String address, ProfileState local, String reason) {
        PairRequest request = findPendingPair(address);
        if (request == null || request.phase != 7 || !BleSessionHolder.manager.isBleConnected()) {
            return false;
        }
        request.phase = request.connected ? 3 : 1;
        advanceRequest(request, 1);
        return true;
    }

    /** The glasses gave no profile state: retry while the local profiles still change. */
    public boolean handleDeviceProfileIncomplete(ProfileState local, String reason) {
        recordReason(reason);
        return local.hfpConnected && !ProfileState.isBothSettled(local) && pendingProfileMask == 0;
    }

    public void retryProfileQuery(ProfileState local, int hfpState, int a2dpState, String reason) {
        pendingProfileMask = (hfpState == 2 ? 0 : 1) | (a2dpState == 2 ? 0 : 2);
        AppLog.logInfo(TAG, "retry profile query, reason=" + reason + ", hfpState=" + hfpState + ", a2dpState=" + a2dpState);
        dispose(convergenceRecheck);
        convergenceRecheck = timer(3000L, new ConvergenceCallback(this, 0), new ConvergenceCallback(this, 2));
    }

    public void runConvergenceCheck(Object unused) {
        convergenceRecheck = null;
        pendingRecheck = targetAddress();
        runRecheck();
    }

    public void runRecheck() {
        pendingRecheck = null;
        queryDeviceBtState();
    }

    public void onRetryFailed() {
        queryInFlight = false;
        retryTask = null;
    }

    public void completePairing() {
        setState("IDLE");
        pairStage = 0;
        evaluateConnection();
    }

    public void resetPairing() {
        setState("QUERY_FAILED");
        pairStage = 0;
        resetPromptState();
    }

    public void finishQuery(String reason) {
        recordReason(reason);
        failureConfirmation = null;
        currentBond = null;
    }

    // ---- pair failure confirmation ----

    public BondSession findBond(String address) {
        BondSession bond = failureConfirmation;
        return bond != null && TextUtils.equals(address, targetAddress()) ? bond : null;
    }

    public void runBondConfirm(BondSession bond) {
        currentBond = bond;
        startQuery(bond);
    }

    public void failPairConfirmation(String reason) {
        recordReason(reason);
        disposeFailureConfirmation();
        failureConfirmation = null;
        currentBond = null;
    }

    public void disposeFailureConfirmation() {
        dispose(failureConfirmationObserver);
        failureConfirmationObserver = null;
        dispose(failureTask);
        failureTask = null;
    }

    // ---- pair prompt and connect ----

    public boolean isDeviceBlocked(String address) {
        return isPairedElsewhere(address);
    }

    public boolean isPairedElsewhere(String address) {
        return profileSnapshot.pairedByOtherPhone && TextUtils.equals(normalizeMac(address), targetAddress()) && pendingPair == null;
    }

    /**
     * The user asks to connect the glasses' audio: refused without a BLE link or bound device; a
     * device paired with another phone starts a pending pair, otherwise a new bond flow starts.
     */
    public boolean requestConnect(int source) {
        String address = targetAddress();
        if (!BleSessionHolder.manager.isConnected() || TextUtils.isEmpty(address)) {
            return false;
        }
        if (findActiveRequest(address) != null) {
            return true;
        }
        updatePairSource(source);
        pairAttemptGeneration++;
        publishState();
        if (profileSnapshot.pairedByOtherPhone) {
            return startPendingPair(source, address);
        }
        return SharedPools.POOL.startPair(source, DeviceCache.getPref("device_address")) != null;
    }

    public boolean setPromptResult(int source) {
        return requestConnect(source);
    }

    public void connect() {
        requestConnect(3);
    }

    /** Recovery of a locally bonded device's profiles: 3 started, 4 connect again, 5 open the guide. */
    public int recoverBondedProfile(String reason) {
        String address = targetAddress();
        if (!BleSessionHolder.manager.isConnected() || TextUtils.isEmpty(address)) {
            return 5;
        }
        ProfileState local = currentProfileState();
        if (!local.hfpConnected) {
            return 4;
        }
        if (ProfileState.isBothSettled(local)) {
            return 1;
        }
        BluetoothDeviceState candidate = new BluetoothDeviceState(address, reason, false);
        clearRecoveryCandidate("manual_" + reason);
        recoveryCandidate = candidate;
        candidate.startedAtMs = System.currentTimeMillis();
        recoveryStartedAtMs = candidate.startedAtMs;
        recoveryStage = "profile_repair";
        new BondedRecoveryConsumer(this, candidate, 2).accept(null);
        return 3;
    }

    public int getPromptResult(String reason) {
        return recoverBondedProfile(reason);
    }

    public int requestProfileRecovery(String reason) {
        return recoverBondedProfile(reason);
    }

    public void onProfileRepairRequested() {
        recoveryStage = "profile_repair_requested";
    }

    public void scheduleCreateBondFallback() {
        cancelCreateBondFallback("reschedule");
        autoCreateBondAttempted = true;
        createBondFallback = timer(CREATE_BOND_FALLBACK_MS, new ConvergenceCallback(this, 9), new ConvergenceCallback(this, 1));
    }

    public void cancelCreateBondFallback(String reason) {
        if (createBondFallback != null) {
            AppLog.logDebug(TAG, "create bond fallback cancelled, reason=" + reason);
            dispose(createBondFallback);
            createBondFallback = null;
        }
    }

    public void cancelPendingRetry(String reason) {
        dispose(retryTask);
        retryTask = null;
    }

    public void cancelReconnect(String reason) {
        cancelPendingRetry(reason);
        cancelCreateBondFallback(reason);
    }

    public void cancelTimers(String reason) {
        cancelReconnect(reason);
        cancelClearTimers();
        cancelLocalBondSettle();
        dispose(expiryTask);
        expiryTask = null;
        dispose(factoryResetTransitionCheck);
        factoryResetTransitionCheck = null;
    }

    public void resetAuthState(String reason, boolean clearPending) {
        disposeFailureConfirmation();
        failureConfirmation = null;
        currentBond = null;
        if (clearPending) {
            abortPendingPair(reason, false);
        }
    }

    public void resetRecoveryFlags() {
        currentRecovery = null;
        recoveryAttempt = null;
        longBondRecovery = null;
        lastLongBondFlowId = null;
    }

    public void resetBondFlags() {
        autoCreateBondAttempted = false;
        autoPairSuspended = false;
        allProfilesConnected = false;
    }

    public void resetState() {
        cancelTimers("reset");
        abortPendingPair("reset", true);
        clearRecoveryCandidate("reset");
        resetRecoveryFlags();
        pendingRecovery = null;
        resetBondFlags();
        initialPairPermit = null;
        initialPairUsed = false;
        persistPermit();
        resetPromptState();
    }

    public void persistPermit() {
        InitialPairPermit permit = initialPairPermit;
        if (permit == null) {
            PrefsHolder.prefs.putString("bt_initial_pair_permit", "");
        } else {
            PrefsHolder.prefs.putString("bt_initial_pair_permit", permit.address + "|" + permit.attemptId + "|" + permit.grantedAt);
        }
    }

    public void persistState() {
        persistPermit();
        publishState();
    }

    public DeviceKey findBondPermit(String address) {
        InitialPairPermit permit = initialPairPermit;
        if (permit == null || initialPairUsed || !TextUtils.equals(permit.address, normalizeMac(address))
                || System.currentTimeMillis() - permit.grantedAt > REQUEST_TIMEOUT_MS) {
            return null;
        }
        return new DeviceKey(permit.address, permit.attemptId, permit.grantedAt);
    }

    public void update(String address) {
        clearRecoveryCandidate("device_changed");
        abortPendingPair("device_changed", true);
        resetPromptState();
        queryDeviceBtState();
    }

    public void removeDevice(String address) {
        if (initialPairPermit != null && TextUtils.equals(initialPairPermit.address, normalizeMac(address))) {
            initialPairPermit = null;
            persistPermit();
        }
        resetState();
    }

    // ---- local bond ----

    public void checkBondState(String reason) {
        PairRequest request = pendingPair;
        if (request == null || request.phase != 4) {
            return;
        }
        if (!currentProfileState().hfpConnected) {
            stopPolling();
            AppLog.logInfo(TAG, "pending pair local bond none, reason=" + reason + ", requestId=" + request.requestId);
            request.phase = 5;
            request.paired = true;
            request.clearBleSessionId = BleSessionHolder.manager.currentSessionId();
            settleTask = timer(3000L, new BondSettleRunnable(this, request, 0), new ConvergenceCallback(this, 5));
        }
    }

    public void updateBondPolling() {
        PairRequest request = pendingPair;
        if (request != null && request.phase == 4 && pollTask == null) {
            pollTask = Observable.interval(1000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ConvergenceCallback(this, 6), new ClearBondPollCallback(this, request, 2));
        } else if (request == null || request.phase != 4) {
            stopPolling();
        }
    }

    public void stopPolling() {
        dispose(pollTask);
        pollTask = null;
    }

    public void waitForLocalUnbond() {
        PairRequest request = pendingPair;
        if (request != null) {
            request.unbondRequested = true;
            if (request.phase == 3) {
                request.phase = 4;
            }
        }
        updateBondPolling();
    }

    public void evaluateLocalBond() {
        checkBondState("evaluate");
        evaluateConnection();
    }

    public void cancelLocalBondSettle() {
        dispose(settleTask);
        settleTask = null;
    }

    public void resumeLocalBondSettle(PairRequest request, String reason) {
        AppLog.logInfo(TAG, "pending pair resume local bond settle, reason=" + reason + ", requestId=" + request.requestId);
        request.phase = 5;
        request.clearBleSessionId = BleSessionHolder.manager.currentSessionId();
        cancelLocalBondSettle();
        settleTask = timer(3000L, new BondSettleRunnable(this, request, 0), new ConvergenceCallback(this, 5));
    }

    public void markBondStable(PairRequest request, String reason) {
        request.completed = true;
        recordReason(reason);
    }

    // ---- pending pair ----

    public PairRequest findPendingPair(String address) {
        PairRequest request = pendingPair;
        return request != null && TextUtils.equals(normalizeMac(request.address), address) ? request : null;
    }

    public PairRequest findActiveRequest(String address) {
        PairRequest request = findPendingPair(address);
        return request != null && !request.completed ? request : null;
    }

    public boolean isCurrentRequest(PairRequest request) {
        return request != null && pendingPair == request;
    }

    private void setPendingPair(PairRequest request) {
        pendingPair = request;
        currentRequest = request;
        activePairing = request;
    }

    /** Clear the glasses' bond with the other phone first, then this phone's, then bond again. */
    public boolean startPendingPair(int source, String address) {
        long sessionId = BleSessionHolder.manager.currentSessionId();
        app.translation.config.BindingStatus flow = SharedPools.POOL.startCleanup(source, sessionId, DeviceCache.getPref("device_address"));
        if (flow == null) {
            return false;
        }
        PairRequest request = new PairRequest(source, System.currentTimeMillis(), UUID.randomUUID().toString(), address, address, flow.flowId);
        request.bleSessionId = sessionId;
        request.deadline = request.startedAt + REQUEST_TIMEOUT_MS;
        setPendingPair(request);
        AppLog.logInfo(TAG, "pending pair start, requestId=" + request.requestId + ", address=" + address);
        requestTimeout = timer(REQUEST_TIMEOUT_MS, new ClearBondPollCallback(this, request, 0), new ConvergenceCallback(this, 3));
        prepareTask = queryBtProfileStateOnce().subscribe(new PairPrepareCallback(this, request, flow, 0), new PairPrepareCallback(this, request, flow, 1));
        return true;
    }

    /** Verify that the glasses dropped their bond (attempt 1, 2 …). */
    public void advanceRequest(PairRequest request, int attempt) {
        if (!isCurrentRequest(request)) {
            return;
        }
        retryTask = null;
        request.phase = 3;
        request.retryCount = attempt;
        dispose(deviceClearTask);
        deviceClearTask = queryBtProfileStateOnce().subscribe(new DeviceBondClearCallback(this, request, attempt, 0), new DeviceBondClearCallback(this, request, attempt, 1));
    }

    public void retryClear(PairRequest request, int attempt) {
        advanceRequest(request, attempt);
    }

    public void scheduleRetryDelay(PairRequest request, int attempt, long delayMs) {
        dispose(retryTask);
        retryTask = timer(delayMs, new DeviceBondClearCallback(this, request, attempt, 2), new DeviceBondClearCallback(this, request, attempt, 3));
    }

    public void scheduleClearVerify(PairRequest request, int attempt) {
        long elapsed = Math.max(0L, System.currentTimeMillis() - request.connectedAt);
        scheduleRetryDelay(request, attempt, Math.max(0L, 10000L - elapsed));
    }

    /** The glasses' bond is gone: clear this phone's bond and wait for it to settle. */
    public void onSettled(ProfileSnapshot decision) {
        PairRequest request = pendingPair;
        postSnapshot(decision);
        if (request == null) {
            return;
        }
        if (currentProfileState().hfpConnected) {
            request.phase = 4;
            BtPairControllerRegistry.manager.unbondCurrentDevice(null);
            updateBondPolling();
        } else {
            request.phase = 4;
            checkBondState("already_unbonded");
        }
    }

    public void restartRequest(PairRequest request, String reason) {
        AppLog.logInfo(TAG, "pending pair restart, reason=" + reason + ", requestId=" + request.requestId);
        cancelClearTimers();
        cancelLocalBondSettle();
        request.bleSessionId = BleSessionHolder.manager.currentSessionId();
        request.connectedAt = System.currentTimeMillis();
        advanceRequest(request, 1);
    }

    public void cancelClearTimers() {
        dispose(prepareTask);
        prepareTask = null;
        dispose(deviceClearTask);
        deviceClearTask = null;
        cancelPendingRetry("clear_timers");
        stopPolling();
    }

    public void abortRequest(PairRequest request, String reason) {
        if (isCurrentRequest(request)) {
            request.lastError = reason;
            finishWith(reason, false);
        }
    }

    /** Ends the pending pair; success starts a new bond flow. */
    public void finishWith(String reason, boolean timeout) {
        PairRequest request = pendingPair;
        if (request == null) {
            return;
        }
        AppLog.logInfo(TAG, "pending pair finish, requestId=" + request.requestId + ", reason=" + reason + ", timeout=" + timeout);
        cancelClearTimers();
        cancelLocalBondSettle();
        dispose(requestTimeout);
        requestTimeout = null;
        setPendingPair(null);
        recordReason(reason);
        publishState();
    }

    public void abortPendingPair(String reason, boolean clearRecovery) {
        finishWith(reason, false);
        if (clearRecovery) {
            clearRecoveryCandidate(reason);
        }
    }

    /** Bond again once all clears are done. */
    public void completeBond() {
        PairRequest request = pendingPair;
        setPendingPair(null);
        dispose(requestTimeout);
        requestTimeout = null;
        if (request != null && BleSessionHolder.manager.isBleConnected()) {
            SharedPools.POOL.startPair(request.attempts, DeviceCache.getPref("device_address"));
        }
        evaluateConnection();
    }

    // ---- bonded recovery candidate ----

    public void clearRecoveryCandidate(String reason) {
        if (recoveryCandidate != null) {
            AppLog.logInfo(TAG, "bonded recovery candidate clear, reason=" + reason + ", address=" + recoveryCandidate.address);
            recoveryCandidate.finished = true;
        }
        recoveryCandidate = null;
        dispose(candidateTask);
        candidateTask = null;
        recoveryStartedAtMs = 0L;
        recoveryStage = "";
    }

    public void expireRecoveryCandidate(BluetoothDeviceState candidate, String reason) {
        if (candidate == recoveryCandidate) {
            clearRecoveryCandidate("expired:" + reason);
        }
    }

    public void completeRecoveryCandidate(BluetoothDeviceState candidate, String reason) {
        if (candidate == recoveryCandidate) {
            clearRecoveryCandidate("completed:" + reason);
        }
    }

    // ---- factory reset recovery ----

    public RecoveryAttempt findRecoveryAttempt(String address) {
        RecoveryAttempt attempt = currentRecovery;
        return attempt != null && TextUtils.equals(attempt.id, address) ? attempt : null;
    }

    public boolean isCurrentRecovery(RecoveryAttempt attempt) {
        return attempt != null && attempt == currentRecovery;
    }

    public void scheduleRecoveryWait(RecoveryAttempt recovery) {
        dispose(expiryTask);
        expiryTask = timer(2000L, new ExpiryCallback(this, recovery, 2), new ExpiryCallback(this, recovery, 1));
    }

    public void expireRecovery(RecoveryAttempt recovery, String reason) {
        if (recovery == currentRecovery) {
            recovery.expired = true;
            endRecovery(recovery, reason);
        }
    }

    public void completeRecovery(RecoveryAttempt recovery, ProfileState state, String reason) {
        recovery.verified = true;
        endRecovery(recovery, reason);
        evaluateConnection();
    }

    public void endRecovery(RecoveryAttempt recovery, String reason) {
        AppLog.logInfo(TAG, "factory reset recovery end, recoveryId=" + recovery.recoveryId + ", reason=" + reason);
        if (recovery == currentRecovery) {
            dispose(expiryTask);
            expiryTask = null;
            currentRecovery = null;
            recoveryAttempt = null;
        }
        if (recovery == pendingRecovery) {
            pendingRecovery = null;
        }
    }

    public void finishRecoveryAttempt(String id, String reason) {
        RecoveryAttempt attempt = findRecoveryAttempt(id);
        if (attempt != null) {
            endRecovery(attempt, reason);
        }
    }

    // ---- long bond recovery ----

    public boolean isCurrentRecovery(BkPhotoParameter context) {
        return context != null && context == longBondRecovery && BleSessionHolder.manager.isBleConnected()
                && context.bleSessionId == BleSessionHolder.manager.currentSessionId();
    }

    public void startLongBondRecovery(BkPhotoParameter recovery) {
        initialPairUsed = true;
        queryRecovery(recovery);
    }

    public void queryRecovery(BkPhotoParameter context) {
        context.attempt++;
        queryTask = queryBtProfileStateOnce().subscribe(new BondRecoveryCallback(this, context, 0), new BondRecoveryCallback(this, context, 1));
    }

    public void recordDeviceInfo(BkPhotoParameter context, BtProfileState deviceInfo) {
        AppLog.logInfo(TAG, "long bond recovery device info, flowId=" + context.flowId + ", deviceInfo=" + deviceInfo);
        markDecisionSource("LONG_BOND_QUERY");
        postSnapshot(buildDecision(deviceInfo.hfpConnected ? 2 : 0, deviceInfo.a2dpConnected ? 2 : 0, deviceInfo.btPaired, true));
    }

    public void releaseRecovery(BkPhotoParameter context) {
        if (context == longBondRecovery) {
            dispose(queryTask);
            queryTask = null;
        }
    }

    public void failRecovery(String reason) {
        recordReason("long_bond_" + reason);
    }

    public void finishRecovery() {
        dispose(queryTask);
        queryTask = null;
        refreshConnectionState();
    }

    // ---- helpers ----

    static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    Disposable timer(long delayMs, app.func.Callback onTick, app.func.Callback onError) {
        ConsumerObserver observer = new ConsumerObserver(onTick, onError, Functions.EMPTY_ACTION);
        Observable.timer(delayMs, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        return observer;
    }

    Disposable timer(long delayMs, Action onTick, app.func.Callback onError) {
        return Observable.timer(delayMs, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> onTick.run(), onError);
    }
}
