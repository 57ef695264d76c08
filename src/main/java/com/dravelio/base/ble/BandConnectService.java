/*
 * Runs as a foreground service with a connected-device notification, then registers
 * bluetooth-state, time-change, call-state and SMS listeners, and starts the BLE manager on each
 * start command. Each registration has its own try block, so one failure does not stop the rest,
 * and a boolean flag records each success so onDestroy undoes only what succeeded. If the
 * foreground start throws, the service stops itself before registering anything, and
 * onStartCommand then skips BLE startup.
 */
package com.dravelio.base.ble;

import app.playback.CodeCallback;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import app.binding.BindingStateHolder;
import app.binding.BleSessionHolder;

import android.content.pm.ServiceInfo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import app.notify.CallStateDispatcher;

import app.timechange.TimeChangeReceiver;

import app.log.AppLog;
import com.dravelio.glasses.R;

/**
 * app在后台时保证蓝牙连接
 */
public class BandConnectService extends Service {
    public static final int defaultId = 0;
    /**
     * Each of these flags is set only after its registration call returns without throwing, and
     * onDestroy clears it after trying to unregister.
     */
    public boolean bluetoothReceiverRegistered;
    public boolean timeReceiverRegistered;
    public boolean phoneReceiverRegistered;
    public boolean smsObserverRegistered;
    public boolean foregroundStarted;
    /**
     * Set only when startForeground throws; onStartCommand checks it together with
     * foregroundStarted to refuse BLE startup.
     */
    public boolean foregroundFailed;

    public final Notification createNotification() {
        final String CHANNEL_ID = "dravelio_foreground_service_channel_id";

        String channelName = getString(R.string.foreground_channel_name);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(getString(R.string.foreground_channel_description));
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Runs on every onCreate; creating a channel with an id that already exists reuses that
        // channel rather than adding a second one.
        manager.createNotificationChannel(channel);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setContentTitle(getString(R.string.foreground_notification_title));
        notificationBuilder.setContentText(getString(R.string.foreground_notification_text));

        // On Android 8.0 and later the channel importance set above governs how the notification
        // is shown, and this priority applies only on older releases.
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_small);
        notificationBuilder.setNumber(0);
        return notificationBuilder.build();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // A null binder means clients can start this service but not bind to it.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        AppLog.logMessage("onCreate");

        // The foreground start must come before any registration, because a failure here returns
        // early and leaves every registration flag false for onDestroy.
        try {
            Notification notification = createNotification();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // From Android 10 the service type is passed explicitly; both branches use
                // notification id 789.
                ServiceCompat.startForeground(this, 789, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
            } else {
                startForeground(789, notification);
            }
            foregroundStarted = true;
        } catch (RuntimeException e) {
            AppLog.logTrace("BandConnectService startForeground failed: " + e.getMessage());
            foregroundStarted = false;
            foregroundFailed = true;
            stopSelf();
            return;
        }

        try {
            BindingStateHolder.register(this);
            bluetoothReceiverRegistered = true;
        } catch (RuntimeException e) {
            AppLog.logTrace("BluetoothStateReceiver register failed: " + e.getMessage());
        }

        try {

            TimeChangeReceiver timeChangeReceiver = TimeChangeReceiver.INSTANCE;
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);

            // Context.RECEIVER_EXPORTED exists only from API 33, so older releases use the
            // two-argument overload without a flag.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(
                        timeChangeReceiver,
                        intentFilter,
                        Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(timeChangeReceiver, intentFilter);
            }
            timeReceiverRegistered = true;
        } catch (RuntimeException e) {
            AppLog.logTrace("TimeChangeReceiver register failed: " + e.getMessage());
        }

        try {
            CallStateDispatcher.register(this);
            phoneReceiverRegistered = true;
        } catch (RuntimeException e) {
            AppLog.logTrace("PhoneStateReceiver register failed: " + e.getMessage());
        }

        try {
            // Unlike the other blocks, the flag takes the value that register returns, so a false
            // result without an exception leaves nothing for onDestroy to undo.
            smsObserverRegistered = CodeCallback.register(this);
        } catch (RuntimeException e) {
            AppLog.logTrace("SmsObserver register failed: " + e.getMessage());
        }
    }

    @Override
    public final void onDestroy() {
        // The service flag is reset even if unregistering throws, so a later onDestroy does not
        // try again.
        if (bluetoothReceiverRegistered) {
            try {
                unregisterReceiver(BindingStateHolder.bluetoothReceiver);
            } catch (RuntimeException e) {
                AppLog.logTrace("BluetoothStateReceiver unregister failed: " + e.getMessage());
            }
            bluetoothReceiverRegistered = false;
        }

        if (timeReceiverRegistered) {
            try {
                unregisterReceiver(TimeChangeReceiver.INSTANCE);
            } catch (RuntimeException e) {
                AppLog.logTrace("TimeChangeReceiver unregister failed: " + e.getMessage());
            }
            timeReceiverRegistered = false;
        }

        if (phoneReceiverRegistered) {
            try {
                // The dispatcher keeps its own flags for its broadcast receiver and its telephony
                // listener, and only the parts that are flagged are undone.
                if (CallStateDispatcher.receiverRegistered) {
                    unregisterReceiver(CallStateDispatcher.receiver);
                    CallStateDispatcher.receiverRegistered = false;
                }
                if (CallStateDispatcher.listenerRegistered) {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    // From Android 12 the listener is a TelephonyCallback; on older releases,
                    // listening with LISTEN_NONE stops all PhoneStateListener events.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        telephonyManager.unregisterTelephonyCallback(CallStateDispatcher.telephonyCallback);
                    } else {
                        telephonyManager.listen(CallStateDispatcher.phoneListener, android.telephony.PhoneStateListener.LISTEN_NONE);
                    }
                    CallStateDispatcher.listenerRegistered = false;
                }
            } catch (RuntimeException e) {
                AppLog.logTrace("PhoneStateReceiver unregister failed: " + e.getMessage());
            }
            phoneReceiverRegistered = false;
        }

        if (smsObserverRegistered) {
            try {
                // A null observer is only logged, and CodeCallback.registered is left as it was.
                if (CodeCallback.observer == null) {
                    AppLog.logMessage("SmsObserver is null!");
                } else {
                    AppLog.logMessage("SmsObserver unregister");
                    getContentResolver().unregisterContentObserver(CodeCallback.observer);
                    CodeCallback.registered = false;
                    CodeCallback.observer = null;
                }
            } catch (RuntimeException e) {
                AppLog.logTrace("SmsObserver unregister failed: " + e.getMessage());
            }
            smsObserverRegistered = false;
        }

        if (foregroundStarted) {
            // true also removes the notification shown by startForeground.
            stopForeground(true);
            foregroundStarted = false;
        }
        AppLog.logTrace("服务onDestroy");
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        AppLog.logMessage("onStartCommand: " + startId);
        // Covers commands that arrive after onCreate stopped early: stopSelf(startId) stops the
        // service only if this is its latest start, and START_NOT_STICKY keeps the system from
        // recreating it.
        if (foregroundFailed || !foregroundStarted) {
            AppLog.logTrace("BandConnectService skip BLE startup, foreground unavailable");
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        BleSessionHolder.manager.startBle();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and this BLE startup again; the intent is never read here, so a null intent on
        // restart does no harm.
        return START_STICKY;
    }
}
