/*
 * Immutable outcome of a file import: a success flag with an optional title and path, or, through
 * failure, a false flag and an error with title and path left null.
 */
package app.galroza;

import androidx.annotation.Nullable;

public final class ImportResult {

    public final boolean success;
    @Nullable
    public final String title;
    @Nullable
    public final String path;
    @Nullable
    public final FileImportError error;

    public ImportResult(boolean success, @Nullable String title, @Nullable String path, @Nullable FileImportError error) {
        this.success = success;
        this.title = title;
        this.path = path;
        this.error = error;
    }

    public static ImportResult failure(FileImportError fileImportError) {
        return new ImportResult(false, null, null, fileImportError);
    }
}
