package app.binding2;

import java.util.ArrayList;

/**
 * The steps a connection runs when its session is cleared or released. items is guarded by this
 * object's monitor.
 */
public final class DisconnectListener {
    public final ArrayList items;

    public DisconnectListener(int capacity) {
        this.items = new ArrayList(capacity);
    }

    public final synchronized void clear() {
        items.clear();
    }
}
