package gallalin;

import android.os.Handler;
import android.os.Looper;

import app.callback.MultiCallback;
import app.task.CallbackAdapter;

/**
 * What the reminder speech step (auth.BackgroundTask kind 1) shares: the main-thread handler its
 * callback is posted to, the AI memory prefix provider (CallbackAdapter kind 2: the prefix in
 * English and the translate client that localizes it) and that same translate client
 * (MultiCallback kind 16), which translates the reminder text.
 */
public final class AppExecutors {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final CallbackAdapter prefixProvider = new CallbackAdapter(2);
    public static final MultiCallback translator = (MultiCallback) prefixProvider.target;

    private AppExecutors() {
    }
}
