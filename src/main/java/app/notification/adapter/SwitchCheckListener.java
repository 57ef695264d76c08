/*
 * Handles a user toggling a notification switch. It writes the new state into the item and records
 * the item as the activity's selection. When the item ends up enabled, it makes sure the access
 * that item's type needs is present. Call items need phone and contact permissions, SMS items need
 * SMS and contact permissions, and any other type needs notification listener access.
 */
package app.notification.adapter;

import android.widget.CompoundButton;

import app.db.dao.TaggedDelegate;
import app.delegate.ResultDispatcher;
import app.keepalive.AppUtils;
import app.log.AppLog;
import com.dravelio.glasses.R;
import com.dravelio.glasses.device.notification.data.bean.NotificationItem;
import com.dravelio.glasses.device.notification.ui.NotificationActivity;
import permission.PermissionViewModel;
import app.permission.PermissionUtils;

import java.util.ArrayList;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final NotificationAdapter adapter;
    public final NotificationItem item;

    public SwitchCheckListener(NotificationAdapter adapter, NotificationItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        NotificationAdapter notificationAdapter = this.adapter;
        notificationAdapter.getClass();
        // Only presses count, so checked changes made by code, such as when a row is bound, do not
        // change the item or trigger permission prompts.
        if (buttonView.isPressed()) {
            NotificationItem it = this.item;
            // The item changes before the holder check, so its state updates even when no activity
            // is attached.
            it.setEnable(isChecked);
            ResultDispatcher holder = notificationAdapter.activityHolder;
            if (holder != null) {
                NotificationActivity act = (NotificationActivity) holder.target;
                act.selectedItem = it;
                // The enable value is read back from the item after setEnable, so the permission
                // branch follows what the item now holds.
                Boolean enable = (Boolean) it.enable.mValue;
                Integer type = (Integer) it.type.mValue;
                AppLog.logMessage("onSwitchChanged: type = " + type + ", enable = " + enable);
                if (Boolean.TRUE.equals(enable)) {
                    // A null type becomes 128, which falls to the default branch and its
                    // notification-access check.
                    int t = type != null ? type.intValue() : 128;
                    switch (t) {
                        case 0:
                            // The prompt shows only when call permissions are missing; the
                            // delegate built from the activity and 28 is passed to receive the
                            // outcome.
                            if (!PermissionUtils.hasPermission(PermissionViewModel.callPermissions)) {
                                TaggedDelegate callback = new TaggedDelegate(act, 28);
                                ArrayList perms = new ArrayList();
                                perms.add("android.permission.READ_CALL_LOG");
                                perms.add("android.permission.CALL_PHONE");
                                perms.add("android.permission.READ_CONTACTS");
                                perms.add("android.permission.READ_PHONE_STATE");
                                perms.add("android.permission.ANSWER_PHONE_CALLS");
                                AppUtils.requestPermissionsWithRationale(act,
                                        perms,
                                        act.getString(R.string.call_permission_title),
                                        act.getString(R.string.call_permission_reason),
                                        callback);
                            }
                            break;
                        case 1:
                            // SMS items are handled like calls, with a shorter permission list and
                            // the delegate tagged 25.
                            if (!PermissionUtils.hasPermission(PermissionViewModel.smsPermissions)) {
                                TaggedDelegate callback2 = new TaggedDelegate(act, 25);
                                ArrayList perms2 = new ArrayList();
                                perms2.add("android.permission.READ_SMS");
                                perms2.add("android.permission.READ_CONTACTS");
                                AppUtils.requestPermissionsWithRationale(act,
                                        perms2,
                                        act.getString(R.string.sms_permission_title),
                                        act.getString(R.string.sms_permission_reason),
                                        callback2);
                            }
                            break;
                        default:
                            // Notification listener access is granted in system settings rather
                            // than through a runtime request, so only a hint is shown.
                            if (!AppUtils.isNotificationListenerEnabled(act)) {
                                act.showPermissionHint(R.string.notification_access_hint);
                            }
                            break;
                    }
                }
            }
        }
    }
}
