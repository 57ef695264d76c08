package listeners;

/** Told of a media-file state change: whether the link is connected and whether a timeout is armed. */
public interface StateListener {
    void onStateChanged(boolean connected, boolean scheduleTimeout);
}
