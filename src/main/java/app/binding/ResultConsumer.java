/*
 * A Callback with two behaviours, chosen by the constructor through kind. Kind 0 continues the
 * Bluetooth bond cleanup for a flow by removing the phone's bond. It does so only while that flow
 * is still the current one in SharedPools.POOL, and otherwise finishes it with the reason
 * "cleanup_rebind_grace". Kind 1 handles a failed location lookup for a navigation search. It logs
 * the error, then stops the progress indicator and shows a toast only when the search identified
 * by query, time and flag is still current.
 */
package app.binding;

import com.dravelio.glasses.R;

import android.bluetooth.BluetoothDevice;

import app.device.ToastUtils;
import app.func.Callback;
import app.log.AppLog;
import app.translation.config.BindingStatus;
import app.translation.config.SharedPools;
import device.BondCleanup;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;

public final /* synthetic */ class ResultConsumer implements Callback {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object owner;
    public final /* synthetic */ Object extra;
    public final /* synthetic */ long time;
    public final /* synthetic */ boolean flag;

    public /* synthetic */ ResultConsumer(BindingStatus bindingStatus, BluetoothDevice bluetoothDevice, boolean flag, long time) {
        this.kind = 0;
        this.owner = bindingStatus;
        this.extra = bluetoothDevice;
        this.flag = flag;
        this.time = time;
    }

    @Override // app.func.Callback
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                BindingStatus bindingStatus = (BindingStatus) this.owner;
                // A flow that is no longer current is finished without touching the phone's bond.
                if (SharedPools.POOL.isCurrentFlow(bindingStatus)) {
                    BondCleanup.removePhoneBond(bindingStatus, (BluetoothDevice) this.extra, this.flag, this.time);
                } else {
                    SharedPools.POOL.finishFlow(bindingStatus, "cleanup_rebind_grace");
                }
                return;
            default:
                NavigationSearchActivity navigationSearchActivity = (NavigationSearchActivity) this.owner;
                // For kind 1 the accepted value is treated as a Throwable.
                AppLog.logWarnDefault("navSearch, searchPoi location failed: " + ((Throwable) obj));
                // Results for an older or replaced search are ignored after logging, so they
                // cannot reset a newer search's state.
                if (navigationSearchActivity.isCurrent((String) this.extra, this.time, this.flag)) {
                    navigationSearchActivity.searchInFlight = false;
                    navigationSearchActivity.viewModel.progressVisible.set(Boolean.FALSE);
                    ToastUtils.showToast(navigationSearchActivity, R.string.failed_to_obtain_location);
                    return;
                }
                return;
        }
    }

    /**
     * The time argument comes before the query here, but both are stored in the same fields that
     * isCurrent is given.
     */
    public /* synthetic */ ResultConsumer(NavigationSearchActivity navigationSearchActivity, long time, String query, boolean flag) {
        this.kind = 1;
        this.owner = navigationSearchActivity;
        this.extra = query;
        this.time = time;
        this.flag = flag;
    }
}
