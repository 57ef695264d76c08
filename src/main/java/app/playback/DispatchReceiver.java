/*
 * Routes several kinds of Android broadcasts through one BroadcastReceiver class: the constructor
 * fixes a numeric kind and a target object, and onReceive switches on the kind, casts the target
 * to the type that branch expects and hands the intent's data to it. Kind 1 turns Wi-Fi state
 * broadcasts into a boolean on a WifiStateRequester. Kind 3 forwards scan-results broadcasts to a
 * WifiScanner. Kind 4 calls a BroadcastListener for any intent. Kind 5 passes A2DP and headset
 * connection changes to ProfileStateMonitor listeners. Kind 6 takes adapter, ACL, pairing and bond
 * broadcasts for EditParams listeners, and the bond-state path holds most of the logic, reading
 * and updating shared fields on a BluetoothBondManager reached through each listener's
 * CallbackAdapter.
 */
package app.playback;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.google.protobuf.MiscHelpers;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.binding.BleSessionHolder;
import app.bridge2.BluetoothBondManager;
import app.bridge2.BondListener;
import app.bridge2.BondStateTracker;
import app.bridge2.BridgeAdapter;
import app.bridge2.LongBondEvent;
import app.bridge2.ProfileListener;
import app.db.dao.BondFlowManager;
import app.log.AppLog;
import app.reminder.StateNames;
import app.task.CallbackAdapter;
import app.translation.config.BindingStatus;
import app.util.AppUtils;
import app.util4.ImageBackupUtils;
import btmonitor.EditParams;
import btmonitor.ProfileStateMonitor;
import events.BroadcastListener;
import wifiscan.WifiScanner;
import wifistate.WifiStateRequester;

/**
 * Both fields are final and set only in the constructor, so each instance keeps one kind and one
 * target for its whole life; register separate instances to handle several kinds.
 */
public final class DispatchReceiver extends BroadcastReceiver {
    // Selects which kind of broadcast this receiver handles and how target is interpreted.
    public final int kind;
    /**
     * Each kind casts this differently: WifiStateRequester for 1, WifiScanner for 3,
     * BroadcastListener for 4, ProfileStateMonitor for 5 and EditParams for every kind-6 action;
     * kinds that reach default never read it.
     */
    public final Object target;

    /**
     * Every branch returns without throwing on an unrecognized action, so an intent of the wrong
     * action for this kind is silently dropped rather than reported.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        int i = this.kind;
        Object obj = this.target;
        // Kind values with no case here, including 2, fall to the final default and ignore the
        // intent entirely.
        switch (i) {
            case 1:
                // Other actions delivered to a kind-1 receiver fall through to the return below
                // without touching the requester.
                if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
                    // A missing extra defaults to unknown
                    // and counts as disabled.
                    boolean enabled = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED;
                    AppLog.logDebug("WifiStateRequester", "wifi enabled: " + enabled);
                    WifiStateRequester requester = (WifiStateRequester) obj;
                    // Posts only when the value changes, and a null current value compares as
                    // false. Example: before any value is set, a disabled broadcast
                    // (enabled=false) posts nothing, while an enabled broadcast posts true.
                    if (Boolean.TRUE.equals(requester.wifiEnabled.getValue()) != enabled) {
                        requester.wifiEnabled.postValue(Boolean.valueOf(enabled));
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // The scanner callback takes no arguments, so no extras from this intent reach it;
                // other actions delivered to a kind-3 receiver are ignored.
                if ("android.net.wifi.SCAN_RESULTS".equals(intent.getAction())) {
                    AppLog.logMessage("SCAN_RESULTS_AVAILABLE_ACTION");
                    ((WifiScanner) obj).onScanResultsAvailable();
                    return;
                }
                return;
            case 4:
                ((BroadcastListener) obj).onBroadcast();
                return;
            case 5: {
                // getClass() throws NullPointerException for an intent with no action, before the
                // string switch is reached.
                String action = intent.getAction();
                action.getClass();
                ProfileStateMonitor profileMonitor = (ProfileStateMonitor) obj;
                switch (action) {
                    // A2DP connection changes reach each listener's CallbackAdapter with 1 as the
                    // second argument; the headset connection branch below passes 4 in that
                    // position, which is the only difference between the two callbacks.
                    case "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED": {
                        BluetoothDevice device = (BluetoothDevice) AppUtils.getBluetoothDevice(intent);
                        // A missing STATE extra yields -1, and that -1 is forwarded to the
                        // callback unchanged.
                        int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                        intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", -1);
                        // Without a device extra the intent is dropped and no listener is
                        // notified.
                        if (device != null) {
                            profileMonitor.getClass();
                            // An empty or null listener list ends the branch before any logging;
                            // the field is then re-read for the iterator.
                            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) profileMonitor.listeners;
                            if (listeners != null && listeners.size() > 0) {
                                // The CopyOnWriteArrayList iterator walks a snapshot, so listeners
                                // added or removed by a callback do not affect this loop and cause
                                // no ConcurrentModificationException.
                                Iterator it = ((CopyOnWriteArrayList) profileMonitor.listeners).iterator();
                                while (it.hasNext()) {
                                    ProfileListener listener = (ProfileListener) it.next();
                                    listener.getClass();
                                    AppLog.logMessage("onA2dpStateChanged: " + state);
                                    // When the holder's target is null the listener is skipped,
                                    // but the state log line above has already been written for
                                    // it.
                                    CallbackAdapter callbackAdapter = (CallbackAdapter) listener.holder.target;
                                    if (callbackAdapter != null) {
                                        callbackAdapter.onProfileStateChanged(device, 1, state);
                                    }
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    case "android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED": {
                        BluetoothDevice device = (BluetoothDevice) AppUtils.getBluetoothDevice(intent);
                        intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                        intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", -1);
                        if (device != null) {
                            profileMonitor.getClass();
                            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) profileMonitor.listeners;
                            if (listeners != null && listeners.size() > 0) {
                                Iterator it = ((CopyOnWriteArrayList) profileMonitor.listeners).iterator();
                                while (it.hasNext()) {
                                    ((ProfileListener) it.next()).getClass();
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    case "android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED": {
                        BluetoothDevice device = (BluetoothDevice) AppUtils.getBluetoothDevice(intent);
                        if (device != null) {
                            intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                            intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", -1);
                            profileMonitor.getClass();
                            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) profileMonitor.listeners;
                            if (listeners != null && listeners.size() > 0) {
                                Iterator it = ((CopyOnWriteArrayList) profileMonitor.listeners).iterator();
                                while (it.hasNext()) {
                                    ((ProfileListener) it.next()).getClass();
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // Same flow as the A2DP connection case above, except for the log text and the
                    // value 4 passed to onProfileStateChanged.
                    case "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED": {
                        BluetoothDevice device = (BluetoothDevice) AppUtils.getBluetoothDevice(intent);
                        int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                        intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", -1);
                        if (device != null) {
                            profileMonitor.getClass();
                            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) profileMonitor.listeners;
                            if (listeners != null && listeners.size() > 0) {
                                Iterator it = ((CopyOnWriteArrayList) profileMonitor.listeners).iterator();
                                while (it.hasNext()) {
                                    ProfileListener listener = (ProfileListener) it.next();
                                    listener.getClass();
                                    AppLog.logMessage("onHfpConnectionStateChanged: " + state);
                                    CallbackAdapter callbackAdapter = (CallbackAdapter) listener.holder.target;
                                    if (callbackAdapter != null) {
                                        callbackAdapter.onProfileStateChanged(device, 4, state);
                                    }
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    case "android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED": {
                        BluetoothDevice device = (BluetoothDevice) AppUtils.getBluetoothDevice(intent);
                        intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                        intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", -1);
                        if (device != null) {
                            profileMonitor.getClass();
                            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) profileMonitor.listeners;
                            if (listeners != null && listeners.size() > 0) {
                                Iterator it = ((CopyOnWriteArrayList) profileMonitor.listeners).iterator();
                                while (it.hasNext()) {
                                    ((ProfileListener) it.next()).getClass();
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    default:
                        return;
                }
            }
            // As in kind 5, an intent with no action throws NullPointerException here.
            case 6: {
                String action = intent.getAction();
                action.getClass();
                switch (action) {
                    case "android.bluetooth.adapter.action.STATE_CHANGED": {
                        EditParams editParams = (EditParams) obj;
                        editParams.getClass();
                        intent.getAction();
                        intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
                        intent.getIntExtra("android.bluetooth.adapter.extra.PREVIOUS_STATE", -1);
                        Locale locale = Locale.US;
                        CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) editParams.listeners;
                        if (listeners != null) {
                            for (BondListener listener : (CopyOnWriteArrayList<BondListener>) listeners) {
                                listener.getClass();
                            }
                            return;
                        }
                        return;
                    }
                    case "android.bluetooth.device.action.ACL_CONNECTED": {
                        EditParams editParams = (EditParams) obj;
                        editParams.getClass();
                        BluetoothDevice device = (BluetoothDevice) AppUtils.getBluetoothDevice(intent);
                        if (device != null) {
                            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) editParams.listeners;
                            if (listeners != null) {
                                for (BondListener listener : (CopyOnWriteArrayList<BondListener>) listeners) {
                                    listener.getClass();
                                }
                            }
                            return;
                        }
                        return;
                    }
                    case "android.bluetooth.device.action.ACL_DISCONNECTED": {
                        EditParams editParams = (EditParams) obj;
                        editParams.getClass();
                        BluetoothDevice device = (BluetoothDevice) AppUtils.getBluetoothDevice(intent);
                        if (device != null) {
                            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) editParams.listeners;
                            if (listeners != null) {
                                for (BondListener listener : (CopyOnWriteArrayList<BondListener>) listeners) {
                                    listener.getClass();
                                }
                            }
                            return;
                        }
                        return;
                    }
                    // Drives the bond flows. For each listener whose holder has a CallbackAdapter,
                    // the manager behind it first checks the user-remove guard; a late bond for a
                    // guarded address restarts cleanup, and every other event is matched against
                    // the manager's current flow and applied to pair (type 2) or cleanup (type 3)
                    // state.
                    case "android.bluetooth.device.action.BOND_STATE_CHANGED": {
                        EditParams editParams = (EditParams) obj;
                        editParams.getClass();
                        BluetoothDevice device = (BluetoothDevice) AppUtils.getBluetoothDevice(intent);
                        intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", -1);
                        // A missing BOND_STATE extra gives Integer.MIN_VALUE, which matches none
                        // of the BOND_* constants, so such an event skips every state-specific
                        // step below and, if it gets that far, only posts bonded=false and logs.
                        int newBondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE);
                        intent.getIntExtra("android.bluetooth.device.extra.REASON", -1);
                        // With no device extra nothing is logged and no listener is visited.
                        if (device != null) {
                            Locale locale = Locale.US;
                            ImageBackupUtils.maskMacAddress(device.getAddress());
                            intent.getAction();
                            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) editParams.listeners;
                            if (listeners != null) {
                                // Iterates a snapshot of the listener list, so listener
                                // registration changes made inside these callbacks take effect
                                // only on the next broadcast.
                                Iterator it = listeners.iterator();
                                while (it.hasNext()) {
                                    BondListener listener = (BondListener) it.next();
                                    // Dereferencing holder here throws NullPointerException for a
                                    // listener without one; a null holder.target is allowed and
                                    // skips the listener.
                                    listener.holder.getClass();
                                    AppLog.logMessage("onBondStateChanged address=" + device.getAddress() + " state=" + newBondState);
                                    CallbackAdapter callbackAdapter = (CallbackAdapter) listener.holder.target;
                                    if (callbackAdapter != null) {
                                        // The adapter's target is the BluetoothBondManager that
                                        // all later casts of callbackAdapter.target read; every
                                        // state change below lands on this manager.
                                        BluetoothBondManager bondManager = (BluetoothBondManager) callbackAdapter.target;
                                        bondManager.getClass();
                                        String address = device.getAddress();
                                        boolean lateBond;
                                        // The guard's expiry check, its clearing and the address
                                        // comparison all run under the manager's monitor so that
                                        // they read one consistent pair of guard fields.
                                        synchronized (bondManager) {
                                            // lastUserCancelAtMs is treated as an expiry time:
                                            // once it is at or before now, the guard is cleared
                                            // with reason "expired". Example: expiry 10,000 ms
                                            // seen at now=10,000 clears the guard and the event
                                            // takes normal handling; at now=9,999 the address is
                                            // compared instead.
                                            if (bondManager.lastUserCancelAtMs <= System.currentTimeMillis()) {
                                                bondManager.clearUserRemoveGuard("expired");
                                                lateBond = false;
                                            } else {
                                                // Only the incoming address is normalized, so a
                                                // match needs lastUserCancelAddress to be stored in
                                                // the same normalized form.
                                                lateBond = TextUtils.equals(bondManager.lastUserCancelAddress, BluetoothBondManager.normalizeAddress(address));
                                            }
                                        }
                                        // Only BONDING or BONDED for a guarded address
                                        // counts as a late bond; BOND_NONE or any other state for
                                        // that address takes normal handling even while the guard
                                        // is active.
                                        if (!lateBond || (newBondState != BluetoothDevice.BOND_BONDING && newBondState != BluetoothDevice.BOND_BONDED)) {
                                            // True only for BOND_NONE while the adapter is on; it
                                            // both records the removal globally and, further down,
                                            // decides whether a cleanup flow can finish or must
                                            // fail.
                                            boolean bluetoothReady = newBondState == BluetoothDevice.BOND_NONE && BridgeAdapter.isBluetoothOn();
                                            if (bluetoothReady) {
                                                // Runs before the flow-address and target-device
                                                // checks, so a removal is recorded even for a device
                                                // that no flow is tracking.
                                                BondStateTracker.INSTANCE.markBondRemoved(device.getAddress(), "bond_state_none");
                                            }
                                            BluetoothBondManager matchManager = (BluetoothBondManager) callbackAdapter.target;
                                            // The current flow is read once and this one value is
                                            // used for every check below; it may be null when no
                                            // flow is running.
                                            BindingStatus bindingStatus = matchManager.currentFlow;
                                            // Events for a device that does not match the flow or
                                            // is not the adapter's target device are skipped for
                                            // this listener only, and the loop moves on to the
                                            // next one.
                                            if (!BluetoothBondManager.matchesFlowAddress(matchManager, bindingStatus, device, "bond_state_" + newBondState) || !callbackAdapter.isTargetDevice(device)) {
                                                continue;
                                            }
                                            String stateLabel = MiscHelpers.appendInt(newBondState, "bond_state_");
                                            BluetoothBondManager checkManager = (BluetoothBondManager) callbackAdapter.target;
                                            // A flow that is not the coordinator's current one is
                                            // treated as stale: a non-null flow is only logged,
                                            // while a null flow still publishes the bonded flag,
                                            // true for BOND_BONDED and false for any other state.
                                            if (!checkManager.coordinator.isCurrentFlow(bindingStatus)) {
                                                if (bindingStatus != null) {
                                                    checkManager.coordinator.logStaleEvent(bindingStatus, stateLabel);
                                                }
                                                if (bindingStatus == null) {
                                                    ((BluetoothBondManager) callbackAdapter.target).bondedLiveData.postValue(Boolean.valueOf(BluetoothDevice.BOND_BONDED == newBondState));
                                                }
                                                continue;
                                            }
                                            BluetoothBondManager pairManager = (BluetoothBondManager) callbackAdapter.target;
                                            pairManager.getClass();
                                            // Preempted-cleanup restart for a pair flow seeing
                                            // BOND_NONE. The cheap get() skips the rest when the
                                            // flag is clear; compareAndSet makes sure just one
                                            // caller clears it, cancels the pending profile
                                            // connect, posts bonded=false and starts createBond
                                            // again.
                                            if (newBondState == BluetoothDevice.BOND_NONE && bindingStatus != null && bindingStatus.type == 2) {
                                                AtomicBoolean bondPreempted = pairManager.bondBreakFlag;
                                                if (bondPreempted.get() && pairManager.isPreemptedCleanupPending(bindingStatus, device) && bondPreempted.compareAndSet(true, false)) {
                                                    pairManager.cancelProfileConnectTask();
                                                    pairManager.bondedLiveData.postValue(Boolean.FALSE);
                                                    BindingStatus preemptedFlow = pairManager.preemptedCleanupFlow;
                                                    // Logs the text "null" when no preempted cleanup
                                                    // flow is recorded on the manager.
                                                    BluetoothBondManager.logFlow(bindingStatus, "pair restart after preempted cleanup bond none cleanupFlowId=" + (preemptedFlow == null ? "null" : preemptedFlow.flowId) + " trigger=callback");
                                                    pairManager.createBond(bindingStatus, device);
                                                    continue;
                                                }
                                            }
                                            BluetoothBondManager stateManager = (BluetoothBondManager) callbackAdapter.target;
                                            // The old state is captured before the update so the
                                            // log and the BONDING-to-NONE cancel check below see
                                            // it. Only pair flows store the new state, so for
                                            // other flow types previousState is whatever a pair
                                            // flow last left there.
                                            int previousState = stateManager.bondState;
                                            if (bindingStatus.type == 2) {
                                                stateManager.bondState = newBondState;
                                            }
                                            // Posted for every current-flow event that gets this
                                            // far, including cleanup flows: true only for
                                            // BOND_BONDED (12), false for BONDING (11), NONE (10)
                                            // or an unknown value.
                                            stateManager.bondedLiveData.postValue(Boolean.valueOf(BluetoothDevice.BOND_BONDED == newBondState));
                                            BluetoothBondManager logManager = (BluetoothBondManager) callbackAdapter.target;
                                            ((BluetoothBondManager) callbackAdapter.target).getClass();
                                            String callbackAddress = device.getAddress();
                                            ((BluetoothBondManager) callbackAdapter.target).getClass();
                                            String previousName = BluetoothBondManager.bondStateName(previousState);
                                            ((BluetoothBondManager) callbackAdapter.target).getClass();
                                            String callbackMessage = "callback=bond_state callbackAddress=" + callbackAddress + " previous=" + previousName + " current=" + BluetoothBondManager.bondStateName(newBondState) + " createBond=" + ((BluetoothBondManager) callbackAdapter.target).pairing + " removeBond=" + ((BluetoothBondManager) callbackAdapter.target).removeBondPending;
                                            logManager.getClass();
                                            BluetoothBondManager.logFlow(bindingStatus, callbackMessage);
                                            // Any pending pair timeout is cancelled on BOND_BONDED
                                            // before the pair-flow branch below may arm a new
                                            // post-bond timeout, so at most the new one is left
                                            // running.
                                            if (newBondState == BluetoothDevice.BOND_BONDED) {
                                                ((BluetoothBondManager) callbackAdapter.target).cancelPairTimeout();
                                            }
                                            // Cleanup flows (type 3) end on BOND_NONE. With the
                                            // adapter off, bluetoothReady is false and the flow
                                            // fails as deferred; otherwise removeBondPending is
                                            // cleared before finishFlow, so the manager no longer
                                            // reports a pending removal once the flow ends.
                                            if (newBondState == BluetoothDevice.BOND_NONE && bindingStatus.type == 3) {
                                                if (!bluetoothReady) {
                                                    ((BluetoothBondManager) callbackAdapter.target).failFlow(bindingStatus, "cleanup_deferred_bluetooth_not_ready");
                                                    continue;
                                                }
                                                BluetoothBondManager cleanupManager = (BluetoothBondManager) callbackAdapter.target;
                                                cleanupManager.removeBondPending = false;
                                                cleanupManager.finishFlow(bindingStatus, "BOND_NONE");
                                                continue;
                                            }
                                            // The first BONDING of a pair flow is logged once;
                                            // bondingSeen then stays true and feeds the
                                            // quick-retry and long-bond checks below.
                                            if (newBondState == BluetoothDevice.BOND_BONDING && bindingStatus.type == 2) {
                                                BluetoothBondManager bondingManager = (BluetoothBondManager) callbackAdapter.target;
                                                bondingManager.getClass();
                                                if (bindingStatus.type == 2) {
                                                    if (!bondingManager.bondingSeen) {
                                                        BluetoothBondManager.logFlow(bindingStatus, "pair bonding seen");
                                                    }
                                                    bondingManager.bondingSeen = true;
                                                }
                                            }
                                            // A completed bond starts the next stage: a timeout is
                                            // armed, labeled by isUseCreateBond as classic or
                                            // profile, and a profile connect is scheduled for the
                                            // same flow.
                                            if (newBondState == BluetoothDevice.BOND_BONDED && bindingStatus.type == 2) {
                                                ((BluetoothBondManager) callbackAdapter.target).getClass();
                                                BluetoothBondManager.logFlow(bindingStatus, "pairing final result=SUCCESS");
                                                BluetoothBondManager bondedManager = (BluetoothBondManager) callbackAdapter.target;
                                                if (bondedManager.isUseCreateBond) {
                                                    bondedManager.schedulePairTimeout(bindingStatus, "BOND_BONDED_CLASSIC_TIMEOUT");
                                                } else {
                                                    bondedManager.schedulePairTimeout(bindingStatus, "BOND_BONDED_PROFILE_TIMEOUT");
                                                }
                                                ((BluetoothBondManager) callbackAdapter.target).scheduleProfileConnect(bindingStatus);
                                                continue;
                                            }
                                            // Any BOND_NONE reaching this point clears
                                            // removeBondPending whatever the flow type; only pair
                                            // flows go further.
                                            if (newBondState == BluetoothDevice.BOND_NONE) {
                                                BluetoothBondManager noneManager = (BluetoothBondManager) callbackAdapter.target;
                                                noneManager.removeBondPending = false;
                                                int flowType = bindingStatus.type;
                                                // A drop from BONDING to NONE during an active
                                                // pairing counts as a cancelled or failed bond.
                                                // Example: previousState=11 with pairing=true in a
                                                // type-2 flow fails the flow here; previousState=10
                                                // goes on to the retry logic instead.
                                                if (flowType == 2 && noneManager.pairing && previousState == BluetoothDevice.BOND_BONDING) {
                                                    noneManager.cancelPairTimeout();
                                                    ((BluetoothBondManager) callbackAdapter.target).getClass();
                                                    BluetoothBondManager.logFlow(bindingStatus, "pairing final result=FAILED reason=BOND_CANCELLED");
                                                    ((BluetoothBondManager) callbackAdapter.target).failFlow(bindingStatus, "bond_cancelled_or_failed");
                                                    continue;
                                                }
                                                // A pair flow with pairing=false ends here with no
                                                // retry, reset or event.
                                                if (flowType == 2) {
                                                    boolean pairInProgress = noneManager.pairing;
                                                    if (pairInProgress) {
                                                        // A quick BOND_NONE retries once with the other bonding method.
                                                        boolean retried;
                                                        if (flowType == 2 && pairInProgress) {
                                                            long elapsedMs = noneManager.getPairAttemptElapsedMs();
                                                            boolean methodSwitched = noneManager.methodSwitched;
                                                            boolean bondingSeen = noneManager.bondingSeen;
                                                            // Quick-retry window: no earlier method switch and
                                                            // at most 500 ms since the attempt began. Example:
                                                            // elapsedMs=300 with methodSwitched=false may retry;
                                                            // elapsedMs=600, or any switched attempt, gives
                                                            // retried=false.
                                                            if (!methodSwitched && elapsedMs <= 500L) {
                                                                int retrySource;
                                                                // If bonding was already seen, a retry is allowed
                                                                // only for flow source 1 or 3. Example:
                                                                // bondingSeen=true with source 2 gives
                                                                // retried=false, while bondingSeen=false retries for
                                                                // any source.
                                                                if (bondingSeen && (retrySource = bindingStatus.source) != 1 && retrySource != 3) {
                                                                    retried = false;
                                                                } else {
                                                                    // Falls back to the broadcast's device when the
                                                                    // manager has no current device stored.
                                                                    BluetoothDevice retryDevice = noneManager.currentDevice;
                                                                    if (retryDevice == null) {
                                                                        retryDevice = device;
                                                                    }
                                                                    boolean fromClassic = noneManager.classicBondAttempt;
                                                                    // The retry uses the opposite method to the last
                                                                    // attempt. Example: classicBondAttempt=true gives
                                                                    // toClassic=false, so isUseCreateBond becomes false
                                                                    // for the retry.
                                                                    boolean toClassic = !fromClassic;
                                                                    // Set before createBond so that a second quick
                                                                    // BOND_NONE cannot switch again, even when this
                                                                    // createBond call fails.
                                                                    noneManager.methodSwitched = true;
                                                                    noneManager.isUseCreateBond = toClassic;
                                                                    BluetoothBondManager.logFlow(bindingStatus, "pair quick BOND_NONE, retry alternate bondingSeen=" + noneManager.bondingSeen + " elapsedMs=" + elapsedMs + " fromClassic=" + fromClassic + " toClassic=" + toClassic);
                                                                    // A false result from createBond falls through to
                                                                    // the no-retry path below, which resets the pairing.
                                                                    retried = noneManager.createBond(bindingStatus, retryDevice);
                                                                }
                                                            } else {
                                                                retried = false;
                                                            }
                                                        } else {
                                                            retried = false;
                                                        }
                                                        if (retried) {
                                                            continue;
                                                        }
                                                        BluetoothBondManager candidateManager = (BluetoothBondManager) callbackAdapter.target;
                                                        // Elapsed time is read again here, so after a failed
                                                        // retry it can be slightly larger than the elapsedMs
                                                        // used above.
                                                        long elapsedSinceStartMs = candidateManager.getPairAttemptElapsedMs();
                                                        LongBondEvent longBondEvent;
                                                        if (bindingStatus.type == 2) {
                                                            boolean seen = candidateManager.bondingSeen;
                                                            boolean switched = candidateManager.methodSwitched;
                                                            int flowSource = bindingStatus.source;
                                                            // A long-bond candidate needs source 1, bonding
                                                            // seen, no method switch and 5,000 to 15,000 ms
                                                            // elapsed, both ends inclusive. Example: 8,000 ms
                                                            // qualifies; 4,999 ms or 15,001 ms gives a null
                                                            // event.
                                                            if (flowSource == 1 && seen && !switched && elapsedSinceStartMs >= 5000L && elapsedSinceStartMs <= 15000L) {
                                                                long bleSessionId = candidateManager.pairBleSessionId;
                                                                boolean attemptClassic = candidateManager.classicBondAttempt;
                                                                String flowAddress = bindingStatus.address;
                                                                String normalizedAddress = bindingStatus.normalizedAddress;
                                                                String flowId = bindingStatus.flowId;
                                                                // The event is built before resetPair runs, so it
                                                                // carries the manager's values for the attempt that
                                                                // just ended.
                                                                longBondEvent = new LongBondEvent(flowId, flowAddress, normalizedAddress, flowSource, bleSessionId, elapsedSinceStartMs, seen, switched, attemptClassic);
                                                            } else {
                                                                longBondEvent = null;
                                                            }
                                                        } else {
                                                            longBondEvent = null;
                                                        }
                                                        BluetoothBondManager summaryManager = (BluetoothBondManager) callbackAdapter.target;
                                                        // This summary also reads manager fields before the
                                                        // reset, so it logs the state that led to the reset.
                                                        BluetoothBondManager.logFlow(bindingStatus, "pair BOND_NONE no alternate retry bondingSeen=" + summaryManager.bondingSeen + " methodSwitched=" + summaryManager.methodSwitched + " elapsedMs=" + summaryManager.getPairAttemptElapsedMs() + " attemptClassic=" + summaryManager.classicBondAttempt);
                                                        ((BluetoothBondManager) callbackAdapter.target).getClass();
                                                        BluetoothBondManager.logFlow(bindingStatus, "pair reset reason=bond_state_none");
                                                        ((BluetoothBondManager) callbackAdapter.target).resetPair("bond_state_none");
                                                        BluetoothBondManager resetManager = (BluetoothBondManager) callbackAdapter.target;
                                                        resetManager.getClass();
                                                        if (longBondEvent != null) {
                                                            AppLog.logWarnDefault("BtBondFlow pair long BOND_NONE candidate flowId=" + longBondEvent.flowId + " source=" + StateNames.unpairReasonName(longBondEvent.source) + " address=" + longBondEvent.address + " bleSessionId=" + longBondEvent.bleSessionId + " elapsedMs=" + longBondEvent.elapsedMs + " bondingSeen=" + longBondEvent.bondingSeen + " methodSwitched=" + longBondEvent.classicFallback + " attemptClassic=" + longBondEvent.attemptClassic);
                                                            // Observers of serviceChangeLiveData receive the
                                                            // candidate only when the long-bond conditions above
                                                            // held; otherwise nothing is posted.
                                                            resetManager.serviceChangeLiveData.postValue(longBondEvent);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // A bond reappeared for an address the user just removed.
                                            BindingStatus activeFlow = bondManager.coordinator.getCurrentFlow();
                                            // If a cleanup flow (type 3) for the same normalized
                                            // address is already current, the late bond is only
                                            // logged and left to that flow; otherwise a new
                                            // cleanup is requested with 4 as its first argument
                                            // and the current BLE session id.
                                            if (activeFlow != null && activeFlow.type == 3 && TextUtils.equals(activeFlow.normalizedAddress, BluetoothBondManager.normalizeAddress(device.getAddress()))) {
                                                AppLog.logWarnDefault("BtBondFlow user remove late bond observed during cleanup flowId=" + activeFlow.flowId + " address=" + device.getAddress() + " state=" + BluetoothBondManager.bondStateName(newBondState));
                                            } else {
                                                BondFlowManager flowManager = bondManager.coordinator;
                                                String lateAddress = device.getAddress();
                                                // startCleanup may refuse and return null, in which
                                                // case only a trace line is written and the bond is
                                                // left in place.
                                                BindingStatus cleanupFlow = flowManager.startCleanup(4, BleSessionHolder.manager.getSessionId(), lateAddress);
                                                if (cleanupFlow == null) {
                                                    AppLog.logTrace("BtBondFlow user remove late bond cleanup rejected address=" + device.getAddress() + " state=" + BluetoothBondManager.bondStateName(newBondState));
                                                } else {
                                                    AppLog.logWarnDefault("BtBondFlow user remove late bond restart cleanup flowId=" + cleanupFlow.flowId + " address=" + device.getAddress() + " state=" + BluetoothBondManager.bondStateName(newBondState));
                                                    // The bond removal runs under the new cleanup flow,
                                                    // so its later BOND_NONE reaches the type-3 finish
                                                    // path above.
                                                    bondManager.startRemoveBond(cleanupFlow, device);
                                                }
                                            }
                                        }
                                    }
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    case "android.bluetooth.adapter.action.BLE_ACL_CONNECTED": {
                        EditParams editParams = (EditParams) obj;
                        editParams.getClass();
                        BluetoothDevice device = (BluetoothDevice) AppUtils.getBluetoothDevice(intent);
                        if (device != null) {
                            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) editParams.listeners;
                            if (listeners != null) {
                                for (BondListener listener : (CopyOnWriteArrayList<BondListener>) listeners) {
                                    listener.getClass();
                                }
                            }
                            return;
                        }
                        return;
                    }
                    case "android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED": {
                        EditParams editParams = (EditParams) obj;
                        editParams.getClass();
                        BluetoothDevice device = (BluetoothDevice) AppUtils.getBluetoothDevice(intent);
                        if (device != null) {
                            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) editParams.listeners;
                            if (listeners != null) {
                                for (BondListener listener : (CopyOnWriteArrayList<BondListener>) listeners) {
                                    listener.getClass();
                                }
                            }
                            return;
                        }
                        return;
                    }
                    case "android.bluetooth.device.action.PAIRING_REQUEST": {
                        EditParams editParams = (EditParams) obj;
                        editParams.getClass();
                        BluetoothDevice device = (BluetoothDevice) AppUtils.getBluetoothDevice(intent);
                        if (device != null) {
                            intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT", 0);
                            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) editParams.listeners;
                            if (listeners != null) {
                                for (BondListener listener : (CopyOnWriteArrayList<BondListener>) listeners) {
                                    listener.getClass();
                                }
                            }
                            // A pairing request for a device already BONDED returns here
                            // after listeners are visited.
                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                ImageBackupUtils.maskMacAddress(device.getAddress());
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // Actions with no case here are dropped; the concatenated string is discarded.
                    default:
                        "action:".concat(action);
                        return;
                }
            }
            // Kinds with no case here, including 2 and any value above 6, ignore every intent.
            default:
                return;
        }
    }

    /**
     * Arguments come target first, then kind. A target whose type does not match its kind's branch
     * is accepted here and throws ClassCastException only when the first matching broadcast
     * arrives.
     */
    public DispatchReceiver(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
