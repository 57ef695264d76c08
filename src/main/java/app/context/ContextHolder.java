package app.context;

import android.content.Context;

/**
 * Holds the application context that a provider (TranslationCallbacks as ServiceCallback) reads
 * when it builds its value.
 */
public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
