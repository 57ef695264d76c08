/*
 * Runs when a completion succeeds, with its branch picked by the constructor's integer. With 0 it
 * takes a PrompterListVm after the glass-name clearing task finishes: it clears the glass file
 * name on each loaded item, records the current device address as the last synced one and clears
 * both pending flags. Any other value takes a NavigationMainActivity whose countdown ran out: it
 * resets the countdown fields, shows a toast, cancels navigation with DISCONNECT_TIMEOUT and
 * finishes the activity.
 */
package prompter;

import app.binding3.ObservableArrayList;
import android.text.TextUtils;
import app.binding.DeviceCache;
import app.device.ToastUtils;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.glasses.R;
import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity;
import java.util.ArrayList;

public final class SyncMarkClearTask implements io.reactivex.rxjava3.functions.Action {
    public final int switchValue;
    public final Object target;

    public SyncMarkClearTask(Object target, int i10) {
        this.switchValue = i10;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.switchValue) {
            case 0: {
                PrompterListVm vm = (PrompterListVm) this.target;
                ArrayList contents = (ObservableArrayList) vm.contentState.items;
                int size = contents.size();
                int i = 0;
                // Names are cleared on the loaded items directly, without reloading the list, and
                // null entries are skipped.
                while (i < size) {
                    Object o = contents.get(i);
                    i++;
                    PrompterContent content = (PrompterContent) o;
                    if (content != null) {
                        content.setGlassFileName(null);
                    }
                }
                String addr = DeviceCache.getPref("device_address");
                // The address is stored only when it is non-empty, so an unknown device leaves the
                // previously saved address in place.
                if (!TextUtils.isEmpty(addr) && !TextUtils.isEmpty(addr)) {
                    PrefsHolder.prefs.putString("prompter_last_synced_device_address", addr);
                }
                vm.deletePending = false;
                vm.clearMarksPending = false;
                AppLog.logDebug("PrompterListVm", "clearLocalSyncMarksAfterRebind: glass names cleared");
                return;
            }
            default: {
                NavigationMainActivity activity = (NavigationMainActivity) this.target;
                // The countdown fields are reset before the activity finishes, so it no longer
                // holds the expired subscription.
                activity.countdownSubscription = null;
                activity.countdownSeconds = 0;
                AppLog.logInfoDefault("navMain, disconnect countdown timed out, cancelling navigation");
                ToastUtils.show(activity, R.string.navigation_cancelled_disconnect);
                activity.navigationCoordinator.cancel("DISCONNECT_TIMEOUT");
                activity.finish();
                return;
            }
        }
    }
}
