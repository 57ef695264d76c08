/*
 * Exception for a failed AudioTrack initialization, with a message describing the attempted
 * configuration and a flag telling callers whether the failure is recoverable.
 */
package app.playback;

import androidx.media3.common.Format;

import app.format.LogFormatter;

public final class AudioInitException
extends Exception {
    public final boolean recoverable;

    /**
     * The message holds sample rate, channel config, encoding and buffer size in a Config group,
     * then the format, then " (recoverable)" only when recoverable is true.
     */
    private static String buildMessage(int sampleRate, int channelConfig, int encoding, int bufferSize, Format trackFormat, boolean recoverable) {
        StringBuilder stringBuilder = LogFormatter.startWithInts(sampleRate, channelConfig, "AudioTrack init failed 0 Config(", ", ", ", ");
        LogFormatter.appendInts(stringBuilder, encoding, ", ", bufferSize, ") ");
        stringBuilder.append(trackFormat);
        stringBuilder.append(recoverable ? " (recoverable)" : "");
        return stringBuilder.toString();
    }

    public AudioInitException(int sampleRate, int channelConfig, int encoding, int bufferSize, Format trackFormat, boolean recoverable, HomeFragment homeFragment) {
        // The message is built by a static helper because the super call must be the constructor's
        // first statement.
        super(AudioInitException.buildMessage(sampleRate, channelConfig, encoding, bufferSize, trackFormat, recoverable), homeFragment);
        this.recoverable = recoverable;
    }
}
