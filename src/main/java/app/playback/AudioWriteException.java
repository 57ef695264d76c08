package app.playback;

import app.format.TrackFormat;

import com.google.protobuf.P4_2;

/**
 * Thrown when an audio write fails. The error code, format and retry hint are kept for callers.
 */
public final class AudioWriteException
extends Exception {
    public final boolean retryable;
    public final int errorCode;
    public final TrackFormat format;

    public AudioWriteException(int errorCode, TrackFormat trackFormat, boolean retryable) {
        super(P4_2.k(errorCode, "AudioTrack write failed: "));
        this.retryable = retryable;
        this.errorCode = errorCode;
        this.format = trackFormat;
    }
}
