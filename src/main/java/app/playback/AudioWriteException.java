/*
 * Checked exception for a failed audio track write, carrying the error code, the track format and
 * whether the caller marked the failure as retryable.
 */
package app.playback;

import androidx.media3.common.Format;


import com.google.protobuf.MiscHelpers;

public final class AudioWriteException
extends Exception {
    public final boolean retryable;
    public final int errorCode;
    public final Format format;

    public AudioWriteException(int errorCode, Format trackFormat, boolean retryable) {
        super(MiscHelpers.appendInt(errorCode, "AudioTrack write failed: "));
        this.retryable = retryable;
        this.errorCode = errorCode;
        this.format = trackFormat;
    }
}
