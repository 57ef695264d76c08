package rx.source;

import reactive.DelayedEmitter;

/**
 * Supplies a DelayedEmitter to callers that subscribe to it.
 */
public interface ObservableProvider {
    DelayedEmitter getObservable();
}
