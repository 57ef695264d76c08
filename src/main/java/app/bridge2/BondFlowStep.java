package app.bridge2;

import app.translation.config.BindingStatus;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * BluetoothBondManager's timed bond flow steps: 0 the 30 s bond wait ran out; 1 retry the system
 * unbond; 2 Bluetooth is on again, resume the unbond; 3 the GATT link is down, unbond; 4 the 90 s
 * cleanup budget ran out.
 */
public final class BondFlowStep implements Consumer<Object> {
    public final BluetoothBondManager manager;
    public final BindingStatus flow;
    public final int mode;

    public BondFlowStep(BluetoothBondManager manager, BindingStatus flow, int mode) {
        this.manager = manager;
        this.flow = flow;
        this.mode = mode;
    }

    @Override
    public void accept(Object tick) {
        switch (mode) {
            case 0:
                if (manager.ensureActive(flow, "create_bond_timeout")) {
                    BluetoothBondManager.logFlow(flow, "pairing final result=FAILED reason=CREATE_BOND_TIMEOUT");
                    manager.failFlow(flow, "create_bond_timeout");
                }
                return;
            case 4:
                if (manager.ensureActive(flow, "cleanup_timeout")) {
                    BluetoothBondManager.logFlow(flow, "cleanup final result=FAILED reason=CLEANUP_TIMEOUT");
                    manager.failFlow(flow, "cleanup_timeout");
                }
                return;
            default:
                manager.unbondCurrentDevice(flow);
        }
    }
}
