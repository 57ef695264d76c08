/*
 * Bridges Play services task callbacks for a location lookup into an RxJava SingleEmitter, with
 * kind choosing how failures are reported.
 */
package app.navigation3;

import android.location.Location;

import app.bridge3.CallbackHub;

import app.delegate.NavProviderException;

import app.navigation2.RouteError;

import java.io.IOException;

public final class LastLocationCallback implements com.google.android.gms.tasks.OnFailureListener, com.google.android.gms.tasks.OnSuccessListener {
    /**
     * 0 wraps failures in NavProviderException; any other value forwards the raw exception.
     */
    public final int kind;
    public final io.reactivex.rxjava3.core.SingleEmitter callback;

    public LastLocationCallback(io.reactivex.rxjava3.core.SingleEmitter emitter, int kind2) {
        this.kind = kind2;
        this.callback = emitter;
    }

    @Override
    public void onFailure(Exception e) {
        switch (this.kind) {
            case 0:
                // An existing NavProviderException passes through unchanged, an IOException
                // becomes NETWORK_UNAVAILABLE, and anything else becomes PROVIDER_UNAVAILABLE;
                // tryOnError drops the error quietly if the emitter is already disposed.
                this.callback.tryOnError(e instanceof NavProviderException ? (NavProviderException) e : e instanceof IOException ? new NavProviderException(RouteError.NETWORK_UNAVAILABLE, e) : new NavProviderException(RouteError.PROVIDER_UNAVAILABLE, e));
                return;
            default:
                io.reactivex.rxjava3.core.SingleEmitter emitter = this.callback;
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                    return;
                }
                return;
        }
    }

    @Override
    public void onSuccess(Object obj) {
        Location location = (Location) obj;
        io.reactivex.rxjava3.core.SingleEmitter emitter = this.callback;
        // A successful task can still yield a null location, which is reported as an error rather
        // than a success.
        if (location == null) {
            if (!emitter.isDisposed()) {
                emitter.onError(new IllegalStateException("No last location available"));
            }
        } else if (!emitter.isDisposed()) {
            emitter.onSuccess(CallbackHub.fromLocation(location));
        }
    }
}
