package reminder;

/**
 * What a device-triggered memory reminder does: action 1 PLAY_NOW, 2 WAIT, 3 GIVE_UP, 4 IGNORE,
 * with the reason logged and the audio focus policy used for playing (1 NONE, 2 DUCK, 3 INTERRUPT).
 */
public final class TriggerDecision {
    public final int action;
    public final String reason;
    public final int audioPolicy;

    public TriggerDecision(int action, String reason, int audioPolicy) {
        this.action = action;
        this.reason = reason;
        this.audioPolicy = audioPolicy;
    }

    /** A decision that plays nothing, so it asks for no audio focus (NONE). */
    public static TriggerDecision of(int action, String reason) {
        return new TriggerDecision(action, reason, 1);
    }
}
