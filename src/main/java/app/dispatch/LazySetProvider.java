/*
 * Builds a concurrent set on the first get from the result of every provider in pendingProviders,
 * caches it and clears the pending set. Every call returns a read-only view of the cached set.
 */
package app.dispatch;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LazySetProvider implements providers.ProviderResult {
    /**
     * Volatile so a thread checking it outside the lock sees a fully built set.
     */
    public volatile Set cachedSet;
    public volatile Set pendingProviders;

    @Override
    public final Object get() {
        // double-check idiom for lazy initialization
        if (cachedSet == null) {
            synchronized (this) {
                // The second check stops a thread that waited on the lock from rebuilding a set
                // another thread already stored.
                if (cachedSet == null) {
                    Set result = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    synchronized (this) {
                        for (providers.ProviderResult provider : (Set<providers.ProviderResult>) pendingProviders) {
                            result.add(provider.get());
                        }
                        cachedSet = result;
                        pendingProviders = null;
                    }
                }
            }
        }
        return Collections.unmodifiableSet(cachedSet);
    }
}
