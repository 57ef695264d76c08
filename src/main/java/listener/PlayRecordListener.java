package listener;

/**
 * The playback screen's scene listener that PlayRecordActivity's view model holds in playerState;
 * its callers call no members of it.
 */
public interface PlayRecordListener {
}
