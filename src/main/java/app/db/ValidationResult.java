package app.db;

import androidx.room.RoomOpenHelper;

/**
 * Room's schema validation result (valid, or the expected and found table description), as the
 * database's schema check returns it; the third argument is unused.
 */
public final class ValidationResult extends RoomOpenHelper.ValidationResult {
    public ValidationResult(boolean isValid, String expectedFoundMsg, int unused) {
        super(isValid, expectedFoundMsg);
    }
}
