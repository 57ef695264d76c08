package callbacks;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.notification.ui.NotificationActivity;

/**
 * The notification screen's step once its permission request is granted: app notifications reach
 * the glasses only through notification-listener access, so the system's access settings open
 * with the hint that asks for it.
 */
public final class CodeCallback {
    private CodeCallback() {
    }

    public static void onGranted(NotificationActivity activity) {
        activity.showPermissionHint(R.string.notification_access_hint);
    }
}
