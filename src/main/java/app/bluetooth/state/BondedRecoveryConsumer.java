/*
 * Handles a bonded-device recovery candidate held by a BtConnectionStateStore, with the action
 * chosen by `kind`. Kinds 0 and 1 expire the candidate when its recovery window ends or its timer
 * fails. Any other kind tries a profile repair: it checks that the candidate is still active, that
 * the cached device address still matches, and what the local profile state is, then starts a
 * type-2 flow from the shared pool. It passes that flow to the pair controller, which takes over
 * the device and schedules a timeout and a profile connect. Each failed check ends the flow with a
 * reason string.
 */
package app.bluetooth.state;

import app.ble.BleDevice;
import app.util4.ImageBackupUtils;
import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bridge2.BluetoothBondManager;
import app.bridge2.BtPairControllerRegistry;
import app.db.dao.BondFlowManager;
import app.glasses.GlassesManager;
import app.log.AppLog;
import app.func.Callback;
import app.translation.config.BindingStatus;
import app.translation.config.SharedPools;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

public final class BondedRecoveryConsumer implements Callback {
    /**
     * Selects the branch in accept: 0 is window timeout, 1 is timer failure, and any other value
     * runs the profile repair.
     */
    public final int kind;

    public final BtConnectionStateStore store;

    /**
     * Candidate being expired, cleared, completed or repaired, and passed back to the store with
     * the result.
     */
    public final BluetoothDeviceState candidate;

    public BondedRecoveryConsumer(BtConnectionStateStore store, BluetoothDeviceState candidate, int kind) {
        this.kind = kind;
        this.store = store;
        this.candidate = candidate;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
                this.store.expireRecoveryCandidate(this.candidate, "window_timeout");
                return;
            case 1: {
                // For kind 1 the value must be a Throwable, or this cast throws; a null message is
                // appended as the text "null".
                Throwable error = (Throwable) value;
                this.store.expireRecoveryCandidate(this.candidate, "window_timer_failed:" + error.getMessage());
                return;
            }
            default: {
                BtConnectionStateStore connectionStore = this.store;
                BluetoothDeviceState recoveryCandidate = this.candidate;
                // An inactive candidate makes the repair branch do nothing at all.
                if (BtConnectionStateStore.isCandidateActive(recoveryCandidate)) {
                    String deviceAddress = DeviceCache.getPref("device_address");
                    // Only the stored address is normalized here, so the candidate's address must
                    // already be in normalized form for the two to match.
                    boolean sameAddress = TextUtils.equals(BtConnectionStateStore.normalizeMac(deviceAddress), recoveryCandidate.address);
                    String address = recoveryCandidate.address;
                    if (!sameAddress) {
                        AppLog.logInfo("BtConnectionStateStore", "bonded recovery profile repair skipped, reason=ADDRESS_CHANGED, address=".concat(address));
                        connectionStore.clearRecoveryCandidate("address_changed_before_profile_repair");
                        return;
                    }
                    ProfileState profileState = BtConnectionStateStore.currentProfileState();
                    // Without HFP connected the candidate is cleared and no flow is started.
                    if (!profileState.hfpConnected) {
                        connectionStore.clearRecoveryCandidate("local_bond_missing_before_profile_repair");
                        return;
                    }
                    if (ProfileState.isBothSettled(profileState)) {
                        AppLog.logInfo("BtConnectionStateStore", "bonded recovery profile repair skipped, reason=LOCAL_PROFILES_ALREADY_CONNECTED, address=".concat(address));
                        // When both profiles are already settled, the candidate is completed
                        // rather than cleared, because nothing is left to repair.
                        connectionStore.completeRecoveryCandidate(recoveryCandidate, "profiles_connected_before_profile_repair");
                        return;
                    }
                    BondFlowManager bondFlowManager = SharedPools.POOL;
                    BindingStatus flow = bondFlowManager.startPair(2, deviceAddress);
                    // A rejected flow leaves the candidate in place, so a later call can try
                    // again.
                    if (flow == null) {
                        AppLog.logInfo("BtConnectionStateStore", "bonded recovery profile repair skipped, reason=FLOW_REJECTED, action=wait, address=".concat(address));
                        return;
                    }
                    String flowId = flow.flowId;
                    AppLog.logInfo("BtConnectionStateStore", "bonded recovery profile repair start, flowId=" + flowId + ", address=" + address);
                    AuthClock sessionManager = BleSessionHolder.manager;
                    // A flow that is no longer current is failed through the pool manager, not the
                    // pair controller.
                    if (!bondFlowManager.isCurrentFlow(flow)) {
                        bondFlowManager.failFlow(flow, "repair_bonded_bt_profiles");
                    } else if (sessionManager.isConnected()) {
                        String flowAddress = flow.address;
                        // Both addresses are normalized, so formatting differences between the
                        // flow and the BLE session do not count as a device change.
                        if (TextUtils.equals(AuthClock.normalizeAddress(flowAddress), AuthClock.normalizeAddress(sessionManager.deviceAddress))) {
                            if (!AuthClock.hasConnectPermission()) {
                                BtPairControllerRegistry.manager.failFlow(flow, "BLUETOOTH_CONNECT_PERMISSION_DENIED");
                            } else {
                                BleDevice bleDevice = GlassesManager.getInstance(ImageBackupUtils.appContext).getBleDevice(flowAddress);
                                if (bleDevice == null) {
                                    BtPairControllerRegistry.manager.failFlow(flow, "BLE_DEVICE_NULL");
                                } else {
                                    BluetoothDevice bluetoothDevice = bleDevice.getBluetoothDevice();
                                    if (bluetoothDevice == null) {
                                        BtPairControllerRegistry.manager.failFlow(flow, "BLUETOOTH_DEVICE_NULL");
                                    } else {
                                        BluetoothBondManager bondManager = BtPairControllerRegistry.manager;
                                        // If the flow is no longer active, nothing more is done
                                        // here, but the store is still told a repair was
                                        // requested.
                                        if (bondManager.ensureActive(flow, "repair_bonded_profiles_start")) {
                                            int bondState = bluetoothDevice.getBondState();
                                            BluetoothBondManager.logFlow(flow, "profile repair start bondState=" + BluetoothBondManager.bondStateName(bondState) + " deviceAddress=" + bluetoothDevice.getAddress());
                                            // Only an already bonded device is repaired; any other
                                            // bond state finishes the flow through the
                                            // coordinator.
                                            if (bondState == BluetoothDevice.BOND_BONDED) {
                                                if (flow.type == 2) {
                                                    BindingStatus currentFlow = bondManager.currentFlow;
                                                    // A different flow still held by the controller is
                                                    // reset first so this repair can take its place.
                                                    if (currentFlow == null || !TextUtils.equals(currentFlow.flowId, flowId)) {
                                                        bondManager.resetPair("profile_repair_preempt");
                                                    }
                                                }
                                                // Pending bond work and the previous attempt are
                                                // cleared before the new flow's fields are set, so
                                                // the scheduled steps below start from clean state.
                                                bondManager.cancelBondTask();
                                                bondManager.resetPairAttempt();
                                                bondManager.currentFlow = flow;
                                                bondManager.pairing = true;
                                                // The device is already bonded, so no bond request
                                                // is marked, and profile connect attempts restart
                                                // from zero.
                                                bondManager.bondRequested = false;
                                                bondManager.profileConnectAttempts = 0;
                                                bondManager.currentDevice = bluetoothDevice;
                                                bondManager.bondState = bondState;
                                                bondManager.bondingSeen = false;
                                                // postValue delivers the TRUE value to observers on
                                                // the main thread asynchronously.
                                                bondManager.bondedLiveData.postValue(Boolean.TRUE);
                                                // The timeout is scheduled before the profile
                                                // connect, so a connect that stalls still ends the
                                                // flow.
                                                bondManager.schedulePairTimeout(flow, "BONDED_PROFILE_REPAIR_TIMEOUT");
                                                bondManager.scheduleProfileConnect(flow);
                                                // This hand-off returns before the store is told a
                                                // repair was requested.
                                                return;
                                            }
                                            BluetoothBondManager.logFlow(flow, "profile repair rejected reason=DEVICE_NOT_BONDED");
                                            bondManager.coordinator.finishFlow(flow, "profile_repair_device_not_bonded");
                                        }
                                    }
                                }
                            }
                        } else {
                            BtPairControllerRegistry.manager.failFlow(flow, "BLE_DEVICE_CHANGED");
                        }
                    } else {
                        BtPairControllerRegistry.manager.failFlow(flow, "BLE_DEVICE_CHANGED");
                    }
                    // Reached after every started flow except the bonded hand-off, including each
                    // branch where the flow was failed.
                    connectionStore.onProfileRepairRequested();
                }
                return;
            }
        }
    }
}
