package app.coordinator;

import app.bridge2.BluetoothBondManager;
import app.translation.config.BindingStatus;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * A step of BluetoothBondManager's bond cleanup. The A2DP disconnect was accepted; 2 s later the cleanup goes on with the GATT link.
 */
public final class A2dpDisconnectStep implements Consumer<Object> {
    public final int mode;
    public final BluetoothBondManager manager;
    public final BindingStatus flow;
    public final boolean flag;

    public A2dpDisconnectStep(int mode, BluetoothBondManager manager, BindingStatus flow, boolean flag) {
        this.mode = mode;
        this.manager = manager;
        this.flow = flow;
        this.flag = flag;
    }

    @Override
    public void accept(Object tick) {
        manager.disconnectGatt(flow);
    }
}
