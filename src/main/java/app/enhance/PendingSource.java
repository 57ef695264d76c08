package app.enhance;

import com.dravelio.glasses.home.media.CacheStamp;

/**
 * An imported photo waiting for enhancement: its path, the glasses it came from (their device
 * key), whether they are BK glasses, and the cache stamp it is routed under.
 */
public final class PendingSource {
    public final String path;
    public final String deviceKey;
    public final boolean bkDevice;
    public CacheStamp stamp;

    public PendingSource(String path, String deviceKey, boolean bkDevice) {
        this.path = path;
        this.deviceKey = deviceKey;
        this.bkDevice = bkDevice;
    }
}
