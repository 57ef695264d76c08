package dispatch;

import java.io.Serializable;

/**
 * Hands a request's result to its listener; DeferredTask kind 1 delivers one on the thread it
 * runs on.
 */
public final class ResultDispatcher {
    public interface Listener {
        void onResult(int requestCode, Serializable result);
    }

    public final Listener listener;

    public ResultDispatcher(Listener listener) {
        this.listener = listener;
    }
}
