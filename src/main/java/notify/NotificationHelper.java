package notify;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.bluetooth.BtConnectionRegistry;
import app.db.dao.DbCallable;
import app.db.PooledQuery;
import app.imaging2.SyncTask;
import app.log.AppLog;
import app.model.tagged.TaggedValue;
import app.notify.CallStateDispatcher;
import app.notify.NotificationUtils;
import app.util4.ImageBackupUtils;

import com.dravelio.base.db.AppDatabase;

import db.migrations.MigrationConstants;

import java.util.Arrays;
import java.util.List;

/**
 * Sends an app notification posted on the phone to the glasses as "app name" and its text, when
 * the stored notification settings let app notifications through (type 0x80, other apps). The
 * system's, this app's and the music players' notifications stay on the phone.
 */
public final class NotificationHelper {
    private static final int TYPE_OTHER_APPS = 0x80;
    private static final int TYPE_DISABLED = 0x99;

    private NotificationHelper() {
    }

    public static void handleNotification(Context context, Notification notification, String packageName) throws Exception {
        if (TextUtils.isEmpty(packageName) || packageName.equals(context.getPackageName())
                || Arrays.asList(NotificationUtils.APP_PACKAGES).contains(packageName)
                || Arrays.asList(NotificationUtils.MUSIC_PACKAGES).contains(packageName)) {
            return;
        }
        // The listener service calls in on the main thread, where Room refuses queries: the
        // settings are read and the message sent on the phone relay's worker.
        CallStateDispatcher.worker.execute(() -> {
            try {
                send(context, notification, packageName);
            } catch (Exception e) {
                AppLog.logTrace("notification send failed: " + e.getMessage());
            }
        });
    }

    private static void send(Context context, Notification notification, String packageName) throws Exception {
        PooledQuery query = PooledQuery.obtain(0, "SELECT * FROM Notification ORDER BY type ASC");
        DbCallable settingsQuery = new DbCallable(9, ((AppDatabase) MigrationConstants.DEFAULT_SPEC.target).notificationDao(), query);
        List settings = (List) settingsQuery.call();
        TaggedValue setting = NotificationUtils.resolveNotificationSetting(TYPE_OTHER_APPS, settings);
        if (setting.key == TYPE_DISABLED) {
            AppLog.logMessage("notification not sent: " + packageName + ", " + setting.label);
            return;
        }
        String appName = packageName;
        PackageManager packageManager = context.getPackageManager();
        try {
            appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logMessage("notification app name unknown: " + packageName);
        }
        String text = NotificationUtils.extractNotificationText(notification, packageName, appName);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ImageBackupUtils.runIfAllowed(new SyncTask(setting.key, 1, BtConnectionRegistry.aiModule, appName, text));
    }
}
