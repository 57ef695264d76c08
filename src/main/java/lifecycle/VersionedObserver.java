package lifecycle;

import app.live.VersionedLiveData;

import androidx.lifecycle.Observer;

import java.util.Objects;

/**
 * versioned observer wrapper to filter stale data
 * 
 * ensures observers do not receive values older than their subscription version
 */
public final class VersionedObserver implements Observer {
    public final VersionedLiveData owner;
    public final Observer observer;
    public final int version;

    public VersionedObserver(VersionedLiveData owner, Observer observer, int version) {
        this.owner = owner;
        this.observer = observer;
        this.version = version;
    }



    /**
     * compare based on the wrapped observer
     */
    public final boolean equals(Object other) {
        // Equality ignores owner and version, so wrappers around the same observer are
        // interchangeable in sets and maps.
        if (other == null || this.getClass() != other.getClass()) {
            return false;
        }
        VersionedObserver otherObserver = (VersionedObserver)other;
        return Objects.equals(this.observer, otherObserver.observer);
    }

    /**
     * hash based on underlying observer
     */
    public final int hashCode() {
        return Objects.hash(this.observer);
    }

    /**
     * filter and forward value changes
     * forwards updates to observers whose subscription version has been
     * exceeded by the current live data version; null values only when pending
     */
    public final void onChanged(Object obj) {
        VersionedLiveData liveData = this.owner;
        // A strict comparison means a value at the subscription version itself is not delivered.
        // Null is forwarded only while the owner is pending.
        if(liveData.version.get() > this.version && (obj != null || liveData.pending)) {
            this.observer.onChanged(obj);
        }
    }
}
