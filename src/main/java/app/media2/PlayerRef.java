package app.media2;

/**
 * A TTS session's reference to the audio player its speech is queued on (kind 1), which it asks
 * how much is still waiting to play.
 */
public final class PlayerRef {
    public final Object target;
    public final int kind;

    public PlayerRef(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
