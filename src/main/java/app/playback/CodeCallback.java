/*
 * Forwards each newly arrived SMS to the glasses. register installs one observer on the whole SMS
 * provider tree; any change there makes onChange queue forwardNewest on a single worker thread,
 * which reads only the newest inbox row. Its id is compared with lastMessageId, so repeated
 * callbacks for the same message send nothing more. Unless the stored Notification settings
 * resolve SMS to the disabled key, a SyncTask with the resolved key, sender and body goes to
 * ImageBackupUtils.runIfAllowed.
 */
package app.playback;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.bluetooth.BtConnectionRegistry;
import app.db.PooledQuery;
import app.db.dao.DbCallable;
import app.imaging2.SyncTask;
import app.log.AppLog;
import app.model.tagged.TaggedValue;
import app.notify.NotificationUtils;
import app.util4.ImageBackupUtils;

import com.dravelio.base.db.AppDatabase;

import db.migrations.MigrationConstants;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SMS observer the connection service registers: a new message in the phone's inbox goes to
 * the glasses as an SMS notification (type 1), sender and text, when the stored notification
 * settings let SMS through. Each message is sent once.
 */
public final class CodeCallback extends ContentObserver {
    private static final int TYPE_SMS = 1;
    /**
     * A resolved setting key equal to this stops the send, and the setting's label is logged
     * instead.
     */
    private static final int TYPE_DISABLED = 0x99;
    private static final Uri SMS_URI = Uri.parse("content://sms/");
    private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

    /**
     * Set only inside register under the class lock; once registered is true, later calls return
     * true without registering again.
     */
    public static ContentObserver observer;
    public static boolean registered;

    public final Context context;
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Id of the last inbox row handled, guarded by this object's lock; it starts at -1 so the
     * first row read is taken as new.
     */
    public long lastMessageId = -1L;

    public CodeCallback(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    /** Registers the observer once; false when SMS may not be read. */
    public static synchronized boolean register(Context context) {
        if (registered) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            AppLog.logMessage("SmsObserver not registered: READ_SMS not granted");
            return false;
        }
        CodeCallback callback = new CodeCallback(new Handler(Looper.getMainLooper()), context.getApplicationContext());
        context.getContentResolver().registerContentObserver(SMS_URI, true, callback);
        observer = callback;
        registered = true;
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // The inbox and the settings are read off the main thread.
        worker.execute(this::forwardNewest);
    }

    public final void forwardNewest() {
        long id;
        String address;
        String body;
        // Sorting by date descending makes the first row the newest message, the only one looked
        // at per change.
        try (Cursor cursor = context.getContentResolver().query(INBOX_URI, new String[]{"_id", "address", "body"}, null, null, "date DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            id = cursor.getLong(0);
            address = cursor.getString(1);
            body = cursor.getString(2);
        } catch (RuntimeException e) {
            AppLog.logTrace("SmsObserver read failed: " + e.getMessage());
            return;
        }
        // The id is recorded before the body check, so a row with an empty body also counts as
        // handled.
        synchronized (this) {
            if (id == lastMessageId) {
                return;
            }
            lastMessageId = id;
        }
        if (TextUtils.isEmpty(body)) {
            return;
        }
        try {
            // All stored notification settings are read on this worker thread, ordered by type
            // ascending.
            PooledQuery query = PooledQuery.obtain(0, "SELECT * FROM Notification ORDER BY type ASC");
            List settings = (List) new DbCallable(9, ((AppDatabase) MigrationConstants.DEFAULT_SPEC.target).notificationDao(), query).call();
            TaggedValue setting = NotificationUtils.resolveNotificationSetting(TYPE_SMS, settings);
            if (setting.key == TYPE_DISABLED) {
                AppLog.logMessage("sms not sent: " + setting.label);
                return;
            }
            // The resolved key, not TYPE_SMS, is what the task carries as its first value.
            ImageBackupUtils.runIfAllowed(new SyncTask(setting.key, 1, BtConnectionRegistry.aiModule, address, body));
        } catch (Exception e) {
            AppLog.logTrace("SmsObserver send failed: " + e.getMessage());
        }
    }
}
