/*
 * Delivers one language setting to a language callback when run. Mode 0 calls it directly, so the
 * callback must be non-null there. Every other mode skips the call when the callback is null; that
 * includes the mode 1 that ResponseDispatcher passes.
 */
package app.binding2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravelio.glasses.conn.listener.CRPLanguageInfoCallback;
import com.dravelio.glasses.conn.protos.SetLanguageInfo;

/**
 * Dispatches device-language callbacks.
 */
public final class LanguageTask implements Runnable {

    public final int mode;
    public final CRPLanguageInfoCallback callback;
    public final SetLanguageInfo info;

    public LanguageTask(@Nullable CRPLanguageInfoCallback callback, @NonNull SetLanguageInfo info, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                callback.onLanguageChange(info);
                break;
            default:
                CRPLanguageInfoCallback languageCallback = callback;
                if (languageCallback != null) {
                    languageCallback.onLanguageChange(info);
                }
                break;
        }
    }
}
