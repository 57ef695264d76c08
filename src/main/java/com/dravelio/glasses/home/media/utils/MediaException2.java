/*
 * Unchecked exception carrying only a cause, thrown without a throws clause.
 */
package com.dravelio.glasses.home.media.utils;

public final class MediaException2 extends RuntimeException {
    public MediaException2(Throwable cause) {
        super(cause);
    }
}
