package app.dialog2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util4.ImageBackupUtils;

/**
 * The AI event history's own SQLite database, opened once when first used: table ai_event holds
 * the assistant's turns (date, type, the user's words, an attachment, the answer, the device
 * address and whether the turn completed), which MediaFileHelper writes and EventHistoryLoader
 * reads back.
 */
public final class AppDatabaseHolder {
    public static final SQLiteDatabase database =
            new EventDatabaseHelper(ImageBackupUtils.appContext.getApplicationContext()).getWritableDatabase();

    private AppDatabaseHolder() {
    }

    static final class EventDatabaseHelper extends SQLiteOpenHelper {
        EventDatabaseHelper(Context context) {
            super(context, "ai_event.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS ai_event (id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER,"
                    + " type INTEGER, user TEXT, attachment TEXT, assistant TEXT, address TEXT, completed INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
