/*
 * Handles taps on the preview error dialog's buttons, choosing the action by kind. Kind 0 tries to
 * turn Wi-Fi on, logs the outcome and dismisses the dialog. Any other kind dismisses the dialog
 * and closes the activity.
 */
package preview.ui.live;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;

import com.dravelio.glasses.preview.ui.PreviewActivity;



public final class PreviewClickListener implements View.OnClickListener {
    public final int kind;
    public final PreviewActivity activity;

    public PreviewClickListener(PreviewActivity previewActivity, int kind) {
        this.kind = kind;
        this.activity = previewActivity;
    }

    @Override
    public final void onClick(View view) {
        boolean enabled;
        PreviewActivity previewActivity = this.activity;
        switch (this.kind) {
            case 0:
                int defaultState = PreviewActivity.DEFAULT_STATE;
                WifiManager wifiManager = (WifiManager) previewActivity.getApplicationContext().getSystemService("wifi");
                if (wifiManager != null) {
                    // From Android Q onward the system settings panel is opened instead, and
                    // enabled is logged as false because the user's choice is not known here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // apps can no longer toggle Wi-Fi directly; open the system panel instead
                        Intent intent = new Intent("android.settings.panel.action.WIFI");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        previewActivity.startActivity(intent);
                        enabled = false;
                    } else {
                        // setWifiEnabled returns whether the request was accepted.
                        enabled = wifiManager.setWifiEnabled(true);
                    }
                } else {
                    // Without a WifiManager nothing is attempted, and false is logged.
                    enabled = false;
                }
                app.format.LogFormatter.log("enableWifi success = ", enabled);
                // The dialog closes whether or not Wi-Fi was enabled.
                previewActivity.errorDialog.dismiss();
                break;
            default:
                previewActivity.errorDialog.dismiss();
                // Dismissing first closes the dialog before its activity finishes.
                previewActivity.finish();
                break;
        }
    }
}
