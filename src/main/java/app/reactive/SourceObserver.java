package app.reactive;

import app.disposable.Disposable2;

/* Receives what an Observable emits: onSubscribe first, then values, then one of onError or onComplete. */
public interface SourceObserver {
    void onSubscribe(Disposable2 disposable);

    void onNext(Object value);

    void onError(Throwable error);

    void onComplete();
}
