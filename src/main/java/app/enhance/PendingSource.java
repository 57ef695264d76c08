package app.enhance;

import com.dravelio.glasses.home.media.CacheStamp;

/**
 * An imported photo waiting for enhancement: its path, the glasses it came from, whether it was
 * imported in the background, and the cache stamp it is routed under.
 */
public final class PendingSource {
    public final String path;
    public final String deviceKey;
    public final boolean background;
    public CacheStamp stamp;

    public PendingSource(String path, String deviceKey, boolean background) {
        this.path = path;
        this.deviceKey = deviceKey;
        this.background = background;
    }
}
