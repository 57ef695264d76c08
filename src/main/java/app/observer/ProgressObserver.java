package app.observer;

import io.reactivex.rxjava3.core.Observer;

import java.io.File;

/**
 * Observes a download: progress events on the way, then the saved file; the stream's completion
 * is the download's success.
 */
public interface ProgressObserver extends Observer<Object> {
    void onProgress(Object progress);

    void onDownloadSuccess();

    @Override
    default void onNext(Object value) {
        if (!(value instanceof File)) {
            onProgress(value);
        }
    }

    @Override
    default void onComplete() {
        onDownloadSuccess();
    }
}
