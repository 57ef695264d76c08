package app.translation;

/**
 * The sentence player's session state, guarded by its own monitor: generation is bumped by every
 * start and stop, ready holds while a playback session runs, and drainStarted once that session's
 * drain has been claimed.
 */
public final class SentencePlayerState {
    public int generation;
    public boolean ready;
    public boolean drainStarted;
}
