/*
 * Handles a click on an OtaDialog button. Kind 0 stores an OTA type preference and sets the
 * firmware state on the setting screen. Any other kind opens the firmware update screen. The
 * dialog is dismissed in both cases.
 */
package app.firmware.ota;

import android.view.View;

import app.bridge2.BridgeAdapter;
import app.debug.actions.SettingFragment;
import app.prefs2.PrefsHolder;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final OtaDialog dialog;

    public DialogClickListener(OtaDialog otaDialog, int i) {
        kind = i;
        this.dialog = otaDialog;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                OtaDialog otaDialog = this.dialog;
                // The payload is read as a BridgeAdapter whose target is a SettingFragment; when
                // it is null, only the dismiss runs.
                BridgeAdapter bridgeAdapter = (BridgeAdapter) otaDialog.payload;
                if (bridgeAdapter != null) {
                    PrefsHolder.prefs.putInt(4, "firmware_update_ota_type");
                    ((SettingFragment) bridgeAdapter.target).setFirmwareState(true);
                }
                otaDialog.dismiss();
                return;
            default:
                OtaDialog otaDialog2 = this.dialog;
                BridgeAdapter bridgeAdapter2 = (BridgeAdapter) otaDialog2.payload;
                if (bridgeAdapter2 != null) {
                    ((SettingFragment) bridgeAdapter2.target).openFirmwareUpdate(true);
                }
                otaDialog2.dismiss();
                return;
        }
    }
}
