package rx;

import io.reactivex.rxjava3.core.ObservableEmitter;

/** A location source's continuous fixes, emitted to an Observable's emitter until it is disposed. */
public interface LocationObservable {
    void pushLocationUpdates(ObservableEmitter emitter);
}
