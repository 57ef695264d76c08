/*
 * Command callback for a language query. On failure it tells the LanguageInfoCallback, if one is
 * present, that the feature is unsupported, whatever the failure code. Variant 0 also passes the
 * code to the log formatter first. Success produces no callback for either variant.
 */
package app.binding2;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import device.firmware.LanguageInfoCallback;


public final class LanguageQueryCallback implements CRPCommandCallback {
    public final LanguageInfoCallback callback;
    public final int variant;

    @Override // com.dravelio.glasses.conn.callback.CRPCommandCallback
    public void onFailure(int i) {
        // Every value other than 0 takes the default branch, which only notifies; the failure code
        // is dropped.
        switch (this.variant) {
            case 0:
                app.format.LogFormatter.h(i, "query language failed: ");
                if (this.callback != null) {
                    this.callback.onUnsupported();
                    return;
                }
                return;
            default:
                if (this.callback != null) {
                    this.callback.onUnsupported();
                    return;
                }
                return;
        }
    }

    @Override // com.dravelio.glasses.conn.callback.CRPCommandCallback
    public void onSuccess() {
        // The variant is read but nothing acts on it, so a successful reply reaches no callback
        // from this class.
        int i = this.variant;
    }

    public LanguageQueryCallback(LanguageInfoCallback languageInfoCallback, int i) {
        this.variant = i;
        this.callback = languageInfoCallback;
    }

    // No-op hooks
    private final void firstCaseHook() {
    }

    private final void defaultCaseHook() {
    }
}
