/*
 * Wraps a SimultaneousSessionQuery as an RxJava Single that runs the query once per subscriber,
 * and as a Supplier that runs it directly.
 */
package app.async;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;


import app.func.Supplier;



import io.reactivex.rxjava3.exceptions.Exceptions;

import app.db.dao.SimultaneousSessionQuery;

public final class CallableTask extends Single implements Supplier {

    public final SimultaneousSessionQuery task;

    public CallableTask(SimultaneousSessionQuery simultaneousSessionQuery) {
        this.task = simultaneousSessionQuery;
    }

    @Override
    public final void subscribeActual(SingleObserver emitter) {
        Runnable scheduler = Functions.EMPTY_RUNNABLE;
        // Disposing runs an empty runnable and only marks this disposable disposed, which the
        // later checks read to skip work or signals.
        Disposable disposable = Disposable.fromRunnable(scheduler);
        emitter.onSubscribe(disposable);
        if (!disposable.isDisposed()) {
            Object obj = null;
            try {
                obj = this.task.call();
            } catch (Throwable th) {
                // Fatal errors are rethrown here rather than being delivered to the observer.
                Exceptions.throwIfFatal(th);
                if (!disposable.isDisposed()) {
                    emitter.onError(th);
                    return;
                }
                // Once disposed, the observer gets no error, so the plugin's global handler
                // receives it instead.
                io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(th);
                return;
            }
            if (!disposable.isDisposed()) {
                emitter.onSuccess(obj);
            }
        }
    }

    @Override
    public final Object get() {
        // Runs the query on the caller's thread without any of the disposal checks.
        return this.task.call();
    }
}
