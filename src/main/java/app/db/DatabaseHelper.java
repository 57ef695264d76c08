package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The glasses SDK's own database file, which GlassesManager opens at start and keeps in database.
 * Nothing in the app defines a table in it, so creating and upgrading it add none.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    public static SQLiteDatabase database;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
