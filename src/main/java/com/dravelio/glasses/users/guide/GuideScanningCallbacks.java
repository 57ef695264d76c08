/*
 * One callback class serves the scanning screen in several roles, with mode choosing the behavior.
 * As an Rx consumer, mode 0 ends preflight on a poll error and mode 1 moves to the scanned list.
 * Any other mode polls the bond state of the device being waited on and ends preflight with a
 * reason string. As an activity result callback, mode 2 handles the Bluetooth enable request and
 * other modes handle the location screen. As a click handler, mode 4 opens location settings and
 * other modes close the activity.
 */
package com.dravelio.glasses.users.guide;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import app.translation.config.BindingStatus;
import app.translation.config.SharedPools;
import app.bridge2.BridgeAdapter;
import app.keepalive.KeepAliveHelper;
import ui.dialog.ClickHandler;
import io.reactivex.rxjava3.functions.Consumer;
import app.log.AppLog;


public final class GuideScanningCallbacks implements Consumer, ActivityResultCallback, ClickHandler {
    /**
     * Fixed at construction. Each interface method switches on it, so an instance acts in one role
     * only.
     */
    public final int mode;
    public final GuideScanningActivity activity;

    public GuideScanningCallbacks(GuideScanningActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void accept(Object obj) {
        GuideScanningActivity activity = this.activity;
        switch (mode) {
            case 0:
                int i = GuideScanningActivity.DEFAULT_SCAN_STATE;
                activity.finishPreflight("poll_error");
                return;
            case 1:
                Long l = (Long) obj;
                int i2 = GuideScanningActivity.DEFAULT_SCAN_STATE;
                activity.getClass();
                activity.startActivity(new Intent(activity, GuideScannedActivity.class));
                activity.finish();
                return;
            default:
                Long l2 = (Long) obj;
                // If the awaited device is gone, preflight ends with "device_lost".
                BluetoothDevice device = activity.waitingDevice;
                if (device == null) {
                    activity.finishPreflight("device_lost");
                    return;
                }

                BridgeAdapter adapter = BridgeAdapter.getInstance(activity);
                adapter.getClass();
                int state = BridgeAdapter.getBondState(device);
                String address = device.getAddress();
                // With no bond, waiting continues only if this address is pending a local unbond
                // and the screen's flow is still current. Otherwise the reason records whether the
                // unbond was local.
                if (state == BluetoothDevice.BOND_NONE) {
                    boolean localUnbond = KeepAliveHelper.getInstance().isPendingUnbondAddress(address);
                    BindingStatus flow = activity.bondFlow;
                    if (localUnbond && flow != null && SharedPools.POOL.isCurrentFlow(flow)) {
                        AppLog.logMessage("BtBondFlow localSystemUnbond wait manager confirmation flowId=" + flow.flowId + " address=" + address);
                    } else {
                        activity.finishPreflight(localUnbond ? "bond_none_unconfirmed" : "bond_none_confirmed");
                    }
                } else if (state == BluetoothDevice.BOND_BONDED && activity.bondFlow == null) {
                    if (!activity.startLocalUnbond(address, device, "bonding_settled")) {
                        activity.finishPreflight("bonding_settled_flow_rejected");
                    }
                } else {
                    // Reached while bonding, or when bonded with a flow. A flow that is no longer
                    // current ends preflight; otherwise waiting continues until 10 s have passed
                    // since waitStartTime.
                    BindingStatus flow = activity.bondFlow;
                    if (flow != null && !SharedPools.POOL.isCurrentFlow(flow)) {
                        activity.finishPreflight("flow_terminal_bond_still_exists");
                    } else if (System.currentTimeMillis() - activity.waitStartTime >= 10000) {
                        AppLog.logWarnDefault("BtBondFlow localSystemUnbond retain reason=TIMEOUT address=" + address + " bondState=" + state);
                        activity.finishPreflight("timeout");
                    }
                }
                return;
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        switch (mode) {
            case 2:
                ActivityResult result = (ActivityResult) obj;
                GuideScanningActivity activity = this.activity;
                // The in-progress flag is cleared whatever the result, before the outcome is
                // checked.
                activity.bluetoothEnableRequesting = false;
                StringBuilder sb = new StringBuilder("Bluetooth enable request result = ");
                app.format.LogFormatter.logAppend(result.getResultCode(), sb);
                // On approval, Bluetooth and location are checked again; a refusal closes the
                // scanning screen.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    activity.checkBluetoothAndLocation();
                    return;
                } else {
                    activity.finish();
                    return;
                }
            default:
                ActivityResult result2 = (ActivityResult) obj;
                GuideScanningActivity activity2 = this.activity;
                // On RESULT_OK the scan permissions are requested; any other result closes the
                // screen.
                activity2.locationGuideShown = false;
                if (result2.getResultCode() == Activity.RESULT_OK) {
                    activity2.requestScanPermissions();
                    return;
                } else {
                    activity2.finish();
                    return;
                }
        }
    }

    @Override
    public void onClick() {
        GuideScanningActivity activity = this.activity;
        switch (mode) {
            case 4:
                int i = GuideScanningActivity.DEFAULT_SCAN_STATE;
                activity.getClass();
                // The system location settings screen is started with request code 17.
                activity.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 17);
                return;
            default:
                // Any mode other than 4 simply closes the scanning screen.
                activity.finish();
                return;
        }
    }
}
