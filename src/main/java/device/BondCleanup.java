package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import app.binding.BleSessionHolder;
import app.binding.BondRemoveCallback;
import app.binding.DeviceCache;
import app.binding.ResultConsumer;
import app.bluetooth.state.StoreHolder;
import app.bond.BondStateChangeEvent;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.bridge.MultiTaskHandler;
import app.bridge2.BtPairControllerRegistry;
import app.log.AppLog;
import app.translation.config.BindingStatus;
import app.translation.config.SharedPools;
import io.reactivex.rxjava3.core.Observable;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Bluetooth cleanup of the stored glasses (removing the device, leaving the bind screen, a
 * failed binding check): a cleanup flow starts, the glasses are asked to drop their bond, and
 * once they answer (or do not in time) the phone removes its own bond. The app forgets the glasses
 * as the flow starts (a caller whose flow does not start forgets them itself).
 */
public final class BondCleanup {
    /** How long the glasses get to answer their removeBond. */
    public static final long DEVICE_REMOVE_BOND_TIMEOUT_MS = 5000L;
    /** The pause between the glasses' step and the phone's own bond removal. */
    public static final long REBIND_GRACE_MS = 1000L;

    private BondCleanup() {
    }

    /**
     * Starts the cleanup for this source; null when the flow manager refuses it (no stored
     * address, or a cleanup already running).
     */
    public static BindingStatus start(int source) {
        String address = DeviceCache.getPref("device_address");
        BindingStatus flow = SharedPools.POOL.startCleanup(source, BleSessionHolder.manager.currentSessionId, address);
        if (flow == null) {
            return null;
        }
        DeviceCache.clearDeviceCache();
        StoreHolder.store.resetState();
        EventBus.getDefault().post(new BondStateChangeEvent(false));
        BluetoothDevice device = remoteDevice(flow.address);
        AtomicBoolean finished = new AtomicBoolean(false);
        if (!BleSessionHolder.manager.isConnected()) {
            onDeviceStepDone(flow, device, finished, "device_not_connected");
            return flow;
        }
        Observable.timer(DEVICE_REMOVE_BOND_TIMEOUT_MS, TimeUnit.MILLISECONDS).subscribe(new MultiTaskHandler(flow, device, finished));
        AiModule module = BtConnectionRegistry.manager;
        module.controller.removeBond(new BondRemoveCallback(flow, device, finished));
        AppLog.logMessage("BtBondFlow cleanup device removeBond sent flowId=" + flow.flowId);
        return flow;
    }

    /**
     * The glasses' answer, its failure or the timeout: only the first of them goes on, to the
     * phone's removal after the grace pause.
     */
    public static void onDeviceStepDone(BindingStatus flow, BluetoothDevice device, AtomicBoolean finished, String reason) {
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        AppLog.logMessage("BtBondFlow cleanup device step done flowId=" + flow.flowId + " reason=" + reason);
        boolean deviceCleared = reason.endsWith("_success");
        Observable.timer(REBIND_GRACE_MS, TimeUnit.MILLISECONDS)
                .subscribe(new ResultConsumer(flow, device, deviceCleared, System.currentTimeMillis()));
    }

    /** The phone removes its bond with the glasses, for a flow that is still the current one. */
    public static void removePhoneBond(BindingStatus flow, BluetoothDevice device, boolean deviceCleared, long deviceStepEnd) {
        AppLog.logMessage("BtBondFlow cleanup phone removeBond flowId=" + flow.flowId + " deviceCleared=" + deviceCleared
                + " waitedMs=" + (System.currentTimeMillis() - deviceStepEnd));
        if (device == null) {
            SharedPools.POOL.failFlow(flow, "cleanup device is null");
            return;
        }
        BtPairControllerRegistry.manager.startRemoveBond(flow, device);
    }

    private static BluetoothDevice remoteDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || TextUtils.isEmpty(address) || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return adapter.getRemoteDevice(address);
    }
}
