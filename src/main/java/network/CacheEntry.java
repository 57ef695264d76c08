package network;

import java.util.List;
import java.util.Map;

/**
 * A cached HTTP response: body, validators and the times (ms) after which it is stale (softTtl)
 * and expired (ttl), as read from the response headers.
 */
public final class CacheEntry {
    public byte[] data;
    public String etag;
    public long serverDate;
    public long lastModified;
    public long ttl;
    public long softTtl;
    public Map<String, String> responseHeaders;
    public List allResponseHeaders;
}
