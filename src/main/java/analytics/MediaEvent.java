package analytics;

/**
 * A media playback event posted on the EventBus; type says what happened (8: a video started or
 * ended playing, or its sound was muted or unmuted).
 */
public final class MediaEvent {
    public final int type;

    public MediaEvent(int type) {
        this.type = type;
    }
}
