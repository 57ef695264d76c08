package app.bridge2;

import app.translation.config.BindingStatus;

import android.bluetooth.BluetoothDevice;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * BluetoothBondManager's 500 ms bond state polls. Mode 0: a cleanup waits, until its deadline, for
 * the local bond to be gone. Mode 1: an already bonded pair waits, for PREEMPT_WINDOW_MS from its
 * start, for the cleanup it preempted to drop the bond, then bonds again.
 */
public final class BondStatePoll implements Consumer<Object> {
    public final BluetoothBondManager manager;
    public final BindingStatus flow;
    public final BluetoothDevice device;
    public final long time;
    public final int mode;

    public BondStatePoll(BluetoothBondManager manager, BindingStatus flow, BluetoothDevice device, long time, int mode) {
        this.manager = manager;
        this.flow = flow;
        this.device = device;
        this.time = time;
        this.mode = mode;
    }

    @Override
    public void accept(Object tick) {
        BluetoothBondManager m = manager;
        long now = System.currentTimeMillis();
        if (mode == 0) {
            if (!m.ensureActive(flow, "cleanup_bond_poll")) {
                m.cancelCleanupTask();
            } else if (m.isLocalBondCleared(device)) {
                m.cancelCleanupTask();
                m.finishFlow(flow, "BOND_NONE_CONFIRMED");
            } else if (now > time) {
                m.cancelCleanupTask();
                m.scheduleUnbondRetry(flow, "bond_none_timeout");
            }
            return;
        }
        if (!m.ensureActive(flow, "pair_wait_preempted_cleanup")) {
            m.cancelPairTimeout();
        } else if (!m.isPreemptedCleanupPending(flow, device) || BluetoothBondManager.getBondStateSafely(device) == BluetoothDevice.BOND_NONE) {
            m.cancelPairTimeout();
            m.bondBreakFlag.set(false);
            BluetoothBondManager.logFlow(flow, "pair preempted cleanup done, create bond");
            m.createBond(flow, device);
        } else if (now - time > BluetoothBondManager.PREEMPT_WINDOW_MS) {
            m.cancelPairTimeout();
            m.failFlow(flow, "preempted_cleanup_timeout");
        }
    }
}
