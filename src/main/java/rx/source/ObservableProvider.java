package rx.source;

import io.reactivex.rxjava3.core.Observable;

/**
 * Supplies a Observable to callers that subscribe to it.
 */
public interface ObservableProvider {
    Observable getObservable();
}
