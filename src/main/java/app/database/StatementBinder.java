/*
 * Binds typed values to numbered statement parameters, and is closed after use.
 */
package app.database;

import java.io.Closeable;

public interface StatementBinder extends Closeable {
    void bindString(int index, String value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindBlob(int index, byte[] value);

    void bindNull(int index);
}
