package app.notification;

import com.dravelio.glasses.device.notification.data.bean.NotificationItem;
import com.dravelio.glasses.device.notification.ui.NotificationActivity;

/**
 * The notification settings screen's answer when the permissions its switch asked for are
 * granted: the item that asked stays on (a refusal turns it off instead).
 */
public final class NotificationAccess {
    private NotificationAccess() {
    }

    public static void open(NotificationActivity activity) {
        NotificationItem item = activity.selectedItem;
        if (item != null) {
            item.setEnable(true);
        }
    }
}
