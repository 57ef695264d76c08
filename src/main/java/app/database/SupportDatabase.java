/*
 * Closable SQLite database wrapper exposing its connection and a write-ahead logging switch.
 */
package app.database;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.Closeable;

public interface SupportDatabase extends Closeable, AutoCloseable {
    void setWriteAheadLoggingEnabled(boolean enabled);

    SupportSQLiteDatabase getConnection();
}
