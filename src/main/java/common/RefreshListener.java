package common;

/**
 * Told when the media on the phone has changed (updated, or to be read again), so the media
 * screen refreshes its lists.
 */
public interface RefreshListener {
    void onMediaUpdated();

    void onMediaRefresh();
}
