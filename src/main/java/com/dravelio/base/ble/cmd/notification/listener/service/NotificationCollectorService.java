/*
 * Receives every posted status-bar notification and, while the stored device_bound flag is true,
 * passes the Notification and its source package name to NotificationHelper.handleNotification.
 * The flag defaults to true when absent, so forwarding stops only once false has been stored.
 * Nothing is kept between calls, and each callback is handled on its own.
 */
package com.dravelio.base.ble.cmd.notification.listener.service;

import app.live.VersionedLiveData;

import app.binding.DeviceCache;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.log.AppLog;

import app.prefs2.PrefsHolder;

import notify.NotificationHelper;

@SuppressLint("OverrideAbstract")
public class NotificationCollectorService extends NotificationListenerService {

    @Override
    public final void onCreate() {
        super.onCreate();
        AppLog.logMessage("NotificationCollectorService onCreate");
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
        AppLog.logMessage("onNotificationPosted");
        VersionedLiveData liveData = DeviceCache.deviceLock;
        if (PrefsHolder.prefs.preferences.getBoolean("device_bound", true)) {
            Notification notification = sbn.getNotification();
            String pkg = sbn.getPackageName();
            // Any exception from the handler is caught and printed, so one notification that fails
            // to process does not propagate out of the listener callback.
            try {
                NotificationHelper.handleNotification(this, notification, pkg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
