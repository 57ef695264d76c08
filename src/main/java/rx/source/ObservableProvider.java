package rx.source;

import app.rx.Observable;

/**
 * Supplies a Observable to callers that subscribe to it.
 */
public interface ObservableProvider {
    Observable getObservable();
}
