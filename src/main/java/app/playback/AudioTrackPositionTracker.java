/*
 * Holds position-tracking state for an AudioTrack. The constructor captures the track's sample
 * rate and sets state 0, and setState moves among states 0 to 4, choosing a timeout for each.
 * Entering state 0 also clears the frame offset and position values and records a start time.
 */
package app.playback;

import android.media.AudioTrack;

import app.bridge3.CallbackHub;

public final class AudioTrackPositionTracker {
    public final BkEventListener audioTimestamp;
    public final CallbackHub clock;
    public long framesOffset;
    public long lastPosition;
    public long lastRawTimestamp;
    public long startTimeUs;
    public final int sampleRate;
    public int state;
    public long timeoutUs;

    public AudioTrackPositionTracker(AudioTrack audioTrack, CallbackHub callbackHub) {
        this.audioTimestamp = new BkEventListener(audioTrack);
        this.sampleRate = audioTrack.getSampleRate();
        this.clock = callbackHub;
        this.setState(0);
    }

    /**
     * States 0 and 1 set timeoutUs to 10000, states 2 and 3 set it to 10000000, and state 4 sets
     * it to 500000. Any other value throws IllegalStateException after state has already been
     * stored.
     */
    public final void setState(int state) {
        this.state = state;
        if (state != 0) {
            if (state != 1) {
                if (state != 2 && state != 3) {
                    if (state != 4) {
                        throw new IllegalStateException();
                    }
                    this.timeoutUs = 500000L;
                    return;
                }
                this.timeoutUs = 10000000L;
                return;
            }
            this.timeoutUs = 10000L;
            return;
        }
        // State 0 resets the tracking values.
        this.framesOffset = 0L;
        this.lastPosition = -1L;
        this.lastRawTimestamp = Long.MIN_VALUE + 1L;
        // Microseconds from System.nanoTime divided by 1000, so 5000000000 ns becomes 5000000.
        this.startTimeUs = System.nanoTime() / 1000L;
        this.timeoutUs = 10000L;
    }
}
