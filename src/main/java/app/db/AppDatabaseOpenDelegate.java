package app.db;

import android.util.Log;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.firmware.ota.TranslationCallbacks;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * The app database's open callback (Room's open helper at schema version 26 and the schema's
 * identity hash): it creates the tables through TranslationCallbacks.createTables, drops them for
 * a destructive migration, checks them through validateDatabaseSchema, and on open turns foreign
 * keys on and starts the database's invalidation tracker. The schema callbacks' target is the
 * database.
 */
public final class AppDatabaseOpenDelegate extends RoomOpenHelper {
    public static final String IDENTITY_HASH = "f3e37b01691f9a2cbacca9cb984760c7";

    public static final String[] TABLES = {"DeviceConfig", "DeviceBanner", "DialogueRecord",
            "RecordingTranscription", "SimultaneousSession", "SimultaneousChunk", "DialogueSessionRecord",
            "Notification", "PrompterContent", "TranslationSessionRecord", "TranslationChunkRecord",
            "InspirationRecord", "NavPoiHistory"};

    public AppDatabaseOpenDelegate(DatabaseConfiguration config, TranslationCallbacks schema) {
        super(config, new SchemaDelegate((RoomDatabase) schema.target), IDENTITY_HASH);
    }

    static final class SchemaDelegate extends RoomOpenHelper.Delegate {
        final RoomDatabase database;

        SchemaDelegate(RoomDatabase database) {
            super(26);
            this.database = database;
        }

        @Override
        public void createAllTables(SupportSQLiteDatabase db) {
            TranslationCallbacks.createTables(db);
        }

        @Override
        public void dropAllTables(SupportSQLiteDatabase db) {
            for (String table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
            }
        }

        @Override
        public void onCreate(SupportSQLiteDatabase db) {
        }

        /**
         * What Room's generated code does on open: the database keeps the open connection (it
         * reads it to tell whether it is open) and its invalidation tracker is started on it. Both
         * are Room's protected members, reached here by reflection.
         */
        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            db.execSQL("PRAGMA foreign_keys = ON");
            try {
                Field connection = RoomDatabase.class.getDeclaredField("mDatabase");
                connection.setAccessible(true);
                connection.set(database, db);
            } catch (ReflectiveOperationException e) {
                Log.e("AppDatabase", "keeping the open database failed", e);
            }
            database.getInvalidationTracker().internalInit$room_runtime_release(db);
        }

        @Override
        public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            try {
                return TranslationCallbacks.validateDatabaseSchema(db);
            } catch (IOException e) {
                return new RoomOpenHelper.ValidationResult(false, e.getMessage());
            }
        }
    }
}
