/*
 * Reacts to the LiveData streams that drive the bluetooth connection state store, with one
 * observer per stream and kind choosing the handler. The streams are BLE link changes,
 * device-pushed bluetooth state, local bond changes, pair flow outcomes, long bond events and two
 * profile state streams. Each handler writes fields of the shared BtConnectionStateStore directly
 * and then calls its methods to re-evaluate, publish or schedule timers, so field writes must come
 * before those calls. On connect, the BLE link handler resumes a pending pair that the last
 * disconnect parked. On disconnect, it parks that pair, decides on a bonded recovery candidate,
 * and wipes per-session and device-reported state.
 */
package app.bluetooth.state;

import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bluetooth.BtConnectionRegistry;
import app.bridge2.LongBondEvent;
import app.log.AppLog;
import app.format.LogFormatter;
import app.reminder.StateNames;
import app.rx.ConsumerObserver;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;
import app.translation.config.SharedPools;
import app.translation.config.TranslationSettings;
import app.util4.ImageCropUtil;
import device.firmware.BtPushEvent;
import device.firmware.BtStateHolder;
import device.firmware.DeviceBtStateCallback;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import java.util.concurrent.TimeUnit;

public final class ConnectionStateObserver implements Observer {
    /**
     * Chooses the handler in onChanged and fixes the type the value is cast to: Boolean for 0 and
     * 2, BtPushEvent for 1, TranslationSettings for 3, LongBondEvent for 4, and Integer for 5 and
     * any other kind.
     */
    public final int kind;

    public final BtConnectionStateStore store;

    public ConnectionStateObserver(BtConnectionStateStore store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0: {
                Boolean connectedValue = (Boolean) value;
                BtConnectionStateStore connectionStore = this.store;
                // A null value counts as disconnected, since only Boolean.TRUE passes.
                boolean bleConnected = Boolean.TRUE.equals(connectedValue);
                AppLog.logInfo("BtConnectionStateStore", "ble connected changed: " + bleConnected);
                if (bleConnected) {
                    // The auto create bond attempt is reset only on a false-to-true change, so
                    // repeated true values within one session keep the attempt flag.
                    if (!connectionStore.bleConnected) {
                        connectionStore.autoCreateBondAttempted = false;
                        connectionStore.resetAutoCreateBondAttempt();
                        AppLog.logInfo("BtConnectionStateStore", "new ble session, reset auto create bond attempt");
                    }
                    connectionStore.bleConnected = true;
                    connectionStore.bleConnectedAtMs = System.currentTimeMillis();
                    connectionStore.onBleSessionStarted("ble_connected");
                    connectionStore.refreshConnectionState();
                    // Phases 6 and 7 are the parked states set by the disconnect branch below;
                    // other phases are left alone here.
                    PairRequest pairRequest = connectionStore.findPendingPair(BtConnectionStateStore.targetAddress());
                    if (pairRequest != null) {
                        int phase = pairRequest.phase;
                        if (phase == 6) {
                            // Phase 6 resumes the local bond settle only if the request recorded
                            // both profiles as connected; otherwise the pair is aborted with
                            // false.
                            if (pairRequest.hfpConnected && pairRequest.a2dpConnected) {
                                connectionStore.resumeLocalBondSettle(pairRequest, "ble_reconnected_after_local_bond_clear");
                            } else {
                                connectionStore.abortPendingPair("invalid_local_bond_reconnect_state", false);
                            }
                        } else if (phase == 7) {
                            // Phase 7 goes back to 3 when the connected flag (logged as
                            // clearAcknowledged) is set and to 1 otherwise. For example, a request
                            // with connected true resumes at 3 whatever phase it was parked from.
                            pairRequest.phase = pairRequest.connected ? 3 : 1;
                            StringBuilder sb = new StringBuilder("pending pair resume after ble reconnect, requestId=");
                            String requestId = pairRequest.requestId;
                            sb.append(requestId);
                            sb.append(", clearAcknowledged=");
                            sb.append(pairRequest.connected);
                            sb.append(", address=");
                            StateNames.logStringWithBuilder(sb, pairRequest.name, "BtConnectionStateStore");
                            if (pairRequest.connected) {
                                // In a new BLE session connectedAt restarts at the current time,
                                // so the clear verify window counts from the reconnect. In the
                                // same session the earlier time is kept.
                                boolean sameSession = BleSessionHolder.manager.isSameSession(pairRequest.bleSessionId, pairRequest.address);
                                if (!sameSession) {
                                    pairRequest.connectedAt = System.currentTimeMillis();
                                }
                                AppLog.logInfo("BtConnectionStateStore", "pending pair resume clear verify window, requestId=" + requestId + ", sameClearBleSession=" + sameSession + ", clearAcknowledgedAtMs=" + pairRequest.connectedAt + ", address=" + pairRequest.name);
                                connectionStore.scheduleClearVerify(pairRequest, 1);
                            }
                        }
                    }
                    // Bond polling is updated before the local bond is looked at, and a pending
                    // local unbond is handled instead of evaluating the bond.
                    connectionStore.updateBondPolling();
                    if (BtConnectionStateStore.isLocalUnbondPending()) {
                        connectionStore.waitForLocalUnbond();
                    } else {
                        connectionStore.evaluateLocalBond();
                    }
                    // Each connect also asks the device for its current bluetooth state.
                    connectionStore.queryDeviceBtState();
                } else {
                    // A disconnect first cancels the create bond fallback and any pending retry.
                    connectionStore.cancelCreateBondFallback("ble_disconnected");
                    connectionStore.cancelPendingRetry("ble_disconnected");
                    PairRequest pendingPair = connectionStore.findPendingPair(BtConnectionStateStore.targetAddress());
                    if (pendingPair != null) {
                        int phase = pendingPair.phase;
                        // Phase 2 is left untouched, phase 4 only logs, and phase 6 is already
                        // waiting for a reconnect.
                        if (phase != 2) {
                            String address = pendingPair.name;
                            String requestId = pendingPair.requestId;
                            if (phase == 4) {
                                StateNames.logFourPartsAndTag("pending pair keep waiting local bond none during ble disconnect, requestId=", requestId, ", address=", address, "BtConnectionStateStore");
                            } else if (phase != 6) {
                                // Phase 5 had a local bond settle running, which is cancelled, and
                                // the request is parked as 6. Every other phase has its clear
                                // timers cancelled and is parked as 7, which the connect branch
                                // resumes.
                                if (phase == 5) {
                                    connectionStore.cancelLocalBondSettle();
                                    pendingPair.phase = 6;
                                    StateNames.logFourPartsAndTag("pending pair wait ble reconnect before local bond settle, requestId=", requestId, ", address=", address, "BtConnectionStateStore");
                                } else {
                                    connectionStore.cancelClearTimers();
                                    pendingPair.phase = 7;
                                    StateNames.logFourPartsAndTag("pending pair wait ble reconnect, requestId=", requestId, ", address=", address, "BtConnectionStateStore");
                                }
                            }
                        }
                    }
                    // Without a bound device address, no recovery candidate is kept.
                    if (!DeviceCache.hasDeviceAddress()) {
                        connectionStore.clearRecoveryCandidate("ble_disconnected_without_bound_device");
                    } else {
                        String targetAddress = BtConnectionStateStore.targetAddress();
                        ProfileState profileState = BtConnectionStateStore.currentProfileState();
                        RecoveryAttempt recoveryAttempt = TextUtils.isEmpty(targetAddress) ? null : connectionStore.findRecoveryAttempt(targetAddress);
                        // A recovery attempt with its connected flag set marks a factory reset
                        // recovery for this address. The profile state's hfpConnected stands for
                        // the local bond in both branches below.
                        boolean factoryResetRecovery = recoveryAttempt != null && recoveryAttempt.connected;
                        int a2dpState = profileState.a2dpState;
                        int hfpState = profileState.hfpState;
                        boolean localBonded = profileState.hfpConnected;
                        if (factoryResetRecovery && localBonded) {
                            BluetoothDeviceState candidate = connectionStore.recoveryCandidate;
                            boolean sameCandidate = candidate != null && TextUtils.equals(candidate.address, targetAddress);
                            boolean candidateStarted = sameCandidate && connectionStore.recoveryCandidate.startedAtMs > 0;
                            // During a factory reset, a same-address candidate that has not
                            // started is kept, while a candidate for another address, a started
                            // one or no candidate at all leads to a fresh automatic candidate. For
                            // example, a same-address candidate with startedAtMs 0 survives, but
                            // one with a start time is cleared with the retry reason and
                            // recreated.
                            if (!sameCandidate || candidateStarted) {
                                connectionStore.clearRecoveryCandidate(candidateStarted ? "factory_reset_ble_reconnect_retry" : "factory_reset_create_disconnect_candidate");
                                connectionStore.recoveryCandidate = new BluetoothDeviceState(targetAddress, "automatic", false);
                            }
                            // The recovery start time and stage are reset whether or not the
                            // candidate was replaced.
                            connectionStore.recoveryStartedAtMs = 0L;
                            connectionStore.recoveryStage = "";
                            AppLog.logInfo("BtConnectionStateStore", "bonded recovery candidate ensured during factory reset, address=" + targetAddress + ", candidateAlreadyStarted=" + candidateStarted + ", hfpState=" + hfpState + ", a2dpState=" + a2dpState);
                        } else {
                            // allProfilesConnected is read here, before it is cleared further
                            // down, so a link that had both profiles connected earlier in the
                            // session still qualifies even if the current snapshot does not.
                            boolean previouslyAllConnected = ProfileState.isBothSettled(profileState) || connectionStore.allProfilesConnected;
                            // Outside a factory reset, a candidate needs a target address, a local
                            // bond and full profile connection now or earlier; otherwise any
                            // candidate is cleared. When all three hold, the old candidate is
                            // cleared and a new one is created on each disconnect.
                            if (TextUtils.isEmpty(targetAddress) || !localBonded || !previouslyAllConnected) {
                                connectionStore.clearRecoveryCandidate("ble_disconnected_without_full_profile_connection");
                            } else {
                                connectionStore.clearRecoveryCandidate("new_ble_disconnect_candidate");
                                connectionStore.recoveryCandidate = new BluetoothDeviceState(targetAddress, "automatic", false);
                                connectionStore.recoveryStartedAtMs = 0L;
                                connectionStore.recoveryStage = "";
                                AppLog.logInfo("BtConnectionStateStore", "bonded recovery candidate, address=" + targetAddress + ", hfpState=" + hfpState + ", a2dpState=" + a2dpState + ", previouslyAllProfilesConnected=" + previouslyAllConnected);
                            }
                        }
                    }
                    // Session and tracking fields are reset only after the recovery decision above
                    // has used allProfilesConnected, and publishState follows all of them.
                    connectionStore.bleConnected = false;
                    connectionStore.bleConnectedAtMs = 0L;
                    connectionStore.clearBleSessionState("ble_disconnected");
                    connectionStore.autoCreateBondAttempted = false;
                    connectionStore.refreshConnectionState();
                    connectionStore.trackingSinceMs = 0L;
                    connectionStore.trackingActive = false;
                    connectionStore.trackedHfpState = 0;
                    connectionStore.trackedA2dpState = 0;
                    connectionStore.allProfilesConnected = false;
                    connectionStore.onTrackingReset("tracking_reset");
                    connectionStore.publishState();
                    // Reset the device-reported bluetooth state after the BLE link is gone
                    DeviceBtStateCallback btState = BtStateHolder.callback;
                    // LiveData postValue hands these values to the main thread, so observers see
                    // the zeroed states only after this call returns.
                    Integer none = 0;
                    btState.hfpState.postValue(none);
                    btState.a2dpState.postValue(none);
                    btState.btState.postValue(none);
                    btState.btSnapshot.postValue(new BtPushEvent(0, 0, 0, "", false));
                    connectionStore.resetPromptState();
                }
                break;
            }
            case 1: {
                BtConnectionStateStore connectionStore = this.store;
                BtPushEvent pushEvent = (BtPushEvent) value;
                // Null or invalid pushes are ignored, and so is any push while no device address
                // is stored.
                if (pushEvent != null && pushEvent.valid) {
                    // A state counts as connected only at value 2, and states are collapsed to 2
                    // or 0 for the decision. A reported hfp state of 1, for example, becomes 0.
                    boolean hfpConnected = pushEvent.hfpState == 2;
                    boolean a2dpConnected = pushEvent.a2dpState == 2;
                    boolean devicePaired = pushEvent.pairedState == 2;
                    String deviceMac = pushEvent.macAddress;
                    if (DeviceCache.hasDeviceAddress()) {
                        // Without a BLE connection, or with bluetooth disabled, the push only
                        // resets the prompt state.
                        if (BleSessionHolder.manager.isConnected() && ImageCropUtil.isBluetoothEnabled()) {
                            int hfpState = hfpConnected ? 2 : 0;
                            int a2dpState = a2dpConnected ? 2 : 0;
                            String normalizedMac = BtConnectionStateStore.normalizeMac(deviceMac);
                            String targetMac = BtConnectionStateStore.targetAddress();
                            // An empty normalized device MAC is never correlated, even when the
                            // target address is also empty.
                            boolean correlated = !TextUtils.isEmpty(normalizedMac) && TextUtils.equals(normalizedMac, targetMac);
                            LogFormatter.appendFlagAndLog("BtConnectionStateStore", new StringBuilder("device bt push, deviceBtPaired=").append(devicePaired).append(", hfpConnected=").append(hfpConnected).append(", a2dpConnected=").append(a2dpConnected).append(", deviceBtMac=").append(deviceMac).append(", correlated="), correlated);
                            // An uncorrelated push never reaches applyDecision. It bumps the
                            // attempt generation only when no recovery candidate and no request
                            // for the target are active, then queries the device and evaluates
                            // again.
                            if (!correlated) {
                                AppLog.logInfo("BtConnectionStateStore", "device bt push cannot drive pair decision, action=query_current_session, deviceBtMac=" + deviceMac + ", targetMac=" + BtConnectionStateStore.targetAddress());
                                if (!BtConnectionStateStore.isCandidateActive(connectionStore.recoveryCandidate) && connectionStore.findActiveRequest(BtConnectionStateStore.targetAddress()) == null) {
                                    connectionStore.pairAttemptGeneration++;
                                    connectionStore.publishState();
                                }
                                connectionStore.queryDeviceBtState();
                                connectionStore.evaluateConnection();
                            } else if (BtConnectionStateStore.isLocalUnbondPending()) {
                                AppLog.logInfo("BtConnectionStateStore", "device bt push deferred by pending local system unbond, address=" + BtConnectionStateStore.targetAddress() + ", bleSessionId=" + BleSessionHolder.manager.currentSessionId());
                                connectionStore.waitForLocalUnbond();
                                // While a local unbond is pending, the push is deferred, and a new
                                // query is sent only if none is already in flight.
                                if (!connectionStore.queryInFlight) {
                                    connectionStore.queryDeviceBtState();
                                }
                            } else {
                                // A correlated push bumps the attempt generation only when no
                                // request is active. Pair source 2 and the DEVICE_PUSH decision
                                // source are set, and the query timeout is cancelled, before the
                                // decision is applied and the connection evaluated.
                                if (connectionStore.findActiveRequest(BtConnectionStateStore.targetAddress()) == null) {
                                    connectionStore.pairAttemptGeneration++;
                                    connectionStore.publishState();
                                }
                                connectionStore.updatePairSource(2);
                                connectionStore.cancelDeviceQueryTimeout();
                                connectionStore.markDecisionSource("DEVICE_PUSH");
                                connectionStore.applyDecision(connectionStore.buildDecision(hfpState, a2dpState, devicePaired, false));
                                connectionStore.evaluateConnection();
                            }
                        } else {
                            connectionStore.resetPromptState();
                        }
                    }
                }
                break;
            }
            case 2: {
                BtConnectionStateStore connectionStore = this.store;
                Boolean bonded = (Boolean) value;
                // A null value neither cancels the fallback nor clears the candidate, but the bond
                // check and evaluation still run.
                if (Boolean.TRUE.equals(bonded)) {
                    connectionStore.cancelCreateBondFallback("local_bonded");
                }
                if (Boolean.FALSE.equals(bonded)) {
                    connectionStore.clearRecoveryCandidate("local_bond_removed");
                }
                connectionStore.checkBondState("bond_callback");
                if (BtConnectionStateStore.isLocalUnbondPending()) {
                    connectionStore.waitForLocalUnbond();
                } else {
                    connectionStore.evaluateLocalBond();
                }
                break;
            }
            case 3: {
                BtConnectionStateStore connectionStore = this.store;
                TranslationSettings outcome = (TranslationSettings) value;
                // Only outcomes with sampleRate 2 are handled. The address comes from
                // targetLanguage, the flow id from sourceLanguage, the source from channels,
                // success from autoStart and the detail from deviceName.
                if (outcome != null && outcome.sampleRate == 2) {
                    String address = BtConnectionStateStore.normalizeMac(outcome.targetLanguage);
                    BondSession session = connectionStore.failureConfirmation;
                    long currentSessionId = BleSessionHolder.manager.currentSessionId();
                    String flowId = outcome.sourceLanguage;
                    boolean matchingFlow = session != null && TextUtils.equals((String) session.characteristic, flowId);
                    boolean matchingSession = session != null && session.sessionId == currentSessionId;
                    boolean matchingAddress = TextUtils.equals(address, BtConnectionStateStore.targetAddress());
                    boolean pairingAllowed = BtConnectionRegistry.manager.isBkDevice();
                    boolean bleConnected = BleSessionHolder.manager.isConnected();
                    int source = outcome.channels;
                    boolean fromPairFlow = source == 1 || source == 3;
                    boolean success = outcome.autoStart;
                    String detail = outcome.deviceName;
                    // A failure confirmation is eligible only for a failed outcome from source 1
                    // or 3 with detail bond_cancelled_or_failed, for the target address, while BLE
                    // is connected and isBkDevice is true.
                    boolean eligible = pairingAllowed && bleConnected && matchingAddress && fromPairFlow && !success && "bond_cancelled_or_failed".equals(detail);
                    if (source == 1 || source == 3) {
                        StringBuilder sb = new StringBuilder("pair flow outcome received, flowId=");
                        sb.append(flowId);
                        sb.append(", source=");
                        sb.append(StateNames.unpairReasonName(source));
                        sb.append(", success=");
                        sb.append(success);
                        sb.append(", detail=");
                        sb.append(detail);
                        sb.append(", currentBleSessionId=");
                        sb.append(currentSessionId);
                        sb.append(", hasConfirmationContext=");
                        sb.append(session != null);
                        sb.append(", matchingFlow=");
                        sb.append(matchingFlow);
                        sb.append(", matchingSession=");
                        sb.append(matchingSession);
                        sb.append(", matchingAddress=");
                        sb.append(matchingAddress);
                        AppLog.logInfo("BtConnectionStateStore", sb.toString());
                    }
                    String confirmedFlowId;
                    long confirmedSessionId;
                    // The confirmation starts only if the stored context has the same non-null
                    // flow id and the current BLE session id, and the outcome is eligible. An
                    // eligible outcome that is ignored logs the first mismatch, checked in the
                    // order: missing context, flow, session, then not eligible.
                    if (session == null || (confirmedFlowId = (String) session.characteristic) == null || !confirmedFlowId.equals(flowId) || (confirmedSessionId = session.sessionId) != currentSessionId || !eligible) {
                        if (eligible) {
                            AppLog.logWarn("BtConnectionStateStore", "pair failure confirmation ignored, flowId=" + flowId + ", reason=" + (session == null ? "CONTEXT_MISSING" : !matchingFlow ? "FLOW_CHANGED" : !matchingSession ? "BLE_SESSION_CHANGED" : "CONTEXT_NOT_ELIGIBLE"));
                        }
                    } else if (!session.cleared) {
                        session.cleared = true;
                        connectionStore.pairAttemptGeneration++;
                        connectionStore.publishState();
                        // Any previous confirmation is disposed, auto pairing is suspended and the
                        // prompt is hidden before the 5000 ms timer starts. The timer's value goes
                        // to PairFailureCallback kind 0 and a timer error to kind 1.
                        connectionStore.disposeFailureConfirmation();
                        connectionStore.suspendAutoPair("pair_failure_confirmation");
                        connectionStore.hidePairPrompt();
                        AppLog.logInfo("BtConnectionStateStore", "pair failure confirmation start, flowId=" + confirmedFlowId + ", bleSessionId=" + confirmedSessionId + ", delayMs=5000");
                        // Confirm the failure only after a short delay on the main thread
                        ConsumerObserver observer = new ConsumerObserver(new PairFailureCallback(connectionStore, session, 0), new PairFailureCallback(connectionStore, session, 1), Functions.EMPTY_ACTION);
                        Observable.timer(5000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
                        // The store keeps the observer as its running confirmation timer.
                        connectionStore.failureConfirmationObserver = observer;
                    }
                    // Source 2 is checked whatever the eligibility. It closes a factory reset
                    // recovery only when this address's attempt is in destructive repair and its
                    // non-empty lastState equals this flow id.
                    if (source == 2) {
                        RecoveryAttempt recoveryAttempt = connectionStore.findRecoveryAttempt(address);
                        if (recoveryAttempt != null && recoveryAttempt.destructiveRepair && !TextUtils.isEmpty(recoveryAttempt.lastState) && TextUtils.equals(recoveryAttempt.lastState, flowId)) {
                            StringBuilder sb = new StringBuilder("factory reset recovery final result, recoveryId=");
                            sb.append(recoveryAttempt.id).append(", flowId=").append(flowId).append(", phase=DESTRUCTIVE_REPAIR, success=");
                            sb.append(success);
                            sb.append(", detail=");
                            sb.append(detail);
                            AppLog.logInfo("BtConnectionStateStore", sb.toString());
                            connectionStore.finishRecoveryAttempt(recoveryAttempt.id, "flow_finished:" + detail);
                            connectionStore.clearRecoveryCandidate("factory_reset_flow_finished");
                            connectionStore.abortPendingPair("factory_reset_flow_finished", true);
                        }
                    }
                }
                break;
            }
            case 4: {
                BtConnectionStateStore connectionStore = this.store;
                LongBondEvent longBondEvent = (LongBondEvent) value;
                if (longBondEvent != null) {
                    // Events are deduplicated by flow id. lastLongBondFlowId is updated before any
                    // check, so a repeated flow id is ignored even when its first event was
                    // skipped.
                    if (!TextUtils.equals(connectionStore.lastLongBondFlowId, longBondEvent.flowId)) {
                        connectionStore.lastLongBondFlowId = longBondEvent.flowId;
                        String targetAddress = BtConnectionStateStore.targetAddress();
                        DeviceKey permit = connectionStore.findBondPermit(targetAddress);
                        String address = longBondEvent.address;
                        boolean matchingAddress = TextUtils.equals(address, targetAddress);
                        boolean matchingSession = longBondEvent.bleSessionId == BleSessionHolder.manager.currentSessionId();
                        boolean permitActive = permit != null;
                        // A recovery already recorded for the same permit address and label counts
                        // as consumed, so that permit starts no second recovery while the record
                        // is held.
                        boolean recoveryConsumed = permit != null && connectionStore.longBondRecovery != null && TextUtils.equals(connectionStore.longBondRecovery.permitAddress, permit.address) && TextUtils.equals(connectionStore.longBondRecovery.permitLabel, permit.label);
                        boolean pendingPairActive = connectionStore.pendingPair != null;
                        boolean flowActive = SharedPools.POOL.getCurrentFlow() != null;
                        boolean bleConnected = BleSessionHolder.manager.isConnected();
                        int source = longBondEvent.source;
                        // Recovery starts only for source 1 on the current BLE session and target
                        // address, with an unconsumed permit and neither a pending pair nor a
                        // current flow. Any other event only logs the inputs.
                        if (source == 1 && bleConnected && matchingAddress && matchingSession && permitActive && !recoveryConsumed && !pendingPairActive && !flowActive) {
                            String permitId = permit.label;
                            BkPhotoParameter recovery = new BkPhotoParameter(longBondEvent.bleSessionId, System.currentTimeMillis(), longBondEvent.flowId, address, permitId);
                            // The pending failure confirmation is disposed and the recovery is
                            // recorded on the store before it starts.
                            connectionStore.disposeFailureConfirmation();
                            connectionStore.longBondRecovery = recovery;
                            AppLog.logWarn("BtConnectionStateStore", "long bond recovery start, flowId=" + longBondEvent.flowId + ", permitId=" + permitId + ", address=" + address + ", bleSessionId=" + longBondEvent.bleSessionId + ", elapsedMs=" + longBondEvent.elapsedMs);
                            connectionStore.startLongBondRecovery(recovery);
                            connectionStore.refreshConnectionState();
                        } else {
                            AppLog.logInfo("BtConnectionStateStore", "long bond recovery skip, flowId=" + longBondEvent.flowId + ", source=" + StateNames.unpairReasonName(source) + ", address=" + address + ", targetAddress=" + targetAddress + ", failureBleSessionId=" + longBondEvent.bleSessionId + ", currentBleSessionId=" + BleSessionHolder.manager.currentSessionId() + ", permitActive=" + permitActive + ", recoveryConsumed=" + recoveryConsumed + ", pendingPairActive=" + pendingPairActive + ", flowActive=" + flowActive);
                        }
                    }
                }
                break;
            }
            case 5: {
                BtConnectionStateStore connectionStore = this.store;
                Integer state = (Integer) value;
                // A null state is passed as 0. Kind 5 passes false as the second argument, and
                // every other kind passes true.
                connectionStore.onProfileStateChanged(state == null ? 0 : state.intValue(), false);
                break;
            }
            default: {
                BtConnectionStateStore connectionStore = this.store;
                Integer state = (Integer) value;
                connectionStore.onProfileStateChanged(state == null ? 0 : state.intValue(), true);
                break;
            }
        }
    }
}
