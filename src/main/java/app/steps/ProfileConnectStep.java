package app.steps;

import app.bridge2.BluetoothBondManager;
import app.translation.config.BindingStatus;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * BluetoothBondManager's delayed profile connect: once bonded, the headset (HFP) and then the A2DP
 * profile of the flow's device are connected.
 */
public final class ProfileConnectStep implements Consumer<Object> {
    public final int mode;
    public final BluetoothBondManager manager;
    public final BindingStatus flow;
    public final boolean flag;

    public ProfileConnectStep(int mode, BluetoothBondManager manager, BindingStatus flow, boolean flag) {
        this.mode = mode;
        this.manager = manager;
        this.flow = flow;
        this.flag = flag;
    }

    @Override
    public void accept(Object tick) {
        if (!manager.ensureActive(flow, "connect_profiles")) {
            return;
        }
        BluetoothBondManager.connectHeadset(manager, flow);
        BluetoothBondManager.connectA2dp(manager, flow);
    }
}
