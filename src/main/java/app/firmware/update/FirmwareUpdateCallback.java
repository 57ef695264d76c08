/*
 * Serves as both a click handler and a permission result callback for FirmwareUpdateFragment: with
 * type 0 a click confirms the user's choice, and with any other type it opens the system Wi-Fi
 * settings. A granted permission request starts the pipeline through startElveVoPipeline, while a
 * denial leaves the fragment unchanged.
 */
package app.firmware.update;

import android.content.Intent;
import android.net.wifi.WifiManager;

import com.permissionx.guolindev.callback.RequestCallback;
import ui.dialog.ClickHandler;

import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpdateFragment;

import java.util.List;

public final class FirmwareUpdateCallback implements ClickHandler, RequestCallback {

    public final FirmwareUpdateFragment fragment;
    public final int type;

    public FirmwareUpdateCallback(FirmwareUpdateFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onClick() {
        FirmwareUpdateFragment f = this.fragment;
        switch (this.type) {
            case 0: {
                f.onUserConfirmed();
                break;
            }
            default: {
                WifiManager manager = FirmwareUpdateFragment.wifiManager;
                f.getClass();
                // Opens the screen through the android.settings.WIFI_SETTINGS action, which needs
                // the fragment attached to a host for startActivity to work.
                f.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                break;
            }
        }
    }

    @Override
    public void onResult(boolean isSuccess, List<String> permissions, List<String> deniedPermissions) {
        WifiManager manager = FirmwareUpdateFragment.wifiManager;
        FirmwareUpdateFragment f = this.fragment;
        if (isSuccess) {
            f.startElveVoPipeline();
        } else {
            f.getClass();
        }
    }
}
