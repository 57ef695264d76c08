/*
 * Keeps a NotificationActivity reference in a final field assigned once by its constructor.
 */
package app.notification.adapter;

import com.dravelio.glasses.device.notification.ui.NotificationActivity;

public final class ActivityHolder {

    public final NotificationActivity activity;

    public ActivityHolder(NotificationActivity activity) {
        this.activity = activity;
    }
}
