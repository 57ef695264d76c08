package gallalin;

import androidx.lifecycle.I_2;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared store. listeners is copy-on-write, so MemoryEventTask iterates a snapshot.
 */
public final class MemoryStore {
    public static final MemoryStore instance = new MemoryStore();
    public final I_2 liveData = new I_2();
    public final CopyOnWriteArrayList listeners;

    public MemoryStore() {
        new I_2();
        this.listeners = new CopyOnWriteArrayList();
    }
}
