package live;

import app.live.VersionedLiveData;

/**
 * The glasses' live stream as the app's screens see it: the live state the glasses report, through
 * the forwarder that the command dispatcher hands each state to.
 */
public final class LiveSession {
    public static final LiveSession instance = new LiveSession();

    public final LiveStateForwarder listener = new LiveStateForwarder();
    public final VersionedLiveData status = listener.viewModel;
}
