package app.task;

/**
 * The end of one response's TTS playback, issued once the audio queue drains. generation and
 * responseEpoch are the playback state's sessionId and startedAt, epoch its epoch after the issue;
 * it stays current while the state still holds it as target with the same values and callback.
 */
public final class PlaybackTerminal {
    public final long generation;
    public final long responseEpoch;
    public final long epoch;
    public final PlaybackCallback callback;
    public final long delayMs;
    public final long startedAtMs;

    public PlaybackTerminal(long generation, long responseEpoch, long epoch, PlaybackCallback callback, long delayMs, long startedAtMs) {
        this.generation = generation;
        this.responseEpoch = responseEpoch;
        this.epoch = epoch;
        this.callback = callback;
        this.delayMs = delayMs;
        this.startedAtMs = startedAtMs;
    }
}
