/*
 * Handles the permission library's forward-to-settings step for the main activity: it logs the
 * event, clears the activity's pending notification-request flag and then shows the activity's
 * notification permission dialog.
 */
package app.text2;

import app.log.AppLog;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.request.ForwardScope;
import com.dravelio.glasses.MainActivity;

import java.util.List;

public final class ActionRouter implements ForwardToSettingsCallback {

    public final Object holder;

    public ActionRouter(Object obj) {
        this.holder = obj;
    }

    @Override
    public void onForwardToSettings(ForwardScope scope, List<String> deniedPermissions) {
        AppLog.logMessage("onForwardToSettings");
        // The holder has to be a MainActivity; any other object makes this cast throw
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) holder;
        mainActivity.notificationRequestPending = false;
        mainActivity.showNotificationPermissionDialog();
    }
}
