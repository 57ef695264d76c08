/*
 * Outcome of a save, which MediaShowCallback maps to toast messages.
 */
package com.dravelio.glasses.home.media;

public enum SaveResult {
    SUCCESS,
    DUPLICATE,
    FAIL;

    SaveResult() {}
}
