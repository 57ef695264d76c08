/*
 * Command callback that forwards a failure code unchanged to an optional
 * CRPBindingPairingCodeCallback and does nothing on success. The variant selects a switch branch,
 * but both branches behave alike, so every variant value gives the same outcome. A null callback
 * makes failures silent.
 */
package app.binding2;

import com.dravelio.glasses.conn.callback.CRPBindingPairingCodeCallback;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;

public final class PairingCodeCommandCallback implements CRPCommandCallback {
    public final int variant;
    public final CRPBindingPairingCodeCallback callback;

    @Override // com.dravelio.glasses.conn.callback.CRPCommandCallback
    public void onFailure(int i) {
        // Example: variant 0 or variant 5 with failure code -2 both end in callback.onFailure(-2).
        switch (this.variant) {
            case 0:
                CRPBindingPairingCodeCallback pairingCallback = this.callback;
                if (pairingCallback != null) {
                    pairingCallback.onFailure(i);
                    return;
                }
                return;
            default:
                CRPBindingPairingCodeCallback codeCallback = this.callback;
                if (codeCallback != null) {
                    codeCallback.onFailure(i);
                    return;
                }
                return;
        }
    }

    @Override // com.dravelio.glasses.conn.callback.CRPCommandCallback
    public void onSuccess() {
        // The variant is read and ignored; success is not reported to the pairing code callback.
        int i = this.variant;
    }

    /**
     * Unlike LanguageQueryCallback, this constructor takes the variant first and the callback
     * second.
     */
    public PairingCodeCommandCallback(int i, CRPBindingPairingCodeCallback cRPBindingPairingCodeCallback) {
        this.variant = i;
        this.callback = cRPBindingPairingCodeCallback;
    }

    // No-op hooks
    private final void firstCaseHook() {
    }

    private final void defaultCaseHook() {
    }
}
