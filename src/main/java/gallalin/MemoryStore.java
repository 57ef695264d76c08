/*
 * Singleton shared state for memory updates: a LiveData that receives TRUE after each save, and a
 * thread-safe list of MemoryListenerEntry objects that are reloaded at that time.
 */
package gallalin;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.CopyOnWriteArrayList;

public final class MemoryStore {
    public static final MemoryStore instance = new MemoryStore();
    public final MutableLiveData liveData = new MutableLiveData();
    public final CopyOnWriteArrayList listeners;

    public MemoryStore() {
        new MutableLiveData();
        this.listeners = new CopyOnWriteArrayList();
    }
}
