/*
 * Checked exception for playback failures, with an optional cause.
 */
package app.playback;

public final class PlaybackException
extends Exception {
    public PlaybackException(String message) {
        super(message);
    }

    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
