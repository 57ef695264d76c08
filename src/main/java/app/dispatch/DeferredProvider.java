package app.dispatch;

import app.callback.IndexedHandler;

/**
 * delegate holds the uninitialized marker until a result is set. Callbacks that arrive before then
 * are chained onto waiters.
 */
public final class DeferredProvider implements providers.ProviderResult {
    public static final IndexedHandler initLock = new IndexedHandler(2);
    // Marker meaning that no delegate has been set yet.
    public static final IndexedProvider uninitialized = new IndexedProvider(1);

    public providers.ReadyHandler waiters;
    public volatile providers.ProviderResult delegate;

    public DeferredProvider(IndexedHandler waiters, providers.ProviderResult provider) {
        this.waiters = waiters;
        this.delegate = provider;
    }

    public final void whenReady(providers.ReadyHandler provided) {
        // The volatile field is read once, so the check and the callback below use the same
        // delegate.
        providers.ProviderResult resultDelegate = this.delegate;

        // If a result is already available, call the provided callback immediately.
        if (resultDelegate != uninitialized) {
            provided.onReady(resultDelegate);
            return;
        }

        synchronized (this) {
            providers.ProviderResult currentDelegate = this.delegate;

            // Re-check the result in case it was provided before getting the lock.
            if (currentDelegate != uninitialized) {
                resultDelegate = currentDelegate;
            }
            else {
                // Otherwise, chain the provided callback onto the waiting handlers
                // so that it is called once the result is set.
                providers.ReadyHandler oldWaiters = this.waiters;
                // Each early caller wraps the previous chain, so waiters grows by one node per
                // registration.
                this.waiters = new ChainedHandler(0, oldWaiters, provided);
                // A null here tells the code below not to call provided now.
                resultDelegate = null;
            }
        }

        // If a result was found, call provided here instead of within a synchronized block
        // in case it runs for a long time.
        if (resultDelegate != null) {
            provided.onReady(resultDelegate);
        }
    }

    @Override
    public final Object get() {
        // Before a result is set, this forwards to the uninitialized marker.
        return this.delegate.get();
    }
}
