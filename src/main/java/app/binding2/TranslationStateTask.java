/*
 * Holds a decoded translation-state payload and its result callback so the call can run later as a
 * Runnable; running it passes the payload to onResult, and both must be non-null.
 */
package app.binding2;

import androidx.annotation.NonNull;

import com.dravelio.glasses.conn.protocol.bk.payload.BkTranslationStatePayload;

/**
 * Dispatches one decoded translation-state callback.
 */
public final class TranslationStateTask implements Runnable {

    public final BkTranslationStatePayload.ResultCallback resultCallback;
    public final BkTranslationStatePayload payload;

    public TranslationStateTask(@NonNull BkTranslationStatePayload.ResultCallback callback, @NonNull BkTranslationStatePayload bkTranslationState) {
        resultCallback = callback;
        payload = bkTranslationState;
    }

    @Override
    public void run() {
        resultCallback.onResult(payload);
    }
}
