package app.util;

import app.func.Callback;
import app.func.RecoveryJob;
import android.util.Log;

/* Shared do-nothing and default actions for subscriptions. */
public final class Functions {
    public static final RecoveryJob EMPTY_ACTION = () -> {
    };

    /** Logs an error that reached no error handler of its own. */
    public static final Callback ERROR_CONSUMER = error ->
            Log.e("Rx", "error without handler", (Throwable) error);

    private Functions() {
    }
}
