// Stand-in for Room's EmptyResultSetException (androidx.room:room-rxjava2, not served by the
// registry here): the error a single-row query throws when it finds no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
