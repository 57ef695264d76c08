package app.translation;

import com.dravelio.glasses.ai.translation.TranslationErrorResponse;

/**
 * Hands a translation error to the connection's callback, posted by the client so that it runs
 * only while its connection is current. kind tells where the error came from: 0 the socket
 * failed, 1 authentication was unavailable, 2 the server reported it, 3 a reply could not be read.
 */
public final class CallbackDispatcher implements Runnable {
    public final TranslationCallback callback;
    public final TranslationErrorResponse error;
    public final int kind;

    public CallbackDispatcher(TranslationCallback callback, TranslationErrorResponse error, int kind) {
        this.callback = callback;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public void run() {
        callback.onTranslationError(error);
    }
}
