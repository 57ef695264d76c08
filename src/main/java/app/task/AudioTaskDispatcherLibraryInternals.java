/*
 * Implements three single-method interfaces over the same three fields, each reading them
 * differently. One passes target, sessionId and payload on to a component taken from a provider.
 * One adds a dropped-event count to log_event_dropped, keyed by source and reason. The last adds
 * sessionId to a time reading and hands the sum on.
 */
package app.task;

import J5.l0_2;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.AppLog;
import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.ble.BleGatt;
import app.bluetooth.state.BtConnectionStateStore;
import app.reminder.ReminderAudioController;
import app.reminder.ReminderBatch;
import app.reminder.StateNames;
import audio.QueueDrainListener;
import ai.assistant.AiDialogueSession;
import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;
import com.dravelio.glasses.home.media.videobuilder.BuildResult;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderSelectActivity;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderTemplateActivity;

/**
 * Library code that R8 merged into {@link AudioTaskDispatcher}: Crashlytics' deferred native
 * session hand-off and datatransport's dropped-event counter and upload scheduling step. Those
 * libraries hold them; nothing in the app calls them, so this file stays out of the build
 * (build/excluded.txt).
 */
final class AudioTaskDispatcherLibraryInternals implements Z5.a_2, N3.b_2, M3.e_2 {
    Object target;
    /**
     * Used in apply as the number of dropped events to add, and in f as an offset added to the
     * time.
     */
    long sessionId;
    Object payload;

    @Override
    public void a(Z5.b_2 provider) {
        D5.a_2 component = (D5.a_2) provider.get();
        l0_2 sessionData = (l0_2) payload;
        component.d((String) target, sessionId, sessionData);
    }

    @Override
    public Object apply(Object object) {
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) object;
        I3.c_2 dropReason = (I3.c_2) payload;
        String string = (String) target;
        int i = dropReason.a;
        int n = 0;

        String[] arrstring = new String[2];
        String string2 = Integer.toString(i);
        arrstring[0] = string;
        arrstring[1] = string2;
        // Only checks whether a row exists for this source and reason; its columns are not read.
        Cursor cursor = sQLiteDatabase.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", arrstring);

        try {
            int n2 = cursor.getCount();
            if (n2 > 0) {
                n = 1;
            }
        } finally {
            cursor.close();
        }
        long l = this.sessionId;
        // The first drop for a pair inserts sessionId as the count, and later drops add to it. For
        // example, two calls with 5 leave 10.
        if (n == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("log_source", string);
            contentValues.put("reason", Integer.valueOf((int) i));
            contentValues.put("events_dropped_count", Long.valueOf((long) l));
            sQLiteDatabase.insert("log_event_dropped", null, contentValues);
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ");
            // The count is placed in the SQL text as a long, while source and reason are bound as
            // arguments.
            stringBuilder.append((long) l);
            stringBuilder.append(" WHERE log_source = ? AND reason = ?");
            String string3 = stringBuilder.toString();
            String[] arrstring2 = new String[]{string, Integer.toString((int) i)};
            sQLiteDatabase.execSQL(string3, arrstring2);
        }
        return null;
    }

    @Override
    public Object f() {
        L3.h source = (L3.h) target;
        long l = this.sessionId;
        // For example, a time of 1000 and an offset of 500 give 1500, which goes into the object
        // passed to store.c.
        long l2 = source.g.getTime() + l;
        M3.g store = (M3.g) source.c;
        F3.j_2 context = (F3.j_2) payload;
        store.c(new B0.c_2(l2, context, 1));
        return null;
    }
}
