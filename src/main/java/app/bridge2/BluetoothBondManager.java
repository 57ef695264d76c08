/*
 * Runs Bluetooth bond flows for one current device at a time. Pair flows (type 2) call createBond
 * and then connect the A2DP and headset profiles. Cleanup flows (type 3) disconnect the headset,
 * then A2DP, then the BLE session, and then remove the bond with at most two attempts. Most steps
 * first ask the shared BondFlowManager whether the flow is still current, so late timer callbacks
 * from an older flow are logged as stale and dropped. Progress lives in mutable fields and Rx
 * timer Disposables, which failFlow, finishFlow and resetPair clear. Profile and bond states are
 * published through VersionedLiveData.
 */
package app.bridge2;

import app.binding.BleSessionHolder;
import app.binding.AuthClock;
import app.db.dao.BondFlowManager;
import app.translation.config.BindingStatus;
import app.task.CallbackAdapter;
import app.coordinator.A2dpDisconnectStep;
import app.translation.config.SharedPools;
import app.coordinator.HeadsetDisconnectStep;
import io.reactivex.rxjava3.disposables.Disposable;
import app.events.PairFailedEvent;
import app.features.FeatureFlags;
import app.format.LogFormatter;
import app.hidden.HiddenProfileApi;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.profiles.ProfileProxies;
import app.rx.ConsumerObserver;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.steps.ProfileConnectStep;
import io.reactivex.rxjava3.core.Observable;
import text.StringUtils;
import app.bridge.MultiTaskHandler;
import app.util4.ImageBackupUtils;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BluetoothBondManager {
    /**
     * Length of the A2DP detection window in updateProfileStates: TimeUnit.SECONDS.toMillis(15)
     * gives 15000 ms. The window starts when detection is enabled, the link is ready, the a2dp
     * state is 2 and the headset state is not 2.
     */
    public static final long A2DP_PROFILE_DETECT_TIMEOUT_MS;
    /**
     * 30000 ms. createBond schedules its own 30-second bond timers with a literal value rather
     * than reading this constant.
     */
    public static final long CREATE_BOND_TIMEOUT_MS;
    /**
     * 2000 + 10000 = 12000 ms. createBond sets preemptedDeadlineMs to the current time plus this
     * value when a pair flow takes over a cleanup of the same address.
     */
    public static final long PREEMPT_WINDOW_MS;
    /**
     * Computed once in the static block. It is true only when Build.MODEL, trimmed, equals
     * "PKT110" ignoring case. When it is true, isUseCreateBond starts false and createBond uses
     * the public createBond() instead of the hidden classic call.
     */
    public static final boolean IS_PKT110_MODEL;
    /**
     * Pending 30-second bond timer from createBond. cancelBondTask disposes it but leaves the
     * reference in place.
     */
    public Disposable bondTask;
    /**
     * Observer for the 15-second A2DP detection timer. updateProfileStates disposes it and sets it
     * to null before starting a new one or when leaving detection.
     */
    public ConsumerObserver a2dpProfileTimeoutSubscription;
    /**
     * True while an A2DP detection window is open. It is read at the start of updateProfileStates
     * and set there. It is volatile because the timer observer runs on the main thread.
     */
    public volatile boolean a2dpProfileTimeoutWaiting;
    public boolean profileLinkReady;
    public Disposable profileConnectTask;
    public Disposable cleanupDisconnectHeadsetDelayedTask;
    public Disposable cleanupTask;
    public Disposable cleanupTimeoutTask;
    public Disposable pairTimeoutTask;
    public BluetoothDevice currentDevice;
    public BindingStatus currentFlow;
    /**
     * Cleanup flow for the same address that a pair flow preempted in createBond.
     * isPreemptedCleanupPending reads it, and clearPreemptedCleanup resets it together with the
     * other preempted* fields.
     */
    public BindingStatus preemptedCleanupFlow;
    /**
     * Flow for which a system removeBond is in progress. isUnbondFlow matches against it by flowId
     * only, and clearUnbondFlow clears it together with systemUnbondRequested and
     * unbondTimestampMs.
     */
    public BindingStatus unbondFlow;
    /**
     * Shared flow registry. Its isCurrentFlow answer gates ensureActive, failFlow and finishFlow,
     * and it receives the final failFlow or finishFlow call for every flow this class ends.
     */
    public final BondFlowManager coordinator = SharedPools.POOL;
    public String preemptedAddress = "";
    public long preemptedDeadlineMs = 0L;
    public String preemptingPairFlowId = "";
    /**
     * Snapshot of disconnectMask taken when a cleanup is preempted. The live mask is zeroed later
     * by clearPreemptedCleanup.
     */
    public int preemptedDisconnectMask = 0;
    // Bit 1: headset disconnect requested, bit 2: A2DP disconnect requested
    public int disconnectMask = 0;
    /**
     * Number of removeBond calls made for the flow named in lastUnbondFlowId. Both unbondDevice
     * and scheduleUnbondRetry stop at 2. unbondDevice resets it to 0 when a different flowId
     * arrives.
     */
    public int unbondAttempts = 0;
    public String lastUnbondFlowId = "";
    public String cleanupTimeoutFlowId = "";
    public boolean systemUnbondRequested = false;
    public long unbondTimestampMs = 0L;
    public boolean pairing = false;
    public boolean removeBondPending = false;
    /**
     * Selects the hidden classic createBond(int) path in createBond. It is reset to
     * !IS_PKT110_MODEL whenever createBond sees a new normalized address.
     */
    public boolean isUseCreateBond = !BluetoothBondManager.IS_PKT110_MODEL;
    /**
     * Normalized address of the last device passed to createBond. When it changes, the bond method
     * choice in isUseCreateBond is reset.
     */
    public String addrWithLastConnected = "";
    /**
     * Wall-clock start of the current pair attempt, set by startPairAttempt. A value of 0 means no
     * attempt, and getPairAttemptElapsedMs then returns Long.MAX_VALUE.
     */
    public long onceBondTime = 0L;
    public boolean bondingSeen = false;
    public boolean methodSwitched = false;
    public boolean classicBondAttempt = true;
    /**
     * Last local bond state read by createBond. The value 10 is BluetoothDevice.BOND_NONE, which
     * resetPairAttempt restores.
     */
    public int bondState = 10;
    public boolean bondRequested = false;
    public long pairBleSessionId = 0L;
    /**
     * Set when an already bonded device is waiting for a preempted cleanup to finish removing its
     * bond. resetPairAttempt and clearPreemptedCleanup clear it.
     */
    public final AtomicBoolean bondBreakFlag = new AtomicBoolean(false);
    /**
     * Normalized address guarded after a user removal. createBond clears it, inside a synchronized
     * block, when the same address is paired explicitly.
     */
    public String lastUserCancelAddress = "";
    public long lastUserCancelAtMs = 0L;
    public int profileConnectAttempts = 0;
    public final VersionedLiveData bondedLiveData = new VersionedLiveData(Boolean.FALSE);
    /**
     * Unlike the other live data fields, this one starts with no value and with its pending flag
     * set to true.
     */
    public final VersionedLiveData serviceChangeLiveData;
    public final VersionedLiveData a2dpProfileLiveData;
    public final VersionedLiveData headsetLiveData;
    public final VersionedLiveData connectLiveData;
    /**
     * a2dpProfileState, headsetProfileState and profileLinkReady keep the last inputs passed to
     * updateProfileStates.
     */
    public int a2dpProfileState;
    public int headsetProfileState;
    public boolean profileConnectPending;
    public final BridgeAdapter bluetoothManager;

    static {
        // Timing constants are derived in this block, and the device model is matched once per
        // class load.
        TimeUnit unit = TimeUnit.SECONDS;
        A2DP_PROFILE_DETECT_TIMEOUT_MS = unit.toMillis(15L);
        CREATE_BOND_TIMEOUT_MS = unit.toMillis(30L);
        PREEMPT_WINDOW_MS = unit.toMillis(2L) + 10000L;
        String[] models = {"PKT110"};
        String model = Build.MODEL;
        boolean matches = false;
        if (model != null) {
            String trimmed = model.trim();
            if (models[0].equalsIgnoreCase(trimmed)) {
                matches = true;
            }
        }
        IS_PKT110_MODEL = matches;
    }

    /**
     * Each profile live data field starts at 0 and bondedLiveData starts at false. The constructor
     * then attaches itself to the application-wide BridgeAdapter.
     */
    public BluetoothBondManager() {
        VersionedLiveData pendingLiveData = new VersionedLiveData();
        pendingLiveData.pending = true;
        serviceChangeLiveData = pendingLiveData;
        a2dpProfileLiveData = new VersionedLiveData(Integer.valueOf(0));
        headsetLiveData = new VersionedLiveData(Integer.valueOf(0));
        connectLiveData = new VersionedLiveData(Integer.valueOf(0));
        a2dpProfileState = 0;
        headsetProfileState = 0;
        profileConnectPending = false;
        bluetoothManager = BridgeAdapter.getInstance(ImageBackupUtils.appContext.getApplicationContext());
        // target is a field of the shared adapter instance, so a second manager built later
        // replaces the CallbackAdapter set here.
        bluetoothManager.target = new CallbackAdapter(this, 3);
    }

    /**
     * All flow logs go through here, so each line starts with the describeFlow text for the flow.
     */
    public static void logFlow(BindingStatus flow, String message) {
        AppLog.logMessage(describeFlow(flow) + " " + message);
    }

    /**
     * Drops colons and dashes, trims, and uppercases the result. For example, "aa:bb-cc" becomes
     * "AABBCC". Null or empty input gives "", so two missing addresses compare equal.
     */
    public static String normalizeAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        return address.replace(":", "").replace("-", "").trim().toUpperCase();
    }

    /**
     * Folds the two profile states into one value. It returns 0 when not ready, 2 when both are 2,
     * 1 when either is 1, 2 or 3, and 0 otherwise. For example, (2, 0, true) gives 1, (2, 2, true)
     * gives 2, and (2, 2, false) gives 0.
     */
    public static int combineProfileState(int a2dpState, int headsetState, boolean ready) {
        if (!ready) {
            return 0;
        }
        if (a2dpState == 2 && headsetState == 2) {
            return 2;
        }
        if (a2dpState != 2 && headsetState != 2 && a2dpState != 1 && headsetState != 1 && a2dpState != 3
                && headsetState != 3) {
            return 0;
        }
        return 1;
    }

    /**
     * Connects A2DP only when its state is 0. It posts the connect result (1 or 0) to
     * a2dpProfileLiveData, or posts the current state unchanged when the state is not 0. A null
     * device posts 0 and returns early.
     */
    public static void connectA2dp(BluetoothBondManager manager, BindingStatus flow) {
        BluetoothDevice device = manager.currentDevice;
        int connected = 0;
        MutableLiveData liveData = manager.a2dpProfileLiveData;
        if (device == null) {
            logFlow(flow, "pair connect a2dp skipped reason=DEVICE_NULL");
            liveData.postValue(0);
            return;
        }
        int result = 1;
        int state = manager.getConnectionState(device, 1);
        logFlow(flow, "pair connect a2dp connectionState=" + connectionStateName(state) + " address="
                + device.getAddress());
        if (state == 0) {
            String address = device.getAddress();
            if (address != null) {
                AppLog.logMessage("connectA2dp: ".concat(address));
                ProfileProxies proxies = ProfileProxies.INSTANCE;
                // result drops to 0 only when no A2DP proxy is held and bindProxy(2) reports
                // failure.
                if ((BluetoothA2dp) proxies.a2dp == null && !proxies.bindProxy(2)) {
                    result = 0;
                }
                LogFormatter.logBoolean("a2dpProfileProxy: ", result != 0);
                if (result != 0) {
                    // When binding succeeded but the proxy is still null, the code calls bindProxy
                    // again and makes no connect call, so connected stays 0 for this attempt.
                    if ((BluetoothA2dp) proxies.a2dp == null) {
                        proxies.bindProxy(2);
                    } else {
                        BluetoothAdapter adapter = (BluetoothAdapter) proxies.adapter;
                        // The hidden connect runs only when the proxy adapter exists and is
                        // enabled. Otherwise connected stays 0.
                        if (adapter == null ? false : adapter.isEnabled()) {
                            HiddenProfileApi.prepareConnection((BluetoothA2dp) proxies.a2dp, device);
                            connected = HiddenProfileApi.connect((BluetoothA2dp) proxies.a2dp, device) ? 1 : 0;
                        }
                    }
                }
            }
            // In state 0 the outcome is whatever the connect step produced. It is 0 when the
            // address is null, the proxy is missing or the adapter is off.
            result = connected;
        }
        logFlow(flow, "pair connect a2dp result=" + (result != 0));
        // For example, a state of 2 posts 2 without any connect call. A state of 0 followed by a
        // successful connect posts 1.
        liveData.postValue(state == 0 ? result : state);
    }

    /**
     * Headset counterpart of connectA2dp. It resolves the remote device through the proxy adapter
     * before connecting. It returns true when a connect was issued, or when the state was already
     * non-zero, because result starts at 1.
     */
    public static boolean connectHeadset(BluetoothBondManager manager, BindingStatus flow) {
        BluetoothDevice device = manager.currentDevice;
        int connected = 0;
        MutableLiveData liveData = manager.headsetLiveData;
        if (device == null) {
            logFlow(flow, "pair connect headset skipped reason=DEVICE_NULL");
            liveData.postValue(0);
            return false;
        }
        int state = manager.getConnectionState(device, 4);
        logFlow(flow, "pair connect headset connectionState=" + connectionStateName(state) + " address="
                + device.getAddress());
        int result = 1;
        if (state == 0) {
            String address = device.getAddress();
            if (address != null) {
                AppLog.logMessage("connectHeadset: ".concat(address));
                ProfileProxies proxies = ProfileProxies.INSTANCE;
                boolean proxyReady;
                if ((BluetoothHeadset) proxies.headset == null && !proxies.bindProxy(1)) {
                    proxyReady = false;
                } else {
                    proxyReady = true;
                }
                LogFormatter.logBoolean("headsetProfileProxy: ", proxyReady);
                if (proxyReady) {
                    BluetoothAdapter adapter = (BluetoothAdapter) proxies.adapter;
                    BluetoothDevice remote;
                    // A missing or disabled proxy adapter leaves remote null, so no connect is
                    // attempted and the result is 0.
                    if (adapter == null ? true : !adapter.isEnabled()) {
                        remote = null;
                    } else {
                        remote = ((BluetoothAdapter) proxies.adapter).getRemoteDevice(address);
                    }
                    if (remote != null) {
                        BluetoothHeadset headset = (BluetoothHeadset) proxies.headset;
                        // A null headset proxy at this point triggers a rebind instead of a
                        // connect, and the attempt reports false.
                        if (headset == null) {
                            proxies.bindProxy(1);
                        } else {
                            connected = HiddenProfileApi.connect(headset, remote) ? 1 : 0;
                        }
                    }
                }
            }
            result = connected;
        }
        logFlow(flow, "pair connect headset result=" + (result != 0));
        liveData.postValue(state == 0 ? result : state);
        return result != 0;
    }

    /**
     * Accepts every callback when flow is null. Otherwise the device's normalized address must
     * equal the flow's normalizedAddress. device must not be null, because getAddress is called on
     * it before any check.
     */
    public static boolean matchesFlowAddress(BluetoothBondManager manager, BindingStatus flow, BluetoothDevice device,
            String event) {
        if (flow == null || TextUtils.equals(normalizeAddress(device.getAddress()), flow.normalizedAddress)) {
            return true;
        }
        // On a mismatch the coordinator logs the event as stale with reason
        // "<event>_address_mismatch", and false is returned.
        String reason = StringUtils.concat(event, "_address_mismatch");
        manager.coordinator.logStaleEvent(flow, reason);
        logFlow(flow, "ignore callback address mismatch event=" + event + " callbackAddress=" + device.getAddress());
        return false;
    }

    /**
     * Labels 10, 11 and 12 as the three BluetoothDevice bond states. Any other value is labelled
     * UNKNOWN. The number itself is kept in the text.
     */
    public static String bondStateName(int state) {
        String name;
        switch (state) {
            case 10:
                name = "BOND_NONE(";
                break;
            case 11:
                name = "BOND_BONDING(";
                break;
            case 12:
                name = "BOND_BONDED(";
                break;
            default:
                name = "UNKNOWN(";
                break;
        }
        return app.text.StringUtils.concat(state, name, ")").toString();
    }

    /**
     * Labels connection states 0 to 3 as DISCONNECTED, CONNECTING, CONNECTED and DISCONNECTING,
     * and anything else as UNKNOWN.
     */
    public static String connectionStateName(int state) {
        return app.text.StringUtils.concat(state,
                state != 0 ? state != 1 ? state != 2 ? state != 3 ? "UNKNOWN(" : "DISCONNECTING(" : "CONNECTED("
                        : "CONNECTING("
                : "DISCONNECTED(", ")").toString();
    }

    public static String addressOf(BluetoothDevice device) {
        if (device == null) {
            return "null";
        }
        return device.getAddress();
    }

    /**
     * Null-tolerant one-line description used as the prefix of every flow log.
     */
    public static String describeFlow(BindingStatus flow) {
        if (flow == null) {
            return "BtBondFlow flowId=null";
        }
        return "BtBondFlow flowId=" + flow.flowId + " type=" + flow.type + " source="
                + flow.source + " address=" + flow.address;
    }

    /**
     * Integer.MIN_VALUE is the sentinel for a SecurityException. unbondDevice turns it into the
     * "bluetooth_connect_permission_missing" failure.
     */
    public static int readAdapterState(BluetoothAdapter adapter, BindingStatus flow, String event) {
        try {
            return adapter.getState();
        } catch (SecurityException e) {
            AppLog.logError("BtBondFlow", describeFlow(flow) + " cleanup read adapter state permission missing event=" + event);
            return Integer.MIN_VALUE;
        }
    }

    /**
     * A null device counts as 10 (BOND_NONE), and an exception counts as 12 (BOND_BONDED). As a
     * result, isLocalBondCleared treats an unreadable bond state as still bonded.
     */
    public static int getBondStateSafely(BluetoothDevice device) {
        if (device == null) {
            return 10;
        }
        try {
            return device.getBondState();
        } catch (Exception e) {
            AppLog.logError("BtBondFlow", "getBondStateSafely exception: " + e.getMessage());
            return 12;
        }
    }

    /**
     * Stricter than the coordinator check. The flowIds must match, and currentDevice must be
     * non-null with an address equal to the flow's normalizedAddress.
     */
    public final boolean isCurrentFlow(BindingStatus flow) {
        BindingStatus current = this.currentFlow;
        if (current != null) {
            String flowId = flow.flowId;
            if (TextUtils.equals(current.flowId, flowId)) {
                BluetoothDevice device = currentDevice;
                if (device != null && TextUtils.equals(normalizeAddress(device.getAddress()), flow.normalizedAddress)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Confirms a finished unbond. It returns true only when Bluetooth is on, systemUnbondRequested
     * is set, the local state is BOND_NONE, and the address is absent from the adapter's bonded
     * set. A null device, an empty address, a null bonded set or any exception gives false.
     */
    public final boolean isLocalBondCleared(BluetoothDevice device) {
        if (device != null) {
            boolean bluetoothOn = BridgeAdapter.isBluetoothOn();
            int localBondState = getBondStateSafely(device);
            String address = normalizeAddress(device.getAddress());
            if (!TextUtils.isEmpty(address)) {
                try {
                    Set<BluetoothDevice> bondedDevices = AuthClock.INSTANCE.adapter.get()
                            .getBondedDevices();
                    if (bondedDevices != null) {
                        Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
                        int found;
                        // Linear scan of the bonded devices. found becomes 1 on the first entry
                        // whose normalized address matches, and 0 if the set is exhausted.
                        while (true) {
                            if (!iterator.hasNext()) {
                                found = 0;
                                break;
                            }
                            BluetoothDevice bonded = iterator.next();
                            if (bonded != null && TextUtils.equals(address, normalizeAddress(bonded.getAddress()))) {
                                found = 1;
                                break;
                            }
                        }
                        boolean unbondRequested = systemUnbondRequested;
                        return bluetoothOn && unbondRequested && localBondState == BluetoothDevice.BOND_NONE && found == 0;
                    }
                } catch (Exception e) {
                    AppLog.logError("BtBondFlow", "isLocalBondCleared exception: " + e.getMessage());
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Matches by flowId alone. A null unbondFlow is never a match.
     */
    public final boolean isUnbondFlow(BindingStatus flow) {
        BindingStatus unbond = this.unbondFlow;
        return unbond != null && TextUtils.equals(unbond.flowId, flow.flowId);
    }

    /**
     * Single gate used before each step. It returns true when the coordinator still considers the
     * flow current, and otherwise records the event name as a stale event.
     */
    public final boolean ensureActive(BindingStatus flow, String event) {
        BondFlowManager flows = coordinator;
        if (flows.isCurrentFlow(flow)) {
            return true;
        }
        flows.logStaleEvent(flow, event);
        return false;
    }

    /**
     * Applies only to pair flows (type 2). It clears bondingSeen and stamps the BLE session id and
     * the start time used by getPairAttemptElapsedMs.
     */
    public final void startPairAttempt(BindingStatus flow, boolean classicBond) {
        if (flow.type != 2) {
            return;
        }
        bondingSeen = false;
        this.classicBondAttempt = classicBond;
        pairBleSessionId = BleSessionHolder.manager.currentSessionId();
        onceBondTime = System.currentTimeMillis();
        logFlow(flow, new StringBuilder("pair attempt start classicBond=").append(classicBond).append(" methodSwitched=").append(methodSwitched)
                .append(" bleSessionId=").append(pairBleSessionId).toString());
    }

    /**
     * Starts a cleanup flow. It cancels every pending timer, makes this flow and device current,
     * arms the 90-second overall timeout, marks the BLE session as under cleanup, and then
     * disconnects the headset. A2DP follows either at once or after a 2-second delay.
     */
    public final void startRemoveBond(BindingStatus flow, BluetoothDevice device) {
        if (!ensureActive(flow, "remove_bond_start")) {
            return;
        }
        logFlow(flow, "cleanup removeBond start dualMode=true deviceAddress=" + addressOf(device));
        cancelProfileConnectTask();
        cancelBondTask();
        cancelPairTimeout();
        cancelCleanupTask();
        boolean disconnected = false;
        unbondAttempts = 0;
        systemUnbondRequested = false;
        unbondTimestampMs = 0L;
        // Starting a cleanup drops any earlier preemption record, including the disconnect mask
        // and bondBreakFlag.
        clearPreemptedCleanup("cleanup_started");
        resetPairAttempt();
        this.currentFlow = flow;
        currentDevice = device;
        pairing = false;
        removeBondPending = true;
        disconnectMask = 0;
        unbondAttempts = 0;
        lastUnbondFlowId = flow.flowId;
        // Armed before any disconnect, so the overall budget covers the whole cleanup, including
        // the later unbond.
        scheduleCleanupTimeout(flow);
        AuthClock session = BleSessionHolder.manager;
        session.cleanupFlow = flow;
        session.cleanupActive = true;
        // If the flow stopped being current, the headset step is skipped, disconnected stays
        // false, and disconnectA2dp runs its own check.
        boolean headsetActive = ensureActive(flow, "disconnect_headset");
        Integer zero = 0;
        if (headsetActive) {
            BluetoothDevice target = currentDevice;
            MutableLiveData liveData = headsetLiveData;
            if (target == null) {
                liveData.postValue(zero);
            } else {
                int state = getConnectionState(target, 4);
                logFlow(flow, "cleanup disconnect headset connectionState=" + connectionStateName(state) + " address="
                        + target.getAddress());
                // A headset already in state 0 posts 0 and moves on to A2DP with no disconnect
                // call.
                if (state == 0) {
                    liveData.postValue(zero);
                } else {
                    String address = target.getAddress();
                    if (address != null) {
                        AppLog.logMessage("disconnectHeadset: ".concat(address));
                        ProfileProxies proxies = ProfileProxies.INSTANCE;
                        BluetoothAdapter adapter = (BluetoothAdapter) proxies.adapter;
                        BluetoothDevice remote;
                        if (adapter == null ? true : !adapter.isEnabled()) {
                            remote = null;
                        } else {
                            remote = ((BluetoothAdapter) proxies.adapter).getRemoteDevice(address);
                        }
                        if (remote != null) {
                            BluetoothHeadset headset = (BluetoothHeadset) proxies.headset;
                            if (headset == null) {
                                proxies.bindProxy(1);
                            } else {
                                disconnected = HiddenProfileApi.disconnect(headset, remote);
                            }
                        }
                    }
                    logFlow(flow, "cleanup disconnect headset result=" + disconnected);
                    int disconnecting = 3;
                    // Bit 1 of disconnectMask is set only for type 3 flows that are still active
                    // when the disconnect request succeeds.
                    if (disconnected && flow.type == 3 && ensureActive(flow, "cleanup_disconnect_requested")) {
                        disconnectMask = 1 | disconnectMask;
                    }
                    // Posts 3 (disconnecting) when the request was accepted. Otherwise it re-reads
                    // and posts the actual headset state.
                    liveData.postValue(!disconnected ? getConnectionState(target, 4) : disconnecting);
                }
            }
        }
        // Any case without an accepted headset disconnect goes straight to A2DP, for example state
        // 0, a missing proxy, an adapter that is off, or a false return.
        if (!disconnected) {
            disconnectA2dp(flow);
            return;
        }
        // Any earlier delayed headset task is disposed first, so at most one 2-second continuation
        // is pending.
        Disposable task = cleanupDisconnectHeadsetDelayedTask;
        if (task != null && !task.isDisposed()) {
            cleanupDisconnectHeadsetDelayedTask.dispose();
            cleanupDisconnectHeadsetDelayedTask = null;
        }
        cleanupDisconnectHeadsetDelayedTask = Observable.timer(2L, TimeUnit.SECONDS)
                .subscribe(new HeadsetDisconnectStep(8, this, flow, false));
    }

    /**
     * Clears pair state and the current device whatever the flow type. The coordinator is told of
     * a failure, and the preemption record is dropped, only when the current flow was a pair flow.
     */
    public final void resetPair(String reason) {
        BindingStatus flow = this.currentFlow;
        cancelProfileConnectTask();
        cancelBondTask();
        cancelPairTimeout();
        resetPairAttempt();
        pairing = false;
        profileConnectAttempts = 0;
        currentDevice = null;
        profileConnectPending = false;
        this.currentFlow = null;
        if (flow != null && flow.type == 2) {
            clearPreemptedCleanup("pair_reset:" + reason);
            coordinator.failFlow(flow, reason);
        }
    }

    /**
     * Returns every per-attempt pair field to its idle value. classicBondAttempt falls back to the
     * current isUseCreateBond choice.
     */
    public final void resetPairAttempt() {
        bondingSeen = false;
        classicBondAttempt = isUseCreateBond;
        bondState = 10;
        bondRequested = false;
        pairBleSessionId = 0L;
        onceBondTime = 0L;
        bondBreakFlag.set(false);
    }

    /**
     * Gets a fresh BluetoothDevice for the current address from the default adapter. It falls back
     * to currentDevice when there is no adapter or the address is rejected, and returns null when
     * there is no current device.
     */
    public final BluetoothDevice resolveCleanupDevice() {
        BluetoothDevice device = currentDevice;
        if (device != null && !TextUtils.isEmpty(device.getAddress())) {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter == null) {
                return device;
            }
            try {
                return defaultAdapter.getRemoteDevice(device.getAddress());
            } catch (IllegalArgumentException e) {
                AppLog.logWarnDefault("BtBondFlow cleanup resolve device failed address=" + device.getAddress());
                return device;
            }
        }
        return device;
    }

    /**
     * Fails the flow once unbondAttempts has reached 2. Otherwise it replaces the cleanup task
     * with a 1-second timer that enters BondFlowStep with code 1. For example, after one failed
     * removeBond the log shows nextAttempt=2.
     */
    public final void scheduleUnbondRetry(BindingStatus flow, String reason) {
        if (!ensureActive(flow, "cleanup_unbond_retry:".concat(reason))) {
            return;
        }
        if (unbondAttempts >= 2) {
            failFlow(flow, reason);
            return;
        }
        cancelCleanupTask();
        BluetoothDevice device = resolveCleanupDevice();
        logFlow(flow, "cleanup schedule system unBond retry nextAttempt=" + (unbondAttempts + 1) + " reason=" + reason
                + " address=" + addressOf(device));
        cleanupTask = Observable.timer(1000L, TimeUnit.MILLISECONDS).subscribe(new BondFlowStep(this, flow, 1));
    }

    /**
     * Replaces any pending cleanup task with a 750 ms timer into BondFlowStep code 2, so the
     * unbond resumes after the adapter settles.
     */
    public final void onCleanupBluetoothOn(BindingStatus flow) {
        if (!ensureActive(flow, "cleanup_bluetooth_on")) {
            return;
        }
        cancelCleanupTask();
        logFlow(flow, "cleanup bluetooth on received, schedule resume delayMs=750");
        cleanupTask = Observable.timer(750L, TimeUnit.MILLISECONDS).subscribe(new BondFlowStep(this, flow, 2));
    }

    /**
     * Pair flows only. Any earlier pair timeout is replaced by a fresh 10-second timer that passes
     * reason to MultiTaskHandler.
     */
    public final void schedulePairTimeout(BindingStatus flow, String reason) {
        if (flow.type != 2) {
            return;
        }
        cancelPairTimeout();
        pairTimeoutTask = Observable.timer(10L, TimeUnit.SECONDS)
                .subscribe(new MultiTaskHandler(this, flow, reason, 4));
    }

    /**
     * True when this pair flow is the one that preempted a cleanup, the device address matches the
     * preempted address, and that cleanup still has a removeBond in progress.
     */
    public final boolean isPreemptedCleanupPending(BindingStatus flow, BluetoothDevice device) {
        BindingStatus preempted = preemptedCleanupFlow;
        return preempted != null && TextUtils.equals(preemptingPairFlowId, flow.flowId)
                && TextUtils.equals(preemptedAddress, normalizeAddress(device.getAddress())) && isUnbondFlow(preempted);
    }

    /**
     * Disposes the bond timer but keeps the reference. The next isDisposed check sees a disposed
     * task.
     */
    public final void cancelBondTask() {
        Disposable task = bondTask;
        if (task != null && !task.isDisposed()) {
            bondTask.dispose();
        }
    }

    /**
     * Runs unbondDevice on currentDevice, which may be null. That case fails the flow inside
     * unbondDevice.
     */
    public final void unbondCurrentDevice(BindingStatus flow) {
        if (!ensureActive(flow, "unbond_device_current")) {
            return;
        }
        unbondDevice(flow, currentDevice);
    }

    /**
     * Removes the bond for an active flow. It records the flow as current and as the unbond flow,
     * and clears the BLE cleanup marks. It finishes early if the bond is already gone and fails on
     * a missing adapter or permission. If Bluetooth is not on, it waits for it. Otherwise it calls
     * removeBond, within a budget of two attempts.
     */
    public final void unbondDevice(BindingStatus flow, BluetoothDevice device) {
        if (ensureActive(flow, "unbond_device")) {
            if (device == null) {
                failFlow(flow, "unBond device is null");
                return;
            }
            // The attempt budget belongs to one flowId, so a new flow starts at 0 and a retry of
            // the same flow continues the count.
            if (!TextUtils.equals(this.lastUnbondFlowId, flow.flowId)) {
                this.lastUnbondFlowId = flow.flowId;
                this.unbondAttempts = 0;
            }
            this.currentFlow = flow;
            currentDevice = device;
            AuthClock session = BleSessionHolder.manager;
            // The BLE session's cleanup marks set in startRemoveBond are cleared once the unbond
            // stage begins.
            session.cleanupFlow = null;
            session.cleanupActive = false;
            unbondFlow = flow;
            scheduleCleanupTimeout(flow);
            // Finishes with BOND_NONE_CONFIRMED only after a removeBond was already requested. On
            // the first call, systemUnbondRequested is false and this check cannot pass.
            if (isLocalBondCleared(device)) {
                finishFlow(flow, "BOND_NONE_CONFIRMED");
                return;
            }
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter == null) {
                failFlow(flow, "bluetooth_adapter_unavailable");
                return;
            }
            int adapterState = readAdapterState(defaultAdapter, flow, "cleanup_before_unbond");
            if (adapterState == Integer.MIN_VALUE) {
                failFlow(flow, "bluetooth_connect_permission_missing");
                return;
            }
            // Flows with source 4 fail at
            // once instead of waiting for Bluetooth to come back.
            if (flow.source == 4 && (adapterState == BluetoothAdapter.STATE_TURNING_OFF || adapterState == BluetoothAdapter.STATE_OFF)) {
                failFlow(flow, "cleanup_bluetooth_disabled");
                return;
            }
            // For any state but ON, the unbond mark is dropped and the state is read once
            // more. If it is ON by then, work resumes after 750 ms; otherwise nothing is scheduled
            // here.
            if (adapterState != BluetoothAdapter.STATE_ON) {
                // If the flow is no longer active here, nothing further happens and no failure is
                // reported.
                if (ensureActive(flow, "cleanup_wait_bluetooth_on")) {
                    cancelCleanupTask();
                    clearUnbondFlow(flow);
                    logFlow(flow, "cleanup waiting bluetooth on adapterState=" + adapterState + " attempt="
                            + this.unbondAttempts);
                    BluetoothAdapter recheckAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (recheckAdapter == null) {
                        failFlow(flow, "bluetooth_adapter_unavailable");
                        return;
                    }
                    int recheckState = readAdapterState(recheckAdapter, flow, "cleanup_wait_bluetooth_on_recheck");
                    if (recheckState == Integer.MIN_VALUE) {
                        failFlow(flow, "bluetooth_connect_permission_missing");
                        return;
                    }
                    // Any state other than ON on the re-read leaves no task scheduled.
                    // onCleanupBluetoothOn is then the only path forward.
                    if (recheckState == BluetoothAdapter.STATE_ON) {
                        onCleanupBluetoothOn(flow);
                        return;
                    }
                }
            } else {
                // For example, the first call moves attempts from 0 to 1, a retry moves it from 1
                // to 2, and a third call finds 2 and fails with cleanup_unbond_attempts_exhausted.
                int attempts = this.unbondAttempts;
                if (attempts >= 2) {
                    failFlow(flow, "cleanup_unbond_attempts_exhausted");
                    return;
                }
                this.unbondAttempts = attempts + 1;
                boolean removed;
                try {
                    removed = BridgeAdapter.removeBond(device);
                } catch (SecurityException e) {
                    AppLog.logError("BtBondFlow", describeFlow(flow) + " cleanup system unBond permission missing address="
                            + device.getAddress());
                    failFlow(flow, "bluetooth_connect_permission_missing");
                    return;
                }
                logFlow(flow, new StringBuilder("cleanup system unBond result=").append(removed).append(" attempt=").append(this.unbondAttempts)
                        .append(" address=").append(device.getAddress()).toString());
                // On a false return, the unbond mark is dropped so isLocalBondCleared cannot
                // confirm, and a 1-second retry is scheduled.
                if (!removed) {
                    clearUnbondFlow(flow);
                    scheduleUnbondRetry(flow, "unBond_returned_false");
                    return;
                }
                // Type 3 flows then poll every 500 ms on the io scheduler through BondStatePoll,
                // with a deadline 10 seconds from now. Other flow types get no poll here.
                systemUnbondRequested = true;
                unbondTimestampMs = 0L;
                long deadline = System.currentTimeMillis() + 10000L;
                if (flow.type == 3) {
                    cancelCleanupTask();
                    BluetoothDevice target = currentDevice;
                    cleanupTask = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS, Schedulers.io())
                            .subscribe(new BondStatePoll(this, flow, target, deadline, 0));
                    return;
                }
            }
        }
    }

    /**
     * Stores the raw states and posts combineProfileState to connectLiveData. A special detection
     * window covers the case where the a2dp state is 2 and the headset state is not 2.
     */
    public final void updateProfileStates(int a2dpState, int headsetState, boolean ready) {
        profileLinkReady = ready;
        a2dpProfileState = a2dpState;
        headsetProfileState = headsetState;
        int combined = combineProfileState(a2dpState, headsetState, ready);
        // Detection applies only when the feature flag is on, the link is ready, the a2dp state is
        // 2 and the headset state is not 2.
        if ((FeatureFlags.INSTANCE.isA2dpDetectionEnabled() && ready && a2dpState == 2 && headsetState != 2 ? 1 : 0) != 0) {
            Integer current = (Integer) connectLiveData.getValue();
            // Outside a window, detection starts only if connectLiveData already holds 2.
            // Otherwise the combined value is posted as usual.
            if (!a2dpProfileTimeoutWaiting && (current == null || current.intValue() != 2)) {
                connectLiveData.postValue(combined);
                return;
            }
            if (!a2dpProfileTimeoutWaiting) {
                // Opens a 15-second window. When it elapses on the main thread, or when it errors,
                // A2dpDetectionHandler runs with code 0 or 1.
                a2dpProfileTimeoutWaiting = true;
                AppLog.logDebug("BtBluetoothDeviceManager", "BK A2DP disconnected, enter 15s detection");
                ConsumerObserver previous = a2dpProfileTimeoutSubscription;
                if (previous != null) {
                    DisposableHelper.dispose(previous);
                    a2dpProfileTimeoutSubscription = null;
                }
                Observable timer = Observable.timer(A2DP_PROFILE_DETECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread());
                A2dpDetectionHandler onTimeout = new A2dpDetectionHandler(this, 0);
                A2dpDetectionHandler onError = new A2dpDetectionHandler(this, 1);
                Action onComplete = Functions.EMPTY_ACTION;
                ConsumerObserver observer = new ConsumerObserver(onTimeout, onError, onComplete);
                timer.subscribeWith(observer);
                a2dpProfileTimeoutSubscription = observer;
            }
            // While the window is open, a non-zero connectLiveData value is held. For example, a
            // stored 2 stays 2 instead of dropping to the combined 1.
            if (current != null && current.intValue() != 0) {
                return;
            }
            connectLiveData.postValue(combined);
            return;
        }
        // Any other input ends an open window. The timer is disposed, the flag is cleared, and the
        // new combined value is posted.
        if (a2dpProfileTimeoutWaiting && (a2dpProfileTimeoutWaiting || a2dpProfileTimeoutSubscription != null)) {
            ConsumerObserver previous = a2dpProfileTimeoutSubscription;
            if (previous != null) {
                DisposableHelper.dispose(previous);
                a2dpProfileTimeoutSubscription = null;
            }
            a2dpProfileTimeoutWaiting = false;
            AppLog.logDebug("BtBluetoothDeviceManager",
                    "BK A2DP detection ended, reason=profile_reconnected_or_detection_not_applicable");
        }
        connectLiveData.postValue(combined);
    }

    /**
     * Also clears cleanupTimeoutFlowId, so the next scheduleCleanupTimeout call always arms a new
     * timer.
     */
    public final void cancelCleanupTimeout() {
        Disposable task = cleanupTimeoutTask;
        if (task != null && !task.isDisposed()) {
            cleanupTimeoutTask.dispose();
        }
        cleanupTimeoutTask = null;
        cleanupTimeoutFlowId = "";
    }

    /**
     * Nulls the cleanup task reference whether or not it was still running.
     */
    public final void cancelCleanupTask() {
        Disposable task = cleanupTask;
        if (task != null && !task.isDisposed()) {
            cleanupTask.dispose();
        }
        cleanupTask = null;
    }

    /**
     * Nulls the reference only when the task was still live. A finished task keeps its reference.
     */
    public final void cancelProfileConnectTask() {
        Disposable task = profileConnectTask;
        if (task != null && !task.isDisposed()) {
            profileConnectTask.dispose();
            profileConnectTask = null;
        }
    }

    public final void cancelPairTimeout() {
        Disposable task = pairTimeoutTask;
        if (task != null && !task.isDisposed()) {
            pairTimeoutTask.dispose();
        }
        pairTimeoutTask = null;
    }

    /**
     * Sets the BLE session state to 0 first. A local pair flow is then reset, or else the
     * coordinator cancels its own current pair flow. Cleanup flows are left alone.
     */
    public final void cancelPairing(String reason) {
        BleSessionHolder.manager.updateState(0, reason);
        BindingStatus flow = this.currentFlow;
        if (flow != null && flow.type == 2) {
            resetPair(reason);
            return;
        }
        BondFlowManager flows = coordinator;
        BindingStatus active = flows.getCurrentFlow();
        if (active != null && active.type == 2) {
            flows.cancelFlow(reason);
        }
    }

    /**
     * Drops the preemption record and the live disconnectMask and bondBreakFlag. If a cleanup had
     * been preempted, its unbond mark is cleared as well.
     */
    public final void clearPreemptedCleanup(String reason) {
        BindingStatus preempted = preemptedCleanupFlow;
        if (preempted != null) {
            logFlow(preempted, "cleanup clear preempted callback ignore reason=" + reason);
        }
        preemptedCleanupFlow = null;
        preemptedAddress = "";
        preemptedDeadlineMs = 0L;
        preemptingPairFlowId = "";
        preemptedDisconnectMask = 0;
        disconnectMask = 0;
        bondBreakFlag.set(false);
        if (preempted != null) {
            clearUnbondFlow(preempted);
        }
    }

    public final void clearUnbondFlow(BindingStatus flow) {
        if (isUnbondFlow(flow)) {
            // The attempt count stays: retries of the same flow share one budget (unbondDevice).
            unbondFlow = null;
            systemUnbondRequested = false;
            unbondTimestampMs = 0L;
        }
    }

    /**
     * Clears the late-bond guard address and its time. The log line is written only when an
     * address was set.
     */
    public final void clearUserRemoveGuard(String reason) {
        if (!TextUtils.isEmpty(lastUserCancelAddress)) {
            AppLog.logMessage("BtBondFlow user remove late bond guard cleared address=" + lastUserCancelAddress
                    + " reason=" + reason);
        }
        lastUserCancelAddress = "";
        lastUserCancelAtMs = 0L;
    }

    /**
     * Starts or joins a pair for device. It clears a matching user-removal guard, resets the bond
     * method for a new address, and records a same-address cleanup as preempted. It then makes
     * this flow current and branches on the local bond state. The return value is false only when
     * the flow is inactive or createBond returned false.
     */
    public final boolean createBond(BindingStatus flow, BluetoothDevice device) {
        if (!ensureActive(flow, "create_bond_start")) {
            return false;
        }
        String address = device.getAddress();
        synchronized (this) {
            if (TextUtils.equals(lastUserCancelAddress, normalizeAddress(address))) {
                clearUserRemoveGuard("explicit_pair");
            }
        }
        String normalized = normalizeAddress(device.getAddress());
        // Each new address starts again on the default method. For example, after a PKT110 match
        // isUseCreateBond becomes false for every new device.
        if (!TextUtils.equals(this.addrWithLastConnected, normalized)) {
            String previous = this.addrWithLastConnected;
            this.addrWithLastConnected = normalized;
            this.isUseCreateBond = !IS_PKT110_MODEL;
            logFlow(flow, StringUtils.builder("pair reset bond method for changed device previousAddress=", previous,
                    " currentAddress=", normalized, " classicBond=").append(this.isUseCreateBond).toString());
        }
        logFlow(flow, "pair createBond start classicBond=" + this.isUseCreateBond + " deviceAddress="
                + device.getAddress());
        // A pair flow that is not yet current starts with clean attempt fields. A repeat call for
        // the current flow keeps them.
        if (flow.type == 2) {
            BindingStatus active = this.currentFlow;
            if (active == null || !TextUtils.equals(active.flowId, flow.flowId)) {
                resetPairAttempt();
            }
        }
        BindingStatus current = this.currentFlow;
        // Only a running cleanup for the same normalized address is preempted and given a
        // 12-second deadline. A different address is only logged.
        if (current != null && current.type == 3) {
            String pairAddress = normalizeAddress(device.getAddress());
            String cleanupAddress = current.normalizedAddress;
            if (!TextUtils.equals(cleanupAddress, pairAddress)) {
                logFlow(current, "cleanup preempted by different address pair pairAddress=" + device.getAddress());
            } else {
                preemptedCleanupFlow = current;
                preemptedAddress = cleanupAddress;
                preemptedDeadlineMs = System.currentTimeMillis() + PREEMPT_WINDOW_MS;
                preemptingPairFlowId = flow.flowId;
                preemptedDisconnectMask = disconnectMask;
                logFlow(current, "cleanup mark preempted by pair pairFlowId=" + flow.flowId + " systemUnbondRequested="
                        + isUnbondFlow(current) + " pairAddress=" + device.getAddress());
            }
        }
        // The pair timeout and cleanup task are cancelled before the flow is replaced, so no
        // pending callback runs against the new state.
        cancelPairTimeout();
        cancelCleanupTask();
        this.currentFlow = flow;
        pairing = true;
        removeBondPending = false;
        profileConnectAttempts = 0;
        currentDevice = device;
        int localBondState = device.getBondState();
        bondState = localBondState;
        logFlow(flow, "pair local bondState=" + bondStateName(localBondState));
        // Posts true only for BOND_BONDED. Both BOND_NONE and BOND_BONDING post false.
        bondedLiveData.postValue(localBondState == BluetoothDevice.BOND_BONDED);
        if (localBondState == BluetoothDevice.BOND_NONE) {
            boolean requested;
            if (this.isUseCreateBond) {
                startPairAttempt(flow, true);
                // Hidden createBond(int transport) with transport 1 for a classic bond
                try {
                    // Any reflection or invoke failure counts as a false result, and the flow then
                    // fails with create_bond_returned_false.
                    Method method = device.getClass().getMethod("createBond", int.class);
                    logFlow(flow, "pair hidden classic createBond deviceAddress=" + device.getAddress());
                    method.setAccessible(true);
                    requested = (Boolean) method.invoke(device, 1);
                } catch (Exception e) {
                    logFlow(flow, "pair hidden classic createBond failed deviceAddress=" + device.getAddress()
                            + " error=" + e.getMessage());
                    requested = false;
                }
            } else {
                startPairAttempt(flow, false);
                BluetoothDevice target = currentDevice;
                AppLog.logMessage("createBond: " + target.getAddress());
                requested = target.createBond();
            }
            logFlow(flow, new StringBuilder("pair createBond requested result=").append(requested).append(" classicBond=")
                    .append(classicBondAttempt).toString());
            if (!requested) {
                logFlow(flow, "pairing final result=FAILED reason=CREATE_BOND_FALSE");
                failFlow(flow, "create_bond_returned_false");
                return false;
            }
            // A successful request arms a 30-second BondFlowStep with code 0, replacing any
            // earlier bond timer.
            bondRequested = true;
            cancelBondTask();
            bondTask = Observable.timer(30L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BondFlowStep(this, flow, 0));
        } else if (localBondState == BluetoothDevice.BOND_BONDED) {
            logFlow(flow, "pairing final result=SUCCESS reason=ALREADY_BONDED");
            if (!isPreemptedCleanupPending(flow, device)) {
                logFlow(flow, "pair already bonded, connect profiles");
                schedulePairTimeout(flow, "BOND_BONDED_ALREADY_PAIRED_TIMEOUT");
                scheduleProfileConnect(flow);
                return true;
            }
            // Waiting for the cleanup's bond removal. BondStatePoll with code 1 checks every 500
            // ms from now, and the observer runs on the main thread.
            bondBreakFlag.set(true);
            StringBuilder builder = new StringBuilder("pair wait preempted cleanup bond none cleanupFlowId=");
            BindingStatus preempted = preemptedCleanupFlow;
            logFlow(flow, builder.append(preempted == null ? "null" : preempted.flowId).toString());
            if (flow.type == 2) {
                cancelPairTimeout();
                long currentTimeMillis = System.currentTimeMillis();
                pairTimeoutTask = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS, Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BondStatePoll(this, flow, device, currentTimeMillis, 1));
                return true;
            }
        } else if (localBondState == BluetoothDevice.BOND_BONDING) {
            logFlow(flow, "pair already bonding, wait callback");
            bondRequested = true;
            startPairAttempt(flow, this.isUseCreateBond);
            if (flow.type == 2) {
                if (!bondingSeen) {
                    logFlow(flow, "pair bonding seen");
                }
                bondingSeen = true;
            }
            cancelBondTask();
            bondTask = Observable.timer(30L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BondFlowStep(this, flow, 0));
        }
        return true;
    }

    /**
     * Clears profileConnectPending and replaces any pending task with a 2-second
     * ProfileConnectStep.
     */
    public final void scheduleProfileConnect(BindingStatus flow) {
        cancelProfileConnectTask();
        profileConnectPending = false;
        profileConnectTask = Observable.timer(2L, TimeUnit.SECONDS)
                .subscribe(new ProfileConnectStep(9, this, flow, false));
    }

    /**
     * Second cleanup stage. A2DP is disconnected if it is not in state 0, and the GATT stage
     * follows at once or after a 2-second A2dpDisconnectStep.
     */
    public final void disconnectA2dp(BindingStatus flow) {
        if (!ensureActive(flow, "disconnect_a2dp")) {
            return;
        }
        BluetoothDevice target = currentDevice;
        if (target == null) {
            failFlow(flow, "cleanup_device_null_before_a2dp");
            return;
        }
        int state = getConnectionState(target, 1);
        logFlow(flow, "cleanup disconnect a2dp connectionState=" + connectionStateName(state) + " address="
                + target.getAddress());
        boolean disconnected = false;
        MutableLiveData liveData = a2dpProfileLiveData;
        // An A2DP already in state 0 posts 0 and goes straight to the GATT stage.
        if (state == 0) {
            liveData.postValue(0);
            disconnectGatt(flow);
            return;
        }
        String address = target.getAddress();
        if (address != null) {
            AppLog.logMessage("disconnectA2dp: ".concat(address));
            ProfileProxies proxies = ProfileProxies.INSTANCE;
            BluetoothAdapter adapter = (BluetoothAdapter) proxies.adapter;
            BluetoothDevice remote;
            if (adapter == null ? true : !adapter.isEnabled()) {
                remote = null;
            } else {
                remote = ((BluetoothAdapter) proxies.adapter).getRemoteDevice(address);
            }
            if (remote != null) {
                BluetoothA2dp a2dp = (BluetoothA2dp) proxies.a2dp;
                if (a2dp == null) {
                    proxies.bindProxy(2);
                } else {
                    HiddenProfileApi.prepareConnection(a2dp, remote);
                    disconnected = HiddenProfileApi.disconnect((BluetoothA2dp) proxies.a2dp, remote);
                }
            }
        }
        logFlow(flow, "cleanup disconnect a2dp result=" + disconnected);
        int disconnecting = 3;
        // Bit 2 of disconnectMask records an accepted A2DP disconnect for an active type 3 flow.
        if (disconnected && flow.type == 3 && ensureActive(flow, "cleanup_disconnect_requested")) {
            disconnectMask = 2 | disconnectMask;
        }
        liveData.postValue(!disconnected ? getConnectionState(target, 1) : disconnecting);
        if (!disconnected) {
            disconnectGatt(flow);
            return;
        }
        Observable.timer(2L, TimeUnit.SECONDS).subscribe(new A2dpDisconnectStep(9, this, flow, false));
    }

    /**
     * Runs once per startRemoveBond, because removeBondPending is cleared on entry. The BLE link
     * is disconnected only if it is connected and its address and session match the flow. Type 3
     * flows then continue after 2 seconds.
     */
    public final void disconnectGatt(BindingStatus flow) {
        if (ensureActive(flow, "disconnect_gatt")) {
            logFlow(flow, "cleanup disconnect gatt removeBond=" + removeBondPending);
            if (removeBondPending) {
                removeBondPending = false;
                if (ensureActive(flow, "cleanup_disconnect_ble")) {
                    AuthClock session = BleSessionHolder.manager;
                    if (!session.isConnected()) {
                        logFlow(flow, "cleanup skip ble disconnect reason=BLE_NOT_CONNECTED cleanupSession="
                                + flow.bleSessionId);
                    } else {
                        String currentAddress = session.getAddress();
                        boolean sameAddress = TextUtils.equals(normalizeAddress(currentAddress), flow.normalizedAddress);
                        long cleanupSession = flow.bleSessionId;
                        // A different address or a newer BLE session means the link belongs to
                        // another connection, so it is left up.
                        if (!sameAddress) {
                            logFlow(flow, "cleanup skip ble disconnect reason=ADDRESS_CHANGED currentAddress="
                                    + currentAddress + " cleanupSession=" + cleanupSession + " currentSession="
                                    + session.currentSessionId());
                        } else if (!session.isSameSession(cleanupSession, flow.address)) {
                            logFlow(flow, "cleanup skip ble disconnect reason=SESSION_CHANGED currentAddress="
                                    + currentAddress + " cleanupSession=" + cleanupSession + " currentSession="
                                    + session.currentSessionId());
                        } else {
                            logFlow(flow, "cleanup disconnect ble reason=SAME_SESSION sessionId=" + cleanupSession);
                            session.disconnect(false);
                        }
                    }
                }
                // Whether or not the BLE link was dropped, type 3 flows continue after 2 seconds
                // through BondFlowStep code 3.
                if (flow.type == 3) {
                    cancelCleanupTask();
                    cleanupTask = Observable.timer(2L, TimeUnit.SECONDS).subscribe(new BondFlowStep(this, flow, 3));
                }
            }
        }
    }

    /**
     * Idempotent per flow: a live timer for the same flowId is kept.
     */
    public final void scheduleCleanupTimeout(BindingStatus flow) {
        if (TextUtils.equals(cleanupTimeoutFlowId, flow.flowId)) {
            Disposable task = cleanupTimeoutTask;
            if (task != null && !task.isDisposed()) {
                return;
            }
        }
        cancelCleanupTimeout();
        cleanupTimeoutFlowId = flow.flowId;
        // Overall cleanup budget of 90s counted from the flow start
        long remaining = Math.max(1L, 90000L - (System.currentTimeMillis() - flow.startMillis));
        // For example, a flow started 30 seconds ago gets 60000 ms. A flow older than 90 seconds
        // gets 1 ms, so the timeout fires almost at once. BondFlowStep code 4 handles it.
        logFlow(flow, "cleanup overall timeout scheduled remainingMs=" + remaining);
        cleanupTimeoutTask = Observable.timer(remaining, TimeUnit.MILLISECONDS)
                .subscribe(new BondFlowStep(this, flow, 4));
    }

    /**
     * Ends an active flow as failed. It cancels its timers, clears type-specific state (pair or
     * cleanup), drops the current flow and device, and then reports to the coordinator. A
     * non-current flow is only logged as stale.
     */
    public final void failFlow(BindingStatus flow, String reason) {
        BondFlowManager flows = coordinator;
        if (!flows.isCurrentFlow(flow)) {
            flows.logStaleEvent(flow, "fail_flow:".concat(reason));
            return;
        }
        cancelCleanupTask();
        cancelPairTimeout();
        cancelBondTask();
        int type = flow.type;
        if (type == 2) {
            pairing = false;
            clearPreemptedCleanup("pair_fail:".concat(reason));
            resetPairAttempt();
            // A pair failure also posts PairFailedEvent(2) to the main thread.
            AndroidSchedulers.mainThread().scheduleDirect(new PairFailedEvent(2));
        } else if (type == 3) {
            removeBondPending = false;
            unbondAttempts = 0;
            lastUnbondFlowId = "";
            cancelCleanupTimeout();
            clearUnbondFlow(flow);
            clearPreemptedCleanup("cleanup_fail:".concat(reason));
        }
        this.currentFlow = null;
        currentDevice = null;
        profileConnectPending = false;
        profileConnectAttempts = 0;
        flows.failFlow(flow, reason);
    }

    /**
     * Ends an active flow as succeeded, mirroring failFlow. For pair flows it differs in keeping
     * the preemption record and posting no event.
     */
    public final void finishFlow(BindingStatus flow, String reason) {
        BondFlowManager flows = coordinator;
        if (!flows.isCurrentFlow(flow)) {
            flows.logStaleEvent(flow, "finish_flow:".concat(reason));
            return;
        }
        cancelCleanupTask();
        cancelPairTimeout();
        cancelBondTask();
        int type = flow.type;
        if (type == 2) {
            pairing = false;
            resetPairAttempt();
        } else if (type == 3) {
            removeBondPending = false;
            unbondAttempts = 0;
            lastUnbondFlowId = "";
            cancelCleanupTimeout();
            clearUnbondFlow(flow);
            clearPreemptedCleanup("cleanup_finish:".concat(reason));
        }
        this.currentFlow = null;
        currentDevice = null;
        profileConnectPending = false;
        profileConnectAttempts = 0;
        flows.finishFlow(flow, reason);
    }

    /**
     * A null device reads as 0. Otherwise BridgeAdapter is asked with the given profile code.
     */
    public final int getConnectionState(BluetoothDevice device, int profile) {
        if (device == null) {
            return 0;
        }
        return BridgeAdapter.getConnectionState(device, profile);
    }

    /**
     * Returns Long.MAX_VALUE when no attempt has started, so elapsed-time thresholds count as
     * passed.
     */
    public final long getPairAttemptElapsedMs() {
        if (onceBondTime <= 0L) {
            return Long.MAX_VALUE;
        }
        return System.currentTimeMillis() - onceBondTime;
    }
}
