/*
 * Playback and draining flags read across threads; reset clears both under the object's monitor
 * and leaves count unchanged.
 */
package app.translation2;

public final class PlaybackFlags {
    public volatile boolean playing;
    public volatile boolean draining;
    public int count;

    public PlaybackFlags() {
    }

    public final synchronized void reset() {
        this.playing = false;
        this.draining = false;
    }
}
