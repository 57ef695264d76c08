package app.batch;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gathers the updates of a running scan and hands them out in batches, so the item list is
 * republished at most every BATCH_INTERVAL_MS; a forced offer (the scan's end) hands out what
 * is left. Later updates for a key replace earlier ones.
 */
public final class UpdateBatcher {
    public static final long BATCH_INTERVAL_MS = 300L;

    private final LinkedHashMap pending = new LinkedHashMap();
    private long lastFlushMs = -1L;

    /** The batch to apply now, or null while updates are held back. */
    public synchronized Map offer(Map updates, long nowMs, boolean force) {
        if (updates != null) {
            pending.putAll(updates);
        }
        if (pending.isEmpty()) {
            return null;
        }
        if (!force && lastFlushMs >= 0 && nowMs - lastFlushMs < BATCH_INTERVAL_MS) {
            return null;
        }
        lastFlushMs = nowMs;
        Map batch = new LinkedHashMap(pending);
        pending.clear();
        return batch;
    }
}
