/*
 * Groups the state of one transfer: the file, pending items, decoder, settings, queue counters and
 * statistics. totalBytes starts at -1.
 */
package packet;

import app.holder.ItemListHolder;

import java.io.File;
import java.util.ArrayList;

public final class TransferSession implements Cloneable {

    public long totalBytes = -1L;
    public boolean finished;
    public ItemListHolder decoder = new ItemListHolder();
    public final ArrayList pending = new ArrayList<>();
    public File file;
    public StatusPacket settings = new StatusPacket();
    public CounterPacket packetQueue = new CounterPacket(2);
    public StatsPacket statistics = new StatsPacket();
    public boolean paused = false;

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so a clone shares pending, decoder, settings, packetQueue and
        // statistics with the original.
        return super.clone();
    }
}
