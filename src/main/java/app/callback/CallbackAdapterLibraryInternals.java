package app.callback;

import android.bluetooth.BluetoothGatt;
import android.view.View;

import com.jieli.jl_bt_ota.interfaces.bt.OnBtBleListener;
import com.jieli.jl_bt_ota.tool.ble.BtBleCallbackManager;
import com.jieli.jl_bt_ota.tool.callback.BaseCallbackHelper;

/**
 * Library code that R8 merged into {@link CallbackAdapter}: material's SideSheetBehavior
 * accessibility action (settle to the given state), media3's player listener events (timeline and
 * state changes) and JieLi's services-discovered callback handler. Those libraries hold them;
 * nothing in the app calls them, so this file stays out of the build (build/excluded.txt).
 */
final class CallbackAdapterLibraryInternals implements Q.r_2, w0.i_2, BaseCallbackHelper.ICallbackHandler {
    final Object target;
    final int tag;
    int mode;

    CallbackAdapterLibraryInternals(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public boolean g(View view) {
        ((SideSheetBehavior) target).w(tag);
        return true;
    }

    @Override
    public void invoke(Object arg) {
        int m = mode;
        t0.K htmlBuilderHelper = (t0.K) arg;
        // Mode 0 passes only tag. Every other mode also needs target to be a t0.y_2.
        switch (m) {
            case 0:
                t0.Q_2 timeline = ((MediaPeriodState) target).timeline;
                htmlBuilderHelper.s(tag);
                break;
            default:
                htmlBuilderHelper.i((t0.y_2) target, tag);
                break;
        }
    }

    @Override
    public void onHandle(Object listener) {
        OnBtBleListener gatt = (OnBtBleListener) listener;
        // The GATT in target and tag are forwarded with the listener being handled.
        BtBleCallbackManager.notifyServicesDiscovered((BluetoothGatt) target, tag, gatt);
    }
}
