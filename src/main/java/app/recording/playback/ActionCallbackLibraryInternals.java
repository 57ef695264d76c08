package app.recording.playback;

// Library code that R8 merged into app.recording.playback.ActionCallback and nothing in the app
// creates: Retrofit's RxJava 3 ResultObservable observer (kind 2), which wraps each response or
// error in a Result for the downstream observer. Retrofit's adapter holds it; this file is left out
// of the build (build/excluded.txt).
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;

import retrofit2.Response;
import retrofit2.adapter.rxjava3.Result;

final class ActionCallbackLibraryInternals implements Observer {
    public final int kind;
    public final Object target;

    ActionCallbackLibraryInternals(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onComplete() {
        switch (this.kind) {
            case 2:
                ((Observer) this.target).onComplete();
                return;
        }
    }

    @Override
    public final void onNext(Object value) {
        Object target = this.target;
        switch (this.kind) {
            case 2:
                // A null response is an error. Any other response is forwarded wrapped in a
                // Retrofit Result.
                if (((df.M_2) value) == null) {
                    throw new NullPointerException("response == null");
                }
                Result result = Result.response((Response) value);
                ((Observer) target).onNext(result);
                return;
        }
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        Object target = this.target;
        switch (this.kind) {
            case 2:
                ((Observer) target).onSubscribe(disposable);
                return;
        }
    }

    @Override
    public final void onError(Throwable error) {
        Object target = this.target;
        switch (this.kind) {
            case 2: {
                Observer observer = (Observer) target;
                // the failure is passed on as a result value, then the stream completes
                try {
                    if (error == null) {
                        throw new NullPointerException("error == null");
                    }
                    observer.onNext(Result.error(error));
                } catch (Throwable deliveryError) {
                    try {
                        observer.onError(deliveryError);
                        return;
                    } catch (Throwable nestedError) {
                        Exceptions.throwIfFatal(nestedError);
                        io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(new Hb.b_2(deliveryError, nestedError));
                        return;
                    }
                }
                // Completion is reached only after the value was delivered without error.
                observer.a();
                return;
            }
        }
    }
}
