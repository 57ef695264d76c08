/*
 * Reasons a file import can fail, carried as the error of an ImportResult.
 */
package app.galroza;

public enum FileImportError {
    INVALID_TYPE,
    TOO_LARGE,
    EMPTY,
    IO_ERROR,
    DEVICE_FULL
}
