/*
 * Mutable state for one partly received fragment: bytes collected so far, chunk count, timing
 * fields, completion flag and scheduled timeout.
 */
package device.bk;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ScheduledFuture;

public final class PendingFragment {

    public final ByteArrayOutputStream data = new ByteArrayOutputStream();
    public boolean finished;
    public int chunks;
    public long timestamp;
    public long lastUpdate;
    public ScheduledFuture timeoutFuture;
}
