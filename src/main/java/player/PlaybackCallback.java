package player;

/**
 * The record player's seek listener as its waveform holds it (the play screen's
 * PlaybackCallbackHolder): a seek on the waveform moves the screen's player to the new position.
 */
public interface PlaybackCallback {
}
