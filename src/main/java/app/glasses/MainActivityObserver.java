/*
 * Handles androidx lifecycle Observer callbacks for MainActivity, with one class serving three
 * feeds chosen by the mode given at construction. Mode 0 logs a device removal and starts
 * BondCleanup. Mode 1 shows or dismisses a low-storage dialog kept in the activity's spareDialog
 * field. Any other mode treats the value as a TelePlayStateInfo and may auto-launch through
 * ZalvalixAutoLauncher. spareDialog is shared with the activity, and this observer both creates
 * and clears it.
 */
package app.glasses;

import app.binding.DeviceCache;

import android.app.Dialog;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import app.lorromex.PlaybackStateHolder;

import app.log.AppLog;
import app.util3.AlertDialogBuilder;
import app.navigation.callback.DispatchingHandler;
import app.firmware.ota.OtaDialog;
import app.galroza.ZalvalixAutoLauncher;

import device.BondCleanup;
import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

// Observer for MainActivity: mode 0 device removal, mode 1 device storage state, otherwise zalvalix play state.
public final class MainActivityObserver implements Observer {
    public final MainActivity activity;
    /**
     * Values 0 and 1 pick their own branches, and any other value, negatives included, falls to
     * the play-state branch. The mode must match the type of value the observer receives, or the
     * cast in that branch throws ClassCastException.
     */
    public final int mode;

    public MainActivityObserver(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0: {
                int defaultTab = MainActivity.DEFAULT_TAB;
                // The cast is only for logging. A null value logs as "null" and cleanup still
                // runs, but a non-Boolean value throws before BondCleanup.start is reached.
                AppLog.logInfoDefault("DeviceRemoveListener, onChanged isRemove = " + ((Boolean) obj));
                BondCleanup.start(6);
                return;
            }
            case 1: {
                Integer state = (Integer) obj;
                int defaultTab = MainActivity.DEFAULT_TAB;
                AppLog.logMessage("DeviceStorageInfoCallback(Main), onChanged state = " + state);
                // state must not be null, because intValue() would throw NullPointerException.
                // Only 0 dismisses; any other value, such as 1 or -1, takes the show path.
                if (state.intValue() == 0) {
                    Dialog dialog = mainActivity.spareDialog;
                    if (dialog != null && dialog.isShowing()) {
                        mainActivity.spareDialog.dismiss();
                    }
                    // The field is cleared even when the dialog was not showing, so the next
                    // non-zero state builds a fresh dialog instead of testing a dismissed one.
                    mainActivity.spareDialog = null;
                } else {
                    String pref = DeviceCache.getPref("device_allwinner_firmware_version");
                    // While the firmware version preference is null or empty, the state is only
                    // logged and no dialog is shown. A later non-zero state can still show the
                    // dialog once the preference has a value.
                    if (TextUtils.isEmpty(pref)) {
                        AppLog.logTrace("DeviceStorageInfoCallback(Main), return showDeviceLowStorageDialog, allWinnerFirmwareVersion = " + pref);
                    } else {
                        Dialog dialog2 = mainActivity.spareDialog;
                        // While a dialog is already showing, repeated non-zero states do nothing,
                        // so dialogs never stack.
                        if (dialog2 == null || !dialog2.isShowing()) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(mainActivity);
                            alertDialogBuilder.message = mainActivity.getString(R.string.firmware_update_low_storage);
                            alertDialogBuilder.cancelable = true;
                            alertDialogBuilder.setPositiveButton(R.string.app_ok, new DispatchingHandler(29));
                            // The dialog is stored before show() so that a later state 0 finds it
                            // and dismisses it.
                            mainActivity.spareDialog = new OtaDialog(alertDialogBuilder);
                            mainActivity.spareDialog.show();
                        }
                    }
                }
                return;
            }
            default: {
                TelePlayStateInfo telePlayStateInfo = (TelePlayStateInfo) obj;
                int defaultTab = MainActivity.DEFAULT_TAB;
                // A null play state is ignored.
                if (telePlayStateInfo != null) {
                    TelePlayStateInfo.TeleActiveType active = telePlayStateInfo.getActive();
                    // Only Start and Resume can auto-launch the zalvalix. Any other active
                    // type, including null, returns here.
                    if (active != TelePlayStateInfo.TeleActiveType.Start && active != TelePlayStateInfo.TeleActiveType.Resume) {
                        return;
                    }
                    // An attached parked session takes priority: the file name is logged and
                    // nothing is launched.
                    if (PlaybackStateHolder.INSTANCE.isAttached()) {
                        AppLog.logMessage("MainActivity, zalvalix auto-launch skipped: parked session active, file=" + telePlayStateInfo.getFileName());
                        return;
                    }
                    ZalvalixAutoLauncher.tryLaunch(mainActivity, telePlayStateInfo, null);
                    return;
                }
                return;
            }
        }
    }
}
