package events;

import listeners.StateListener;

/**
 * A media-file state change on its way to a listener (DownloadSuccessTask mode 1, which nothing
 * creates): whether the link is connected and whether a timeout is armed.
 */
public final class DownloadEvent {
    public final StateListener listener;

    public DownloadEvent(StateListener listener) {
        this.listener = listener;
    }

    public static void dispatch(DownloadEvent event, boolean connected, boolean scheduleTimeout) {
        event.listener.onStateChanged(connected, scheduleTimeout);
    }
}
