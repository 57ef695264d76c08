/*
 * Two sources write the shared incomingNumber: the exported phone-state receiver and a call-state
 * listener. On API 31 and up the listener is a TelephonyCallback; below that it is a
 * PhoneStateListener. dispatchCallState keeps lastState so that only the step into ringing
 * triggers a send. The send reads the notification table on a single worker thread, so sends run
 * one at a time in ringing order.
 */
package app.notify;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.bluetooth.BtConnectionRegistry;
import app.db.PooledQuery;
import app.db.dao.DbCallable;
import app.imaging2.SyncTask;
import app.log.AppLog;
import app.model.tagged.TaggedValue;
import app.util4.ImageBackupUtils;

import com.dravelio.base.db.AppDatabase;

import db.migrations.MigrationConstants;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The phone-call relay the connection service registers: the phone-state broadcast gives the
 * caller's number, the call-state listener the state (on API 31 and up a second later, so the
 * number is in first); a call that starts ringing goes to the glasses as a phone notification
 * (type 0, the number) when the stored notification settings let calls through.
 */
public final class CallStateDispatcher {
    /**
     * Notification setting type looked up for phone calls.
     */
    private static final int TYPE_PHONE = 0;
    /**
     * Key of a resolved setting meaning calls must not be forwarded; its label is logged as the
     * reason.
     */
    private static final int TYPE_DISABLED = 0x99;

    public static boolean receiverRegistered;
    public static boolean listenerRegistered;
    public static PhoneCallStateListener telephonyCallback;
    public static LegacyCallStateListener phoneListener;

    /**
     * Starts idle so the first ringing state counts as a change.
     */
    public static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Cleared when the call goes idle, so a later call without a number does not reuse the
     * previous caller's.
     */
    public static String incomingNumber;
    /**
     * A single thread, so database reads and sends happen off the thread that delivers call states
     * and in the order they were queued.
     */
    public static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Keeps the caller's number that the phone-state broadcast carries. */
    public static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // An empty extra keeps the earlier number instead of erasing it.
            if (!TextUtils.isEmpty(number)) {
                incomingNumber = number;
            }
        }
    };

    private CallStateDispatcher() {
    }

    /**
     * Can be called again. Each part registers once, and a missing permission leaves
     * listenerRegistered false, so a later call retries the listener while the receiver stays
     * registered.
     */
    public static synchronized void register(Context context) {
        if (!receiverRegistered) {
            // Exported because the phone-state broadcast is sent by the system.
            ContextCompat.registerReceiver(context, receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED);
            receiverRegistered = true;
        }
        if (listenerRegistered) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            AppLog.logMessage("call state listener not registered: READ_PHONE_STATE not granted");
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        // From API 31 the TelephonyCallback runs on the main executor; older versions fall back to
        // listen with LISTEN_CALL_STATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyCallback = new PhoneCallStateListener();
            telephonyManager.registerTelephonyCallback(ContextCompat.getMainExecutor(context), telephonyCallback);
        } else {
            phoneListener = new LegacyCallStateListener();
            telephonyManager.listen(phoneListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
        }
        // Set only after one of the two listeners was actually registered.
        listenerRegistered = true;
    }

    /** One call state (TelephonyManager.CALL_STATE_*), with the number when the listener has it. */
    public static synchronized void dispatchCallState(int state, String number) {
        if (!TextUtils.isEmpty(number)) {
            incomingNumber = number;
        }
        int previous = lastState;
        lastState = state;
        // Only the transition into ringing sends. Ringing followed by ringing gives one send; idle
        // followed by ringing gives another.
        if (state == TelephonyManager.CALL_STATE_RINGING && previous != TelephonyManager.CALL_STATE_RINGING) {
            // Captured now because an idle state can clear incomingNumber before the worker runs.
            String caller = incomingNumber;
            worker.execute(() -> sendIncomingCall(caller));
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            // Offhook keeps the number; only idle clears it.
            incomingNumber = null;
        }
    }

    public static void sendIncomingCall(String number) {
        // A missing number is sent as an empty string.
        String caller = TextUtils.isEmpty(number) ? "" : number;
        try {
            PooledQuery query = PooledQuery.obtain(0, "SELECT * FROM Notification ORDER BY type ASC");
            // Reads every notification row ordered by type; resolveNotificationSetting picks the
            // result for TYPE_PHONE from them.
            List settings = (List) new DbCallable(9, ((AppDatabase) MigrationConstants.DEFAULT_SPEC.target).notificationDao(), query).call();
            TaggedValue setting = NotificationUtils.resolveNotificationSetting(TYPE_PHONE, settings);
            if (setting.key == TYPE_DISABLED) {
                AppLog.logMessage("incoming call not sent: " + setting.label);
                return;
            }
            // The resolved key becomes the sync type, and the caller's number fills both text
            // arguments.
            ImageBackupUtils.runIfAllowed(new SyncTask(setting.key, 1, BtConnectionRegistry.aiModule, caller, caller));
        } catch (Exception e) {
            // Any failure, including the database read, is only logged; the call is not sent
            // again.
            AppLog.logTrace("incoming call send failed: " + e.getMessage());
        }
    }
}
